/*
 * Backend: a stand-in for the app's HTTP backend (the server behind net.NetService), written for
 * tests and for the start command. It keeps everything in memory (accounts, locks, white lists,
 * records, settings), computes every reply from the request and that state, and serves the
 * endpoints of NetService on 127.0.0.1 (default port 8089, the app's base URL), plus the guide
 * pictures (/pic/N.png) and the update file (/download/app.apk) that its replies point to.
 * It is not the real server and holds no real data.
 *
 * Replies carry strings wherever the app compares strings ("success", ret "1", type, door ...);
 * rand and error_code are JSON numbers, which the app reads through replace(".0", "").
 * Roles: "0" owner (the lock's admin, or an account with no lock yet), "2" white-list member,
 * "1" bound to a lock but neither admin nor member.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Backend {

    /** A user account. type is the role, lock "1" has a door lock / "0" none, locknumber "0" = none. */
    public static class Account {
        public String id, userId, tell, password, token, type = "0", lock = "1", locknumber = "0";
        public final Info info = new Info();
    }

    /** What the user entered in InformationEntryActivity (upInfo); returned by mianlogin. */
    public static class Info {
        public String province = "", city = "", area = "", address = "", doornumber = "", name = "",
                phone = "", pid = "", property = "";
    }

    /** One white-list row (member or admin): table id and phone. */
    public static class Entry {
        public String id, wtell;
        Entry(String id, String wtell) { this.id = id; this.wtell = wtell; }
    }

    /** An unlock try (xuliehao, mtell, time) or an alarm (alarmmode, number, mtell, time); mtell is plain. */
    public static class Record {
        public String xuliehao, mtell, time, alarmmode, number;
    }

    /** State of one lock, keyed by its phone number. Switches are "0" off / "1" on; detetime "0" = none. */
    public static class LockState {
        public final String locknumber;
        public String door = "0", gaojing = "0", red = "0", electric = "0", detetime = "0";
        public Entry admin;
        public final List<Entry> whitelist = new ArrayList<>();
        public final List<Record> unlocks = new ArrayList<>(), alarms = new ArrayList<>();
        LockState(String locknumber) { this.locknumber = locknumber; }

        Entry member(String tell) {
            for (Entry e : whitelist) if (e.wtell.equals(tell)) return e;
            return null;
        }
        boolean isAdmin(String tell) { return admin != null && admin.wtell.equals(tell); }
    }

    public static final int PAGE_SIZE = 10;
    /** Home/Index endpoints that carry user_id + token (checked before anything else). */
    private static final List<String> WITH_TOKEN = Arrays.asList("locknumber", "cxgaojing", "chaxunshezhi",
            "ksunlockcord", "unlockcord", "security", "securitys", "editwhite", "querywhitelist", "restorefactory",
            "redelectric", "queryred", "comgaojing", "comduanxin", "gaojingjulu");

    /** Accounts by phone number, locks by lock number, properties id -> name, codes phone -> last code. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, LockState> locks = new LinkedHashMap<>();
    public final Map<String, String> properties = new LinkedHashMap<>();
    public final Map<String, String> codes = new LinkedHashMap<>();
    public String aboutTitle = "关于我们";
    public String aboutText = "智能安居：用手机拨号开门锁，短信设置门锁与报警，查看开锁与告警记录。";
    public int pictures = 3;

    private int versionCode = 1;
    private String versionName = "1.0";
    private int nextId = 1;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer server;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        properties.put("1", "阳光物业");
        properties.put("2", "万家物业");
        properties.put("3", "绿城物业");
    }

    // ------------------------------------------------------------------ public API for tests

    /** Starts a server on 127.0.0.1:port (0 = any free port) and returns it running. */
    public static Backend start(int port) {
        try {
            Backend b = new Backend(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend on port " + port, e);
        }
    }

    public void stop() { server.stop(0); }

    public int port() { return server.getAddress().getPort(); }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        System.out.println("backend stand-in on http://127.0.0.1:" + b.port() + "/");
        new CountDownLatch(1).await();
    }

    /** Creates an account (as register does) that already has a token, so a test may cache it. */
    public synchronized Account addAccount(String tell, String password, String lock) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.userId = String.valueOf(10000 + Integer.parseInt(a.id));
        a.tell = tell;
        a.password = password;
        a.lock = "0".equals(lock) ? "0" : "1";
        a.token = newToken();
        accounts.put(tell, a);
        sync();
        return a;
    }

    public synchronized Account account(String tell) { sync(); return accounts.get(tell); }

    /** Binds an account to a lock, as the locknumber endpoint does. */
    public synchronized void bind(String tell, String locknumber) { bindLock(accounts.get(tell), locknumber); }

    /** Adds a member (admin false) or sets the admin (admin true) of a lock, as editwhite does. */
    public synchronized Entry addWhite(String locknumber, String wtell, boolean admin) {
        LockState l = lock(locknumber);
        Entry e;
        if (admin && l.admin != null) { l.admin.wtell = wtell; e = l.admin; }
        else { e = new Entry(String.valueOf(nextId++), wtell); if (admin) l.admin = e; else l.whitelist.add(e); }
        sync();
        return e;
    }

    /** The lock with this number, created with default settings if new. */
    public synchronized LockState lock(String locknumber) {
        return locks.computeIfAbsent(locknumber, LockState::new);
    }

    /** The last code sent by duanxin to this phone, or null. */
    public synchronized String lastCode(String tell) { return codes.get(tell); }

    public synchronized void setVersion(int code, String name) { versionCode = code; versionName = name; }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("pic/") && path.endsWith(".png")) { send(ex, 200, "image/png", png(path)); return; }
            if (path.equals("download/app.apk")) { send(ex, 200, "application/vnd.android.package-archive", apk()); return; }
            Map<String, String> f = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), f);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
            Map<String, Object> reply;
            synchronized (this) {
                sync();
                reply = route(path, f);
                sync();
            }
            if (reply == null) { send(ex, 404, "application/json; charset=utf-8", json(m("msg", "not found: " + path))); return; }
            send(ex, 200, "application/json; charset=utf-8", json(reply));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", json(m("msg", "server error: " + e)));
        }
    }

    private Map<String, Object> route(String path, Map<String, String> f) {
        switch (path) {
            case "Home/User/duanxin": return duanxin(f);
            case "Home/User/register": return register(f);
            case "Home/User/login": return login(f);
            case "Home/User/findpwd": return findpwd(f);
            case "Home/User/xgpwd": return xgpwd(f);
            case "Home/User/mianlogin": return mianlogin(f);
            case "Home/User/upInfo": return upInfo(f);
            case "Home/User/about": return m("msg", m("title", aboutTitle, "aboutall", aboutText));
            case "Home/Index/banben": return m("msg", "success", "versionName", versionName,
                    "versionCode", String.valueOf(versionCode), "link", base() + "download/app.apk");
            case "Home/Index/yindaoye": return yindaoye();
            case "Home/Property": return property(f);
            default: break;
        }
        if (!path.startsWith("Home/Index/") || !WITH_TOKEN.contains(path.substring(11))) return null;
        String name = path.substring("Home/Index/".length());
        Account a = auth(f);
        if (a == null) return m("msg", "token不匹配", "ret", "3");
        switch (name) {
            case "locknumber": return locknumber(a, f);
            case "chaxunshezhi": {
                LockState l = existing(f.get("locknumber"));
                return l == null ? m("msg", "success", "locknumber", "0", "door", "0", "gaojing", "0")
                        : m("msg", "success", "locknumber", l.locknumber, "door", l.door, "gaojing", l.gaojing);
            }
            case "ksunlockcord": return records(f, false);
            case "cxgaojing": return records(f, true);
            case "unlockcord": return upload(f, false);
            case "gaojingjulu": return upload(f, true);
            case "securitys": {
                LockState l = existing(f.get("locknumber"));
                return m("msg", "success", "data", m("detetime", l == null ? "0" : l.detetime));
            }
            case "queryred": {
                LockState l = existing(f.get("locknumber"));
                return m("msg", "success", "redall", l == null ? "0" : l.red, "electric", l == null ? "0" : l.electric);
            }
            case "querywhitelist": return querywhitelist(f);
            default: break;
        }
        // settings writes: they need a lock number
        if (blankLock(f.get("locknumber"))) return m("msg", "请先设置门锁号码", "ret", "2");
        LockState l = lock(f.get("locknumber"));
        String type = f.getOrDefault("type", ""), types = f.getOrDefault("types", "");
        switch (name) {
            case "comduanxin":
                if (!onOff(type)) return m("msg", "参数错误");
                l.door = type;
                return m("msg", "success");
            case "comgaojing":
                if (!onOff(type)) return m("msg", "参数错误");
                l.gaojing = type;
                return m("msg", "success");
            case "redelectric":
                if (!onOff(type) || !onOff(types)) return m("msg", "参数错误", "ret", "2");
                if ("0".equals(type)) l.red = types; else l.electric = types;
                return m("msg", "success", "ret", "1");
            case "security": return security(l, f);
            case "editwhite": return editwhite(l, f);
            case "restorefactory": return restore(l);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ accounts

    private Map<String, Object> duanxin(Map<String, String> f) {
        String tell = f.getOrDefault("tell", "");
        if (!tell.matches("\\d{11}")) return m("msg", "手机号码格式不正确");
        int code = 100000 + random.nextInt(900000);
        codes.put(tell, String.valueOf(code));
        return m("msg", "success", "rand", code, "tell", tell);
    }

    private Map<String, Object> register(Map<String, String> f) {
        String tell = f.getOrDefault("tell", ""), pwd = f.getOrDefault("password", "");
        if (tell.isEmpty()) return m("msg", "请输入手机号码");
        if (accounts.containsKey(tell)) return m("msg", "该手机号已注册");
        if (pwd.isEmpty()) return m("msg", "请输入密码");
        addAccount(tell, pwd, f.getOrDefault("lock", "1"));
        return m("msg", "success");
    }

    private Map<String, Object> login(Map<String, String> f) {
        Account a = accounts.get(f.getOrDefault("tell", ""));
        if (a == null) return m("msg", "该手机号未注册");
        if (!a.password.equals(f.get("password"))) return m("msg", "密码错误");
        a.token = newToken();
        return m("msg", "success", "id", a.id, "user_id", a.userId, "tell", a.tell, "token", a.token,
                "type", a.type, "locknumber", a.locknumber, "lock", a.lock);
    }

    private Map<String, Object> findpwd(Map<String, String> f) {
        Account a = accounts.get(f.getOrDefault("tell", ""));
        if (a == null) return m("msg", "该手机号未注册");
        String pwd = f.getOrDefault("password", "");
        if (pwd.isEmpty()) return m("msg", "请输入密码");
        a.password = pwd;
        return m("msg", "success");
    }

    /** pwd is the old password, pwd1 the new one (ModifyPasswordActivity). */
    private Map<String, Object> xgpwd(Map<String, String> f) {
        Account a = auth(f);
        if (a == null) return m("ret", "3", "msg", "token不匹配");
        String tell = f.getOrDefault("tell", ""), nw = f.getOrDefault("pwd1", "");
        if (!tell.isEmpty() && !tell.equals(a.tell)) return m("ret", "2", "msg", "手机号码与账号不符");
        if (!a.password.equals(f.getOrDefault("pwd", ""))) return m("ret", "4", "msg", "旧密码不一致");
        if (nw.isEmpty()) return m("ret", "2", "msg", "新密码不能为空");
        a.password = nw;
        return m("ret", "1", "msg", "success");
    }

    private Map<String, Object> mianlogin(Map<String, String> f) {
        Account a = accounts.get(f.getOrDefault("tell", ""));
        if (a == null) return m("msg", "该手机号未注册");
        Info i = a.info;
        return m("msg", "success", "type", a.type, "locknumber", a.locknumber, "province", i.province,
                "city", i.city, "area", i.area, "address", i.address, "doornumber", i.doornumber, "name", i.name,
                "phone", i.phone, "pid", i.pid, "property", i.property);
    }

    private Map<String, Object> upInfo(Map<String, String> f) {
        Account a = byUserId(f.get("user_id"));
        if (a == null || (!f.getOrDefault("tell", "").isEmpty() && !a.tell.equals(f.get("tell"))))
            return m("error_code", 1, "reason", "用户不存在");
        for (String k : new String[]{"address", "doornumber", "name", "phone"})
            if (f.getOrDefault(k, "").isEmpty()) return m("error_code", 1, "reason", "信息不完整：" + k);
        String pid = f.getOrDefault("pid", "");
        if (!pid.isEmpty() && !properties.containsKey(pid)) return m("error_code", 1, "reason", "物业不存在");
        Info i = a.info;
        i.province = f.getOrDefault("province", ""); i.city = f.getOrDefault("city", ""); i.area = f.getOrDefault("area", "");
        i.address = f.get("address"); i.doornumber = f.get("doornumber"); i.name = f.get("name"); i.phone = f.get("phone");
        i.pid = pid;
        i.property = pid.isEmpty() ? "" : properties.get(pid);
        return m("error_code", 0, "reason", "提交成功");
    }

    private Map<String, Object> property(Map<String, String> f) {
        boolean known = false;
        for (Account a : accounts.values()) known |= a.token != null && a.token.equals(f.get("token"));
        if (!known) return m("error_code", 1, "reason", "token不匹配", "result", new ArrayList<>());
        List<Object> result = new ArrayList<>();
        properties.forEach((id, pname) -> result.add(m("id", id, "pname", pname)));
        return m("error_code", 0, "reason", "success", "result", result);
    }

    private Map<String, Object> yindaoye() {
        List<String> pic = new ArrayList<>();
        for (int i = 1; i <= pictures; i++) pic.add("127.0.0.1:" + port() + "/pic/" + i + ".png");
        return m("msg", "success", "pic", pic);
    }

    // ------------------------------------------------------------------ locks

    private Map<String, Object> locknumber(Account a, Map<String, String> f) {
        String ln = f.getOrDefault("locknumber", "");
        if (blankLock(ln) || !ln.matches("\\+?\\d{5,15}")) return m("msg", "门锁号码不正确");
        bindLock(a, ln);
        return m("msg", "success", "locknumber", a.locknumber, "type", a.type);
    }

    /** Binds; the first account on a lock without admin becomes its admin (role "0"). */
    private void bindLock(Account a, String ln) {
        LockState l = lock(ln);
        a.locknumber = ln;
        if (l.admin == null) l.admin = new Entry(String.valueOf(nextId++), a.tell);
        sync();
    }

    private Map<String, Object> querywhitelist(Map<String, String> f) {
        LockState l = existing(f.get("locknumber"));
        List<Object> data = new ArrayList<>(), admin = new ArrayList<>();
        if (l != null) {
            for (Entry e : l.whitelist) data.add(m("wtell", e.wtell, "id", e.id));
            if (l.admin != null) admin.add(m("wtell", l.admin.wtell, "id", l.admin.id));
        }
        return m("msg", "success", "data", data, "admin", admin);
    }

    /** types "0" add / "1" modify the row with id / "2" delete it; type "0" admin, "1" member (used on add). */
    private Map<String, Object> editwhite(LockState l, Map<String, String> f) {
        String types = f.getOrDefault("types", ""), type = f.getOrDefault("type", ""),
                wtell = f.getOrDefault("wtell", ""), id = f.getOrDefault("id", "");
        if (!"2".equals(types) && !wtell.matches("\\d{11}")) return m("ret", "2", "msg", "号码格式不正确");
        Entry row = l.admin != null && l.admin.id.equals(id) ? l.admin : null;
        for (Entry e : l.whitelist) if (e.id.equals(id)) row = e;
        switch (types) {
            case "0":
                if ("0".equals(type)) {
                    if (l.admin != null) l.admin.wtell = wtell; else l.admin = new Entry(String.valueOf(nextId++), wtell);
                } else if ("1".equals(type)) {
                    if (l.member(wtell) != null || l.isAdmin(wtell)) return m("ret", "2", "msg", "该号码已在白名单中");
                    l.whitelist.add(new Entry(String.valueOf(nextId++), wtell));
                } else return m("ret", "2", "msg", "参数错误");
                break;
            case "1":
                if (row == null) return m("ret", "2", "msg", "记录不存在");
                if (!row.wtell.equals(wtell) && (l.member(wtell) != null || l.isAdmin(wtell)))
                    return m("ret", "2", "msg", "该号码已在白名单中");
                row.wtell = wtell;
                break;
            case "2":
                if (row == null) return m("ret", "2", "msg", "记录不存在");
                if (row == l.admin) l.admin = null; else l.whitelist.remove(row);
                break;
            default: return m("ret", "2", "msg", "参数错误");
        }
        return m("ret", "1", "msg", "success");
    }

    /** type "0" sets the safety check time detetime, type "1" clears it. */
    private Map<String, Object> security(LockState l, Map<String, String> f) {
        String type = f.getOrDefault("type", ""), t = f.getOrDefault("detetime", "");
        if ("1".equals(type)) l.detetime = "0";
        else if ("0".equals(type) && t.matches("\\d+") && !t.matches("0+")) l.detetime = String.valueOf(Integer.parseInt(t));
        else return m("ret", "2", "msg", "参数错误");
        return m("ret", "1", "msg", "success");
    }

    /** The lock is back to factory state: switches off, no admin, empty white list, no account bound. */
    private Map<String, Object> restore(LockState l) {
        l.door = l.gaojing = l.red = l.electric = l.detetime = "0";
        l.admin = null;
        l.whitelist.clear();
        for (Account a : accounts.values()) if (l.locknumber.equals(a.locknumber)) a.locknumber = "0";
        return m("msg", "success");
    }

    // ------------------------------------------------------------------ records

    /**
     * messg is a JSON list of objects (MainActivity.uploadStorage: mtell, time; SmsReceivers /
     * SMSContent.policeMessagHandle: mtell, time, alarmmode, number, locknumber), phone and lock
     * number in Base64. unlockcord's form locknumber is Base64 too (MainActivity.unlockInformation).
     */
    private Map<String, Object> upload(Map<String, String> f, boolean alarm) {
        String formLock = unb64(f.getOrDefault("locknumber", ""));
        List<JsonObject> items = new ArrayList<>();
        try {
            JsonElement list = new JsonParser().parse(f.getOrDefault("messg", ""));
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonPrimitive()) e = new JsonParser().parse(e.getAsString());
                items.add(e.getAsJsonObject());
            }
        } catch (RuntimeException e) {
            return m("msg", "数据格式错误");
        }
        for (JsonObject o : items) {
            String ln = o.has("locknumber") ? unb64(str(o, "locknumber")) : formLock;
            if (blankLock(ln)) ln = formLock;
            if (blankLock(ln)) return m("msg", "请先设置门锁号码");
            LockState l = lock(ln);
            Record r = new Record();
            r.mtell = unb64(str(o, "mtell"));
            r.time = o.has("time") ? str(o, "time") : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            List<Record> to = alarm ? l.alarms : l.unlocks;
            r.xuliehao = String.valueOf(to.size() + 1);
            if (alarm) { r.alarmmode = str(o, "alarmmode"); r.number = str(o, "number"); }
            to.add(r);
        }
        return m("msg", "success");
    }

    /** Paged, newest first, PAGE_SIZE rows, p from 1; a page past the end is an empty data list. */
    private Map<String, Object> records(Map<String, String> f, boolean alarm) {
        LockState l = existing(f.get("locknumber"));
        List<Record> all = new ArrayList<>(l == null ? Collections.emptyList() : alarm ? l.alarms : l.unlocks);
        Collections.reverse(all);
        int p = 1;
        try { p = Math.max(1, Integer.parseInt(f.getOrDefault("p", "1").trim())); } catch (NumberFormatException ignored) { }
        List<Object> data = new ArrayList<>();
        for (int i = (p - 1) * PAGE_SIZE; i < Math.min(all.size(), p * PAGE_SIZE); i++) {
            Record r = all.get(i);
            String mt = b64(r.mtell);
            data.add(alarm ? m("alarmmode", r.alarmmode, "number", r.number, "mtell", mt, "time", r.time)
                    : m("xuliehao", r.xuliehao, "mtell", mt, "time", r.time));
        }
        return m("msg", "success", "data", data);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Roles follow the lock state: an unbound account whose phone is admin or member of a lock is
     * bound to it; then admin -> "0", member -> "2", other bound -> "1", unbound -> "0".
     */
    private void sync() {
        for (Account a : accounts.values()) {
            if (blankLock(a.locknumber)) {
                a.locknumber = "0";
                for (LockState l : locks.values())
                    if (l.isAdmin(a.tell) || l.member(a.tell) != null) { a.locknumber = l.locknumber; break; }
            }
            LockState l = locks.get(a.locknumber);
            a.type = l == null || l.isAdmin(a.tell) ? "0" : l.member(a.tell) != null ? "2" : "1";
        }
    }

    private Account byUserId(String userId) {
        for (Account a : accounts.values()) if (a.userId.equals(userId)) return a;
        return null;
    }

    private Account auth(Map<String, String> f) {
        Account a = byUserId(f.get("user_id"));
        return a != null && a.token != null && a.token.equals(f.get("token")) ? a : null;
    }

    private LockState existing(String ln) { return blankLock(ln) ? null : locks.get(ln); }

    private static boolean blankLock(String ln) { return ln == null || ln.trim().isEmpty() || "0".equals(ln.trim()); }

    private static boolean onOff(String v) { return "0".equals(v) || "1".equals(v); }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Base64 text to plain when it decodes to a phone-like text; otherwise the text itself. */
    private static String unb64(String s) {
        String t = s.replaceAll("\\s", "");
        try {
            String d = new String(Base64.getMimeDecoder().decode(t), StandardCharsets.UTF_8);
            if (d.matches("\\+?\\d{1,20}")) return d;
        } catch (IllegalArgumentException ignored) { }
        return s.trim();
    }

    private static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String base() { return "http://127.0.0.1:" + port() + "/"; }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private byte[] json(Object o) { return gson.toJson(o).getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Some bytes for the update download (not a real APK). */
    private static byte[] apk() {
        byte[] b = new byte[4096];
        byte[] head = "PK\u0003\u0004 znaj update placeholder".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, b, 0, head.length);
        return b;
    }

    /** A valid 16x16 one-colour PNG; the colour depends on the picture's path. */
    private static byte[] png(String path) {
        int rgb = 0x3F51B5 ^ (path.hashCode() & 0xFFFFFF);
        int w = 16, h = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
