// Stand-in for tuicore (the real one can't be had here): starts an activity of the app by its simple class
// name, as declared in the manifest.
package com.tencent.qcloud.tuicore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.concurrent.atomic.AtomicInteger;

public class TUICore {
    private static final String TAG = "TUICore";
    private static final AtomicInteger REQUEST_KEYS = new AtomicInteger();

    /** Starts the named activity from the app context (FLAG_ACTIVITY_NEW_TASK), with param as extras. */
    public static void startActivity(String activityName, Bundle param) {
        Intent intent = intent(ServiceInitializer.getAppContext(), activityName, param);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ServiceInitializer.getAppContext().startActivity(intent);
        }
    }

    /** Starts the named activity from starter, with param as extras. */
    public static void startActivity(Context starter, String activityName, Bundle param) {
        Intent intent = intent(starter, activityName, param);
        if (intent != null) {
            starter.startActivity(intent);
        }
    }

    /** Starts the named activity from caller and hands its result to callback (once). */
    public static void startActivityForResult(ComponentActivity caller, String activityName, Bundle param,
                                              ActivityResultCallback<ActivityResult> callback) {
        Intent intent = intent(caller, activityName, param);
        if (intent == null) {
            return;
        }
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<Intent> l = caller.getActivityResultRegistry().register(
                "TUICore_rq#" + REQUEST_KEYS.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    if (callback != null) {
                        callback.onActivityResult(result);
                    }
                });
        launcher[0] = l;
        l.launch(intent);
    }

    /** An intent for the activity of the app's package whose simple class name is activityName, or null. */
    private static Intent intent(Context context, String activityName, Bundle param) {
        if (context == null || activityName == null) {
            Log.e(TAG, "cannot start " + activityName + ": no context");
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo a : info.activities) {
                    if (a.name.substring(a.name.lastIndexOf('.') + 1).equals(activityName)) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(context.getPackageName(), a.name));
                        if (param != null) {
                            intent.putExtras(param);
                        }
                        return intent;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
        }
        Log.e(TAG, "no activity named " + activityName);
        return null;
    }
}
