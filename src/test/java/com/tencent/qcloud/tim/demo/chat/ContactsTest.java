/*
 * Drives the contact and chat screens under Robolectric. Each test registers fresh accounts and
 * logs them in one after another, so what one account does can be checked from another account's
 * screens. Album pictures are real PNG QR codes: qrPicture writes them, and pickPicture hands them
 * back as the picker's result. ShadowAlbumPicture turns those files into bitmaps with ImageIO, and
 * decode reads a code back off a bitmap the app draws.
 */
package com.tencent.qcloud.tim.demo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tuikit.timcommon.component.scan.ScanActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIGroupSendActivity;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.classicui.pages.FriendProfileActivity;
import com.tencent.qcloud.tuikit.tuigroup.classicui.page.GroupQrCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

/** Issue 7: friend profile, group send, groups with their QR code and message removal, scanning. */
@Config(shadows = ShadowAlbumPicture.class)
public class ContactsTest extends ChatTestBase {

    /**
     * Adds a friend from the profile page, then checks the friendship from the other side: the
     * second account's member picker lists only the first account.
     */
    @Test
    public void friendProfileAddsTheFriendAndOpensTheChat() throws Exception {
        register("13800000001", "abc123");
        String b = register("13800000002", "abc123");
        login("13800000001");
        // The profile page reads the contact from the "content" extra; only the id and nickname
        // are set, and the nickname is what the name view must show.
        ContactItemBean contact = new ContactItemBean();
        contact.setId(b);
        contact.setNickName("用户0002");
        Activity profile = Robolectric.buildActivity(FriendProfileActivity.class,
                new Intent().putExtra("content", contact)).setup().get();
        assertEquals("用户0002", ((TextView) profile.findViewById(R.id.friend_name_tv)).getText());
        profile.findViewById(R.id.friend_add_btn).performClick();
        assertEquals("已添加好友", latestToast());
        // Once the friend is added the add button is hidden; the scan test expects the same hidden
        // button on an existing friend's profile.
        assertEquals(View.GONE, profile.findViewById(R.id.friend_add_btn).getVisibility());
        profile.findViewById(R.id.friend_chat_btn).performClick();
        // The chat button must start a one-to-one chat keyed by the friend's user id.
        Activity chat = open(profile);
        assertEquals(TUIC2CChatActivity.class, chat.getClass());
        assertEquals(b, chat.getIntent().getStringExtra("chatId"));

        MainActivity main = login("13800000002");
        main.findViewById(R.id.main_group_chat_tv).performClick();
        ListView friends = open(main).findViewById(R.id.group_create_member_lv);
        // Exactly one entry, shown with the first account's name, proves the add also reached the
        // other account.
        assertEquals(1, friends.getCount());
        assertEquals("用户0001", friends.getItemAtPosition(0));
    }

    @Test
    public void groupSendDeliversTextAndPicture() throws Exception {
        register("13800000001", "abc123");
        String b = register("13800000002", "abc123");
        String c = register("13800000003", "abc123");
        MainActivity main = login("13800000001");
        // Friends are added through the SDK directly, so the picker has two rows; rows 0 and 1
        // give the order b, c checked below.
        V2TIMManager.getFriendshipManager().addFriend(b, null);
        V2TIMManager.getFriendshipManager().addFriend(c, null);
        main.findViewById(R.id.main_tab_profile).performClick();
        // The mass-sending entry sits under the profile tab, so that tab is opened first.
        main.findViewById(R.id.mass_sending_assistant_ll).performClick();
        Activity pick = open(main);
        ListView friends = pick.findViewById(R.id.group_create_member_lv);
        friends.setItemChecked(0, true);
        friends.setItemChecked(1, true);
        pick.findViewById(R.id.group_create_confirm_tv).performClick();
        Activity groupSend = open(pick);
        assertEquals(TUIGroupSendActivity.class, groupSend.getClass());
        // The picked ids reach the send page as the "group_send_ids" list, in row order.
        assertEquals(Arrays.asList(b, c), groupSend.getIntent().getStringArrayListExtra("group_send_ids"));
        ((EditText) groupSend.findViewById(R.id.group_send_input_et)).setText("新年好");
        groupSend.findViewById(R.id.group_send_btn).performClick();
        assertEquals("发送成功", nextToast());
        pickPicture(groupSend, R.id.group_send_image_btn, qrPicture("picture"));
        // The picture send answers with the same text as the text send; nextToast waits for a
        // newer toast, so the earlier one cannot pass this check.
        assertEquals("发送成功", nextToast());

        main = login("13800000003");
        // The third account sees one conversation: the sender's name, the picture as its latest
        // message, and 2, matching the two sends.
        assertEquals("用户0001\n[图片]\n2", conversation(main, 0));
        Activity chat = openConversation(main, 0);
        // Bubbles are in send order, with the text at 0 and the picture at 1.
        assertEquals("新年好", bubbleText(chat, 0));
        assertEquals("[图片]", bubbleText(chat, 1));
    }

