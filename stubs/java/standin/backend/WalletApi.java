// Stand-in for the app's HTTP backend (the real server can't be had here): wallet, pay password, bank cards, bills, recharge, withdrawal, transfers and uploads.
package standin.backend;

import static standin.backend.BackendServer.api;
import static standin.backend.BackendServer.fail;
import static standin.backend.BackendServer.obj;
import static standin.backend.Store.yuan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer.Req;
import standin.backend.Store.Account;
import standin.backend.Store.Bill;
import standin.backend.Store.Card;
import standin.backend.Store.CardSession;
import standin.backend.Store.Order;
import standin.backend.Store.Token;
import standin.backend.Store.Transfer;

/**
 * Handlers of the wallet paths. Payments are not rebuilt: a recharge order stays unpaid until the outside billing
 * service reports it ({@link BackendServer#payOrder}); transfers and withdrawals are confirmed with the pay password
 * on the page their pageUrl points to ({@link Pages}).
 */
final class WalletApi {
    private WalletApi() {
    }

    static void register() {
        api("/api/v1/user/balance", true, r -> obj("balance", yuan(r.user.available + r.user.frozen),
                "availableBalance", yuan(r.user.available), "frozenBalance", yuan(r.user.frozen)));
        api("/api/v1/user/set_pay_password", true, WalletApi::setPayPwd);
        api("/api/v1/user/modify_pay_password", true, WalletApi::modifyPayPwd);
        api("/api/v1/wallet/bank_list", true, WalletApi::bankList);
        api("/api/v1/wallet/add_card", true, WalletApi::addCard);
        api("/api/v1/wallet/add_card_confirm", true, WalletApi::addCardConfirm);
        api("/api/v1/wallet/card_list", true, WalletApi::cardList);
        api("/api/v1/wallet/unbind_card", true, r -> {
            Store.cards.remove(card(r).linkId);
            return null;
        });
        api("/api/v1/billing_record/record", true, WalletApi::billingRecord);
        api("/api/v1/order/balance_recharge", true, WalletApi::recharge);
        api("/api/v1/withdrawal/withdrawal", true, WalletApi::withdrawal);
        api("/api/v1/transfer/token", true, WalletApi::transferToken);
        api("/api/v1/transfer/transfer", true, WalletApi::transfer);
        api("/api/v1/transfer/transfer_info", true, WalletApi::transferInfo);
        api("/api/v1/transfer/confirm", true, WalletApi::confirm);
        api("/api/v1/transfer/refund", true, WalletApi::refund);
        api("/api/v1/wallet/upload", true, r -> r.base + "/files/" + upload(r));
        api("/api/v1/file/upload", true, r -> obj("url", r.base + "/files/" + upload(r)));
        api("/api/v1/wallet/supply_pic_add", true, WalletApi::supplyPic);
        api("/api/v1/wallet/supply_pic_add_state", true, r -> r.user.supplyPicState);
    }

    /** A positive amount in cents from the "amount" field. */
    private static long amount(Req r) {
        long cents = r.cents("amount");
        if (cents <= 0) {
            throw fail("金额必须大于0");
        }
        return cents;
    }

    /** The caller's card named by linkId. */
    private static Card card(Req r) {
        Card c = Store.cards.get(r.s("linkId"));
        if (c == null || c.owner != r.user) {
            throw fail(r.s("linkId").isEmpty() ? "请选择银行卡" : "银行卡不存在");
        }
        return c;
    }

    private static void needPayPwd(Account a) {
        if (a.payMd5 == null) {
            throw fail("请先设置支付密码");
        }
    }

    /** The page that sets (or changes) the pay password; open to real-name verified users. */
    private static Object setPayPwd(Req r) {
        if (r.user.authentication != 1) {
            throw fail("请先完成实名认证");
        }
        String ticket = Store.id("p");
        Store.payPwdTickets.put(ticket, r.user);
        return r.base + "/h5/pay_password?ticket=" + ticket;
    }

