package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GallerySaveUtils {

    /**
     * Writes the bitmap as a PNG named fileName into the public Pictures dir and asks the media
     * scanner to index it; a toast tells the outcome. Returns whether the file was written.
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String fileName) {
        boolean saved = save(context, bitmap, fileName);
        ToastUtil.toastShortMessage(saved ? "已保存到相册" : "保存失败");
        return saved;
    }

    private static boolean save(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, new String[] {"image/png"}, null);
        return true;
    }
}
