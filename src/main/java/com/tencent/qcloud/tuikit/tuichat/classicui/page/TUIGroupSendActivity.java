/*
 * Builds a bulk-send screen: messages typed into the input view are forwarded to a server API
 * rather than through the chat SDK. Text goes straight to GroupSendRequest with type
 * "TIMTextElem". Images are first uploaded with GroupSendUploadImgRequest on a worker thread, then
 * the returned URL is sent with type "TIMImageElem". The recipient ids come from the launching
 * intent's "group_send_ids" extra each time a send happens, and every outcome is reported only as
 * a toast.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.input.GroupSendInputView;

import java.io.File;
import java.util.ArrayList;

public class TUIGroupSendActivity extends BaseLightActivity {
    private static final String TAG = TUIGroupSendActivity.class.getSimpleName();
    private TitleBarLayout mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the title bar and input view can be looked up.
        setContentView(R.layout.activity_group_send);
        setTopPadding(findViewById(R.id.root_view));
        mTitleBar = findViewById(R.id.chat_title_bar);
        mTitleBar.setTitle("群发助手", ITitleBarLayout.Position.MIDDLE);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GroupSendInputView inputLayout = findViewById(R.id.chat_input_layout);
        // Only text and image beans are handled; any other message type matches neither branch and
        // is dropped.
        inputLayout.setMessageHandler(new GroupSendInputView.MessageHandler() {
            @Override
            public void sendMessage(TUIMessageBean msg) {
                if (msg instanceof TextMessageBean) {
                    TextMessageBean textMessageBean = (TextMessageBean) msg;
                    sendMsg("TIMTextElem", textMessageBean.getText());
                } else if (msg instanceof ImageMessageBean) {
                    ImageMessageBean message = (ImageMessageBean) msg;
                    // The image is read from its local data path so it can be uploaded as a file.
                    File file = new File(message.getDataPath());
                    sendImgMsg(file);
                    Log.d(TAG, "sendMessage() called with: msg = [" + message.getDataUriObj() + "]");
                }
            }
        });
    }

    /**
     * Sends text with the asynchronous schedule call; the success and failure toasts come from its
     * listener.
     */
    private void sendMsg(String msgType, String msgContent) {
        UserInfo userInfo = UserInfo.getInstance();
        // Re-read on every send, so the recipients are always those in the intent that started
        // this screen.
        ArrayList<String> ids = getIntent().getStringArrayListExtra("group_send_ids");
        new GroupSendRequest(this, userInfo.getUserId(), ids, msgType, msgContent)
                .schedule(true, new RequestListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        ToastUtil.toastLongMessage("发送成功");
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        ToastUtil.toastLongMessage(error.getMessage());
                    }
                });
    }

    private void sendImgMsg(File file) {
        // the upload runs synchronously, so it is done off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo userInfo = UserInfo.getInstance();
                    ArrayList<String> ids = getIntent().getStringArrayListExtra("group_send_ids");
                    // Blocks this worker thread until the upload finishes, and returns the URL
                    // that becomes the message content below.
                    String imageUrl = new GroupSendUploadImgRequest(TUIGroupSendActivity.this, file).execute(true);
                    new GroupSendRequest(TUIGroupSendActivity.this, userInfo.getUserId(), ids, "TIMImageElem", imageUrl)
                            .schedule(true, new RequestListener<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result) {
                                    // This listener is created on the worker thread, so the toast
                                    // is posted through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.toastLongMessage("发送成功");
                                        }
                                    });

                                }

                                @Override
                                public void onFailed(Throwable error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.toastLongMessage(error.getMessage());
                                        }
                                    });

                                }
                            });
                } catch (Exception e) {
                    // An upload or request-building failure is shown like a failed send.
                    ToastUtil.toastLongMessage(e.getMessage());
                }
            }
        }).start();

    }
}
