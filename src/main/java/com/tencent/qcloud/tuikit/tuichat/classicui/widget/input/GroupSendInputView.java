/*
 * Builds outgoing messages for the group-send screen and passes them on without sending them
 * itself. The constructor inflates the layout, wires the send button to sendText and registers an
 * image picker whose result goes to sendImage. Both paths create an IM SDK message, fill a bean
 * from it with setCommonAttribute followed by onProcessMessage, and route the bean through handle
 * to the MessageHandler, if one has been set.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.input;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Input of the group-send screen: a text box with a send button, and a picture button that picks
 * an image. Each becomes a message bean handed to the MessageHandler.
 */
public class GroupSendInputView extends LinearLayout {
    /**
     * Set through setMessageHandler and may stay null; while it is null, handle drops every bean.
     */
    private MessageHandler messageHandler;
    private final EditText inputEt;

    public GroupSendInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.group_send_input_view, this, true);
        inputEt = findViewById(R.id.group_send_input_et);
        findViewById(R.id.group_send_btn).setOnClickListener(v -> sendText());
        // The cast requires the view to be inflated with a ComponentActivity context, otherwise a
        // ClassCastException is thrown here. The picked Uri comes back to sendImage, and a
        // cancelled pick delivers null.
        final ActivityResultLauncher<String> picker = ((ComponentActivity) context).getActivityResultRegistry()
                .register("group_send_image", new ActivityResultContracts.GetContent(), this::sendImage);
        findViewById(R.id.group_send_image_btn).setOnClickListener(v -> picker.launch("image/*"));
    }

    public void setMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    private void sendText() {
        String text = inputEt.getText().toString();
        // Whitespace-only input is ignored and left in the box, but the untrimmed text is what
        // gets sent, so "  hi " goes out with its spaces.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        V2TIMMessage message = V2TIMManager.getMessageManager().createTextMessage(text);
        TextMessageBean bean = new TextMessageBean();
        // The bean is filled from the SDK message in two steps, in the same order that sendImage
        // uses.
        bean.setCommonAttribute(message);
        bean.onProcessMessage(message);
        // The box is cleared before the handler runs, so it is empty whatever the handler then
        // does.
        inputEt.setText("");
        handle(bean);
    }

    /**
     * Copies the picked picture into the app's cache, where the upload reads it from.
     */
    private void sendImage(Uri uri) {
        if (uri == null) {
            return;
        }
        // The millisecond timestamp keeps successive picks from overwriting each other, as in
        // group_send_<millis>.jpg. The .jpg suffix is used whatever format was picked.
        File file = new File(getContext().getCacheDir(), "group_send_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies the picture in 8 KB chunks until read reports the end of the stream. A null
            // stream from the resolver or any I/O error lands in the catch.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // On failure a toast is shown and no bean is built or handed on.
            ToastUtil.toastLongMessage("图片读取失败");
            return;
        }
        // The message refers to the copied file by its path, so that cache file must still exist
        // when the message is used.
        V2TIMMessage message = V2TIMManager.getMessageManager().createImageMessage(file.getPath());
        ImageMessageBean bean = new ImageMessageBean();
        bean.setCommonAttribute(message);
        bean.onProcessMessage(message);
        handle(bean);
    }

    /**
     * Shared last step of both send paths.
     */
    private void handle(TUIMessageBean bean) {
        if (messageHandler != null) {
            messageHandler.sendMessage(bean);
        }
    }

    /**
     * Implemented by the screen that owns this view, which receives each finished bean.
     */
    public interface MessageHandler {
        void sendMessage(TUIMessageBean msg);
    }
}