    @Test
    public void failedPictureUploadIsToldNotCrashed() throws Exception {
        register("13800000001", "abc123");
        String b = register("13800000002", "abc123");
        login("13800000001");
        // The send page is opened directly with one recipient in "group_send_ids", skipping the
        // picker.
        Activity groupSend = Robolectric.buildActivity(TUIGroupSendActivity.class, new Intent()
                .putStringArrayListExtra("group_send_ids", new ArrayList<>(Collections.singletonList(b)))).setup().get();
        // A zero-length file in the cache dir is picked as the picture, so the upload has nothing
        // to send; the page must answer with a toast and stay open.
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.png");
        empty.createNewFile();
        pickPicture(groupSend, R.id.group_send_image_btn, Uri.fromFile(empty));
        assertEquals("请选择要上传的文件", nextToast());
        assertFalse(groupSend.isFinishing());
    }

    @Test
    public void groupIsCreatedAndItsQrCodeSavedToTheGallery() throws Exception {
        register("13800000001", "abc123");
        String b = register("13800000002", "abc123");
        MainActivity main = login("13800000001");
        V2TIMManager.getFriendshipManager().addFriend(b, null);
        // The group chat entry opens the member picker; choosing the single friend and confirming
        // creates the group and opens its chat.
        main.findViewById(R.id.main_group_chat_tv).performClick();
        Activity pick = open(main);
        ((ListView) pick.findViewById(R.id.group_create_member_lv)).setItemChecked(0, true);
        pick.findViewById(R.id.group_create_confirm_tv).performClick();
        Activity chat = open(pick);
        // The chat opens with chatType 2, the same value these tests pass to chat(2, group) for a
        // group id.
        assertEquals(2, chat.getIntent().getIntExtra("chatType", 0));
        send(chat, "大家好");
        chat.findViewById(R.id.chat_more_btn).performClick();
        chat.findViewById(R.id.chat_group_qr_btn).performClick();
        Activity qr = open(chat);
        assertEquals(GroupQrCodeActivity.class, qr.getClass());
        // The new group takes its name from the picked member.
        assertEquals("群聊：用户0002", ((TextView) qr.findViewById(R.id.group_name_tv)).getText());
        ImageView code = qr.findViewById(R.id.qr_code_image);
        // The code drawn on the page must decode to the group's chatId, so scanning it leads back
        // to this group.
        assertEquals(chat.getIntent().getStringExtra("chatId"), decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
        qr.findViewById(R.id.save_qr_code).performClick();
        assertEquals("已保存到相册", latestToast());
        // Saving writes my_qr_code.png into the public Pictures directory; a non-zero length shows
        // that picture data was written.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "my_qr_code.png");
        assertTrue(saved.length() > 0);
        // Started without the group's info, the page opens without a code instead of crashing.
        assertNull(((ImageView) Robolectric.buildActivity(GroupQrCodeActivity.class).setup().get()
                .findViewById(R.id.qr_code_image)).getDrawable());

        // The member sees one conversation titled 用户0002, with the greeting as its latest message
        // and 1.
        assertEquals("用户0002\n大家好\n1", conversation(login("13800000002"), 0));
    }

    /**
     * Only the owner may remove a member's messages. A member's long-press gets no dialog, while
     * the owner's removal clears that member's messages for both sides.
     */
    @Test
    public void ownerRemovesAMembersMessagesForEveryone() throws Exception {
        register("13800000001", "abc123");
        String b = register("13800000002", "abc123");
        login("13800000001");
        // The group is created with b as its only invited member, and its id is kept for sending
        // the welcome.
        String group = im(cb -> V2TIMManager.getGroupManager().createGroup("Work", "闲聊", Collections.singletonList(b), cb));
        send(chat(2, group), "欢迎");
        // In b's chat the bubbles are 0 欢迎, 1 广告1 and 2 广告2.
        Activity chat = openConversation(login("13800000002"), 0);
        send(chat, "广告1");
        send(chat, "广告2");
        // Long-pressing the owner's message as a member opens no dialog.
        bubble(chat, 0).itemView.performLongClick();
        assertNull(ShadowDialog.getLatestDialog());

        chat = openConversation(login("13800000001"), 0);
        // The owner sees the same three bubbles, with the second ad last at index 2.
        assertEquals("广告2", bubbleText(chat, 2));
        // Long-press 广告1 at index 1 and confirm with the dialog's right button.
        bubble(chat, 1).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_view_button_right).performClick();
        // The lambda needs an effectively final variable, and chat is reassigned below.
        Activity shown = chat;
        // The count drops from 3 to 1, not 2: both of b's ads go although only one was pressed,
        // leaving the welcome at index 0.
        waitUntil(() -> messages(shown).getAdapter().getItemCount() == 1);
        assertEquals("欢迎", bubbleText(chat, 0));

        chat = openConversation(login("13800000002"), 0);
        // b's own view is cleared too, so the removal reached every member.
        assertEquals(1, messages(chat).getAdapter().getItemCount());
    }

