/*
 * Drives the About Us screen from the profile tab. It checks the version label against the 1.0.0
 * that openProfileTab gives the backend. It checks that each of the three legal rows opens the web
 * screen on its page. The update row is tapped twice: first it must report that the app is
 * current, then, with the backend raised to 1.0.1, it must start a view intent for a download on
 * the local loopback server.
 */
package com.tencent.qcloud.tim.demo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;

import org.junit.Test;

import standin.backend.ProfileBackend;

public class AboutUsTest extends ProfileTestBase {

    @Test
    public void aboutUsShowsVersionOpensLegalPagesAndChecksForUpdate() throws Exception {
        AboutUsActivity about = click(openProfileTab(), R.id.profile_about_ll, AboutUsActivity.class);
        // The expected text holds the version that openProfileTab passed to
        // ProfileBackend.setVersion.
        assertEquals("版本号：1.0.0", ((TextView) about.findViewById(R.id.about_us_version_tv)).getText().toString());
        // rows and pages are parallel arrays: index i pairs a row with the page name its web
        // screen must load.
        int[] rows = {R.id.about_us_user_protocol_ll, R.id.about_us_privacy_policy_ll, R.id.about_us_child_policy_ll};
        String[] pages = {"userProtocol", "privacyPolicy", "childPolicy"};
        for (int i = 0; i < rows.length; i++) {
            WebActivity web = click(about, rows[i], WebActivity.class);
            WebView webView = web.findViewById(R.id.webView);
            // Only the end of the URL is fixed, so the host and path prefix the app builds are not
            // pinned by this check.
            assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/" + pages[i] + ".html"));
        }

        about.findViewById(R.id.about_us_update_ll).performClick();
        // The version check answers asynchronously, so the toast is polled rather than read at
        // once.
        waitUntil(() -> "当前已经是最新版本".equals(latestToast()));

        // true keeps the wallet flag that openProfileTab set; only the version changes.
        ProfileBackend.setVersion(true, "1.0.1");
        about.findViewById(R.id.about_us_update_ll).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitUntil(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // \d+ accepts whatever port the local file server is listening on.
        assertTrue(download.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/files/YunXinchat-1\\.0\\.0\\.apk"));
    }
}
