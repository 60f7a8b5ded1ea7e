/*
 * 替身服务器(stand-in) —— 不是本产品的服务器。
 *
 * A stand-in for the app's servers, used by the tests and the start command: one small HTTP server
 * on 127.0.0.1 playing the account server (passport/), the sync server (sync/: books, members,
 * device authorisation, images), the finance server (finance/: WeChat pay) and the per-book sync
 * host (book/<bid>), written from the app's callers (useragent.request.*, sync.SyncAgent).
 * It speaks PostRequest's envelope (multipart key/v/data, AES via the app's CryptoUtils, JSON reply
 * {status, code, desc, data}, HTTP 220 + gzip for files, split uploads) and keeps real state in
 * memory: accounts, tokens, SMS codes, books, members, authorisations, book data, images.
 * Payment and the paid professional membership are not rebuilt: a pay stays unpaid ("wait")
 * unless a test calls markPaid(authCode), and is refused for a store with no bound WeChat merchant;
 * a bind (weixin/sl/account/bind) is refused unless a test called allowBind(mchId) first; membership always answers "not a member"; the cloud
 * manage index and analysis (terminal/manageIndex, manageDetail) answer that there are none.
 *
 * Use: String url = server.start(); System.setProperty("mmr.server", url); ... server.stop().
 * Set the property before the app starts (e.g. in @BeforeClass): MMRApplication.onCreate reads it
 * through ApiConfig.useTestServers; later, call ApiConfig.useTestServers(false) again.
 * SMS codes are printed to stdout and returned by smsCode(cellphone).
 *
 * Book data (the per-book sync host, book/<bid>), in the app's sync file format (JSON, see
 * lib/modcore/SyncDataOpService): a push file's entries are kept per table and key, the newest by
 * the app's own rule (larger stamp, then larger hash), each numbered in the order it was kept; a
 * push is answered with data {time, needCheck}, needCheck 1 when the push asks for the check
 * (vCheck 1) and the device has not pulled everything kept so far. A pull answers with a "data"
 * file (HTTP 220, gzip) of the entries kept after the request's since, and the cursor to send
 * next time, or with code 10000 when there are none. Connect and migrate (node "nc") send back
 * the uploaded book file (an empty book, or the local book being migrated) with the sync
 * parameters written into its meta table: book.server, book.server.relay.pull,
 * book.server.relay.push, book.server.token, book.uri and book.node (each copy its own node).
 * The copy also gets a table server_copy(node, bid, time), the server's note of the copy it
 * handed out, which the app does not read; it keeps the returned book larger than the uploaded one,
 * as SyncAgent.migrateData requires. Writing uses android.database.sqlite, so those two calls
 * need Robolectric; every other call runs in a plain JVM.
 */
package com.melvaren.stubs;

import android.database.sqlite.SQLiteDatabase;