    @Test
    public void scannedAlbumCodeJoinsTheGroupOrOpensTheUser() throws Exception {
        register("13800000001", "abc123");
        String b = register("13800000002", "abc123");
        login("13800000002");
        // b creates the group with no other members, so the first account can only get in by
        // scanning.
        String group = im(cb -> V2TIMManager.getGroupManager().createGroup("Work", "闲聊", Collections.emptyList(), cb));

        MainActivity main = login("13800000001");
        // Scanning the group id from the album joins the group and opens its chat.
        scan(main, group);
        Activity chat = open(main);
        assertEquals(TUIC2CChatActivity.class, chat.getClass());
        assertEquals(2, chat.getIntent().getIntExtra("chatType", 0));
        // The title shows 闲聊, the name given when the group was created.
        assertEquals("闲聊", ((TextView) chat.findViewById(R.id.title_bar_middle_title)).getText());
        // A send that shows up as bubble 0 confirms the scanner is now a member.
        send(chat, "我来了");
        assertEquals("我来了", bubbleText(chat, 0));

        // Adding b first makes the profile open in its already-added state.
        V2TIMManager.getFriendshipManager().addFriend(b, null);
        scan(main, b);
        // The user code's page is not started at once, so the test polls main for a started
        // activity before taking it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity profile = open(main);
        assertEquals(FriendProfileActivity.class, profile.getClass());
        // The profile receives a ContactItemBean whose id is the scanned user id.
        assertEquals(b, ((ContactItemBean) profile.getIntent().getSerializableExtra("content")).getId());
        assertEquals(View.GONE, profile.findViewById(R.id.friend_add_btn).getVisibility());
    }

    @Test
    public void flashlightButtonFollowsTheTorchOffOnPause() {
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        TextView flashlight = controller.get().findViewById(R.id.btn_flashlight);
        // Turning the torch on flips the label to 关闭手电筒.
        flashlight.performClick();
        assertEquals("关闭手电筒", flashlight.getText());
        // A pause turns the torch off, so after resume the label must read 打开手电筒 again, and the
        // next tap must turn it back on.
        controller.pause().resume();
        assertEquals("打开手电筒", flashlight.getText());
        flashlight.performClick();
        assertEquals("关闭手电筒", flashlight.getText());
    }

    /** From the main screen's scan entry (camera refused) to the album picture holding the code. */
    private static void scan(MainActivity main, String code) throws Exception {
        // The scan entry asks for the camera permission first.
        main.findViewById(R.id.main_scan_tv).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The request is answered as refused; the scan page still starts for a result, and the
        // album is used instead of the camera.
        main.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        // Album reading needs storage permission, so it is granted before the album button is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pickPicture(scan, R.id.album_ib, qrPicture(code));
        // A picture holding a readable code finishes the scan page with its result.
        assertTrue(scan.isFinishing());
        // Drops anything main started so far, so the next activity taken from main is the one the
        // scan result leads to.
        shadowOf(main).clearNextStartedActivities();
        // Hands the scan page's result code and intent to main as if the page had returned.
        shadowOf(main).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    /** Taps the picture button and answers the picker with the picture. */
    private static void pickPicture(Activity activity, int button, Uri picture) {
        activity.findViewById(button).performClick();
        // The picker's intent is taken so receiveResult can answer that same request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The answer is RESULT_OK with the picture as the data Uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /**
     * Waits for a toast newer than any shown so far and returns its text, so an earlier toast with
     * the same text cannot satisfy a check.
     */
    private static String nextToast() {
        int shown = ShadowToast.shownToastCount();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return latestToast();
    }

    /** A PNG file holding the text as a QR code. */
    private static Uri qrPicture(String text) throws Exception {
        // Encodes the text at 200 by 200; each set module becomes a black pixel (0) and each other
        // pixel white (0xFFFFFF).
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // createTempFile gives a unique name in the cache dir, so each call gets its own file.
        File file = File.createTempFile("code", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /**
     * Reads a QR code back from a bitmap; ZXing's decode throws NotFoundException when it finds no
     * code, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies every pixel, row by row with stride w, into one ARGB array for
        // RGBLuminanceSource.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
