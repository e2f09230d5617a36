/*
 * Image message bean. It captures the picture's local path while the IM message is processed and
 * exposes it either as a path or as a file Uri.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.net.Uri;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

import java.io.File;

/**
 * An image message with the local path of its picture.
 */
public class ImageMessageBean extends TUIMessageBean {
    private String dataPath;

    @Override
    public String onGetDisplayString() {
        return "[图片]";
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        dataPath = v2TIMMessage.getImageElem().getPath();
    }

    public String getDataPath() {
        return dataPath;
    }

    public Uri getDataUriObj() {
        // With no path there is no Uri, so callers get null instead of a Uri built from a null
        // file.
        return dataPath == null ? null : Uri.fromFile(new File(dataPath));
    }
}
