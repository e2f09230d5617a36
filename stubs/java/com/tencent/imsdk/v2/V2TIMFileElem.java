// Stand-in for the IM SDK (the real one can't be had here): a file message's file, name and size.
package com.tencent.imsdk.v2;

import java.io.File;

public class V2TIMFileElem extends V2TIMElem {
    private final String path;
    private final String fileName;
    private final long fileSize;

    V2TIMFileElem(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
        this.fileSize = path == null ? 0 : new File(path).length();
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    /** Size in bytes, taken when the message was created. */
    public long getFileSize() {
        return fileSize;
    }

    /** Copies the file to path. */
    public void downloadFile(String path, V2TIMDownloadCallback cb) {
        download(this.path, path, cb);
    }
}
