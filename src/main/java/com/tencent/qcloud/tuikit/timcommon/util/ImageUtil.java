package com.tencent.qcloud.tuikit.timcommon.util;

import com.tencent.qcloud.tuicore.TUIConfig;

public class ImageUtil {

    /** Local path of the image with this UUID and type (origin, thumb or large) in the download dir. */
    public static String generateImagePath(String uuid, int imageType) {
        return TUIConfig.getImageDownloadDir() + uuid + "_" + imageType;
    }
}
