// Stand-in for the IM SDK (the real one can't be had here): the one in-memory store of the process - accounts,
// friends, groups, messages and each user's conversation state - behind the managers and IMServer.
package com.tencent.imsdk.v2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every operation runs through {@link #run} under the class lock; the listeners are told afterwards, outside the
 * lock, on the calling thread. Operations throw {@link Err}, which the callers turn into onError.
 */
final class IMStore {

    /** An SDK error: code and description. */
    static final class Err extends RuntimeException {
        final int code;

        Err(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    interface Op<T> {
        T run();
    }

    /** One user's state of one conversation. */
    private static final class Conv {
        long activity;
        long readSeq;
        boolean hidden;
    }

    private static String login;
    /** Ticks of messages and conversation events; orders messages and conversations. */
    private static long tick;
    private static int groupCounter;
    private static final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
    /** user -> friend id -> remark. */
    private static final Map<String, Map<String, String>> friends = new HashMap<>();
    private static final Map<String, V2TIMGroupInfo> groups = new HashMap<>();
    /** All messages, oldest first. */
    private static final List<V2TIMMessage> messages = new ArrayList<>();
    /** user -> conversation id -> state. */
    private static final Map<String, Map<String, Conv>> convs = new HashMap<>();
    private static final List<V2TIMAdvancedMsgListener> listeners = new ArrayList<>();
    /** Messages to tell the listeners about after the current operation: {message, modified}. */
    private static final List<Object[]> events = new ArrayList<>();

    private IMStore() {
    }

    // ---- running operations ----

    /** Runs op under the lock, then tells the listeners what it stored or changed, and returns its value. */
    static <T> T run(Op<T> op) {
        T result;
        List<Object[]> ev;
        List<V2TIMAdvancedMsgListener> ls;
        synchronized (IMStore.class) {
            try {
                result = op.run();
            } finally {
                ev = new ArrayList<>(events);
                events.clear();
                ls = new ArrayList<>(listeners);
            }
        }
        // The listeners here run synchronously on the thread that called the operation, right
        // after the lock is released, whereas the real IM SDK posts its listener and callback
        // calls to the main thread.
        for (Object[] e : ev) {
            for (V2TIMAdvancedMsgListener l : ls) {
                if ((Boolean) e[1]) {
                    l.onRecvMessageModified((V2TIMMessage) e[0]);
                } else {
                    l.onRecvNewMessage((V2TIMMessage) e[0]);
                }
            }
        }
        return result;
    }

    static <T> void value(Op<T> op, V2TIMValueCallback<T> cb) {
        T result;
        try {
            result = run(op);
        } catch (Err e) {
            if (cb != null) {
                cb.onError(e.code, e.getMessage());
            }
            return;
        }
        if (cb != null) {
            cb.onSuccess(result);
        }
    }

    static void plain(Op<?> op, V2TIMCallback cb) {
        try {
            run(op);
        } catch (Err e) {
            if (cb != null) {
                cb.onError(e.code, e.getMessage());
            }
            return;
        }
        if (cb != null) {
            cb.onSuccess();
        }
    }

    static synchronized void addListener(V2TIMAdvancedMsgListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    static synchronized void removeListener(V2TIMAdvancedMsgListener l) {
        listeners.remove(l);
    }

    // ---- reads used outside operations ----

    static synchronized String loginUser() {
        return login;
    }

    static synchronized V2TIMUserFullInfo profile(String userID) {
        return users.get(userID);
    }

    // ---- helpers (called under the lock) ----

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String me() {
        if (login == null) {
            throw new Err(6014, "not logged in");
        }
        return login;
    }

    private static V2TIMUserFullInfo account(String userID) {
        V2TIMUserFullInfo p = users.get(userID);
        if (p == null) {
            p = new V2TIMUserFullInfo(userID);
            users.put(userID, p);
        }
        return p;
    }

    private static Map<String, String> friendsOf(String userID) {
        Map<String, String> f = friends.get(userID);
        if (f == null) {
            f = new LinkedHashMap<>();
            friends.put(userID, f);
        }
        return f;
    }

    private static Conv conv(String userID, String convID) {
        Map<String, Conv> m = convs.get(userID);
        if (m == null) {
            m = new HashMap<>();
            convs.put(userID, m);
        }
        Conv c = m.get(convID);
        if (c == null) {
            c = new Conv();
            m.put(convID, c);
        }
        return c;
    }

    /** The id of the conversation that holds m for user, or null when the user is no party of it. */
    private static String convOf(V2TIMMessage m, String user) {
        if (m.groupID != null) {
            V2TIMGroupInfo g = groups.get(m.groupID);
            return g != null && g.members.contains(user) ? "group_" + m.groupID : null;
        }
        if (user.equals(m.sender)) {
            return "c2c_" + m.receiver;
        }
        return user.equals(m.receiver) ? "c2c_" + m.sender : null;
    }

    /** Messages of the conversation that are not deleted for user, newest first. */
    private static List<V2TIMMessage> visible(String user, String convID) {
        List<V2TIMMessage> r = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            V2TIMMessage m = messages.get(i);
            if (!m.hiddenFor.contains(user) && convID.equals(convOf(m, user))) {
                r.add(m);
            }
        }
        return r;
    }

    /** Queues m for the listeners when it is in a conversation of the login user. */
    private static void event(V2TIMMessage m, boolean modified) {
        if (login != null && convOf(m, login) != null) {
            events.add(new Object[]{m, modified});
        }
    }

    private static void hide(String user, V2TIMMessage m) {
        if (m.hiddenFor.add(user)) {
            event(m, true);
        }
    }

    // ---- accounts and friends ----

    static Void login(String userID, String userSig) {
        // Any non-empty userSig is accepted and the login takes effect at once, unlike the real IM
        // SDK, where the server verifies the UserSig and an invalid or expired one makes the login
        // fail.
        if (empty(userID) || empty(userSig)) {
            throw new Err(6017, "invalid parameter");
        }
        account(userID);
        login = userID;
        return null;
    }

    static Void logout() {
        login = null;
        return null;
    }

    static Void setProfile(String userID, String nickName, String faceUrl, String selfSignature) {
        if (empty(userID)) {
            throw new Err(6017, "invalid parameter");
        }
        V2TIMUserFullInfo p = account(userID);
        if (nickName != null) {
            p.nickName = nickName;
        }
        if (faceUrl != null) {
            p.faceUrl = faceUrl;
        }
        if (selfSignature != null) {
            p.selfSignature = selfSignature;
        }
        return null;
    }

    static Void setSelfInfo(V2TIMUserFullInfo info) {
        String u = me();
        if (info == null) {
            throw new Err(6017, "invalid parameter");
        }
        return setProfile(u, info.nickName, info.faceUrl, info.selfSignature);
    }

    static List<V2TIMUserFullInfo> usersInfo(List<String> userIDs) {
        me();
        List<V2TIMUserFullInfo> r = new ArrayList<>();
        if (userIDs != null) {
            for (String id : userIDs) {
                if (users.containsKey(id)) {
                    r.add(users.get(id).copy());
                }
            }
        }
        return r;
    }

    static List<V2TIMFriendInfo> friendList() {
        List<V2TIMFriendInfo> r = new ArrayList<>();
        for (Map.Entry<String, String> e : friendsOf(me()).entrySet()) {
            r.add(new V2TIMFriendInfo(e.getKey(), e.getValue(), account(e.getKey()).copy()));
        }
        return r;
    }

    static Void addFriend(String userID) {
        String u = me();
        if (empty(userID)) {
            throw new Err(6017, "invalid parameter");
        }
        if (userID.equals(u)) {
            throw new Err(30539, "cannot add yourself as a friend");
        }
        account(userID);
        if (!friendsOf(u).containsKey(userID)) {
            friendsOf(u).put(userID, "");
        }
        if (!friendsOf(userID).containsKey(u)) {
            friendsOf(userID).put(u, "");
        }
        return null;
    }

    // ---- groups ----

    static String createGroup(String groupType, String groupName, List<String> memberUserIDs) {
        String u = me();
        V2TIMGroupInfo g = new V2TIMGroupInfo("@TGS#" + (++groupCounter), groupName, groupType, u);
        g.members.add(u);
        if (memberUserIDs != null) {
            for (String m : memberUserIDs) {
                if (!empty(m)) {
                    account(m);
                    g.members.add(m);
                }
            }
        }
        groups.put(g.groupID, g);
        tick++;
        for (String m : g.members) {
            Conv c = conv(m, "group_" + g.groupID);
            c.activity = tick;
            c.readSeq = tick;
        }
        return g.groupID;
    }

    static Void joinGroup(String groupID) {
        String u = me();
        V2TIMGroupInfo g = groups.get(groupID);
        if (g == null) {
            throw new Err(10010, "group not found");
        }
        if (g.members.add(u)) {
            Conv c = conv(u, "group_" + groupID);
            c.activity = ++tick;
            c.readSeq = tick;
        }
        return null;
    }

    static List<V2TIMGroupInfo> groupsInfo(List<String> groupIDs) {
        me();
        List<V2TIMGroupInfo> r = new ArrayList<>();
        if (groupIDs != null) {
            for (String id : groupIDs) {
                if (groups.containsKey(id)) {
                    r.add(groups.get(id).copy());
                }
            }
        }
        return r;
    }

    static String groupOwner(String groupID) {
        V2TIMGroupInfo g = groups.get(groupID);
        return g == null ? null : g.owner;
    }

    // ---- messages ----

    /** Stores m as sent by sender to exactly one of receiver / groupID and updates every party's conversation. */
    static V2TIMMessage send(V2TIMMessage m, String sender, String receiver, String groupID) {
        if (m == null || m.seq != 0 || empty(sender) || empty(receiver) == empty(groupID)) {
            throw new Err(6017, "invalid parameter");
        }
        List<String> parties;
        if (!empty(groupID)) {
            V2TIMGroupInfo g = groups.get(groupID);
            if (g == null) {
                throw new Err(10010, "group not found");
            }
            if (!g.members.contains(sender)) {
                throw new Err(10007, "not a group member");
            }
            parties = new ArrayList<>(g.members);
        } else {
            account(receiver);
            parties = new ArrayList<>();
            parties.add(sender);
            parties.add(receiver);
        }
        account(sender);
        m.seq = ++tick;
        m.msgID = "msg-" + m.seq;
        m.sender = sender;
        m.receiver = empty(groupID) ? receiver : null;
        m.groupID = empty(groupID) ? null : groupID;
        m.timestamp = System.currentTimeMillis() / 1000;
        messages.add(m);
        for (String p : parties) {
            Conv c = conv(p, convOf(m, p));
            c.activity = m.seq;
            c.hidden = false;
        }
        event(m, false);
        return m;
    }

    static V2TIMMessage sendFromLogin(V2TIMMessage m, String receiver, String groupID) {
        return send(m, me(), receiver, groupID);
    }

    /** Up to count messages of the conversation older than last (newest when null), newest first. */
    static List<V2TIMMessage> history(String convID, int count, V2TIMMessage last) {
        List<V2TIMMessage> r = new ArrayList<>();
        for (V2TIMMessage m : visible(me(), convID)) {
            if (r.size() >= count) {
                break;
            }
            if (last == null || m.seq < last.seq) {
                r.add(m);
            }
        }
        return r;
    }

    /** The message object already holds the change; tells the listeners. */
    static V2TIMMessage modify(V2TIMMessage m) {
        me();
        if (m == null || !messages.contains(m)) {
            throw new Err(6017, "invalid parameter");
        }
        event(m, true);
        return m;
    }

    static Void deleteMessages(List<V2TIMMessage> list) {
        String u = me();
        if (list != null) {
            for (V2TIMMessage m : list) {
                if (m != null && m.seq != 0 && convOf(m, u) != null) {
                    hide(u, m);
                }
            }
        }
        return null;
    }

    static Void clear(String convID) {
        String u = me();
        for (V2TIMMessage m : visible(u, convID)) {
            hide(u, m);
        }
        return null;
    }

    static Void markRead(String convID) {
        Map<String, Conv> m = convs.get(me());
        if (m != null && m.containsKey(convID)) {
            m.get(convID).readSeq = tick;
        }
        return null;
    }

    /** Removes the group's messages of one sender for everyone; returns how many. */
    static int deleteFromSender(String groupID, String sender) {
        int n = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            V2TIMMessage m = messages.get(i);
            if (m.groupID != null && m.groupID.equals(groupID) && m.sender.equals(sender)) {
                messages.remove(i);
                event(m, true);
                n++;
            }
        }
        return n;
    }

    static V2TIMMessageSearchResult search(V2TIMMessageSearchParam p) {
        String u = me();
        long now = System.currentTimeMillis() / 1000;
        long to = p.getSearchTimePosition() == 0 ? now : p.getSearchTimePosition();
        long from = p.getSearchTimePeriod() == 0 ? Long.MIN_VALUE : to - p.getSearchTimePeriod();
        List<Integer> types = p.getMessageTypeList();
        Map<String, List<V2TIMMessage>> byConv = new LinkedHashMap<>();
        int total = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            V2TIMMessage m = messages.get(i);
            String cid = convOf(m, u);
            if (cid == null || m.hiddenFor.contains(u)
                    || (p.getConversationID() != null && !p.getConversationID().equals(cid))
                    || (types != null && !types.isEmpty() && !types.contains(m.getElemType()))
                    || m.timestamp > to || m.timestamp < from || !hasKeywords(m, p.getKeywordList())) {
                continue;
            }
            if (!byConv.containsKey(cid)) {
                byConv.put(cid, new ArrayList<V2TIMMessage>());
            }
            byConv.get(cid).add(m);
            total++;
        }
        List<V2TIMMessageSearchResultItem> items = new ArrayList<>();
        for (Map.Entry<String, List<V2TIMMessage>> e : byConv.entrySet()) {
            List<V2TIMMessage> list = e.getValue();
            if (p.getConversationID() != null && p.getPageSize() > 0) {
                int start = Math.min(list.size(), Math.max(0, p.getPageIndex()) * p.getPageSize());
                list = list.subList(start, Math.min(list.size(), start + p.getPageSize()));
            }
            items.add(new V2TIMMessageSearchResultItem(e.getKey(), e.getValue().size(), new ArrayList<>(list)));
        }
        return new V2TIMMessageSearchResult(total, items);
    }

    /** Whether every keyword occurs in the message's text, file name or custom data text. */
    private static boolean hasKeywords(V2TIMMessage m, List<String> keywords) {
        if (keywords == null || keywords.isEmpty()) {
            return true;
        }
        String text = null;
        if (m.getTextElem() != null) {
            text = m.getTextElem().getText();
        } else if (m.getFileElem() != null) {
            text = m.getFileElem().getFileName();
        } else if (m.getCustomElem() != null && m.getCustomElem().getData() != null) {
            text = new String(m.getCustomElem().getData(), StandardCharsets.UTF_8);
        }
        String lower = text == null ? null : text.toLowerCase(Locale.ROOT);
        for (String k : keywords) {
            if (!empty(k) && (lower == null || !lower.contains(k.toLowerCase(Locale.ROOT)))) {
                return false;
            }
        }
        return true;
    }

    // ---- conversations ----

    static V2TIMConversationResult conversations(long nextSeq, int count) {
        final String u = me();
        final Map<String, Conv> mine = convs.containsKey(u) ? convs.get(u) : new HashMap<String, Conv>();
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Conv> e : mine.entrySet()) {
            if (!e.getValue().hidden) {
                ids.add(e.getKey());
            }
        }
        Collections.sort(ids, (a, b) -> Long.compare(mine.get(b).activity, mine.get(a).activity));
        int start = (int) Math.min(ids.size(), Math.max(0, nextSeq));
        int end = (int) Math.min(ids.size(), start + (long) Math.max(0, count));
        List<V2TIMConversation> r = new ArrayList<>();
        for (String id : ids.subList(start, end)) {
            r.add(snapshot(u, id, mine.get(id)));
        }
        return new V2TIMConversationResult(r, end, end >= ids.size());
    }

    private static V2TIMConversation snapshot(String u, String convID, Conv c) {
        V2TIMConversation v = new V2TIMConversation();
        v.conversationID = convID;
        if (convID.startsWith("group_")) {
            v.type = V2TIMConversation.V2TIM_GROUP;
            v.groupID = convID.substring(6);
            V2TIMGroupInfo g = groups.get(v.groupID);
            v.groupType = g == null ? null : g.groupType;
            v.showName = g == null || empty(g.groupName) ? v.groupID : g.groupName;
            v.faceUrl = g == null ? null : g.faceUrl;
        } else {
            v.type = V2TIMConversation.V2TIM_C2C;
            v.userID = convID.substring(4);
            V2TIMUserFullInfo p = account(v.userID);
            String remark = friendsOf(u).get(v.userID);
            v.showName = !empty(remark) ? remark : !empty(p.nickName) ? p.nickName : v.userID;
            v.faceUrl = p.faceUrl;
        }
        List<V2TIMMessage> list = visible(u, convID);
        v.lastMessage = list.isEmpty() ? null : list.get(0);
        for (V2TIMMessage m : list) {
            if (m.seq > c.readSeq && !u.equals(m.sender)) {
                v.unreadCount++;
            }
        }
        return v;
    }

    /** Hides the conversations for the login user (until a new message), and with clearMessage deletes their messages. */
    static List<V2TIMConversationOperationResult> deleteConversations(List<String> convIDs, boolean clearMessage) {
        String u = me();
        List<V2TIMConversationOperationResult> r = new ArrayList<>();
        if (convIDs != null) {
            for (String id : convIDs) {
                if (id == null || !(id.startsWith("c2c_") || id.startsWith("group_"))) {
                    r.add(new V2TIMConversationOperationResult(id, 6017));
                    continue;
                }
                Conv c = conv(u, id);
                c.hidden = true;
                c.readSeq = tick;
                if (clearMessage) {
                    clear(id);
                }
                r.add(new V2TIMConversationOperationResult(id, 0));
            }
        }
        return r;
    }

    /** Empties the whole store: accounts, groups, messages, conversations, login and listeners. */
    static Void reset() {
        login = null;
        tick = 0;
        groupCounter = 0;
        users.clear();
        friends.clear();
        groups.clear();
        messages.clear();
        convs.clear();
        listeners.clear();
        events.clear();
        return null;
    }
}