import com.melvaren.lib.common.crypto.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    // Reply codes the app reads
    static final int OK = 10000, PIECE_OK = 10201, PIECE_RETRY = 20302;
    static final int FAILED = 20001, BAD_QR = 20002, BUSY = 20005, TOKEN_REVOKED = 20102,
            NOT_MEMBER = 20103, BAD_LOGIN = 20104, RELOGIN = 20201, ALREADY_LEFT = 20203,
            MEMBER_CAP = 20204, PENDING = 20206, DEVICE_CAP = 20207, BAD_INVITE = 20208;

    // Relation types as the app reads them: 2 is an authorised device, the others are people
    static final int CLERK = 0, OWNER = 1, DEVICE = 2;
    /** 店员的默认角色(与 SyncUserAgent 中短信加入时所用的相同) */
    static final String CLERK_ROLE = "05AC9D96-99B7-11E5-A26A-6D60D60F6875";
    /** 免费版上限(替身服务器自定) */
    static final int MAX_PEOPLE = 30, MAX_DEVICES = 5;
    /** 设备查询授权/登录时, 最多等待多久 */
    static final long HOLD_MS = 5000;

    private static final byte[] BOUNDARY = "--***mmr***".getBytes(StandardCharsets.ISO_8859_1);
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    static class User {
        String id, cellphone = "", password = "";
        JSONObject profile = new JSONObject();
    }

    static class Member {
        int type, status;

        Member(int type) {
            this.type = type;
        }
    }

    static class Book {
        String id, owner, organize, token;
        Map<String, Member> members = new LinkedHashMap<>();
        /** table + key -> the newest entry, and its number */
        Map<String, JSONObject> entries = new LinkedHashMap<>();
        Map<String, Long> numbers = new HashMap<>();
        long cursor;
        /** node -> the cursor up to which it has pulled */
        Map<String, Long> seen = new HashMap<>();
        String lockKey;
    }

    static class Order {
        String tradeNo, authCode, transId;
        int totalFee, refunded;
    }

    static class Req {
        String path;
        JSONObject p;
        byte[] file;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();         // token -> user id
    private final Map<String, String> codes = new HashMap<>();          // type:cellphone -> SMS code
    private final Map<String, String> tickets = new HashMap<>();        // type:cellphone -> checked code
    private final Map<String, String> lastSms = new HashMap<>();        // cellphone -> last code sent
    private final Map<String, Book> books = new LinkedHashMap<>();
    private final Map<String, String[]> invites = new HashMap<>();      // code -> {bid, cellphone}
    private final Map<String, String[]> authorized = new HashMap<>();   // qr uuid -> {bid, device uid}
    private final Map<String, String[]> logins = new HashMap<>();       // qr uuid -> {bid, clerk uid}
    private final Map<String, byte[]> images = new HashMap<>();         // bid/name -> image
    private final Map<String, JSONObject> uploads = new HashMap<>();    // split upload key -> pieces
    private final Map<String, Map<Integer, byte[]>> pieces = new HashMap<>();
    private final Set<String> paidCodes = new HashSet<>();
    /** merchant numbers a test allowed to bind, and the stores (bindId) bound to one */
    private final Set<String> bindableMerchants = new HashSet<>(), boundStores = new HashSet<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, JSONObject> releases = new HashMap<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private int nextUserId = 100001, nextBookId = 1001, serial = 0;

    private HttpServer server;
    private ExecutorService executor;
    private File dir;
    private String base;
    private boolean running;

    /**
     * Starts on a free port of 127.0.0.1.
     *
     * @return the base URL, e.g. "http://127.0.0.1:41234/", to set as system property mmr.server
     */
    public synchronized String start() throws IOException {
        dir = Files.createTempDirectory("standin").toFile();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        running = true;
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        synchronized (this) {
            running = false;
            notifyAll();
        }
        server.stop(0);
        executor.shutdownNow();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
        dir.delete();
    }

    /** The last SMS code (verification or invitation) sent to this number, or null. */
    public synchronized String smsCode(String cellphone) {
        return lastSms.get(cellphone);
    }

    /** Test only: the payer with this WeChat auth code pays; its orders turn "success". */
    public synchronized void markPaid(String authCode) {
        paidCodes.add(authCode);
    }

    /** Test only: the WeChat merchant with this number (商户号) may be bound to a store. */
    public synchronized void allowBind(String mchId) {
        bindableMerchants.add(mchId);
    }

    /** Publishes a release that terminal/appInfo then reports for appName. */
    public synchronized void publishApp(String appName, int versionCode, String version) {
        releases.put(appName, json("appName", appName, "versionCode", versionCode, "version", version,
                "downloadUrl", base + "download/" + appName + "-" + version + ".apk"));
    }

    /** Feedback received so far. */
    public synchronized List<JSONObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange exchange) throws IOException {
        Object reply;
        int status = 200;
        try {
            Req req = parse(exchange.getRequestURI().getPath().substring(1), readAll(exchange.getRequestBody()));
            synchronized (this) {
                try {
                    reply = dispatch(req);
                } catch (Fail fail) {
                    reply = reply("failure", fail.code, fail.getMessage(), null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            reply = null;
            status = 500;
        }
        byte[] out;
        if (reply instanceof byte[]) {
            ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
                gzip.write((byte[]) reply);
            }
            out = gzipped.toByteArray();
            status = 220;
        } else if (reply != null) {
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        } else {
            out = "no such call".getBytes(StandardCharsets.UTF_8);
            status = status == 200 ? 404 : status;
        }
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Req parse(String path, byte[] body) throws IOException, JSONException {
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, BOUNDARY, 0);
        while (pos >= 0 && pos + BOUNDARY.length + 1 < body.length && body[pos + BOUNDARY.length] != '-') {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = indexOf(body, "\r\n--***mmr***".getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            Matcher name = PART_NAME.matcher(new String(body, pos, headerEnd - pos, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headerEnd + 4, next));
            }
            pos = next + 2;
        }
        Req req = new Req();
        req.path = path;
        String key = text(parts.get("key"));
        String data = text(parts.get("data"));
        req.p = "v0".equals(text(parts.get("v"))) && data.length() > 0
                ? new JSONObject(CryptoUtils.decrypt(data, key)) : new JSONObject();
        if (parts.containsKey("file")) {
            req.file = readAll(new GZIPInputStream(new ByteArrayInputStream(parts.get("file"))));
        }
        return req;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject reply(String status, int code, String desc, JSONObject data) {
        return json("status", status, "code", code, "desc", desc, "data", data == null ? "{}" : data.toString());
    }

    private static JSONObject ok(JSONObject data) {
        return reply("success", OK, "", data);
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                object.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    // ---------------------------------------------------------------- routing

    private Object dispatch(Req r) throws Exception {
        Object piece = splitUpload(r);
        if (piece != null) {
            return piece;
        }
        switch (r.path) {
            case "passport/terminal/join": return register();
            case "passport/terminal/login": return login(r);
            case "passport/terminal/reg1": return bindPhone(r);
            case "passport/terminal/code": return sendCode(r);
            case "passport/terminal/codeCheck": return checkCode(r);
            case "passport/terminal/pwd1": return resetPassword(r);
            case "passport/terminal/profile": return ok(user(r).profile);
            case "passport/terminal/updateProfile": return updateProfile(r);
            // 注册是否必须: 0 表示不强制注册
            case "passport/terminal/rand": return ok(json("rand", 0));
            case "passport/terminal/member": return ok(json("userId", user(r).id, "level", 0, "status", 0,
                    "endTime", "", "endTimestamp", 0));
            case "passport/terminal/appInfo": return appInfo(r);
            case "passport/terminal/windows": user(r); return ok(json("list", new JSONArray()));
            case "sync/terminal/create": return createBook(r);
            case "sync/terminal/connect": return listBooks(r);
            case "sync/terminal/join": return joinByQr(r);
            case "sync/terminal/joinByCode": return joinByCode(r);
            case "sync/terminal/inviteBySms": return invite(r);
            case "sync/terminal/leave": return leave(r);
            case "sync/terminal/delBook": return deleteBook(r);
            case "sync/terminal/relationList": return relations(r);
            case "sync/terminal/relationStatus": return relationStatus(r);
            case "sync/terminal/authorizeMachine": return authorizeMachine(r);
            case "sync/terminal/queryAuthorize": return queryAuthorize(r);
            case "sync/terminal/loginMachine": return loginMachine(r);
            case "sync/terminal/queryLoginUid": return queryLoginUid(r);
            case "sync/terminal/sampleProducts": member(book(r.p.optString("bid")), user(r));
                return ok(json("list", new JSONArray()));
            // 经营指数与经营分析是云端的统计, 不重建
            case "sync/terminal/manageIndex":
            case "sync/terminal/manageDetail": member(book(r.p.optString("bid")), user(r));
                throw new Fail(FAILED, "替身服务器不提供经营分析");
            case "sync/image/upload": return uploadImage(r);
            case "sync/image/download": return downloadImage(r);
            case "sync/image/delete": return deleteImage(r);
            case "finance/weixin/sl/account/bind": return bindWx(r);
            case "finance/weixin/sl/account/status": member(book(r.p.optString("bid")), user(r));
                return ok(json("weixinStatus", 0, "alipayStatus", 0, "unionPayStatus", 0));
            case "finance/weixin/sl/micropay/pay": return pay(r);
            case "finance/weixin/sl/micropay/orderquery": return queryOrder(r);
            case "finance/weixin/sl/micropay/refund": return refund(r);
            case "feedback/addfeedback.html": feedbacks.add(r.p.optJSONObject("feedback"));
                return ok(null);
        }
        if (r.path.startsWith("book/")) {
            return bookHost(r, r.path.substring("book/".length()));
        }
        return null;
    }

    private User user(Req r) {
        String userId = tokens.get(r.p.optString("token"));
        if (userId == null) {
            throw new Fail(TOKEN_REVOKED, "登录已失效, 请重新登录");
        }
        return users.get(userId);
    }

    private User byPhone(String cellphone) {
        for (User user : users.values()) {
            if (user.cellphone.length() > 0 && user.cellphone.equals(cellphone)) {
                return user;
            }
        }
        return null;
    }

    private String newToken(User user) {
        String token = hex(16);
        tokens.put(token, user.id);
        return token;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private void sms(String cellphone, String code, String purpose) {
        lastSms.put(cellphone, code);
        System.out.println("[替身服务器] 短信 " + cellphone + " (" + purpose + "): " + code);
    }

    // ---------------------------------------------------------------- passport

    private JSONObject register() {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        users.put(user.id, user);
        return ok(json("id", user.id, "token", newToken(user)));
    }

    private JSONObject login(Req r) {
        User user = byPhone(r.p.optString("name"));
        if (user == null || !user.password.equals(r.p.optString("password"))) {
            throw new Fail(BAD_LOGIN, "账号或密码错误");
        }
        if (r.p.optInt("onlyCheck") == 1) {
            return ok(json("id", user.id));
        }
        return ok(json("id", user.id, "token", newToken(user)));
    }

    private boolean codeMatches(String type, String cellphone, String code) {
        String key = type + ":" + cellphone;
        return code.length() > 0 && (code.equals(codes.get(key)) || code.equals(tickets.get(key)));
    }

    private JSONObject sendCode(Req r) {
        String cellphone = r.p.optString("cellphone");
        String type = r.p.optString("type");
        boolean registered = byPhone(cellphone) != null;
        if (cellphone.isEmpty() || !("regist".equals(type) || "getpwd".equals(type))) {
            throw new Fail(FAILED, "参数错误");
        } else if ("regist".equals(type) && registered) {
            throw new Fail(FAILED, "该手机号已注册");
        } else if ("getpwd".equals(type) && !registered) {
            throw new Fail(FAILED, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + cellphone, code);
        sms(cellphone, code, r.p.optInt("voice") == 1 ? type + " 语音" : type);
        return ok(null);
    }

    private JSONObject checkCode(Req r) {
        String key = r.p.optString("type") + ":" + r.p.optString("cellphone");
        if (!r.p.optString("code").equals(codes.get(key))) {
            throw new Fail(FAILED, "验证码错误");
        }
        String ticket = hex(8);
        tickets.put(key, ticket);
        return ok(json("code", ticket));
    }

    private JSONObject bindPhone(Req r) {
        User user = users.get(r.p.optString("id"));
        String cellphone = r.p.optString("name");
        if (user == null || user.cellphone.length() > 0) {
            throw new Fail(FAILED, "账号不存在或已绑定手机号");
        } else if (cellphone.isEmpty() || byPhone(cellphone) != null) {
            throw new Fail(FAILED, "该手机号已注册");
        } else if (!codeMatches("regist", cellphone, r.p.optString("code"))) {
            throw new Fail(FAILED, "验证码错误");
        } else if (r.p.optString("password").isEmpty()) {
            throw new Fail(FAILED, "密码不能为空");
        }
        user.cellphone = cellphone;
        user.password = r.p.optString("password");
        codes.remove("regist:" + cellphone);
        tickets.remove("regist:" + cellphone);
        try {
            user.profile.put("cellphone", cellphone);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ok(json("id", user.id, "token", newToken(user)));
    }

    private JSONObject resetPassword(Req r) {
        String cellphone = r.p.optString("name");
        User user = byPhone(cellphone);
        String ticket = tickets.get("getpwd:" + cellphone);
        if (user == null || ticket == null || !ticket.equals(r.p.optString("code"))) {
            throw new Fail(FAILED, "验证码错误或已失效");
        } else if (r.p.optString("password").isEmpty()) {
            throw new Fail(FAILED, "密码不能为空");
        }
        user.password = r.p.optString("password");
        tickets.remove("getpwd:" + cellphone);
        codes.remove("getpwd:" + cellphone);
        // 改密码后所有设备需要重新登录
        tokens.values().removeIf(user.id::equals);
        return ok(null);
    }

    private JSONObject updateProfile(Req r) throws JSONException {
        User user = user(r);
        JSONObject update = r.p.optJSONObject("update");
        for (String field : new String[]{"nickname", "avatarUrl", "city", "job"}) {
            if (update != null && update.has(field)) {
                user.profile.put(field, update.getString(field));
            }
        }
        return ok(null);
    }

    private JSONObject appInfo(Req r) {
        JSONObject release = releases.get(r.p.optString("appName"));
        if (release == null) {
            throw new Fail(FAILED, "暂无版本信息");
        }
        return ok(release);
    }

    // ---------------------------------------------------------------- books and members

    private Book book(String bookId) {
        Book book = books.get(bookId);
        if (book == null) {
            throw new Fail(NOT_MEMBER, "店铺不存在");
        }
        return book;
    }

    private Member member(Book book, User user) {
        Member member = book.members.get(user.id);
        if (member == null) {
            throw new Fail(NOT_MEMBER, "您不是此店铺成员");
        }
        return member;
    }

    private int count(Book book, boolean devices) {
        int n = 0;
        for (Member member : book.members.values()) {
            n += (member.type == DEVICE) == devices ? 1 : 0;
        }
        return n;
    }

    private void addPerson(Book book, String userId) {
        if (!book.members.containsKey(userId)) {
            if (count(book, false) >= MAX_PEOPLE) {
                throw new Fail(MEMBER_CAP, "店铺成员已达上限");
            }
            book.members.put(userId, new Member(CLERK));
        }
    }

    private JSONObject bookJson(Book book) {
        return json("id", book.id, "host", base + "book/" + book.id, "interHost", "127.0.0.1");
    }

    private JSONObject createBook(Req r) {
        User user = user(r);
        Book book = new Book();
        book.id = String.valueOf(nextBookId++);
        book.owner = user.id;
        book.organize = r.p.optString("organize");
        book.token = hex(16);
        book.members.put(user.id, new Member(OWNER));
        books.put(book.id, book);
        return ok(bookJson(book));
    }

    private JSONObject listBooks(Req r) throws JSONException {
        User user = user(r);
        JSONArray list = new JSONArray();
        for (Book book : books.values()) {
            Member member = book.members.get(user.id);
            if (member != null) {
                list.put(bookJson(book).put("status", member.status));
            }
        }
        return ok(json("list", list));
    }

    /** Decodes a QR made by QrCodeHelper: "v0|" + 16-char IV + AES(JSON {uid|bid, time, uuid}). */
    private JSONObject qr(String code) {
        JSONObject content;
        try {
            int bar = code.indexOf('|');
            content = new JSONObject(CryptoUtils.decrypt(code.substring(bar + 17), code.substring(bar + 1, bar + 17)));
        } catch (JSONException | RuntimeException e) {
            content = new JSONObject();
        }
        if (content.optString("uuid").isEmpty() || content.optLong("time") <= System.currentTimeMillis() / 1000) {
            throw new Fail(BAD_QR, "二维码无效或已过期");
        }
        return content;
    }

    private JSONObject joinByQr(Req r) throws JSONException {
        User user = user(r);
        JSONObject content = qr(r.p.optString("param"));
        Book book = books.get(content.optString("bid"));
        if (book == null) {
            throw new Fail(BAD_QR, "二维码无效或已过期");
        }
        addPerson(book, user.id);
        return ok(bookJson(book).put("role_uuid", content.optString("role", CLERK_ROLE)));
    }

    private JSONObject invite(Req r) {
        User user = user(r);
        if (user.cellphone.isEmpty()) {
            throw new Fail(RELOGIN, "请先登录账号");
        }
        Book book = book(r.p.optString("bid"));
        String cellphone = r.p.optString("cellphone");
        if (member(book, user).type == DEVICE || cellphone.isEmpty()) {
            throw new Fail(FAILED, "无法邀请");
        }
        if (count(book, false) >= MAX_PEOPLE) {
            throw new Fail(MEMBER_CAP, "店铺成员已达上限");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        invites.put(code, new String[]{book.id, cellphone});
        sms(cellphone, code, "邀请加入店铺 " + book.id);
        return ok(null);
    }

    private JSONObject joinByCode(Req r) {
        User user = user(r);
        if (user.cellphone.isEmpty()) {
            throw new Fail(RELOGIN, "请先登录账号");
        }
        String code = r.p.optString("code");
        String[] invite = invites.get(code);
        if (invite == null || !invite[1].equals(user.cellphone)) {
            throw new Fail(BAD_INVITE, "邀请码无效");
        }
        Book book = book(invite[0]);
        addPerson(book, user.id);
        invites.remove(code);
        return ok(bookJson(book));
    }

    private JSONObject leave(Req r) {
        User user = user(r);
        Book book = book(r.p.optString("bid"));
        String userId = r.p.optString("uid");
        if (!book.members.containsKey(userId)) {
            throw new Fail(ALREADY_LEFT, "已不在此店铺");
        }
        if (!userId.equals(user.id) && !user.id.equals(book.owner)) {
            throw new Fail(FAILED, "只有店长可以移除成员");
        } else if (userId.equals(book.owner)) {
            throw new Fail(FAILED, "店长不能退出店铺");
        }
        book.members.remove(userId);
        return ok(null);
    }

    private JSONObject deleteBook(Req r) {
        User user = user(r);
        Book book = book(r.p.optString("bid"));
        if (!user.id.equals(book.owner)) {
            throw new Fail(FAILED, "只有店长可以删除店铺");
        }
        books.remove(book.id);
        return ok(null);
    }

    private JSONObject relations(Req r) {
        User user = user(r);
        Book book = book(r.p.optString("bid"));
        member(book, user);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Member> e : book.members.entrySet()) {
            list.put(json("bookId", book.id, "userId", e.getKey(), "type", e.getValue().type,
                    "status", e.getValue().status));
        }
        return ok(json("list", list));
    }

    private JSONObject relationStatus(Req r) {
        User user = user(r);
        Book book = book(r.p.optString("bid"));
        Member target = book.members.get(r.p.optString("uid"));
        if (!user.id.equals(book.owner)) {
            throw new Fail(FAILED, "只有店长可以修改成员状态");
        } else if (target == null || target.type == OWNER) {
            throw new Fail(FAILED, "无法修改该成员");
        }
        target.status = r.p.optInt("status") == 1 ? 1 : 0;
        return ok(null);
    }

    // ---------------------------------------------------------------- device authorisation

    private JSONObject authorizeMachine(Req r) {
        User user = user(r);
        Book book = book(r.p.optString("bid"));
        if (member(book, user).type == DEVICE) {
            throw new Fail(FAILED, "设备不能授权其他设备");
        }
        JSONObject content = qr(r.p.optString("code"));
        String deviceUser = content.optString("uid");
        if (!users.containsKey(deviceUser)) {
            throw new Fail(BAD_QR, "二维码无效或已过期");
        }
        if (!book.members.containsKey(deviceUser)) {
            if (count(book, true) >= MAX_DEVICES) {
                throw new Fail(DEVICE_CAP, "设备授权个数已超过限制");
            }
            book.members.put(deviceUser, new Member(DEVICE));
        }
        authorized.put(content.optString("uuid"), new String[]{book.id, deviceUser});
        notifyAll();
        return ok(null);
    }

    private JSONObject loginMachine(Req r) {
        User user = user(r);
        JSONObject content = qr(r.p.optString("code"));
        Book book = book(content.optString("bid"));
        Member member = member(book, user);
        if (member.type == DEVICE || member.status == 1) {
            throw new Fail(NOT_MEMBER, "您不能登录此店铺的设备");
        }
        logins.put(content.optString("uuid"), new String[]{book.id, user.id});
        notifyAll();
        return ok(null);
    }

    /** Waits up to HOLD_MS for the QR's uuid to be confirmed; null means still pending. */
    private String[] await(Map<String, String[]> confirmed, String uuid) throws InterruptedException {
        long end = System.currentTimeMillis() + HOLD_MS;
        while (running && !confirmed.containsKey(uuid) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return confirmed.get(uuid);
    }

    private JSONObject queryAuthorize(Req r) throws InterruptedException {
        User user = user(r);
        String uuid = r.p.optString("uuid");
        String[] grant = await(authorized, uuid);
        if (grant == null) {
            return reply("failure", PENDING, "等待店主授权", null);
        } else if (!grant[1].equals(user.id)) {
            throw new Fail(BAD_QR, "二维码无效或已过期");
        }
        authorized.remove(uuid);
        return ok(bookJson(book(grant[0])));
    }

    private JSONObject queryLoginUid(Req r) throws InterruptedException {
        User user = user(r);
        String uuid = r.p.optString("uuid");
        String[] login = await(logins, uuid);
        if (login == null) {
            return reply("failure", PENDING, "等待店员扫码登录", null);
        }
        member(book(login[0]), user);
        logins.remove(uuid);
        return ok(json("uid", login[1]));
    }

    // ---------------------------------------------------------------- book host (book files)

    private Object bookHost(Req r, String rest) throws IOException, JSONException {
        String[] path = rest.split("/", 2);
        Book book = book(path[0]);
        User user = user(r);
        member(book, user);
        String node = r.p.optString("node");
        String op = path.length > 1 ? path[1] : "";
        long now = System.currentTimeMillis();
        switch (op) {
            case "":
                // 迁移(node 为 nc): 上传的本地账本即店铺数据, 之后由其 push 送来; 连接: 上传的空账本
                boolean migrate = "nc".equals(node);
                if (migrate && !user.id.equals(book.owner)) {
                    throw new Fail(NOT_MEMBER, "只有店长可以迁移店铺数据");
                }
                return serve(book, r, user, migrate ? book.cursor : 0);
            case "pull":
                checkLock(book, node);
                JSONObject request = syncFile(book, r, "pull");
                long since = request.optInt("full") == 1 || "1".equals(r.p.optString("getAll"))
                        ? 0 : request.optLong("since");
                book.seen.put(node, book.cursor);
                if (since >= book.cursor) {
                    return ok(null);
                }
                JSONArray entries = new JSONArray();
                for (Map.Entry<String, JSONObject> e : book.entries.entrySet()) {
                    if (book.numbers.get(e.getKey()) > since) {
                        entries.put(e.getValue());
                    }
                }
                JSONObject data = json("format", "mmr-book-sync", "version", 1, "kind", "data", "book", book.id,
                        "node", node, "time", now, "cursor", String.valueOf(book.cursor), "entries", entries);
                return data.toString().getBytes(StandardCharsets.UTF_8);
            case "push":
                checkLock(book, node);
                JSONObject push = syncFile(book, r, "push");
                Long seen = book.seen.get(node);
                boolean current = seen != null && seen >= book.cursor;
                if ("1".equals(r.p.optString("vCheck")) && !current) {
                    return ok(json("time", String.valueOf(now), "needCheck", 1));
                }
                JSONArray pushed = push.optJSONArray("entries");
                for (int i = 0; pushed != null && i < pushed.length(); i++) {
                    keep(book, pushed.getJSONObject(i));
                }
                if (current) {
                    book.seen.put(node, book.cursor);
                }
                return ok(json("time", String.valueOf(now), "needCheck", 0));
            case "service/bookControl":
                String key = r.p.optString("key");
                checkLock(book, key);
                book.lockKey = "control".equals(r.p.optString("cmd")) ? key : null;
                return ok(null);
        }
        return null;
    }

    private void checkLock(Book book, String node) {
        if (book.lockKey != null && !book.lockKey.equals(node)) {
            throw new Fail(BUSY, "店铺数据正在被其他设备使用, 请稍候");
        }
    }

    /** The uploaded sync file of this kind for this book. */
    private JSONObject syncFile(Book book, Req r, String kind) {
        JSONObject file;
        try {
            file = new JSONObject(new String(r.file == null ? new byte[0] : r.file, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            file = new JSONObject();
        }
        String fileBook = file.optString("book");
        if (!"mmr-book-sync".equals(file.optString("format")) || !kind.equals(file.optString("kind"))
                || (!fileBook.isEmpty() && !fileBook.equals(book.id))) {
            throw new Fail(FAILED, "同步数据无效");
        }
        return file;
    }

    /** Keeps a pushed entry unless the kept one for its table and key is newer (as the app decides). */
    private void keep(Book book, JSONObject entry) {
        String id = entry.optString("table") + "\n" + entry.optString("key");
        JSONObject kept = book.entries.get(id);
        if (kept != null) {
            long stamp = entry.optLong("stamp"), keptStamp = kept.optLong("stamp");
            int byHash = entry.optString("hash").compareTo(kept.optString("hash"));
            if (stamp < keptStamp || (stamp == keptStamp && byHash <= 0)) {
                return;
            }
            book.entries.remove(id);
        }
        book.entries.put(id, entry);
        book.numbers.put(id, ++book.cursor);
    }

    /**
     * The uploaded book file with this receiver's sync parameters written into its meta table; the
     * new node has pulled up to seenUpTo.
     */
    private byte[] serve(Book book, Req r, User user, long seenUpTo) throws IOException {
        if (r.file == null || r.file.length == 0) {
            throw new Fail(FAILED, "缺少店铺数据");
        }
        String device = r.p.optString("device");
        String node = (device.isEmpty() ? "u" + user.id : device) + "." + (++serial);
        String server = base + "book/" + book.id;
        File copy = new File(dir, "serve-" + serial + ".db");
        Files.write(copy.toPath(), r.file);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS meta (key TEXT PRIMARY KEY, value TEXT)");
                String[][] params = {{"book.server", server}, {"book.server.relay.pull", server + "/pull"},
                        {"book.server.relay.push", server + "/push"}, {"book.server.token", book.token},
                        {"book.uri", book.id}, {"book.node", node}};
                for (String[] param : params) {
                    db.execSQL("INSERT OR REPLACE INTO meta (key, value) VALUES (?, ?)", param);
                }
                // 服务器对所发副本的记录(应用不读); SyncAgent.migrateData 要求发回的账本比上传的大
                db.execSQL("CREATE TABLE IF NOT EXISTS server_copy (node TEXT PRIMARY KEY, bid TEXT, time INTEGER)");
                db.execSQL("INSERT OR REPLACE INTO server_copy (node, bid, time) VALUES (?, ?, ?)",
                        new Object[]{node, book.id, System.currentTimeMillis()});
            } finally {
                db.close();
            }
            book.seen.put(node, seenUpTo);
            return Files.readAllBytes(copy.toPath());
        } catch (RuntimeException e) {
            throw new Fail(FAILED, "店铺数据无效");
        } finally {
            for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
                new File(copy.getPath() + suffix).delete();
            }
        }
    }

    /** Split uploads (pu 1 announce, 2 piece, 3 merge); a merge continues as the whole upload. */
    private Object splitUpload(Req r) throws Exception {
        String pu = r.p.optString("pu");
        JSONObject info = r.p.optJSONObject("pieces");
        if ("1".equals(pu) && info != null) {
            String key = hex(8);
            uploads.put(key, info);
            pieces.put(key, new HashMap<>());
            return ok(json("key", key));
        } else if ("2".equals(pu) && info != null) {
            Map<Integer, byte[]> received = pieces.get(info.optString("key"));
            if (received == null || r.file == null) {
                return reply("failure", PIECE_RETRY, "分片上传失败", null);
            }
            received.put(info.optInt("n"), r.file);
            return reply("success", PIECE_OK, "", null);
        } else if ("3".equals(pu) && info != null) {
            JSONObject upload = uploads.remove(info.optString("key"));
            Map<Integer, byte[]> received = pieces.remove(info.optString("key"));
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (int n = 1; upload != null && n <= upload.optInt("count"); n++) {
                if (received.get(n) == null) {
                    throw new Fail(FAILED, "分片不完整");
                }
                whole.write(received.get(n));
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(whole.toByteArray());
            StringBuilder md5 = new StringBuilder();
            for (byte b : digest) {
                md5.append(String.format("%02x", b));
            }
            if (upload == null || !md5.toString().equals(upload.optString("md5"))) {
                throw new Fail(FAILED, "分片合并失败");
            }
            r.file = whole.toByteArray();
        }
        return null;
    }

    // ---------------------------------------------------------------- images

    private String imageKey(Req r) {
        Book book = book(r.p.optString("bid"));
        member(book, user(r));
        return book.id + "/" + r.p.optString("key");
    }

    private JSONObject uploadImage(Req r) {
        String key = imageKey(r);
        if (r.file == null || r.p.optString("key").isEmpty()) {
            throw new Fail(FAILED, "缺少图片");
        }
        images.put(key, r.file);
        return ok(json("key", r.p.optString("key")));
    }

    /** Sends the image itself, also when a thumbnail size is asked for. */
    private byte[] downloadImage(Req r) {
        byte[] image = images.get(imageKey(r));
        if (image == null) {
            throw new Fail(FAILED, "图片不存在");
        }
        return image;
    }

    private JSONObject deleteImage(Req r) {
        if (images.remove(imageKey(r)) == null) {
            throw new Fail(FAILED, "图片不存在");
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- WeChat pay (not rebuilt)

    private String payStatus(Order order) {
        return paidCodes.contains(order.authCode) ? "success" : "wait";
    }

    /** A store (bindId: book id _ shop id) takes WeChat pay once a merchant a test allowed is bound to it. */
    private JSONObject bindWx(Req r) {
        user(r);
        if (!bindableMerchants.contains(r.p.optString("mchid"))) {
            throw new Fail(FAILED, "替身服务器不提供微信支付开通");
        }
        boundStores.add(r.p.optString("bindId"));
        return ok(null);
    }

    private JSONObject pay(Req r) {
        user(r);
        if (!boundStores.contains(r.p.optString("bindId"))) {
            throw new Fail(FAILED, "店铺未绑定微信支付商户号");
        }
        Order order = new Order();
        order.tradeNo = "WX" + (++serial);
        order.authCode = r.p.optString("authCode");
        order.transId = r.p.optString("transId");
        order.totalFee = r.p.optInt("totalFee");
        orders.put(order.tradeNo, order);
        return ok(json("payStatus", payStatus(order), "totalFee", order.totalFee, "tradeNo", order.tradeNo));
    }

    private JSONObject queryOrder(Req r) {
        user(r);
        Order order = orders.get(r.p.optString("tradeNo"));
        if (order == null || !order.transId.equals(r.p.optString("transId"))) {
            throw new Fail(FAILED, "订单不存在");
        }
        return ok(json("payStatus", payStatus(order), "totalFee", order.totalFee, "tradeNo", order.tradeNo));
    }

    private JSONObject refund(Req r) {
        user(r);
        Order order = orders.get(r.p.optString("tradeNo"));
        int fee = r.p.optInt("refundFee");
        String status = "fail";
        if (order != null && "success".equals(payStatus(order)) && fee > 0 && order.refunded + fee <= order.totalFee) {
            order.refunded += fee;
            status = "success";
        }
        return ok(json("refundStatus", status, "refundFee", fee, "refundNo", "RF" + (++serial),
                "payTransId", r.p.optString("payTransId"), "refundTransId", r.p.optString("refundTransId")));
    }
}
