// Stand-in for tuicore (the real one can't be had here): global app context and paths of the IM UI parts.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import java.io.File;

public class TUIConfig {

    public static Context getAppContext() {
        return ServiceInitializer.getAppContext();
    }

    /** The directory for downloaded pictures, under the app's files dir; created; ends with "/". */
    public static String getImageDownloadDir() {
        File dir = new File(getAppContext().getFilesDir(), "image/download");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
