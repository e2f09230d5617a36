// Stand-in for the app's HTTP backend (the real server can't be had here): the small HTML pages behind pageUrl (pay password, payment confirmation, recharge order, result).
package standin.backend;

import static standin.backend.BackendServer.api;
import static standin.backend.BackendServer.fail;
import static standin.backend.Store.yuan;

import java.nio.charset.StandardCharsets;

import standin.backend.BackendServer.Raw;
import standin.backend.BackendServer.Req;
import standin.backend.Store.Account;
import standin.backend.Store.Order;
import standin.backend.Store.Transfer;

/**
 * Pages opened in the app's web view. A form POST ends in a redirect to /h5/result?status=success or
 * /h5/result?status=fail&msg=... (any error on a POST under /h5/ is turned into the latter by the dispatcher).
 */
final class Pages {
    private Pages() {
    }

    static void register() {
        api("/h5/pay_password", false, r -> r.post ? savePayPwd(r) : payPwdForm(r));
        api("/h5/pay", false, r -> r.post ? pay(r) : payForm(r));
        api("/h5/order", false, Pages::order);
        api("/h5/result", false, r -> page("success".equals(r.s("status")) ? "操作成功" : "操作失败",
                "<p>" + esc(r.s("msg")) + "</p>"));
    }

    static Raw result(Req r, boolean ok, String msg) {
        return new Raw("text/html; charset=utf-8", new byte[0],
                r.base + "/h5/result?status=" + (ok ? "success" : "fail&msg=" + BackendServer.enc(msg)));
    }

    static Raw message(String msg) {
        return page("提示", "<p>" + esc(msg) + "</p>");
    }

    private static Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title></head><body>"
                + "<h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    private static String field(String label, String name) {
        return "<p><label>" + label + "<br><input type=\"password\" name=\"" + name
                + "\" inputmode=\"numeric\" maxlength=\"6\"></label></p>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Account ticket(Req r) {
        Account a = Store.payPwdTickets.get(r.s("ticket"));
        if (a == null) {
            throw fail("页面已失效，请重新进入");
        }
        return a;
    }

    private static Object payPwdForm(Req r) {
        Account a = ticket(r);
        return page(a.payMd5 == null ? "设置支付密码" : "修改支付密码",
                "<form method=\"post\" action=\"/h5/pay_password\"><input type=\"hidden\" name=\"ticket\" value=\""
                        + esc(r.s("ticket")) + "\">" + (a.payMd5 == null ? "" : field("原支付密码", "oldPassword"))
                        + field("支付密码（6位数字）", "password") + field("确认支付密码", "confirm")
                        + "<p><button type=\"submit\">确定</button></p></form>");
    }

    /** Stores the MD5 of the new 6-digit pay password (the old one must match when one is set). */
    private static Object savePayPwd(Req r) {
        Account a = ticket(r);
        if (a.payMd5 != null && !a.payMd5.equals(Store.md5(r.s("oldPassword")))) {
            throw fail("原支付密码错误");
        }
        if (!r.s("password").matches("\\d{6}")) {
            throw fail("支付密码须为6位数字");
        }
        if (!r.s("password").equals(r.s("confirm"))) {
            throw fail("两次输入的支付密码不一致");
        }
        a.payMd5 = Store.md5(r.s("password"));
        Store.payPwdTickets.remove(r.s("ticket"));
        return result(r, true, "");
    }

    private static Object payForm(Req r) {
        String no = r.s("no");
        Transfer t = Store.transfers.get(no);
        Order w = Store.withdrawals.get(no);
        if (t == null && w == null) {
            throw fail("订单不存在");
        }
        if (t != null ? t.paid : w.paid) {
            return message("该订单已支付");
        }
        String what = t != null ? "向 " + esc(t.to.nickName) + " 转账" : "提现到银行卡 " + esc(
                Store.cards.containsKey(w.linkId) ? Store.cards.get(w.linkId).bankName : "");
        return page("确认支付", "<p>" + what + "</p><p>金额：￥" + String.format("%.2f", yuan(t != null ? t.amount : w.amount))
                + "</p><form method=\"post\" action=\"/h5/pay\"><input type=\"hidden\" name=\"no\" value=\"" + esc(no)
                + "\">" + field("支付密码", "password") + "<p><button type=\"submit\">确认支付</button></p></form>");
    }

    /** Checks the payer's pay password and balance, then moves the money of the transfer or withdrawal. */
    private static Object pay(Req r) {
        Transfer t = Store.transfers.get(r.s("no"));
        Order w = Store.withdrawals.get(r.s("no"));
        if (t == null && w == null) {
            throw fail("订单不存在");
        }
        if (t != null ? t.paid : w.paid) {
            throw fail("该订单已支付");
        }
        Account payer = t != null ? t.from : w.owner;
        long amount = t != null ? t.amount : w.amount;
        if (payer.payMd5 == null || !payer.payMd5.equals(Store.md5(r.s("password")))) {
            throw fail("支付密码错误");
        }
        if (amount > payer.available) {
            throw fail("可用余额不足");
        }
        payer.available -= amount;
        if (t != null) {
            t.paid = true;
            t.createDate = System.currentTimeMillis();
            Store.bill(payer, amount, 1, "转账-" + t.to.nickName);
        } else {
            if (!Store.cards.containsKey(w.linkId)) {
                payer.available += amount;
                throw fail("银行卡已解绑");
            }
            w.paid = true;
            payer.frozen += amount;
            Store.bill(payer, amount, 1, "提现");
        }
        return result(r, true, "");
    }

    /** The recharge order as the outside billing service sees it; it is paid there, not on this page. */
    private static Object order(Req r) {
        Order o = Store.recharges.get(r.s("no"));
        if (o == null) {
            throw fail("订单不存在");
        }
        return page(o.paid ? "支付成功" : "等待支付", "<p>订单号：" + esc(o.no) + "</p><p>金额：￥"
                + String.format("%.2f", yuan(o.amount)) + "</p><p>" + (o.paid ? "已到账" : "请在收银台完成支付") + "</p>");
    }
}
