// Stands in for the app's backend: the in-memory store of the API server stand-in (accounts, sessions,
// SMS codes, babies, uploaded files, per-area records) and the read-only content of data.json.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static apiserver.ApiServer.err;
import static apiserver.ApiServer.o;

public final class Store {

    static final long DAY = 24L * 3600 * 1000;

    /** One account: the User bean JSON plus what the server keeps beside it. */
    public static final class Acct {
        public final String id;
        public final JsonObject user;          // User bean shape (no password in it)
        String password;
        final Map<String, String> thirdParty = new HashMap<>(); // QQ / Weibo / Wechat -> open id
        String lastSyncSession;
        final List<String> idols = new ArrayList<>();            // ids this user follows
        int score;
        final Map<String, Long> earnedOnce = new HashMap<>();    // score rule -> time
        final List<JsonObject> scoreHistory = new ArrayList<>();
        JsonObject userScore;                                    // UserScore bean (sign-in state)
        final java.util.Set<String> shownBadges = new java.util.LinkedHashSet<>();   // badge ids switched "on"

        Acct(String id, JsonObject user) {
            this.id = id;
            this.user = user;
        }

        JsonObject info() {
            return user.getAsJsonObject("info");
        }

        JsonObject priv() {
            return user.getAsJsonObject("privateInfo");
        }

        String phone() {
            String p = ApiServer.str(priv(), "phone");
            return p == null ? "" : p;
        }

        String nick() {
            String n = ApiServer.str(info(), "nickName");
            return n == null ? "" : n;
        }
    }

    final String base;
    final SecureRandom random = new SecureRandom();
    private final AtomicLong seq = new AtomicLong(1000);
    public final Map<String, Acct> accts = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();       // token -> account id
    final Map<String, String> smsCodes = new HashMap<>();       // normalized phone -> code
    public final Map<String, JsonObject> babies = new LinkedHashMap<>();
    final Map<String, Object[]> files = new HashMap<>();        // id -> {name, type, bytes}
    public final List<JsonObject> feedback = new ArrayList<>();
    final List<String> activatedDevices = new ArrayList<>();
    /** Records of the later areas, by kind ("journal", "kick", "thread", ...), each keyed by id. */
    public final Map<String, Map<String, JsonObject>> records = new HashMap<>();
    final JsonObject data;

    Store(String base) {
        this.base = base;
        this.data = ApiServer.parse(loadData().replace("{base}", base)).getAsJsonObject();
    }

    String newId() {
        return Long.toString(seq.incrementAndGet(), 36) + Long.toString(System.nanoTime() % 1000000, 36);
    }

    String newToken() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** Digits only, without a leading 86 / 0086 country code. */
    static String normPhone(String phone) {
        if (phone == null) return null;
        String d = phone.replaceAll("[^0-9]", "");
        if (d.startsWith("0086")) d = d.substring(4);
        else if (d.startsWith("86") && d.length() == 13) d = d.substring(2);
        return d.isEmpty() ? null : d;
    }

    Acct byPhone(String phone) {
        String n = normPhone(phone);
        if (n == null) return null;
        for (Acct a : accts.values()) if (n.equals(normPhone(a.phone()))) return a;
        return null;
    }

    Acct byThirdParty(String type, String openId) {
        if (openId == null) return null;
        for (Acct a : accts.values()) if (openId.equals(a.thirdParty.get(type))) return a;
        return null;
    }

    Acct bySession(String token) {
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : accts.get(id);
    }

    Acct acct(String id) {
        Acct a = id == null ? null : accts.get(id);
        if (a == null) throw err(404, "NotFound", "用户不存在");
        return a;
    }

    // ------------------------------------------------------------------ accounts

    Acct newAcct(String phone, String nick, String registrationType) {
        String id = newId();
        long t = now();
        JsonObject info = o("nickName", nick == null ? "" : nick, "imgPath", "", "birthday", 0, "dueDate", 0,
                "about", "", "occupation", "", "city", "", "vip", false, "notificationClose", false);
        JsonObject priv = o("email", "", "phone", phone == null ? "" : phone, "oauthToken", "");
        JsonObject user = o("id", id, "created", t, "updated", t, "newPhone", false, "info", info, "privateInfo", priv,
                "type", "User", "role", "User", "procreateStatus", "unset", "thirdPartyUserId", "",
                "isAllianzUser", 0, "registrationType", registrationType,
                "distributor", o("created", t, "updated", t, "url", base + "share/distributor/" + id, "join", false));
        // the phones data.json names as distributors ("distributors") have joined the distribution programme
        for (JsonElement e : data("distributors")) {
            if (phone != null && !phone.isEmpty() && String.valueOf(normPhone(e.getAsString())).equals(normPhone(phone))) {
                user.getAsJsonObject("distributor").addProperty("join", true);
            }
        }
        Acct a = new Acct(id, user);
        accts.put(id, a);
        return a;
    }

