// Stand-in for the IM SDK (the real one can't be had here): a video message's file, length and snapshot.
package com.tencent.imsdk.v2;

import java.util.UUID;

public class V2TIMVideoElem extends V2TIMElem {
    private final String videoPath;
    private final String snapshotPath;
    private final String snapshotUUID = UUID.randomUUID().toString();
    private final int duration;

    V2TIMVideoElem(String videoPath, int duration, String snapshotPath) {
        this.videoPath = videoPath;
        this.duration = duration;
        this.snapshotPath = snapshotPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public String getSnapshotUUID() {
        return snapshotUUID;
    }

    /** Length in seconds. */
    public int getDuration() {
        return duration;
    }

    /** Copies the snapshot picture to path. */
    public void downloadSnapshot(String path, V2TIMDownloadCallback cb) {
        download(snapshotPath, path, cb);
    }
}
