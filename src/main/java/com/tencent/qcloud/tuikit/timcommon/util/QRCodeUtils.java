/*
 * Renders text as a square QR code bitmap. ZXing's QRCodeWriter encodes the content into a
 * BitMatrix, and each module bit is copied into an ARGB pixel array that becomes the bitmap. An
 * encoding failure comes back as null rather than as an exception, so callers must check the
 * result.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeUtils {
    /**
     * Requested edge length in pixels, passed as both width and height to the writer.
     */
    private static final int SIZE = 500;

    /** A black-on-white QR code of content, SIZE px square; null if it cannot be encoded. */
    public static Bitmap generateQRCode(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A one-module quiet zone instead of the library's wider default, so the code fills more
        // of the picture.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // Dimensions are read back from the matrix because the writer decides the final size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: pixel (x, y) goes to y * width + x, so x=3, y=2 with width 500
                // gives 1003.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
