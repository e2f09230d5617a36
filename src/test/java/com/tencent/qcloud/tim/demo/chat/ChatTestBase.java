package com.tencent.qcloud.tim.demo.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.demo.AppTestBase;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Logs users in through the login screen and reads the conversation list and the chat screen. */
public abstract class ChatTestBase extends AppTestBase {

    /** Logs in through the launcher's login screen and returns the main screen it opens. */
    protected static MainActivity login(String phone) throws Exception {
        UserInfo.getInstance().cleanUserInfo();
        Activity login = startLauncher();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText("abc123");
        ((CheckBox) login.findViewById(R.id.login_protocol_cb)).setChecked(true);
        login.findViewById(R.id.login_btn_tv).performClick();
        waitUntil(login::isFinishing);
        return (MainActivity) open(login);
    }

    /** Creates the activity that the given one started last (from it or from the app context). */
    protected static Activity open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The chat of a user or group, opened with the extras the app's screens put. */
    protected static Activity chat(int chatType, String id) {
        return Robolectric.buildActivity(TUIC2CChatActivity.class, new Intent().putExtra("chatType", chatType)
                .putExtra("chatId", id).putExtra("chatName", "B")).setup().get();
    }

    protected static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input_et)).setText(text);
        chat.findViewById(R.id.chat_send_btn).performClick();
    }

    /** Name, last message and unread count ("0" when hidden) of the conversation list's row. */
    protected static String conversation(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.conversation_list_lv);
        waitUntil(() -> list.getCount() > 0);
        View row = list.getAdapter().getView(position, null, list);
        TextView unread = row.findViewById(R.id.conversation_unread_tv);
        return ((TextView) row.findViewById(R.id.conversation_name_tv)).getText() + "\n"
                + ((TextView) row.findViewById(R.id.conversation_last_msg_tv)).getText() + "\n"
                + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "0");
    }

    /** Taps the conversation list's row and returns the chat it opens. */
    protected static Activity openConversation(MainActivity main, int position) throws Exception {
        conversation(main, position);
        ((ListView) main.findViewById(R.id.conversation_list_lv)).performItemClick(null, position, 0);
        return open(main);
    }

    protected static RecyclerView messages(Activity chat) {
        shadowOf(Looper.getMainLooper()).idle();
        return chat.findViewById(R.id.chat_message_rv);
    }

    /** The bound holder of the chat's message at the position (the list laid out tall enough for all). */
    protected static MessageContentHolder bubble(Activity chat, int position) {
        RecyclerView rv = messages(chat);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return (MessageContentHolder) rv.findViewHolderForAdapterPosition(position);
    }

    /** The visible texts of the message's bubble, one a line. */
    protected static String bubbleText(Activity chat, int position) {
        return describe(bubble(chat, position).itemView.findViewById(R.id.msg_area_ll))
                .replaceAll("(?m)^\\S+ [^:]*: ", "").trim();
    }
}
