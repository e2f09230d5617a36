/*
 * Draws a contact-card message on the left or right side, depending on who sent it, with the
 * card's name and avatar. Tapping the card starts a chain of lookups. First the card user's
 * profile is fetched. Then the friend list is scanned to mark the profile as a friend or not. Only
 * then is the friend-profile page opened with that profile. layoutVariableViews stores the card
 * payload in mCustomMessage, and both setView and the click handler read it from there.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomECardMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomECardMessageBean;
import com.tencent.qcloud.tuikit.tuicontact.TUIContactService;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.classicui.pages.FriendProfileActivity;
import com.tencent.qcloud.tuikit.tuicontact.util.ContactUtils;
import com.tencent.qcloud.tuikit.tuicontact.util.TUIContactLog;

import java.util.ArrayList;
import java.util.List;

public class CustomECardMessageHolder extends MessageContentHolder {
    /**
     * Used as the log tag and passed to the error callbacks in isFriend and getUserInfo.
     */
    public static final String TAG = CustomECardMessageHolder.class.getSimpleName();

    private View mLeftLayout;
    private ImageView mLeftAvatar;
    private TextView mLeftName;

    private View mRightLayout;
    private ImageView mRightAvatar;
    private TextView mRightName;

    /**
     * Card payload from the last bound message. setView reads its name and avatar URL, and the
     * click handler reads its id.
     */
    private TUIMessageBean mMessageBean;
    private CustomECardMessage mCustomMessage;

    /**
     * Picks which of the two layouts is visible: right for the user's own messages, left for
     * others.
     */
    private boolean mIsSelf;

    /**
     * Both side variants are looked up once here. Each bind then shows exactly one of them.
     */
    public CustomECardMessageHolder(View itemView) {
        super(itemView);
        mLeftLayout = itemView.findViewById(R.id.e_card_left_layout);
        mRightLayout = itemView.findViewById(R.id.e_card_right_layout);

        mRightAvatar = itemView.findViewById(R.id.right_avatar_iv);
        mRightName = itemView.findViewById(R.id.right_name_tv);

        mLeftAvatar = itemView.findViewById(R.id.left_avatar_iv);
        mLeftName = itemView.findViewById(R.id.left_name_tv);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.custom_e_card_message_layout;
    }

    /**
     * The click listener reads mCustomMessage only when clicked, so it always uses the payload of
     * the message bound most recently. Padding is applied before initData draws the card.
     */
    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        mMessageBean = msg;
        mIsSelf = msg.isSelf();
        if (msg instanceof CustomECardMessageBean) {
            mCustomMessage = ((CustomECardMessageBean) msg).customMessage;
        }
        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUserDetailPage(mCustomMessage.id);
            }
        });
        setMessageAreaPadding();
        initData();
    }

    private void initData() {
        setView();
    }

    /**
     * Hides one side and fills the other, so a recycled row never shows both layouts.
     */
    private void setView() {
        if (mIsSelf) {
            mLeftLayout.setVisibility(View.GONE);
            mRightLayout.setVisibility(View.VISIBLE);
            mRightName.setText(mCustomMessage.name);
            GlideEngine.loadCornerImageWithoutPlaceHolder(mRightAvatar, mCustomMessage.avatarUrl, null, 10);
        } else {
            mLeftLayout.setVisibility(View.VISIBLE);
            mRightLayout.setVisibility(View.GONE);
            mLeftName.setText(mCustomMessage.name);
            GlideEngine.loadCornerImageWithoutPlaceHolder(mLeftAvatar, mCustomMessage.avatarUrl, null, 10);
        }
    }



    /**
     * Wraps the single id in a list for getUserInfo. The profile page opens only after both the
     * profile lookup and the friend-list lookup succeed; friend or not, it still opens. The
     * activity is started from the application context, and Android requires
     * FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity context.
     */
    private void gotoUserDetailPage(final String userID) {
        List<String> users = new ArrayList<>();
        users.add(userID);

        getUserInfo(users, new IUIKitCallback<List<ContactItemBean>>() {
            @Override
            public void onSuccess(List<ContactItemBean> data) {
                super.onSuccess(data);
                // Only one id was requested, so the first entry is taken as that user's profile.
                final ContactItemBean profile = data.get(0);
                isFriend(userID, profile, new IUIKitCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        super.onSuccess(data);
                        Intent intent = new Intent(TUIContactService.getAppContext(), FriendProfileActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The profile passed here already has the friend flag, remark and avatar
                        // filled in by isFriend when the user is a friend.
                        intent.putExtra("content", profile);
                        TUIContactService.getAppContext().startActivity(intent);
                    }
                });
            }
        });
    }
    /**
     * Fetches the whole friend list and looks for userID by exact string match. On a match it
     * marks the given profile as a friend, copies the friend remark and the friend's face URL into
     * it, and reports true. A null or empty list, or no match, reports false. SDK errors are
     * logged with a readable message and forwarded to the callback.
     */
    public static void isFriend(final String userID, final ContactItemBean profile, final IUIKitCallback<Boolean> callback) {

        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {

            @Override
            public void onError(final int errorCode, final String desc) {
                TUIContactLog.e(TAG, "getFriendList err code = " + errorCode + ", desc = " + ErrorMessageConverter.convertIMError(errorCode, desc));
                ContactUtils.callbackOnError(callback, TAG, errorCode, desc);
            }

            @Override
            public void onSuccess(final List<V2TIMFriendInfo> v2TIMFriendInfos) {
                if (v2TIMFriendInfos != null && v2TIMFriendInfos.size() > 0) {
                    for (V2TIMFriendInfo friend : v2TIMFriendInfos) {
                        if (TextUtils.equals(friend.getUserID(), userID)) {

                            profile.setFriend(true);
                            profile.setRemark(friend.getFriendRemark());
                            profile.setAvatarUrl(friend.getUserProfile().getFaceUrl());

                            ContactUtils.callbackOnSuccess(callback, true);
                            // Returning here keeps the false callback below from also firing after
                            // a match.
                            return;
                        }
                    }
                }
                ContactUtils.callbackOnSuccess(callback, false);
            }
        });
    }

    /**
     * Converts each SDK user record into a ContactItemBean with nickname, id, face URL and
     * signature. The beans keep the order the SDK returned. Failures are logged and passed on to
     * the callback.
     */
    public void getUserInfo(List<String> userIDList, final IUIKitCallback<List<ContactItemBean>> callBack) {

        V2TIMManager.getInstance().getUsersInfo(userIDList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {

            @Override
            public void onSuccess(final List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                List<ContactItemBean> list = new ArrayList<>();
                for (final V2TIMUserFullInfo v2TIMUserFullInfo : v2TIMUserFullInfos) {
                    ContactItemBean bean = new ContactItemBean();
                    bean.setNickName(v2TIMUserFullInfo.getNickName());
                    bean.setId(v2TIMUserFullInfo.getUserID());
                    bean.setAvatarUrl(v2TIMUserFullInfo.getFaceUrl());
                    bean.setSignature(v2TIMUserFullInfo.getSelfSignature());
                    list.add(bean);
                }
                ContactUtils.callbackOnSuccess(callBack, list);
            }

            @Override
            public void onError(final int code, final String desc) {
                TUIContactLog.e(TAG, "loadUserProfile err code = " + code + ", desc = " + ErrorMessageConverter.convertIMError(code, desc));
                ContactUtils.callbackOnError(callBack, TAG, code, desc);
            }
        });
    }

    /**
     * 10dp horizontal padding and 6dp vertical padding around the card.
     */
    @Override
    protected void setMessageAreaPadding() {
        final int padding = ScreenUtil.dip2px(10f);
        final int topPadding = ScreenUtil.dip2px(6);
        msgArea.setPadding(padding, topPadding, padding, topPadding);
    }
}
