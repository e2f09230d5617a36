/*
 * Turns chosen phrases of one text into separately clickable, coloured, non-underlined links, each
 * calling its own listener, and shows the result in a TextView.
 */
package com.tencent.qcloud.tim.demo.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

// 单个TextView 展示多种链接
public class AdvancedTextLinkUtils {
    public static void setDynamicClickableText(TextView textView, String wholeText, Map<String, View.OnClickListener> linkMap, int linkColor) {
        SpannableString spannableString = new SpannableString(wholeText);
        for (Map.Entry<String, View.OnClickListener> entry : linkMap.entrySet()) {
            String keyword = entry.getKey();
            View.OnClickListener listener = entry.getValue();
            // Only the first occurrence of a keyword is linked; for "Read Terms" and key "Terms",
            // startIndex is 5 and endIndex 10, covering the five letters of the word.
            int startIndex = wholeText.indexOf(keyword);
            int endIndex = startIndex + keyword.length();
            // Keywords absent from the text are skipped without error; overlapping keywords each
            // still get their own span.
            if (startIndex != -1) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // A null listener still draws the link but makes taps do nothing.
                        if (listener != null) {
                            listener.onClick(widget);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(linkColor); // 设置链接颜色
                        ds.setUnderlineText(false); // 设置是否带下划线
                    }
                }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance()); // 使链接可点击
        textView.setHighlightColor(Color.TRANSPARENT); // 避免点击时出现背景色高亮
    }
}
