// Stand-in for the IM SDK (the real one can't be had here): base of message elements, and the download that
// copies an element's local file or fetches its http(s) URL.
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class V2TIMElem {

    V2TIMElem() {
    }

    /** Bytes done and bytes in all of a download. */
    public static class V2ProgressInfo {
        private final long currentSize;
        private final long totalSize;

        V2ProgressInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }

        public long getCurrentSize() {
            return currentSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }

    /** Copies src (a local path, or an http(s) URL fetched over HTTP) to path, on the calling thread. */
    static void download(String src, String path, V2TIMDownloadCallback cb) {
        long size;
        try {
            if (src == null || src.isEmpty() || path == null) {
                throw new IOException("no source or target");
            }
            File dst = new File(path);
            if (dst.getParentFile() != null) {
                dst.getParentFile().mkdirs();
            }
            if (src.startsWith("http://") || src.startsWith("https://")) {
                HttpURLConnection c = (HttpURLConnection) new URL(src).openConnection();
                try {
                    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + c.getResponseCode());
                    }
                    size = copy(c.getInputStream(), dst);
                } finally {
                    c.disconnect();
                }
            } else {
                File f = new File(src);
                if (!f.isFile()) {
                    throw new IOException("no such file " + src);
                }
                size = f.getCanonicalFile().equals(dst.getCanonicalFile()) ? f.length() : copy(new FileInputStream(f), dst);
            }
        } catch (IOException e) {
            cb.onError(6004, "download failed: " + e.getMessage());
            return;
        }
        cb.onProgress(new V2ProgressInfo(size, size));
        cb.onSuccess();
    }

    private static long copy(InputStream in, File dst) throws IOException {
        long n = 0;
        try (InputStream i = in; OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int r; (r = i.read(buf)) != -1; n += r) {
                out.write(buf, 0, r);
            }
        }
        return n;
    }
}
