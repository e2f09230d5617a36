package com.tencent.qcloud.tuikit.timcommon.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tuicore.ServiceInitializer;

/**
 * Asks for a runtime permission and reports the outcome. A permission not yet granted is requested
 * through PermissionActivity, a transparent activity started from the app context.
 */
public class PermissionHelper {
    /** Storage (reading pictures): READ_EXTERNAL_STORAGE. */
    public static final int PERMISSION_STORAGE = 3;

    private static final String EXTRA_PERMISSION = "permission";
    private static PermissionCallback pendingCallback;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /** Only type 3 (PERMISSION_STORAGE) is known; any other type is reported as denied. */
    public static void requestPermission(int type, PermissionCallback callback) {
        if (type != PERMISSION_STORAGE) {
            callback.onDenied();
            return;
        }
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        Context context = ServiceInitializer.getAppContext();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }
        pendingCallback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSION, permission);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Requests the permission in its "permission" extra, then finishes and tells the callback. */
    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                requestPermissions(new String[] {getIntent().getStringExtra(EXTRA_PERMISSION)}, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            finish();
            PermissionCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback == null) {
                return;
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
