package com.tencent.qcloud.tuikit.timcommon.classicui.widget.message;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.util.DateTimeUtil;

/**
 * Base of a chat bubble holder. The item view (layout message_content_item) holds the sender line
 * and a clickable frame around the bubble area; the subclass's own layout is inflated into the
 * bubble area before the subclass constructor looks up its views.
 */
public abstract class MessageContentHolder extends RecyclerView.ViewHolder {
    public Fragment fragment;
    public boolean isForwardMode;
    public boolean isReplyDetailMode;
    protected View msgContentFrame;
    protected LinearLayout msgArea;
    protected MessageProperties properties = MessageProperties.getInstance();
    protected SelectTextHelper selectableTextHelper;
    private final TextView senderTv;

    public MessageContentHolder(View itemView) {
        super(itemView);
        msgContentFrame = itemView.findViewById(R.id.msg_content_fl);
        msgArea = itemView.findViewById(R.id.msg_area_ll);
        senderTv = itemView.findViewById(R.id.msg_sender_tv);
        LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgArea, true);
    }

    /**
     * Creates the item view that the constructor expects.
     */
    public static View inflateItemView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.message_content_item, parent, false);
    }

    public abstract int getVariableLayout();

    public abstract void layoutVariableViews(TUIMessageBean msg, int position);

    /**
     * Binds the common part (side, sender and time, bubble) and then the subclass's views.
     */
    public void layoutViews(TUIMessageBean msg, int position) {
        boolean self = msg.isSelf();
        ((LinearLayout) itemView).setGravity(self ? Gravity.END : Gravity.START);
        senderTv.setText(msg.getNickName() + "  "
                + DateTimeUtil.getStringFromDate("MM-dd HH:mm", msg.getMessageTime() * 1000L));
        msgArea.setBackgroundResource(self ? R.drawable.chat_bubble_self : R.drawable.chat_bubble_other);
        setMessageAreaPadding();
        layoutVariableViews(msg, position);
    }

    protected void setMessageAreaPadding() {
        int padding = (int) (10 * itemView.getResources().getDisplayMetrics().density);
        msgArea.setPadding(padding, padding, padding, padding);
    }

    /**
     * Lets the text be selected; links in it become clickable.
     */
    public void setSelectableTextHelper(TUIMessageBean msg, TextView textView, int position, boolean hasLink) {
        selectableTextHelper = new SelectTextHelper(textView);
        if (hasLink) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Display settings of the chat text; 0 means the theme's value.
     */
    public static class MessageProperties {
        private static final MessageProperties sInstance = new MessageProperties();
        private int chatContextFontSize;
        private int rightChatContentFontColor;
        private int leftChatContentFontColor;

        public static MessageProperties getInstance() {
            return sInstance;
        }

        public int getChatContextFontSize() {
            return chatContextFontSize;
        }

        public int getRightChatContentFontColor() {
            return rightChatContentFontColor;
        }

        public int getLeftChatContentFontColor() {
            return leftChatContentFontColor;
        }
    }

    /**
     * Selects the whole text of a message for copying.
     */
    public static class SelectTextHelper {
        private final TextView textView;

        public SelectTextHelper(TextView textView) {
            this.textView = textView;
        }

        public void selectAll() {
            textView.setTextIsSelectable(true);
            if (textView.getText() instanceof Spannable) {
                Selection.selectAll((Spannable) textView.getText());
            }
        }
    }
}
