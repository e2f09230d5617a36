/*
 * Chat settings screen that shows the app cache directory's size and offers two actions, each
 * confirmed in a dialog. Clearing the cache deletes the files on a worker thread, then posts a
 * message so the toast and text update run on the main thread. Deleting history pages through the
 * conversation list, then deletes every collected conversation in one call and sends a broadcast.
 */
package com.tencent.qcloud.tim.demo.profile.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationOperationResult;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.util.DialogUtil;
import com.tencent.qcloud.tuikit.timcommon.util.FileUtil;
import com.tencent.qcloud.tuikit.timcommon.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatSettingActivity extends BaseLightActivity implements android.view.View.OnClickListener {
    private static final int WHAT_CLEAR_CACHE = 1;
    private TitleBarLayout titleBarLayout;
    private TextView mCacheSizeTv;
    private View mClearCookieLayout;
    private View mDeleteHistoryLayout;
    /**
     * Built with no Looper argument while the activity is constructed, so it handles messages on
     * the main thread and can touch views after the worker finishes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_CLEAR_CACHE) {
                ToastUtil.toastLongMessage("清除缓存成功");
                // The size label is blanked rather than recomputed after clearing.
                mCacheSizeTv.setText("");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        initView();
        setupViews();
    }

    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.root_view));
    }

    private void initView() {
        titleBarLayout = findViewById(R.id.chat_title_bar);
        mCacheSizeTv = findViewById(R.id.chat_cache_size_tv);
        mClearCookieLayout = findViewById(R.id.chat_clear_cookie_ll);
        mDeleteHistoryLayout = findViewById(R.id.chat_delete_history_ll);
        mClearCookieLayout.setOnClickListener(this);
        mDeleteHistoryLayout.setOnClickListener(this);
    }

    private void setupViews() {
        titleBarLayout.getRightIcon().setVisibility(View.GONE);
        titleBarLayout.setTitle(getString(R.string.setting_item_chat_setting), ITitleBarLayout.Position.MIDDLE);
        titleBarLayout.setOnLeftClickListener(this);
        // Computed once on the main thread when the screen opens; it is not refreshed afterwards
        // except by the blanking after a clear.
        String sizeString = FileUtil.formatFileSize(FileUtil.getDirSize(TUIConfig.getAppContext().getCacheDir()));
        mCacheSizeTv.setText(sizeString);
    }

    @Override
    public void onClick(View view) {
        if (view == titleBarLayout.getLeftGroup()) {
            finish();
        } else if (view == mClearCookieLayout) {
            showClearCacheDialog();
        } else if (view == mDeleteHistoryLayout) {
            showDeleteHistoryDialog();
        }
    }

    private void showClearCacheDialog() {
        // Only the right button acts; the left button's handler does nothing.
        DialogUtil.showCommonDoubleDialog(this, getString(R.string.dialog_clear_local_cache), "", getString(com.mengyuAhead.YunXinchat.R.string.btn_cancel), getString(com.mengyuAhead.YunXinchat.R.string.btn_ok), new DialogUtil.IDialogListener() {
            @Override
            public void onRightClick(String inputText) {
                clearCache();
            }

            @Override
            public void onLeftClick() {
            }
        });
    }

    private void showDeleteHistoryDialog() {
        DialogUtil.showCommonDoubleDialog(this, getString(R.string.dialog_clear_all_chat_list), "", getString(com.mengyuAhead.YunXinchat.R.string.btn_cancel), getString(com.mengyuAhead.YunXinchat.R.string.btn_ok), new DialogUtil.IDialogListener() {
            @Override
            public void onRightClick(String inputText) {
                deleteHistory();
            }

            @Override
            public void onLeftClick() {
            }
        });
    }

    private void clearCache() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Deleting files runs off the main thread, and the message is sent only after
                // deletion returns.
                FileUtil.deleteDirFile(TUIConfig.getAppContext().getCacheDir());
                mHandler.sendEmptyMessage(WHAT_CLEAR_CACHE);
            }
        });
    }

    private void deleteHistory() {
        // Starts at sequence 0 with an empty list that every page appends to.
        deleteHistory(0, new ArrayList<V2TIMConversation>());
    }

    /** Gathers every page of the conversation list (at most 100 a call), then deletes them all. */
    private void deleteHistory(long nextSeq, final List<V2TIMConversation> all) {
        // Each call asks for at most 100 conversations starting at nextSeq.
        V2TIMManager.getConversationManager().getConversationList(nextSeq, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                List<V2TIMConversation> conversationList = v2TIMConversationResult.getConversationList();
                // The page is added before the finished check so the last page is included.
                all.addAll(conversationList);
                if (!v2TIMConversationResult.isFinished()) {
                    // The next page request reuses the same list and continues from the sequence
                    // the SDK returned.
                    deleteHistory(v2TIMConversationResult.getNextSeq(), all);
                    return;
                }
                // Deletion starts only after the whole list has been gathered.
                doDelete(all);
            }

            @Override
            public void onError(int code, String desc) {
                // A failure on any page stops the whole operation, so nothing is deleted.
                ToastUtil.toastLongMessage("清空聊天列表失败");
            }
        });
    }

    private void doDelete(final List<V2TIMConversation> data) {
        // With no conversations, success is reported at once and no broadcast is sent.
        if (data == null || data.size() == 0) {
            ToastUtil.toastLongMessage("清空聊天列表成功");
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                for (V2TIMConversation o : data) {
                    list.add(o.getConversationID());
                }
                // One call deletes all collected IDs; the true flag asks the SDK to clear their
                // messages as well.
                V2TIMManager.getConversationManager().deleteConversationList(list, true, new V2TIMValueCallback<List<V2TIMConversationOperationResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMConversationOperationResult> v2TIMConversationOperationResults) {
                        ToastUtil.toastLongMessage("清空聊天列表成功");
                        //发送清空聊天记录的广播
                        sendBroadcast(new Intent("delete_chat_history"));
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // On failure no broadcast is sent.
                        ToastUtil.toastLongMessage("清空聊天列表失败");
                    }
                });
            }
        });
    }
}