    /** A new session for the account: its token goes into privateInfo.oauthToken. */
    String login(Acct a) {
        String token = newToken();
        sessions.put(token, a.id);
        a.priv().addProperty("oauthToken", token);
        return token;
    }

    void logout(String token) {
        sessions.remove(token);
    }

    /** The User bean as the app reads it: current baby and session token filled in. */
    static final java.util.List<String> PROCREATE = java.util.Arrays.asList("unset", "pregnant", "gotBaby", "nopregnant");

    JsonObject userJson(Acct a, String token) {
        JsonObject u = a.user.deepCopy();
        u.getAsJsonObject("privateInfo").addProperty("oauthToken", token == null ? "" : token);
        // the app's ProcreateStatusSerializer reads and writes the enum's ordinal
        u.addProperty("procreateStatus", PROCREATE.indexOf(ApiServer.str(a.user, "procreateStatus")));
        String cur = ApiServer.str(a.user, "currentBabyId");
        u.remove("currentBabyId");
        JsonObject baby = cur == null ? null : babies.get(cur);
        if (baby != null) u.add("currentBaby", baby.deepCopy());
        return u;
    }

    /** A user as others see it (no private info). */
    JsonObject publicUser(Acct a) {
        JsonObject u = userJson(a, null);
        u.add("privateInfo", o("email", "", "phone", "", "oauthToken", ""));
        return u;
    }

    /** The UserDetails bean: user, summary, follow flags, score, pregnancy text. */
    JsonObject details(Acct a, Acct viewer) {
        boolean self = viewer != null && viewer.id.equals(a.id);
        int fans = 0;
        for (Acct x : accts.values()) if (x.idols.contains(a.id)) fans++;
        int likes = 0;
        Map<String, JsonObject> threads = records.get("thread");
        if (threads != null) {
            for (JsonObject t : threads.values()) {
                if (a.id.equals(ApiServer.str(t, "userId"))) likes += (int) ApiServer.lng(t, "likes", 0);
            }
        }
        String phone = a.phone();
        return o("user", self ? userJson(a, ApiServer.str(a.priv(), "oauthToken")) : publicUser(a),
                "summary", o("likes", likes, "fans", fans, "idols", a.idols.size()),
                "isMyIdol", viewer != null && viewer.idols.contains(a.id),
                "isMyFan", viewer != null && a.idols.contains(viewer.id),
                "userScore", userScore(a),
                "pregnancyInfo", pregnancyInfo(a),
                "needBindPhone", self && (phone == null || phone.isEmpty()) ? 1 : 0,
                "isBindingWechat", a.thirdParty.containsKey("Wechat") ? 1 : 0,
                "invitationLink", base + "share/invite/" + a.id,
                "pregnancyWeeks", pregnancyWeeks(a),
                "email", self ? ApiServer.str(a.priv(), "email") : "");
    }

    JsonObject userScore(Acct a) {
        if (a.userScore == null) {
            a.userScore = o("grade", 1, "grandTotalScore", 0, "lastSignInTime", 0, "scoreEarned", 0, "sign", "",
                    "signInDays", 0, "signTime", 0, "userId", a.id, "gradeLv", "Lv1", "gradeName", "新手妈妈",
                    "userBadges", new JsonArray());
        }
        a.userScore.addProperty("grandTotalScore", a.score);
        // scoreEarned is the balance the app shows (ScoreActivity, ScoreTaskFragment)
        a.userScore.addProperty("scoreEarned", a.score);
        // the Badge beans the user switched on, shown beside the nickname (BadgeLayout)
        JsonArray shown = new JsonArray();
        for (JsonElement e : data("badges")) {
            if (a.shownBadges.contains(ApiServer.str(e.getAsJsonObject(), "id"))) shown.add(e);
        }
        a.userScore.add("userBadges", shown);
        int grade = 1 + a.score / 100;
        a.userScore.addProperty("grade", grade);
        a.userScore.addProperty("gradeLv", "Lv" + grade);
        a.userScore.addProperty("gradeName", grade >= 5 ? "资深妈妈" : grade >= 3 ? "进阶妈妈" : "新手妈妈");
        return a.userScore;
    }

