package com.tencent.qcloud.tim.demo;

import android.app.Activity;

import org.junit.Test;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity is created as
 * Android would, and what the screen shows is printed. Run: mvn -q test -Dtest=AppRunner
 */
public class AppRunner extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = startLauncher();
        waitUntil(() -> true);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(describe(activity.getWindow().getDecorView()));
    }
}
