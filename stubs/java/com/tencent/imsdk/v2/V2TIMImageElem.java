// Stand-in for the IM SDK (the real one can't be had here): an image message's picture, listed as origin,
// thumb and large entries that all point at the same file or URL.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class V2TIMImageElem extends V2TIMElem {
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
    public static final int V2TIM_IMAGE_TYPE_THUMB = 1;
    public static final int V2TIM_IMAGE_TYPE_LARGE = 2;

    private final String path;
    private final List<V2TIMImage> imageList = new ArrayList<>();

    /** path: the sender's local original (null for a picture known only by URL); url: where it can be read. */
    V2TIMImageElem(String path, String url) {
        this.path = path;
        String uuid = UUID.randomUUID().toString();
        for (int type = V2TIM_IMAGE_TYPE_ORIGIN; type <= V2TIM_IMAGE_TYPE_LARGE; type++) {
            imageList.add(new V2TIMImage(uuid + "_" + type, type, url));
        }
    }

    public String getPath() {
        return path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    public static class V2TIMImage {
        private final String uuid;
        private final int type;
        private final String url;

        V2TIMImage(String uuid, int type, String url) {
            this.uuid = uuid;
            this.type = type;
            this.url = url;
        }

        public String getUUID() {
            return uuid;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        /** Copies the picture to path (from the local file or over HTTP). */
        public void downloadImage(String path, V2TIMDownloadCallback cb) {
            download(url, path, cb);
        }
    }
}