    static final Map<String, Integer> SCORE_RULES = new LinkedHashMap<>();
    static final Map<String, String> SCORE_NAMES = new LinkedHashMap<>();

    static {
        rule("AddHeadPortrait", 10, "上传头像");
        rule("SetNickName", 10, "设置昵称");
        rule("SetBirthday", 10, "设置预产期/生日");
        rule("SetPassword", 10, "设置密码");
        rule("BindingPhone", 20, "绑定手机");
        rule("SignIn", 5, "每日签到");
        rule("ContinuitySignIn", 10, "连续签到");
        rule("AddJournalbeat", 5, "记录日记");
        rule("DelJournalbeat", -5, "删除日记");
        rule("AddFetalMovement", 5, "记录胎动");
        rule("DelFetalMovement", -5, "删除胎动");
        rule("AddHeartbeat", 5, "记录胎心");
        rule("DelHeartbeat", -5, "删除胎心");
        rule("AddArticle", 5, "发帖");
        rule("DelArticle", -5, "删帖");
        rule("AddReply", 2, "回帖");
        rule("DelReply", -2, "删除回帖");
        rule("HealthyCheck", 5, "健康打卡");
        rule("AddFriend", 2, "关注好友");
        rule("Invite", 50, "邀请好友");
        rule("Walk", 5, "步行");
    }

    private static void rule(String type, int points, String name) {
        SCORE_RULES.put(type, points);
        SCORE_NAMES.put(type, name);
    }

    static final List<String> ONCE = java.util.Arrays.asList("AddHeadPortrait", "SetNickName", "SetBirthday",
            "SetPassword", "BindingPhone");
    /** Rules that earn once a day; the other daily rules earn up to five times a day. */
    static final List<String> ONCE_A_DAY = java.util.Arrays.asList("SignIn", "ContinuitySignIn", "HealthyCheck", "Walk");

    /** The most a rule earns: one-time rules once, the others in one day. */
    static int maxScore(String type) {
        int each = SCORE_RULES.get(type);
        return ONCE.contains(type) || ONCE_A_DAY.contains(type) ? each : each * 5;
    }

    /** What the rule earned the user so far: all time for one-time rules, else today. */
    static int earnedScore(Acct a, String type) {
        int total = 0;
        long t = now();
        for (JsonObject d : a.scoreHistory) {
            if (type.equals(ApiServer.str(d, "scoreRuleType")) && (ONCE.contains(type) || sameDay(ApiServer.lng(d, "created", 0), t))) {
                total += d.get("scoreEarned").getAsInt();
            }
        }
        return total;
    }

    /**
     * Gives (or takes) the points of a score rule and answers the UserScoreDetail bean; one-time rules
     * earn nothing the second time, daily rules nothing once the day's cap is reached (scoreEarned 0).
     */
    JsonObject earn(Acct a, String type) {
        Integer pts = SCORE_RULES.get(type);
        int earned = pts == null ? 0 : pts;
        long t = now();
        Long last = a.earnedOnce.get(type);
        if (ONCE.contains(type) && last != null) earned = 0;
        if (earned > 0 && !ONCE.contains(type) && earnedScore(a, type) >= maxScore(type)) earned = 0;
        if (earned != 0) a.earnedOnce.put(type, t);
        a.score = Math.max(0, a.score + earned);
        JsonObject d = o("created", t, "updated", t, "id", newId(), "version", "1", "userId", a.id,
                "scoreEarned", earned, "totalScore", a.score, "note", SCORE_NAMES.containsKey(type) ? SCORE_NAMES.get(type) : type,
                "scoreRuleType", type, "scoreRuleName", SCORE_NAMES.containsKey(type) ? SCORE_NAMES.get(type) : type);
        if (earned != 0) a.scoreHistory.add(0, d);
        return d;
    }

