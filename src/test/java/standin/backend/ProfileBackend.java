package standin.backend;

/** Test access to the stand-in's version settings (package-private in Store). */
public final class ProfileBackend {

    private ProfileBackend() {
    }

    /** What /api/v1/version/check answers and which version /api/v1/version/update calls the latest. */
    public static void setVersion(boolean walletEnabled, String latestVersion) {
        synchronized (BackendServer.LOCK) {
            Store.config.getAsJsonObject("version").addProperty("walletEnabled", walletEnabled);
            Store.config.getAsJsonObject("version").addProperty("latestVersion", latestVersion);
        }
    }
}
