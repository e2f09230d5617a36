/*
 * Checks the IM side the app reaches after a backend login. Each test registers accounts, signs
 * the current one in through TUILogin and then uses V2TIMManager calls to send messages, list
 * conversations, search, create groups and read history. It switches logins to check what another
 * account sees. Group sending and member-message removal go through the app's own request classes,
 * and their results are read back through the V2TIM calls.
 */
package com.tencent.qcloud.tim.demo.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.qcloud.tim.demo.config.AppConfig;
import com.tencent.qcloud.tim.demo.utils.TUIUtils;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.GroupSendRequest;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.GroupSendUploadImgRequest;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.RemoveGroupRequest;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The IM stand-in as the app uses it: a login (backend, then TUILogin), then its V2TIM calls. */
public class ImStandInTest extends RequestTestBase {

    @Test
    public void messageSentAfterLoginIsFoundByTheReceiver() throws Exception {
        // The receiver is registered first, so the sender is the account logged in when imLogin
        // runs.
        String bob = register("13800000092", "abc123");
        String alice = register("13800000091", "abc123");
        imLogin();
        // A null group id makes this a one-to-one message to the receiver.
        V2TIMMessage sent = im(cb -> V2TIMManager.getMessageManager().sendMessage(
                V2TIMManager.getMessageManager().createTextMessage("See you at Noon"), bob, null, cb));
        assertTrue(sent.isSelf());

        login("13800000092", "abc123");
        imLogin();
        V2TIMConversation conv = conversations().get(0);
        // The receiver sees a c2c_ conversation keyed by the sender's id, with one unread message.
        assertEquals("c2c_" + alice + " 1 See you at Noon", conv.getConversationID() + " " + conv.getUnreadCount()
                + " " + conv.getLastMessage().getTextElem().getText());
        V2TIMMessageSearchParam param = new V2TIMMessageSearchParam();
        // The lowercase keyword still finds "Noon", and the search returns exactly one hit.
        param.setKeywordList(Collections.singletonList("noon"));
        V2TIMMessageSearchResult found = im(cb -> V2TIMManager.getMessageManager().searchLocalMessages(param, cb));
        V2TIMMessage hit = found.getMessageSearchResultItems().get(0).getMessageList().get(0);
        assertEquals(1, found.getTotalCount());
        // On the receiver's side the hit belongs to the sender and is not marked as self.
        assertEquals(alice + " false", hit.getSender() + " " + hit.isSelf());
    }

    @Test
    public void groupSendReachesEachReceiverAndTheOwnerRemovesAMembersGroupMessages() throws Exception {
        String bob = register("13800000102", "abc123");
        String carol = register("13800000103", "abc123");
        // The owner is registered last, so the group sends and the group creation below act for
        // the owner.
        register("13800000101", "abc123");
        new GroupSendRequest(ctx(), UserInfo.getInstance().getUserId(), Arrays.asList(bob, carol), "TIMTextElem",
                "hello all").execute(true);
        File png = File.createTempFile("pic", ".png");
        java.nio.file.Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        String url = new GroupSendUploadImgRequest(ctx(), png).execute(true);
        // The image goes to one member only, with the URL the upload returned.
        new GroupSendRequest(ctx(), UserInfo.getInstance().getUserId(), Collections.singletonList(carol), "TIMImageElem",
                url).execute(true);
        imLogin();
        String group = im(cb -> V2TIMManager.getGroupManager().createGroup("Work", "team",
                Arrays.asList(bob, carol), cb));
        send("owner here", group);

        login("13800000102", "abc123");
        imLogin();
        // For this member the conversation at index 1 holds the text from the group send.
        assertEquals("hello all", conversations().get(1).getLastMessage().getTextElem().getText());
        send("spam 1", group);
        send("spam 2", group);
        // Only the group owner may remove a member's messages, so this member's own request is
        // refused.
        assertEquals("只有群主可以删除成员消息", error(new RemoveGroupRequest(ctx(), group, bob), true).getMessage());

        login("13800000103", "abc123");
        imLogin();
        assertEquals(url, conversations().get(1).getLastMessage().getImageElem().getImageList().get(0).getUrl());
        login("13800000101", "abc123");
        // The owner removes both of that member's group messages, which leaves only the owner's
        // own message in the history.
        new RemoveGroupRequest(ctx(), group, bob).execute(true);
        List<V2TIMMessage> history = im(cb -> V2TIMManager.getMessageManager().getGroupHistoryMessageList(group, 10,
                null, cb));
        assertEquals("1 owner here", history.size() + " " + history.get(0).getTextElem().getText());
        // The group conversation's last message goes back to the owner's message once the removed
        // ones are gone.
        assertEquals("owner here", conversations().get(0).getLastMessage().getTextElem().getText());
    }

    /** Signs the stored account in to the IM as LoginActivity does. */
    private static void imLogin() {
        // A one-element array lets the callback set a flag; the check after the call requires
        // onSuccess to run before TUILogin.login returns.
        boolean[] ok = new boolean[1];
        TUILogin.login(ctx(), AppConfig.DEMO_SDK_APPID, UserInfo.getInstance().getUserId(),
                UserInfo.getInstance().getUserSig(), TUIUtils.getLoginConfig(), new TUICallback() {
                    @Override
                    public void onSuccess() {
                        ok[0] = true;
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // A login error is thrown as a test failure from inside the callback.
                        throw new AssertionError(code + " " + desc);
                    }
                });
        assertTrue(ok[0]);
    }

    /**
     * The receiver is null and the group id is set, so the message goes to the group.
     */
    private static void send(String text, String group) {
        RequestTestBase.<V2TIMMessage>im(cb -> V2TIMManager.getMessageManager().sendMessage(
                V2TIMManager.getMessageManager().createTextMessage(text), null, group, cb));
    }

    /**
     * Reads the first 50 conversations, starting from offset 0.
     */
    private static List<V2TIMConversation> conversations() {
        return RequestTestBase.<V2TIMConversationResult>im(cb -> V2TIMManager.getConversationManager()
                .getConversationList(0, 50, cb)).getConversationList();
    }
}