    static boolean sameDay(long a, long b) {
        java.util.Calendar x = java.util.Calendar.getInstance(), y = java.util.Calendar.getInstance();
        x.setTimeInMillis(a);
        y.setTimeInMillis(b);
        return x.get(java.util.Calendar.YEAR) == y.get(java.util.Calendar.YEAR)
                && x.get(java.util.Calendar.DAY_OF_YEAR) == y.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /** Pregnancy day (0-based, 280 days from conception to due date) or -1 when not pregnant. */
    int pregnancyDay(Acct a, long at) {
        long due = ApiServer.lng(a.info(), "dueDate", 0);
        if (due <= 0 || !"pregnant".equals(ApiServer.str(a.user, "procreateStatus"))) return -1;
        long day = 280 - (due - at) / DAY;
        return (int) Math.max(0, Math.min(300, day));
    }

    int pregnancyWeeks(Acct a) {
        int d = pregnancyDay(a, now());
        return d < 0 ? 0 : d / 7;
    }

    JsonObject currentBaby(Acct a) {
        String cur = ApiServer.str(a.user, "currentBabyId");
        return cur == null ? null : babies.get(cur);
    }

    String pregnancyInfo(Acct a) {
        int d = pregnancyDay(a, now());
        if (d >= 0) return "孕" + (d / 7) + "周" + (d % 7 == 0 ? "" : (d % 7) + "天");
        JsonObject b = currentBaby(a);
        long birth = b == null ? 0 : ApiServer.lng(b, "birthDate", 0);
        if (birth > 0 && "gotBaby".equals(ApiServer.str(a.user, "procreateStatus"))) {
            long days = (now() - birth) / DAY;
            if (days < 0) return "";
            if (days < 30) return "宝宝" + (days + 1) + "天";
            if (days < 365) return "宝宝" + (days / 30) + "个月";
            return "宝宝" + (days / 365) + "岁" + (days % 365 / 30 == 0 ? "" : (days % 365 / 30) + "个月");
        }
        return "";
    }

    // ------------------------------------------------------------------ files

    /** Keeps uploaded bytes and answers the URL this server serves them at. */
    String saveFile(ApiServer.Part p) {
        String id = newId();
        String name = p.filename == null || p.filename.isEmpty() ? "file" : p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(id, new Object[]{name, p.type == null ? "application/octet-stream" : p.type, p.bytes});
        return base + "files/" + id + "/" + name;
    }

    /** The bytes of an uploaded file by id or by its URL, or null. */
    public byte[] fileBytes(String idOrUrl) {
        Object[] f = files.get(fileId(idOrUrl));
        return f == null ? null : (byte[]) f[2];
    }

    static String fileId(String idOrUrl) {
        if (idOrUrl == null) return null;
        int i = idOrUrl.indexOf("/files/");
        if (i < 0) return idOrUrl;
        String rest = idOrUrl.substring(i + 7);
        int j = rest.indexOf('/');
        return j < 0 ? rest : rest.substring(0, j);
    }

    // ------------------------------------------------------------------ records of the later areas

    public Map<String, JsonObject> kind(String kind) {
        Map<String, JsonObject> m = records.get(kind);
        if (m == null) records.put(kind, m = new LinkedHashMap<>());
        return m;
    }

    JsonObject record(String kind, String id) {
        JsonObject r = id == null ? null : kind(kind).get(id);
        if (r == null) throw err(404, "NotFound", "内容不存在或已删除");
        return r;
    }

    // ------------------------------------------------------------------ data.json

    /** A top-level array of data.json (empty when absent). */
    JsonArray data(String name) {
        JsonElement e = data.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    JsonObject dataObj(String name) {
        JsonElement e = data.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** data.json from the classpath (apiserver/data.json), else from stubs/server/apiserver/ on disk. */
    private static String loadData() {
        try {
            InputStream in = Store.class.getResourceAsStream("data.json");
            if (in == null) {
                String prop = System.getProperty("apiserver.data");
                File f = prop != null ? new File(prop) : null;
                File[] tries = {
                        f,
                        new File("stubs/server/apiserver/data.json"),
                        new File(new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                                "../../stubs/server/apiserver/data.json"),
                };
                for (File t : tries) {
                    if (t != null && t.isFile()) {
                        in = new FileInputStream(t);
                        break;
                    }
                }
            }
            if (in == null) return "{}";
            try (InputStream s = in) {
                return new String(ApiServer.readAll(s), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException("apiserver: cannot read data.json", e);
        }
    }
}
