package com.tencent.qcloud.tim.demo.version;

/**
 * Answer of CheckUpdateRequest: url is the download address of a newer version, empty or null when
 * there is none.
 */
public class VersionInfo {
    public String url;
}
