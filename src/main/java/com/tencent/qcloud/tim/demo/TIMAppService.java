package com.tencent.qcloud.tim.demo;

import com.tencent.qcloud.tim.demo.utils.DemoLog;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomECardMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomTransferMessageBean;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder.CustomECardMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder.CustomTransferMessageHolder;

/**
 * Prepares the app's IM services around login.
 */
public class TIMAppService {
    private static final String TAG = TIMAppService.class.getSimpleName();
    private static final TIMAppService sInstance = new TIMAppService();

    public static TIMAppService getInstance() {
        return sInstance;
    }

    /**
     * Registers the app's custom chat messages (transfers and contact cards) before the IM login.
     */
    public void initBeforeLogin(int imSdkLogLevel) {
        TUIChatService chatService = TUIChatService.getInstance();
        chatService.addCustomMessageType("user_transfer", CustomTransferMessageBean.class, CustomTransferMessageHolder.class);
        chatService.addCustomMessageType("e_card", CustomECardMessageBean.class, CustomECardMessageHolder.class);
    }

    /**
     * Offline push needs a vendor push service, which this build has none of; the app gets its
     * messages while it runs.
     */
    public void registerPushManually() {
        DemoLog.i(TAG, "no offline push service to register with");
    }
}
