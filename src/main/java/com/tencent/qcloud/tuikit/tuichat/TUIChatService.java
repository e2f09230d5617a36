package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder.CustomerMessageHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat library's service: the registry of custom messages (business ID to message bean and
 * bubble holder) and the conversion of IM messages into message beans.
 */
public class TUIChatService {
    private static final TUIChatService sInstance = new TUIChatService();
    private final Map<String, Class<? extends TUIMessageBean>> beanClasses = new HashMap<>();
    private final Map<Class<? extends TUIMessageBean>, Class<? extends MessageContentHolder>> holderClasses = new HashMap<>();

    private TUIChatService() {
        holderClasses.put(TextMessageBean.class, CustomerMessageHolder.class);
    }

    public static TUIChatService getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return ServiceInitializer.getAppContext();
    }

    /**
     * Registers a custom message: its business ID, the bean that parses it and the holder that
     * draws it.
     */
    public synchronized void addCustomMessageType(String businessID, Class<? extends TUIMessageBean> beanClass,
                                                  Class<? extends MessageContentHolder> holderClass) {
        beanClasses.put(businessID, beanClass);
        holderClasses.put(beanClass, holderClass);
    }

    public synchronized Class<? extends TUIMessageBean> getMessageBeanClass(String businessID) {
        return beanClasses.get(businessID);
    }

    public synchronized Class<? extends MessageContentHolder> getMessageHolderClass(Class<? extends TUIMessageBean> beanClass) {
        return holderClasses.get(beanClass);
    }

    /**
     * The business ID a custom message's data carries, or null.
     */
    public static String getBusinessID(V2TIMMessage message) {
        if (message.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            return null;
        }
        try {
            JsonObject json = new Gson().fromJson(new String(message.getCustomElem().getData()), JsonObject.class);
            return json != null && json.has("businessID") ? json.get("businessID").getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Turns an IM message into its bean: a registered custom message into its own bean, anything
     * else into a text bean (non-text messages show their kind as the text's fallback).
     */
    public TUIMessageBean createMessageBean(V2TIMMessage message) {
        TUIMessageBean bean = null;
        Class<? extends TUIMessageBean> beanClass = getMessageBeanClass(getBusinessID(message));
        if (beanClass != null) {
            try {
                bean = beanClass.newInstance();
            } catch (ReflectiveOperationException e) {
                bean = null;
            }
        }
        if (bean == null) {
            bean = new TextMessageBean();
        }
        bean.setCommonAttribute(message);
        bean.onProcessMessage(message);
        return bean;
    }
}
