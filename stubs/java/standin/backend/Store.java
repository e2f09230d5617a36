// Stand-in for the app's HTTP backend (the real server can't be had here): the in-memory state and the data files it starts from.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.IMServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state of the stand-in. Money is kept in cents (long). Data a real server holds (area codes, banks, goods,
 * notices, version, customer-service account) is read from the classpath at /backend/*.json.
 */
final class Store {
    static final long SMS_TTL = 5 * 60_000L;
    static final long TRANSFER_TTL = 24 * 3600_000L;
    static final SecureRandom RND = new SecureRandom();

    static final class Account {
        String prefix, phone, onlyCode, pwdMd5, payMd5;
        String nickName = "", avatar = "", slogan = "", birthday = "", realName = "", idCard = "", realNamePhone = "";
        String frontUrl = "", backUrl = "", alipayCode = "", referrer = "", clientType = "";
        int gender, authentication, supplyPicState, alipayBinding;
        long available, frozen;
        final Set<String> devices = new HashSet<>();
        final List<Bill> bills = new ArrayList<>();
    }

    /** type 1 = expenditure, 0 = income; amount is positive. */
    static final class Bill {
        long amount, timestamp;
        String title;
        int type;
    }

    static final class Sms {
        String prefix, phone, code;
        int type;
        long at;
        boolean used;
    }

    static final class Card {
        String linkId, number, mobile, bankName;
        Account owner;
        long bindTime;
    }

    static final class CardSession {
        String requestNo, number, mobile, code;
        Account owner;
        long at;
        boolean used;
    }

    static final class Token {
        Account owner;
        int type;
    }

    /** state: 0 pending, 1 received, 2 expired and returned, 3 returned; paid once the sender confirmed on the page. */
    static final class Transfer {
        String code, content;
        Account from, to;
        long amount, createDate, timestamp;
        int state;
        boolean paid;
    }

    /** A recharge order or a withdrawal (kept in separate maps); paid once billed or confirmed. */
    static final class Order {
        String no, linkId;
        Account owner;
        long amount, createDate;
        int type;
        boolean paid;
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Account> byCode = new HashMap<>();
    static final Map<String, Account> tokens = new HashMap<>();
    static final Map<String, String> captchas = new HashMap<>();
    static final Map<String, Sms> sms = new HashMap<>();
    static final Map<String, String> lastSms = new HashMap<>();
    static final Map<String, CardSession> cardSessions = new HashMap<>();
    static final Map<String, Card> cards = new LinkedHashMap<>();
    static final Map<String, Token> transferTokens = new HashMap<>();
    static final Map<String, Transfer> transfers = new HashMap<>();
    static final Map<String, Order> recharges = new HashMap<>();
    static final Map<String, Order> withdrawals = new HashMap<>();
    static final Map<String, Account> payPwdTickets = new HashMap<>();
    static final Map<String, Account> uploads = new HashMap<>();
    static JsonArray areaCodes, banks, goods;
    static JsonObject config;
    private static Path fileDir;

    static {
        reset();
    }

    private Store() {
    }

    static void reset() {
        accounts.clear();
        byCode.clear();
        tokens.clear();
        captchas.clear();
        sms.clear();
        lastSms.clear();
        cardSessions.clear();
        cards.clear();
        transferTokens.clear();
        transfers.clear();
        recharges.clear();
        withdrawals.clear();
        payPwdTickets.clear();
        uploads.clear();
        try {
            if (fileDir == null) {
                fileDir = Files.createTempDirectory("backend-files");
                fileDir.toFile().deleteOnExit();
            }
            try (java.util.stream.Stream<Path> old = Files.list(fileDir)) {
                old.forEach(f -> f.toFile().delete());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        areaCodes = load("area_codes").getAsJsonArray();
        banks = load("banks").getAsJsonArray();
        goods = load("goods").getAsJsonArray();
        config = load("config").getAsJsonObject();
        announceServiceAccount();
    }

    /** Gives the customer-service account its IM profile. */
    static void announceServiceAccount() {
        JsonObject cs = config.getAsJsonObject("customerService");
        IMServer.setProfile(cs.get("onlyCode").getAsString(), cs.get("nickName").getAsString(),
                cs.get("avatar").getAsString());
    }

    private static JsonElement load(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/backend/" + name + ".json")) {
            if (in == null) {
                throw new IllegalStateException("missing data file /backend/" + name + ".json");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The customer-service account's IM user id. */
    static String csCode() {
        return config.getAsJsonObject("customerService").get("onlyCode").getAsString();
    }

    static Account account(String prefix, String phone) {
        return accounts.get(prefix + " " + phone);
    }

    /** The account whose IM user id or phone number is the given code. */
    static Account byUserCode(String code) {
        Account a = byCode.get(code);
        if (a == null) {
            for (Account x : accounts.values()) {
                if (x.phone.equals(code)) {
                    return x;
                }
            }
        }
        return a;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RND.nextInt(10));
        }
        return sb.toString();
    }

    /** A unique-enough id: prefix + 16 hex characters. */
    static String id(String prefix) {
        return prefix + String.format("%016x", RND.nextLong());
    }

    static double yuan(long cents) {
        return cents / 100.0;
    }

    static void bill(Account a, long amount, int type, String title) {
        Bill b = new Bill();
        b.amount = amount;
        b.type = type;
        b.title = title;
        b.timestamp = System.currentTimeMillis();
        a.bills.add(b);
    }

    static String sendSms(String phone) {
        String code = digits(6);
        lastSms.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return code;
    }

    /** Stores an upload under the temp dir and returns its file name (served at /files/name). */
    static String saveFile(Account owner, byte[] bytes, String original) throws IOException {
        String ext = original.matches(".*\\.[A-Za-z0-9]{1,5}") ? original.substring(original.lastIndexOf('.')) : ".jpg";
        String name = id("f") + ext.toLowerCase();
        Files.write(fileDir.resolve(name), bytes);
        uploads.put(name, owner);
        return name;
    }

    /** The stored file of that name, or null. */
    static Path file(String name) {
        if (!name.matches("[A-Za-z0-9]+\\.[a-z0-9]{1,5}")) {
            return null;
        }
        Path p = fileDir.resolve(name);
        return Files.isRegularFile(p) ? p : null;
    }

    /** Paid transfers left pending longer than a day go back to the sender (state 2). */
    static void expireTransfers() {
        long now = System.currentTimeMillis();
        for (Transfer t : transfers.values()) {
            if (t.paid && t.state == 0 && now - t.createDate > TRANSFER_TTL) {
                t.state = 2;
                t.timestamp = now;
                t.from.available += t.amount;
                bill(t.from, t.amount, 0, "转账过期退回-" + t.to.nickName);
            }
        }
    }
}
