/*
 * Draws a plain text message bubble. The text colour comes first from the theme for the bubble's
 * side; configured font size and colours then replace the defaults when they are non-zero. The
 * text is rendered with emoji handling, and text selection is set up outside forward and
 * reply-detail modes.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.timcommon.component.face.FaceManager;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;

public class CustomerMessageHolder extends MessageContentHolder {
    protected TextView msgBodyText;

    public CustomerMessageHolder(View itemView) {
        super(itemView);
        msgBodyText =  itemView.findViewById(R.id.msg_body_tv);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_text;
    }

    @Override
    public void layoutVariableViews(final TUIMessageBean msg, final int position) {
        // A bean that isn't a text message leaves the views as they were last bound.
        if (!(msg instanceof TextMessageBean)) {
            return;
        }

        TextMessageBean textMessageBean = (TextMessageBean) msg;

        // In forward and reply-detail modes even the user's own messages take the other-side
        // colour.
        if (isForwardMode || isReplyDetailMode || !textMessageBean.isSelf()) {
            int textColor = TUIThemeManager.getAttrResId(msgBodyText.getContext(), R.attr.chat_other_msg_text_color);
            textColor = msgBodyText.getResources().getColor(textColor);
            msgBodyText.setTextColor(textColor);
        } else {
            int textColor = TUIThemeManager.getAttrResId(msgBodyText.getContext(), R.attr.chat_self_msg_text_color);
            textColor = msgBodyText.getResources().getColor(textColor);
            msgBodyText.setTextColor(textColor);
        }

        msgBodyText.setVisibility(View.VISIBLE);
        // A value of 0 means "not configured", so the layout's size and colours stay as set above.
        if (properties.getChatContextFontSize() != 0) {
            msgBodyText.setTextSize(properties.getChatContextFontSize());
        }
        if (textMessageBean.isSelf() && !isForwardMode && !isReplyDetailMode) {
            if (properties.getRightChatContentFontColor() != 0) {
                msgBodyText.setTextColor(properties.getRightChatContentFontColor());
            }
        } else {
            if (properties.getLeftChatContentFontColor() != 0) {
                msgBodyText.setTextColor(properties.getLeftChatContentFontColor());
            }
        }
        // Long-pressing anywhere in the bubble selects all the text and consumes the event.
        msgArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectableTextHelper.selectAll();
                return true;
            }
        });

        // handlerEmojiText reports whether the text contains a link, and that flag is passed on to
        // the selection helper.
        boolean hasLink = false;
        // Only null is checked here, so an empty text string is still shown as is. The extra text,
        // and after it the unsupported-message string, are used only when the text is null.
        if (textMessageBean.getText() != null) {
            hasLink = FaceManager.handlerEmojiText(msgBodyText, textMessageBean.getText(), false);
        } else if (!TextUtils.isEmpty(textMessageBean.getExtra())) {
            hasLink = FaceManager.handlerEmojiText(msgBodyText, textMessageBean.getExtra(), false);
        } else {
            hasLink = FaceManager.handlerEmojiText(msgBodyText, TUIChatService.getAppContext().getString(R.string.no_support_msg), false);
        }
        if (!isForwardMode && !isReplyDetailMode) {
            setSelectableTextHelper(msg, msgBodyText, position, hasLink);
        }
    }
}
