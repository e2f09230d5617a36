// Stand-in for the app's HTTP backend (the real server can't be had here): accounts, captchas, SMS codes, profile, real-name, and the notice/version/goods/IM endpoints.
package standin.backend;

import static standin.backend.BackendServer.api;
import static standin.backend.BackendServer.fail;
import static standin.backend.BackendServer.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.backend.BackendServer.ApiError;
import standin.backend.BackendServer.Raw;
import standin.backend.BackendServer.Req;
import standin.backend.Store.Account;
import standin.backend.Store.Sms;

/** Handlers of the account, profile and miscellaneous paths. */
final class AccountApi {
    /** Segments a..g (bits 0..6) lit for each digit. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private AccountApi() {
    }

    static void register() {
        api("/api/v1/third_party/phone_area", false, r -> Store.areaCodes);
        api("/api/v1/third_party/captcha", false, AccountApi::captcha);
        api("/api/v1/third_party/send_msg", false, AccountApi::sendSms);
        api("/api/v1/user/register", false, AccountApi::registerUser);
        api("/api/v1/user/login", false, AccountApi::login);
        api("/api/v1/user/modify_pwd", false, AccountApi::modifyPwd);
        api("/api/v1/user/curr_user", true, r -> userInfo(r.user));
        api("/api/v1/user/user_info", true, AccountApi::otherUserInfo);
        api("/api/v1/user/modify_base", true, AccountApi::modifyBase);
        api("/api/v1/user/user_info_ex", true, AccountApi::userInfoEx);
        api("/api/v1/user/authentication", true, AccountApi::authentication);
        api("/api/v1/user/aliPay_binding", true, AccountApi::alipayBind);
        api("/api/v1/user/aliPay_untie", true, AccountApi::alipayUntie);
        api("/api/v1/customer_service/goodsList", true, r -> Store.goods);
        api("/api/v1/notice/latest", false, r -> Store.config.get("notice"));
        api("/api/v1/notice/waring", false, r -> Store.config.get("warning").getAsString());
        api("/api/v1/version/check", false, r -> Store.config.getAsJsonObject("version").get("walletEnabled").getAsBoolean());
        api("/api/v1/version/update", false, AccountApi::checkUpdate);
        api("/api/v1/im/send_msg", true, AccountApi::groupSend);
        api("/api/v1/third_party/remove_group_message", true, AccountApi::removeGroupMessage);
    }

    static String prefix(Req r) {
        String p = r.s("phoneAreaPrefix").replace("+", "");
        return p.isEmpty() ? "86" : p;
    }

    static String phone(Req r) {
        String phone = r.s("phoneNumber");
        if (!phone.matches("\\d{5,15}")) {
            throw fail("手机号格式不正确");
        }
        return phone;
    }

    /** The unused, unexpired SMS code of r's messageId/captcha, issued for this type and phone. */
    static Sms checkSms(Req r, int type, String prefix, String phone) {
        if (r.s("messageId").isEmpty()) {
            throw fail("请先获取短信验证码");
        }
        Sms s = Store.sms.get(r.s("messageId"));
        if (s == null || s.used || s.type != type || !s.phone.equals(phone) || !s.prefix.equals(prefix)
                || !s.code.equals(r.s("captcha"))) {
            throw fail("短信验证码错误");
        }
        if (System.currentTimeMillis() - s.at > Store.SMS_TTL) {
            throw fail("短信验证码已过期，请重新获取");
        }
        return s;
    }