    /** type 1: SMS code (type 2) of the caller's phone; type 0: the old pay password. Both arrive as MD5. */
    private static Object modifyPayPwd(Req r) {
        Account a = r.user;
        int type = r.i("type", -1);
        if (type == 1) {
            String phone = AccountApi.phone(r), prefix = AccountApi.prefix(r);
            if (!phone.equals(a.phone) || !prefix.equals(a.prefix)) {
                throw fail("手机号与当前账号不一致");
            }
            AccountApi.checkSms(r, 2, prefix, phone).used = true;
        } else if (type == 0) {
            if (a.payMd5 == null || !a.payMd5.equalsIgnoreCase(r.s("oldPassword"))) {
                throw fail("原支付密码错误");
            }
        } else {
            throw fail("不支持的重置方式");
        }
        if (!r.s("newPassword").matches("[0-9a-fA-F]{32}")) {
            throw fail("支付密码格式不正确");
        }
        a.payMd5 = r.s("newPassword").toLowerCase();
        return null;
    }

    private static Object bankList(Req r) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : Store.banks) {
            JsonObject b = e.getAsJsonObject();
            out.add(obj("code", b.get("code").getAsString(), "bankName", b.get("bankName").getAsString(),
                    "remark", b.get("remark").getAsString()));
        }
        return out;
    }

    /** The bank's card check is a stand-in: 16-19 digits pass. The bank "sends" an SMS code to bankMobile. */
    private static Object addCard(Req r) {
        String number = r.s("bankAccountNo").replace(" ", ""), mobile = r.s("bankMobile");
        if (!number.matches("\\d{16,19}")) {
            throw fail("银行卡号格式不正确，应为16-19位数字");
        }
        if (!mobile.matches("\\d{5,15}")) {
            throw fail("预留手机号格式不正确");
        }
        checkNotBound(r.user, number);
        CardSession s = new CardSession();
        s.owner = r.user;
        s.number = number;
        s.mobile = mobile;
        s.requestNo = Store.id("q");
        s.at = System.currentTimeMillis();
        s.code = Store.sendSms(mobile);
        String authSn = Store.id("a");
        Store.cardSessions.put(authSn, s);
        return obj("authSn", authSn, "requestNo", s.requestNo);
    }

    private static void checkNotBound(Account a, String number) {
        for (Card c : Store.cards.values()) {
            if (c.owner == a && c.number.equals(number)) {
                throw fail("该银行卡已绑定");
            }
        }
    }

    private static Object addCardConfirm(Req r) {
        CardSession s = Store.cardSessions.get(r.s("authSn"));
        if (s == null || s.used || s.owner != r.user || !s.requestNo.equals(r.s("requestNo"))) {
            throw fail("绑卡请求不存在，请重新获取验证码");
        }
        if (!s.code.equals(r.s("smsCode"))) {
            throw fail("短信验证码错误");
        }
        if (System.currentTimeMillis() - s.at > Store.SMS_TTL) {
            throw fail("短信验证码已过期，请重新获取");
        }
        checkNotBound(r.user, s.number);
        s.used = true;
        Card c = new Card();
        c.linkId = Store.id("L");
        c.owner = r.user;
        c.number = s.number;
        c.mobile = s.mobile;
        c.bindTime = System.currentTimeMillis();
        c.bankName = "银行卡";
        for (JsonElement e : Store.banks) {
            for (JsonElement bin : e.getAsJsonObject().getAsJsonArray("bins")) {
                if (s.number.startsWith(bin.getAsString())) {
                    c.bankName = e.getAsJsonObject().get("bankName").getAsString();
                }
            }
        }
        Store.cards.put(c.linkId, c);
        return null;
    }

    private static Object cardList(Req r) {
        List<Object> out = new ArrayList<>();
        for (Card c : Store.cards.values()) {
            if (c.owner == r.user) {
                String n = c.number;
                out.add(obj("linkId", c.linkId, "bankAccountNo", n.substring(0, 4) + " **** **** " + n.substring(n.length() - 4),
                        "bankName", c.bankName, "bankMobile", c.mobile, "cardType", "储蓄卡",
                        "bindTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.bindTime)),
                        "bindFunction", "充值,提现"));
            }
        }
        return out;
    }

    /** One page (newest first) of the bills in [start, end], with income and expenditure of the whole range. */
    private static Object billingRecord(Req r) {
        int current = r.i("current", 1), size = r.i("size", 20);
        long start = r.l("start", -1), end = r.l("end", -1);
        if (start < 0 || end < start) {
            throw fail("查询时间范围不正确");
        }
        if (current < 1 || size < 1 || size > 100) {
            throw fail("分页参数不正确");
        }
        List<Bill> in = new ArrayList<>();
        long income = 0, expenditure = 0;
        for (int i = r.user.bills.size() - 1; i >= 0; i--) {
            Bill b = r.user.bills.get(i);
            if (b.timestamp >= start && b.timestamp <= end) {
                in.add(b);
                if (b.type == 1) {
                    expenditure += b.amount;
                } else {
                    income += b.amount;
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (int i = (current - 1) * size; i < Math.min(in.size(), current * size); i++) {
            Bill b = in.get(i);
            list.add(obj("amount", yuan(b.amount), "timestamp", b.timestamp, "title", b.title, "type", b.type));
        }
        Map<String, Object> page = obj("currPage", current, "pageSize", size,
                "totalPage", (in.size() + size - 1) / size, "totalCount", in.size(), "list", list);
        return obj("income", yuan(income), "expenditure", yuan(expenditure), "pageUtils", page);
    }

    /** An unpaid order whose page waits for the outside billing service. */
    private static Object recharge(Req r) {
        long cents = amount(r);
        int type = r.i("type", -1);
        if (type < 0 || type > 2) {
            throw fail("不支持的支付方式");
        }
        Order o = new Order();
        o.linkId = type == 0 ? card(r).linkId : "";
        o.no = "R" + System.currentTimeMillis() + Store.digits(4);
        o.owner = r.user;
        o.amount = cents;
        o.type = type;
        o.createDate = System.currentTimeMillis();
        Store.recharges.put(o.no, o);
        return obj("outThreadNo", o.no, "bills", "out_trade_no=" + o.no + "&total_amount=" + yuan(cents),
                "pageUrl", r.base + "/h5/order?no=" + o.no);
    }

    static boolean payOrder(String no) {
        Order o = Store.recharges.get(no);
        if (o == null || o.paid) {
            return false;
        }
        o.paid = true;
        o.owner.available += o.amount;
        Store.bill(o.owner, o.amount, 0, "充值");
        return true;
    }

    /** A withdrawal to one of the caller's cards, confirmed with the pay password on its page. */
    private static Object withdrawal(Req r) {
        long cents = amount(r);
        Card c = card(r);
        needPayPwd(r.user);
        if (cents < 10000) {
            throw fail("提现金额不能低于100元");
        }
        if (cents > r.user.available) {
            throw fail("可用余额不足");
        }
        Order o = new Order();
        o.no = "W" + System.currentTimeMillis() + Store.digits(4);
        o.owner = r.user;
        o.amount = cents;
        o.linkId = c.linkId;
        o.createDate = System.currentTimeMillis();
        Store.withdrawals.put(o.no, o);
        return obj("pageUrl", r.base + "/h5/pay?no=" + o.no);
    }

    private static Object transferToken(Req r) {
        int type = r.i("type", -1);
        if (type != 0 && type != 1) {
            throw fail("参数type不正确");
        }
        Token t = new Token();
        t.owner = r.user;
        t.type = type;
        String token = Store.id("k");
        Store.transferTokens.put(token, t);
        return token;
    }

    /** Uses up the caller's transfer token of that type. */
    private static void useToken(Req r, int type) {
        Token t = Store.transferTokens.get(r.s("token"));
        if (t == null || t.owner != r.user || t.type != type) {
            throw fail("转账凭证无效，请重试");
        }
        Store.transferTokens.remove(r.s("token"));
    }

    /** An unpaid transfer; the sender pays it with the pay password on the page of pageUrl. */
    private static Object transfer(Req r) {
        long cents = amount(r);
        Account to = Store.byCode.get(r.s("toCode"));
        if (to == null) {
            throw fail("收款人不存在");
        }
        if (to == r.user) {
            throw fail("不能给自己转账");
        }
        needPayPwd(r.user);
        if (cents > r.user.available) {
            throw fail("可用余额不足");
        }
        useToken(r, 0);
        Transfer t = new Transfer();
        t.code = "T" + System.currentTimeMillis() + Store.digits(4);
        t.from = r.user;
        t.to = to;
        t.amount = cents;
        t.content = r.s("content");
        t.createDate = System.currentTimeMillis();
        Store.transfers.put(t.code, t);
        return obj("pageUrl", r.base + "/h5/pay?no=" + t.code, "transferCode", t.code);
    }

    private static Transfer party(Req r, String key) {
        Transfer t = Store.transfers.get(r.s(key));
        if (t == null) {
            throw fail("转账不存在");
        }
        if (t.from != r.user && t.to != r.user) {
            throw fail("无权查看该转账");
        }
        return t;
    }

    private static Object transferInfo(Req r) {
        Transfer t = party(r, "code");
        return obj("transferCode", t.code, "amount", yuan(t.amount), "content", t.content, "fromCode", t.from.onlyCode,
                "toCode", t.to.onlyCode, "state", t.state, "createDate", t.createDate, "timestamp", t.timestamp);
    }

    /** The paid, pending transfer named by transferCode, for its receiver. */
    private static Transfer pending(Req r) {
        Transfer t = party(r, "transferCode");
        if (t.to != r.user) {
            throw fail("只有收款人可以操作");
        }
        if (!t.paid) {
            throw fail("该转账尚未支付");
        }
        if (t.state != 0) {
            throw fail(t.state == 1 ? "该转账已收款" : "该转账已退回");
        }
        return t;
    }

    private static Object confirm(Req r) {
        Transfer t = pending(r);
        useToken(r, 1);
        t.state = 1;
        t.timestamp = System.currentTimeMillis();
        t.to.available += t.amount;
        Store.bill(t.to, t.amount, 0, "收款-" + t.from.nickName);
        return null;
    }

    private static Object refund(Req r) {
        Transfer t = pending(r);
        t.state = 3;
        t.timestamp = System.currentTimeMillis();
        t.from.available += t.amount;
        Store.bill(t.from, t.amount, 0, "转账退回-" + t.to.nickName);
        return null;
    }

    private static String upload(Req r) throws Exception {
        if (r.file == null || r.file.length == 0) {
            throw fail("请选择要上传的文件");
        }
        if (r.file.length > 10 * 1024 * 1024) {
            throw fail("文件不能超过10MB");
        }
        return Store.saveFile(r.user, r.file, r.fileName);
    }

    /** Both URLs must be files this account uploaded. */
    private static Object supplyPic(Req r) {
        if (r.user.supplyPicState == 1) {
            throw fail("身份证照片已提交");
        }
        for (String url : new String[] {r.s("frontUrl"), r.s("backUrl")}) {
            int at = url.indexOf("/files/");
            if (at < 0 || Store.uploads.get(url.substring(at + 7)) != r.user) {
                throw fail("请先上传身份证照片");
            }
        }
        r.user.frontUrl = r.s("frontUrl");
        r.user.backUrl = r.s("backUrl");
        r.user.supplyPicState = 1;
        return null;
    }
}
