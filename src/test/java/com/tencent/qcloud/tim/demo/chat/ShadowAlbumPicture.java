package com.tencent.qcloud.tim.demo.chat;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Robolectric's legacy graphics (the one mode that runs on every host) decode no pixels from picture
 * files; this reads the album picture's pixels with ImageIO as the platform's decoder would.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowAlbumPicture {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream in = cr.openInputStream(url)) {
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new IOException("not a picture: " + url);
            }
            int w = image.getWidth();
            int h = image.getHeight();
            return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
        }
    }
}