    private static Object captcha(Req r) throws Exception {
        String code = Store.digits(4);
        Store.captchas.put(r.device, code);
        System.out.println("[backend] image captcha for device " + r.device + ": " + code);
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F4F7));
        g.fillRect(0, 0, 120, 44);
        g.setColor(new Color(0xB8C2CC));
        for (int i = 0; i < 6; i++) {
            g.drawLine(Store.RND.nextInt(120), Store.RND.nextInt(44), Store.RND.nextInt(120), Store.RND.nextInt(44));
        }
        g.setColor(new Color(0x1F3A5F));
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            int x = 14 + i * 26, y = 7 + Store.RND.nextInt(3), w = 16, h = 28, t = 4;
            int[][] seg = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                    {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - t / 2, w, t}};
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    g.fillRect(seg[s][0], seg[s][1], seg[s][2], seg[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Raw("image/png", out.toByteArray(), null);
    }

    /** Checks the image captcha of this device, then "sends" an SMS code (printed) and returns its messageId. */
    private static Object sendSms(Req r) {
        String phone = phone(r), prefix = prefix(r);
        int type = r.i("type", -1);
        if (type < 0 || type > 2) {
            throw fail("验证码类型不正确");
        }
        String expected = Store.captchas.get(r.device);
        if (expected == null || !expected.equalsIgnoreCase(r.s("captcha"))) {
            throw fail("图形验证码错误");
        }
        boolean exists = Store.account(prefix, phone) != null;
        if (type == 1 && exists) {
            throw fail("该手机号已注册");
        }
        if (type != 1 && !exists) {
            throw fail("该手机号未注册");
        }
        Store.captchas.remove(r.device);
        Sms s = new Sms();
        s.prefix = prefix;
        s.phone = phone;
        s.type = type;
        s.at = System.currentTimeMillis();
        s.code = Store.sendSms(phone);
        String messageId = Store.id("m");
        Store.sms.put(messageId, s);
        return obj("messageId", messageId);
    }

    private static Object registerUser(Req r) {
        String phone = phone(r), prefix = prefix(r), password = r.s("password");
        Sms s = checkSms(r, 1, prefix, phone);
        if (Store.account(prefix, phone) != null) {
            throw fail("该手机号已注册");
        }
        if (password.length() < 6) {
            throw fail("密码至少6位");
        }
        Account a = new Account();
        a.prefix = prefix;
        a.phone = phone;
        a.pwdMd5 = Store.md5(password);
        do {
            a.onlyCode = (1 + Store.RND.nextInt(9)) + Store.digits(7);
        } while (Store.byCode.containsKey(a.onlyCode) || a.onlyCode.equals(Store.csCode()));
        a.nickName = "用户" + phone.substring(phone.length() - 4);
        a.referrer = r.s("onlyCode");
        a.clientType = r.s("clientType");
        a.devices.add(r.device);
        Store.accounts.put(prefix + " " + phone, a);
        Store.byCode.put(a.onlyCode, a);
        s.used = true;
        IMServer.setProfile(a.onlyCode, a.nickName, a.avatar);
        return null;
    }

    /** type 0: plain password (1013 from a device this account has not used); type 1: SMS code of type 0. */
    private static Object login(Req r) {
        String phone = phone(r), prefix = prefix(r);
        int type = r.i("type", -1);
        Account a = Store.account(prefix, phone);
        if (type == 0) {
            if (a == null) {
                throw fail("该手机号未注册");
            }
            if (!Store.md5(r.s("password")).equalsIgnoreCase(a.pwdMd5)) {
                throw fail("密码错误");
            }
            if (!a.devices.contains(r.device)) {
                throw new ApiError(1013, "当前设备首次登录，请使用短信验证码登录");
            }
        } else if (type == 1) {
            Sms s = checkSms(r, 0, prefix, phone);
            if (a == null) {
                throw fail("该手机号未注册");
            }
            s.used = true;
            a.devices.add(r.device);
        } else {
            throw fail("不支持的登录方式");
        }
        String token = Store.id("t");
        Store.tokens.put(token, a);
        // tencentSig here is only a fresh id from Store.id, not a UserSig signed with the app's
        // secret key, which the real IM SDK's login needs.
        return obj("onlyCode", a.onlyCode, "token", token, "tencentSig", Store.id("sig-"));
    }

    /** Resets the login password; it arrives as MD5 already. Existing logins end. */
    private static Object modifyPwd(Req r) {
        String phone = phone(r), prefix = prefix(r), md5 = r.s("password");
        Sms s = checkSms(r, 2, prefix, phone);
        Account a = Store.account(prefix, phone);
        if (a == null) {
            throw fail("该手机号未注册");
        }
        if (!md5.matches("[0-9a-fA-F]{32}")) {
            throw fail("密码格式不正确");
        }
        a.pwdMd5 = md5.toLowerCase();
        Store.tokens.values().removeIf(x -> x == a);
        a.devices.add(r.device);
        s.used = true;
        return null;
    }

    static Map<String, Object> userInfo(Account a) {
        return obj("onlyCode", a.onlyCode, "phoneNumber", a.phone, "phoneAreaPrefix", a.prefix, "avatar", a.avatar,
                "gender", a.gender, "nickName", a.nickName, "slogan", a.slogan, "birthday", a.birthday,
                "authentication", a.authentication, "realName", a.realName, "idCard", a.idCard,
                "alipayBinding", a.alipayBinding, "setPswd", a.payMd5 != null ? 1 : 0,
                "csOnlyCode", Store.csCode());
    }

    private static Object otherUserInfo(Req r) {
        Account a = Store.byUserCode(r.s("code").isEmpty() ? r.s("phoneNumber") : r.s("code"));
        if (a == null) {
            throw fail("用户不存在");
        }
        return obj("onlyCode", a.onlyCode, "avatar", a.avatar, "gender", a.gender, "nickName", a.nickName,
                "slogan", a.slogan);
    }

    private static Object userInfoEx(Req r) {
        Account a = Store.byUserCode(r.s("code"));
        if (a == null) {
            throw fail("用户不存在");
        }
        return obj("onlyCode", a.onlyCode, "nickName", a.nickName, "avatar", a.avatar);
    }

    /** Overwrites each field that was sent and passes name and avatar on to the IM service. */
    private static Object modifyBase(Req r) {
        Account a = r.user;
        if (r.p.has("gender")) {
            int gender = r.i("gender", -1);
            if (gender < 0 || gender > 2) {
                throw fail("性别参数不正确");
            }
            a.gender = gender;
        }
        if (r.p.has("nickName")) {
            if (r.s("nickName").isEmpty() || r.s("nickName").length() > 20) {
                throw fail("昵称长度应为1-20个字符");
            }
            a.nickName = r.s("nickName");
        }
        a.avatar = r.p.has("avatar") ? r.s("avatar") : a.avatar;
        a.birthday = r.p.has("birthday") ? r.s("birthday") : a.birthday;
        a.slogan = r.p.has("slogan") ? r.s("slogan") : a.slogan;
        IMServer.setProfile(a.onlyCode, a.nickName, a.avatar);
        return null;
    }

    /** The identity service is a stand-in: any well-formed name and 18-character ID number pass. */
    private static Object authentication(Req r) {
        Account a = r.user;
        String name = r.s("realName"), id = r.s("idCard").toUpperCase(), pay = r.s("payPassword");
        if (a.authentication == 1) {
            throw fail("已完成实名认证");
        }
        if (name.length() < 2 || name.length() > 30) {
            throw fail("请输入正确的姓名");
        }
        if (!id.matches("\\d{17}[\\dX]")) {
            throw fail("身份证号码格式不正确");
        }
        if (!r.s("phoneNumber").matches("\\d{5,15}")) {
            throw fail("手机号格式不正确");
        }
        for (Account x : Store.accounts.values()) {
            if (id.equals(x.idCard)) {
                throw fail("该身份证号已被其他账号认证");
            }
        }
        if (!pay.isEmpty()) {
            if (!pay.matches("[0-9a-fA-F]{32}")) {
                throw fail("支付密码格式不正确");
            }
            a.payMd5 = pay.toLowerCase();
        }
        a.authentication = 1;
        a.realName = name;
        a.idCard = id;
        a.realNamePhone = r.s("phoneNumber");
        return "";
    }

    private static Object alipayBind(Req r) {
        if (r.s("authCode").isEmpty()) {
            throw fail("支付宝授权码不能为空");
        }
        r.user.alipayBinding = 1;
        r.user.alipayCode = r.s("authCode");
        return null;
    }

    private static Object alipayUntie(Req r) {
        if (r.user.alipayBinding != 1) {
            throw fail("尚未绑定支付宝");
        }
        r.user.alipayBinding = 0;
        r.user.alipayCode = "";
        return null;
    }

    /** A newer configured version gives its url (relative urls point at this server), else "". */
    private static Object checkUpdate(Req r) {
        JsonObject v = Store.config.getAsJsonObject("version");
        String latest = v.get("latestVersion").getAsString().replace(".", "");
        String mine = r.s("version").replace(".", "");
        int len = Math.max(latest.length(), mine.length());
        boolean newer = pad(latest, len).compareTo(pad(mine.matches("\\d+") ? mine : "", len)) > 0;
        String url = v.get("url").getAsString();
        return obj("url", !newer ? "" : url.startsWith("/") ? r.base + url : url, "version", v.get("latestVersion"));
    }

    private static String pad(String digits, int len) {
        StringBuilder sb = new StringBuilder(digits);
        while (sb.length() < len) {
            sb.append('0');
        }
        return sb.toString();
    }

    /** One C2C message from the caller to each recipient, through the IM service. */
    private static Object groupSend(Req r) {
        String from = r.s("fromUserId"), type = r.s("msgType"), content = r.s("msgContent");
        if (!from.equals(r.user.onlyCode)) {
            throw fail("发送者与当前登录用户不一致");
        }
        int elem;
        if ("TIMTextElem".equals(type)) {
            elem = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        } else if ("TIMImageElem".equals(type)) {
            elem = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
        } else {
            throw fail("不支持的消息类型");
        }
        if (content.isEmpty()) {
            throw fail("消息内容不能为空");
        }
        List<String> to = new ArrayList<>();
        if (r.p.has("toUserIds") && r.p.get("toUserIds").isJsonArray()) {
            for (JsonElement e : r.p.getAsJsonArray("toUserIds")) {
                if (!e.isJsonNull() && !e.getAsString().isEmpty() && !to.contains(e.getAsString())) {
                    to.add(e.getAsString());
                }
            }
        }
        if (to.isEmpty()) {
            throw fail("请选择接收人");
        }
        for (String id : to) {
            IMServer.sendC2CMessage(from, id, elem, content);
        }
        return to.size();
    }

    /** Only the group's owner may remove a member's messages from it. */
    private static Object removeGroupMessage(Req r) {
        String group = r.s("groupId"), sender = r.s("senderUserId");
        if (group.isEmpty() || sender.isEmpty()) {
            throw fail("参数不完整");
        }
        String owner = IMServer.getGroupOwner(group);
        if (owner == null) {
            throw fail("群组不存在");
        }
        if (!owner.equals(r.user.onlyCode)) {
            throw fail("只有群主可以删除成员消息");
        }
        return IMServer.deleteGroupMessagesFromSender(group, sender);
    }
}
