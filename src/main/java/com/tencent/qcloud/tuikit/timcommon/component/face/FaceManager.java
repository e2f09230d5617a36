package com.tencent.qcloud.tuikit.timcommon.component.face;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

/**
 * Puts message text into a TextView. There is no emoji set here, so emoji codes stay as typed.
 */
public class FaceManager {

    /**
     * Sets text on view and returns whether the text contains a web link. typing is not used.
     */
    public static boolean handlerEmojiText(TextView view, String text, boolean typing) {
        view.setText(text);
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).find();
    }
}
