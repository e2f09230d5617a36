package com.tencent.qcloud.tuikit.tuiconversation.bean;

/**
 * The latest system notice.
 */
public class NoticeInfo {
    public String url;
    public String content;
    public int id;
}
