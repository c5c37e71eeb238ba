// Stands in for the app's backend: accounts, SMS codes, sessions, profile, babies, app admin calls.
// Routes: see the list at the top of ApiServer.java (user, babies, admin, media).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static apiserver.ApiServer.Part;
import static apiserver.ApiServer.Raw;
import static apiserver.ApiServer.Req;
import static apiserver.ApiServer.arr;
import static apiserver.ApiServer.bool;
import static apiserver.ApiServer.child;
import static apiserver.ApiServer.err;
import static apiserver.ApiServer.o;
import static apiserver.ApiServer.ret;
import static apiserver.ApiServer.str;
import static apiserver.ApiServer.withSession;

/**
 * Registers the user, baby, fan, admin and file routes on an ApiServer and holds the helpers they
 * share. All state lives in the server's Store: accounts, SMS codes, babies, files and data.json
 * sections. Handlers registered with open test r.acct for null, so they can run with no account.
 */
final class Accounts {

    /**
     * 10 minutes in milliseconds (10 * 60 * 1000 = 600000); checkCode refuses a code issued longer
     * ago than this.
     */
    static final long SMS_VALID_MS = 10 * 60 * 1000L;

    private Accounts() {
    }

    static void routes(final ApiServer s) {
        // Every handler below reads and changes this one Store, so a change made by one route is
        // seen by the next request on any route.
        final Store st = s.store;

        // ---------------------------------------------------------------- SMS, login, registration
        s.open("POST", "user/send-phone-validation", r -> {
            String phone = str(r.obj(), "phone", "phoneNumber", "number");
            String n = Store.normPhone(phone);
            // normPhone must yield exactly 11 digits starting with 1, e.g. 13800001234; a null or
            // shorter result is refused before any code is stored.
            if (n == null || !n.matches("1[0-9]{10}")) throw err(400, "InvalidInput", "手机号码格式不正确");
            // nextInt(1000000) gives 0..999999 and %06d pads it to six digits, so 42 becomes
            // "000042".
            String code = String.format("%06d", st.random.nextInt(1000000));
            // The code and its issue time share the smsCodes map, the time under the phone plus
            // "@t". A new request overwrites both, so only the latest code for a phone is
            // accepted.
            st.smsCodes.put(n, code);
            st.smsCodes.put(n + "@t", Long.toString(Store.now()));
            return o();
        });

        s.open("POST", "user/login", r -> {
            JsonObject b = r.obj();
            // With no type field, the presence of a password picks Phone, otherwise Sms (see
            // loginType).
            String type = loginType(b);
            String account = account(b);
            String secret = str(b, "password", "token", "accessToken", "validationCode", "code");
            Store.Acct a;
            if ("Sms".equals(type)) {
                // For Sms the secret must be the code last sent to this phone; the account is then
                // found or created.
                checkCode(st, account, secret);
                a = st.byPhone(account);
                boolean created = a == null;
                if (created) a = st.newAcct(account, defaultNick(account), "Phone");
                // newPhone is true only when this login created the account.
                a.user.addProperty("newPhone", created);
            } else if ("Phone".equals(type)) {
                a = st.byPhone(account);
                if (a == null) throw err(404, "NotFound", "该手机号尚未注册");
                // an account made by the SMS-code login has no password
                if (a.password == null) throw err(404, "NotFound", "该账号没有登录密码");
                if (!a.password.equals(secret)) throw err(400, "InvalidPassword", "手机号与密码不匹配");
                a.user.addProperty("newPhone", false);
            } else {
                // QQ, Weibo and Wechat are looked up by the third-party id in account; only
                // whether a bound account exists is checked here.
                a = st.byThirdParty(type, account);
                if (a == null) throw err(404, "NotFound", "该账号尚未注册");
                a.user.addProperty("newPhone", false);
            }
            return session(st, a);
        });

        // Registration needs a valid SMS code first, then refuses a phone that already has an
        // account.
        s.open("POST", "user/register-by-phone", r -> {
            JsonObject b = r.obj();
            String phone = str(b, "phoneNumber", "phone");
            checkCode(st, phone, str(b, "validationCode", "code"));
            if (st.byPhone(phone) != null) throw err(400, "Duplicated", "该手机号已注册");
            // With no nickName the default is 妈妈 plus the last four digits of the phone.
            Store.Acct a = st.newAcct(phone, str(b, "nickName") == null ? defaultNick(phone) : str(b, "nickName"), "Phone");
            // If no password is sent this stays null, and a later Phone login answers NotFound for
            // this account.
            a.password = str(b, "password");
            a.user.addProperty("newPhone", true);
            return session(st, a);
        });

        s.open("POST", "user/qq-register", r -> thirdPartyRegister(st, r, "QQ"));
        s.open("POST", "user/weibo-register", r -> thirdPartyRegister(st, r, "Weibo"));

        // WeChat sign-up with a phone: 1 = signed in; 2 = the phone's account has another WeChat bound;
        // 3 = the phone's account has no WeChat yet (wechat-register2 then binds this WeChat to it).
        s.open("POST", "user/wechat-register", r -> {
            JsonObject b = r.obj();
            String openId = account(b);
            String phone = str(b, "phone", "phoneNumber");
            // The code is checked before the openId, so a bad code is reported even when the
            // WeChat data is also missing.
            checkCode(st, phone, str(b, "validationCode", "code", "smsCode"));
            if (openId == null) throw err(400, "InvalidInput", "微信授权信息缺失");
            Store.Acct a = st.byThirdParty("Wechat", openId);
            // An openId that is already bound signs in to its account, whatever phone was sent.
            if (a != null) return wrapped(st, a, 1, "登录成功");
            Store.Acct owner = st.byPhone(phone);
            if (owner != null) {
                // No session is made for codes 2 and 3; the owner's nickname is sent in place of a
                // message.
                return ret(owner.thirdParty.containsKey("Wechat") ? 2 : 3, owner.nick(), true);
            }
            // Neither the WeChat nor the phone is known: a new account is made with both, named
            // 微信用户 plus the phone's last four digits.
            a = st.newAcct(phone, "微信用户" + tail(phone), "Wechat");
            a.thirdParty.put("Wechat", openId);
            a.user.addProperty("thirdPartyUserId", openId);
            a.user.addProperty("newPhone", true);
            return wrapped(st, a, 1, "注册成功");
        });

        s.open("POST", "user/wechat-register2", r -> {
            JsonObject b = r.obj();
            String openId = account(b);
            String phone = str(b, "phone", "phoneNumber");
            checkCode(st, phone, str(b, "validationCode", "code", "smsCode"));
            Store.Acct owner = st.byPhone(phone);
            if (owner == null) throw err(404, "NotFound", "该手机号尚未注册");
            Store.Acct old = st.byThirdParty("Wechat", openId);
            // The openId is first taken from any other account, so afterwards byThirdParty finds
            // only the owner. The owner's previous WeChat id, if any, is simply replaced by the
            // put.
            if (old != null && old != owner) old.thirdParty.remove("Wechat");
            owner.thirdParty.put("Wechat", openId);
            owner.user.addProperty("thirdPartyUserId", openId);
            return wrapped(st, owner, 1, "绑定成功");
        });

        s.on("POST", "user/logout", r -> {
            // Only the caller's token is dropped; other sessions of the same account stay.
            st.logout(r.token);
            return o();
        });

        s.open("POST", "user/change-password-with-validation-code", r -> {
            JsonObject b = r.obj();
            String phone = str(b, "phone", "phoneNumber");
            // A signed-in caller may leave out the phone; their account's phone is used.
            if (phone == null && r.acct != null) phone = r.acct.phone();
            checkCode(st, phone, str(b, "validationCode", "code"));
            String pwd = str(b, "password", "newPassword");
            // At least six characters: "12345" is refused, "123456" passes.
            if (pwd == null || pwd.length() < 6) throw err(400, "InvalidInput", "密码至少6位");
            Store.Acct a = st.byPhone(phone);
            if (a == null) throw err(404, "NotFound", "该手机号尚未注册");
            a.password = pwd;
            // Earned before the new session is built; withScore then adds the score to the
            // session's JSON body and keeps its headers.
            JsonObject score = st.earn(a, "SetPassword");
            Raw out = session(st, a);
            return withScore(out, score);
        });

        // ---------------------------------------------------------------- me / profile
        s.on("GET", "user/me", r -> st.details(r.me(), r.me()));

        // The second argument is the viewer, which is null when the caller is not signed in.
        s.open("GET", "user/details/{userId}", r -> st.details(st.acct(r.v("userId")), r.acct));

        s.on("POST", "user/update", r -> {
            Store.Acct a = r.me();
            JsonObject b = r.obj();
            JsonObject score = null;
            JsonObject info = child(b, "info");
            if (info != null) {
                // The old nickname and due date are kept so the score rules below fire only on a
                // real change.
                String oldNick = a.nick();
                long oldDue = ApiServer.lng(a.info(), "dueDate", 0);
                for (String k : new String[]{"nickName", "imgPath", "about", "occupation", "city"}) {
                    String v = str(info, k);
                    if (v != null) a.info().addProperty(k, v);
                }
                for (String k : new String[]{"birthday", "dueDate"}) {
                    // Only JSON primitives are taken for dates; an object or array under these
                    // keys is ignored.
                    if (info.has(k) && info.get(k).isJsonPrimitive()) a.info().addProperty(k, info.get(k).getAsLong());
                }
                if (info.has("notificationClose")) a.info().addProperty("notificationClose", bool(info, "notificationClose"));
                // An empty new nickname earns nothing.
                if (!a.nick().equals(oldNick) && !a.nick().isEmpty()) score = st.earn(a, "SetNickName");
                // Only the first due date earns (the old one must be 0). If the nickname also
                // changed, both are earned but only this second detail is returned.
                if (ApiServer.lng(a.info(), "dueDate", 0) != oldDue && oldDue == 0) score = st.earn(a, "SetBirthday");
            }
            String status = str(b, "procreateStatus");
            // A numeric status is an index into PROCREATE; an index past its end becomes "?",
            // which the check below refuses with 400.
            if (status != null && status.matches("\\d+")) {
                int i = Integer.parseInt(status);
                status = i < Store.PROCREATE.size() ? Store.PROCREATE.get(i) : "?";
            }
            if (status != null) {
                if (!status.matches("unset|pregnant|gotBaby|nopregnant")) throw err(400, "InvalidInput", "状态无效");
                a.user.addProperty("procreateStatus", status);
            }
            JsonObject priv = child(b, "privateInfo");
            if (priv != null && str(priv, "email") != null) a.priv().addProperty("email", str(priv, "email"));
            if (b.has("isAllianzUser") && b.get("isAllianzUser").isJsonPrimitive()) {
                a.user.addProperty("isAllianzUser", b.get("isAllianzUser").getAsInt());
            }
            // the app sends the whole user: no current baby in it means the user has none now
            // (the not-pregnant and due-date screens clear it)
            JsonObject baby = child(b, "currentBaby");
            String babyId = str(baby, "id");
            // The baby must exist and belong to the caller, else 404.
            if (babyId != null) {
                JsonObject known = st.babies.get(babyId);
                if (known == null || !a.id.equals(str(known, "userId"))) throw err(404, "NotFound", "宝宝不存在");
                a.user.addProperty("currentBabyId", babyId);
            } else if (info != null) {
                a.user.remove("currentBabyId");
            }
            // a profile with neither due date nor baby but with the user's birthday is "not pregnant"
            // (the not-pregnant screens send only those fields, never the status)
            if (info != null && babyId == null && ApiServer.lng(a.info(), "dueDate", 0) == 0
                    && ApiServer.lng(a.info(), "birthday", 0) > 0) {
                a.user.addProperty("procreateStatus", "nopregnant");
            }
            // Stamped on every update, even one that changed nothing.
            a.user.addProperty("updated", Store.now());
            JsonObject u = st.userJson(a, r.token);
            if (score != null) u.add("userScoreDetail", score);
            return u;
        });

        s.on("POST", "zuul/user/upload-image", r -> {
            Store.Acct a = r.me();
            Part p = r.file("file");
            // A missing part and a zero-byte part are both refused.
            if (p == null || p.bytes.length == 0) throw err(400, "InvalidInput", "请选择图片");
            a.info().addProperty("imgPath", st.saveFile(p));
            JsonObject u = st.userJson(a, r.token);
            // Each upload calls earn for AddHeadPortrait.
            u.add("userScoreDetail", st.earn(a, "AddHeadPortrait"));
            return u;
        });

        // modify-phone: 1 = changed; -1 = the phone's account can only log in by phone (nothing to do);
        // 2 = the phone's account has other logins (modify-phone2 then moves the phone here).
        s.on("POST", "user/modify-phone", r -> {
            Store.Acct a = r.me();
            String phone = str(r.obj(), "phone");
            // The code must be one sent to the new phone.
            checkCode(st, phone, str(r.obj(), "validationCode", "code"));
            Store.Acct owner = st.byPhone(phone);
            // Binding the phone the caller already has is refused rather than treated as success.
            if (owner == a) throw err(400, "Duplicated", "该手机号已绑定当前账号");
            if (owner != null) return ret(owner.thirdParty.isEmpty() ? -1 : 2, owner.nick(), true);
            return changePhone(st, r, a, phone);
        });

        s.on("POST", "user/modify-phone2", r -> {
            Store.Acct a = r.me();
            String phone = str(r.obj(), "phone");
            checkCode(st, phone, str(r.obj(), "validationCode", "code"));
            Store.Acct owner = st.byPhone(phone);
            if (owner == a) throw err(400, "Duplicated", "该手机号已绑定当前账号");
            // The old owner's phone is blanked, not removed, so that account keeps a phone field
            // with an empty value.
            if (owner != null) owner.priv().addProperty("phone", "");
            return changePhone(st, r, a, phone);
        });

        // modify-wechat: 1 = bound; -1 = that WeChat's account has no other login (nothing to do);
        // 2 = that account has a phone too (modify-wechat2 then moves the WeChat here).
        s.on("POST", "user/modify-wechat", r -> {
            Store.Acct a = r.me();
            String openId = account(r.obj());
            if (openId == null) throw err(400, "InvalidInput", "微信授权信息缺失");
            Store.Acct owner = st.byThirdParty("Wechat", openId);
            // Already bound to the caller: answered as success, and wrapped also logs in again,
            // giving a new token.
            if (owner == a) return wrapped(st, a, 1, "已绑定");
            if (owner != null) {
                String ph = owner.phone();
                // A null or empty phone counts as no phone.
                return ret(ph == null || ph.isEmpty() ? -1 : 2, owner.nick(), true);
            }
            a.thirdParty.put("Wechat", openId);
            a.user.addProperty("thirdPartyUserId", openId);
            return wrapped(st, a, 1, "绑定成功");
        });

        s.on("POST", "user/modify-wechat2", r -> {
            Store.Acct a = r.me();
            String openId = account(r.obj());
            if (openId == null) throw err(400, "InvalidInput", "微信授权信息缺失");
            Store.Acct owner = st.byThirdParty("Wechat", openId);
            // Same move as in wechat-register2: the openId is taken from any other account before
            // binding it here.
            if (owner != null && owner != a) owner.thirdParty.remove("Wechat");
            a.thirdParty.put("Wechat", openId);
            a.user.addProperty("thirdPartyUserId", openId);
            return wrapped(st, a, 1, "绑定成功");
        });

        s.on("DELETE", "user/unbinding-wechat", r -> {
            Store.Acct a = r.me();
            // Both refusals return code 0 and false and leave the account unchanged.
            if (!a.thirdParty.containsKey("Wechat")) return ret(0, "当前账号未绑定微信", false);
            String ph = a.phone();
            // WeChat is unbound only while the account has a non-empty phone.
            if (ph == null || ph.isEmpty()) return ret(0, "请先绑定手机号，再解绑微信", false);
            a.thirdParty.remove("Wechat");
            // Set to an empty string, not removed, so the user JSON still carries the key.
            a.user.addProperty("thirdPartyUserId", "");
            return ret(1, "解绑成功", true);
        });

        // -1 = the account's band data was last synced in another session (device changed)
        s.on("GET", "user/device-changed", r -> {
            Store.Acct a = r.me();
            // The first call for an account sees null and answers 1. Then session A answers 1, a
            // call from B answers -1, and B again answers 1, because each call records its own
            // token.
            boolean changed = a.lastSyncSession != null && !a.lastSyncSession.equals(r.token);
            a.lastSyncSession = r.token;
            return ret(changed ? -1 : 1, changed ? "设备已更换" : "设备未更换", true);
        });

        s.open("POST", "user/activate-app", r -> {
            String device = str(r.obj(), "deviceId");
            if (device == null) throw err(400, "InvalidInput", "缺少设备号");
            // The contains check keeps each device once, so activating again changes nothing.
            if (!st.activatedDevices.contains(device)) st.activatedDevices.add(device);
            return o("code", "success");
        });

        // ---------------------------------------------------------------- babies
        s.on("GET", "user/babies", r -> {
            List<JsonObject> mine = new ArrayList<>();
            // Scans every baby and keeps those whose userId is the caller's.
            for (JsonObject b : st.babies.values()) if (r.me().id.equals(str(b, "userId"))) mine.add(b);
            return o("items", arr(mine));
        });

        s.on("GET", "user/babies/{babyId}", r -> {
            // The stored object is returned as it is, with no owner check.
            JsonObject b = st.babies.get(r.v("babyId"));
            if (b == null) throw err(404, "NotFound", "宝宝不存在");
            return b;
        });

        s.on("POST", "zuul/user/babies", r -> addBaby(st, r));
        s.on("POST", "user/add-babies", r -> {
            // addBaby makes the baby current when the update query flag is set; this route then
            // also sets the status and returns the user's details instead of the baby.
            addBaby(st, r);
            // the life-stage screens add the baby as the current one: the user now has a baby
            if (r.qb("update")) r.me().user.addProperty("procreateStatus", "gotBaby");
            return st.details(r.me(), r.me());
        });

        s.on("POST", "zuul/user/babies/{babyId}", r -> {
            Store.Acct a = r.me();
            // Missing baby gives 404, another user's baby gives 403.
            JsonObject b = ownBaby(st, a, r.v("babyId"));
            mergeBaby(b, r.obj());
            // A file under any of the three part names replaces imgUrl after the body has been
            // merged.
            Part p = r.file("file", "image", "photo");
            if (p != null) b.addProperty("imgUrl", st.saveFile(p));
            if (r.qb("update")) a.user.addProperty("currentBabyId", str(b, "id"));
            return b;
        });

        s.on("DELETE", "user/babies/{babyId}", r -> {
            Store.Acct a = r.me();
            JsonObject b = ownBaby(st, a, r.v("babyId"));
            // Removed first, so the loop below cannot pick the deleted baby.
            st.babies.remove(str(b, "id"));
            if (str(b, "id").equals(str(a.user, "currentBabyId"))) {
                a.user.remove("currentBabyId");
                // The last of the user's remaining babies in the map's iteration order becomes
                // current; with none left the user has no current baby.
                for (JsonObject other : st.babies.values()) {
                    if (a.id.equals(str(other, "userId"))) a.user.addProperty("currentBabyId", str(other, "id"));
                }
            }
            return o();
        });

        // ---------------------------------------------------------------- fans / idols
        s.on("POST", "user/fan/{userId}", r -> {
            Store.Acct a = r.me();
            Store.Acct idol = st.acct(r.v("userId"));
            // Following oneself is refused before any change.
            if (idol == a) throw err(400, "InvalidInput", "不能关注自己");
            JsonObject score = null;
            // Only the first follow adds the idol, sends the fan message and earns; a repeat
            // changes nothing.
            if (!a.idols.contains(idol.id)) {
                a.idols.add(idol.id);
                More.fanMessage(st, idol, a);
                score = st.earn(a, "AddFriend");
            }
            // A repeat follow gets a zero-score detail carrying the caller's current total.
            if (score == null) score = o("note", "", "scoreRuleName", "", "userId", a.id, "scoreEarned", 0,
                    "totalScore", a.score, "scoreRuleType", "AddFriend");
            JsonObject w = ret(1, "关注成功", true);
            w.add("data", o("note", str(score, "note"), "scoreRuleName", str(score, "scoreRuleName"), "userId", a.id,
                    "scoreEarned", score.get("scoreEarned"), "totalScore", score.get("totalScore"),
                    "scoreRuleType", str(score, "scoreRuleType")));
            return w;
        });

        s.on("POST", "user/unfan/{userId}", r -> {
            // Removing an id the caller does not follow has no effect and no error.
            r.me().idols.remove(r.v("userId"));
            return o();
        });

        s.on("GET", "user/fans", r -> {
            // The userId query picks whose fans to list; without it the caller's own.
            Store.Acct who = r.q("userId") == null ? r.me() : st.acct(r.q("userId"));
            List<JsonObject> out = new ArrayList<>();
            // Fans are found by scanning every account's idols for this id.
            for (Store.Acct x : st.accts.values()) if (x.idols.contains(who.id)) out.add(st.details(x, r.acct));
            return o("items", arr(ApiServer.page(out, r)));
        });

        s.on("GET", "user/idols", r -> {
            Store.Acct who = r.q("userId") == null ? r.me() : st.acct(r.q("userId"));
            List<JsonObject> out = new ArrayList<>();
            // Ids of accounts no longer in accts are skipped.
            for (String id : who.idols) if (st.accts.containsKey(id)) out.add(st.details(st.accts.get(id), r.acct));
            return o("items", arr(ApiServer.page(out, r)));
        });

        // ---------------------------------------------------------------- admin
        s.open("GET", "admin/supported-versions/{pipeline}", r -> version(st, r.v("pipeline")));
        // a build with no channel asks with an empty pipeline ("admin/supported-versions/")
        s.open("GET", "admin/supported-versions", r -> version(st, ""));
        // the installer that an update offered by a version entry downloads
        s.open("GET", "files/app/{name}", r -> {
            // The entry is found by the tail of its updateUrl. String.valueOf turns a missing
            // updateUrl into "null", which matches no name.
            for (JsonElement e : st.data("versions")) {
                JsonObject v = e.getAsJsonObject();
                if (String.valueOf(str(v, "updateUrl")).endsWith("/files/app/" + r.v("name"))) return apk(v);
            }
            throw err(404, "NotFound", "文件不存在");
        });

        s.open("GET", "admin/get-activity-kv", r -> {
            long now = Store.now();
            JsonArray full = new JsonArray(), pop = new JsonArray(), susp = new JsonArray();
            String phone = r.acct == null ? null : r.acct.phone();
            boolean verified = phone != null && !phone.isEmpty();
            boolean newUser = r.acct != null && now - ApiServer.lng(r.acct.user, "created", 0) < 7 * Store.DAY;
            for (JsonElement e : st.data("activities")) {
                // Deep copy, so the time rewrite below leaves data.json's entry as it was.
                JsonObject a = e.getAsJsonObject().deepCopy();
                // A missing enabled counts as 1 (on).
                if (ApiServer.lng(a, "enabled", 1) != 1) continue;
                // times in data.json are offsets in days from now
                a.addProperty("startTime", now + ApiServer.lng(a, "startTime", -1) * Store.DAY);
                a.addProperty("endTime", now + ApiServer.lng(a, "endTime", 30) * Store.DAY);
                // New user means signed in and created less than seven days ago; with no account
                // both flags here filter the activity out.
                if (ApiServer.lng(a, "isNewUser", 0) == 1 && !newUser) continue;
                if (ApiServer.lng(a, "isPhoneVerified", 0) == 1 && !verified) continue;
                // Any adModule other than fullScreen or popup, including none, goes to
                // suspensions.
                String mod = str(a, "adModule");
                (("fullScreen".equals(mod)) ? full : "popup".equals(mod) ? pop : susp).add(a);
            }
            return o("fullScreens", full, "popups", pop, "suspensions", susp);
        });

        s.open("GET", "admin/about-us", r -> st.dataObj("aboutUs"));

        s.open("GET", "admin/share/get-share-kv", r -> st.dataObj("shareKv"));

        s.on("POST", "admin/user-feedback", r -> {
            // Copied so the userId and time added below do not change the request body.
            JsonObject b = r.obj().deepCopy();
            boolean empty = true;
            for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                // Only non-blank primitive values count: {"content":"  "} or a body of nested
                // objects is refused.
                if (e.getValue().isJsonPrimitive() && !e.getValue().getAsString().trim().isEmpty()) empty = false;
            }
            if (empty) throw err(400, "InvalidInput", "请填写反馈内容");
            b.addProperty("userId", r.me().id);
            b.addProperty("created", Store.now());
            st.feedback.add(b);
            return o();
        });

        // ---------------------------------------------------------------- files
        s.open("GET", "files/{id}/{name}", r -> file(st, r.v("id")));
        // The download id is turned into a stored file id by Store.fileId before lookup.
        s.open("GET", "media/download/{id}", r -> file(st, Store.fileId(r.v("id"))));
        // files named in data.json: pages (data.json "pages"), sounds, and a 1x1 PNG for each picture
        s.open("GET", "static/{name}", r -> staticFile(st, r.v("name")));
        // Two path segments are joined back with a slash and looked up as one name.
        s.open("GET", "static/{dir}/{name}", r -> staticFile(st, r.v("dir") + "/" + r.v("name")));
        // the file host (core.xml's oss endpoint): the terms, the contraction help and the app icon
        s.open("GET", "oss/{name}", r -> staticFile(st, r.v("name")));
        // a distributor's page (the Me tab's distribution card)
        s.open("GET", "share/distributor/{userId}", r -> {
            Store.Acct a = st.acct(r.v("userId"));
            // The page exists only while the account's distributor join flag is true.
            if (!bool(child(a.user, "distributor"), "join")) throw err(404, "NotFound", "页面不存在");
            return page("分销中心", a.nick() + "的分销链接：" + str(child(a.user, "distributor"), "url"));
        });
        // the sex-guess pages of the tools (data.json "sexDetection")
        s.open("GET", "share/sex-detection/{kind}", r -> {
            JsonObject p = child(st.dataObj("sexDetection"), r.v("kind"));
            if (p == null) throw err(404, "NotFound", "页面不存在");
            return page(str(p, "title"), str(p, "text"));
        });
    }

    static Raw staticFile(Store st, String name) {
        // An .html name is looked up whole, e.g. "terms.html", in data.json's pages.
        if (name.endsWith(".html")) {
            JsonObject p = child(st.dataObj("pages"), name);
            if (p == null) throw err(404, "NotFound", "页面不存在");
            return page(str(p, "title"), str(p, "text"));
        }
        // Every .wav name gives the same two-second tone.
        if (name.endsWith(".wav")) return tone(2);
        // Any other name gets the same fixed PNG, whatever the extension.
        return new Raw(200, "image/png", java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
    }

    /** A plain HTML page: a title and its paragraphs. */
    static Raw page(String title, String... paragraphs) {
        // The escaped title is used twice, for the tab title and the h1.
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(html(title)).append("</title></head><body><h1>").append(html(title)).append("</h1>");
        // Each paragraph is escaped on its own; a null one becomes an empty p element.
        for (String p : paragraphs) b.append("<p>").append(html(p)).append("</p>");
        b.append("</body></html>");
        return new Raw(200, "text/html; charset=utf-8", b.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String html(String s) {
        // & is replaced first, so the &lt; and &gt; made after it are not escaped again: "a<b&c"
        // becomes "a&lt;b&amp;c".
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A WAV sound of the given seconds: a soft 440 Hz tone, 8 kHz, 16-bit mono. */
    static Raw tone(int seconds) {
        // Two seconds gives n = 16000 samples.
        int rate = 8000, n = rate * seconds;
        // 44 header bytes plus 2 bytes per 16-bit sample: 44 + 32000 bytes for two seconds.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 2 * n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8 (36 + 2n). The fmt fields are PCM (1), mono
        // (1), 8000 samples a second, 16000 bytes a second, 2 bytes a frame and 16 bits; then the
        // data size 2n.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        // 3000 of a possible 32767 keeps the tone at about a tenth of full scale.
        for (int i = 0; i < n; i++) b.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return new Raw(200, "audio/wav", b.array());
    }

    /** The version entry of a channel (pipeline), else the "default" one. */
    static JsonObject version(Store st, String pipeline) {
        // An exact match returns at once, even when a default entry came earlier; if several
        // entries are "default", the last one is kept.
        JsonObject def = null;
        for (JsonElement e : st.data("versions")) {
            JsonObject v = e.getAsJsonObject();
            // Case is ignored, so "Huawei" matches a pipeline "huawei"; an empty pipeline matches
            // an entry whose pipeline is "".
            if (pipeline.equalsIgnoreCase(str(v, "pipeline"))) return strip(v, "pipeline");
            if ("default".equals(str(v, "pipeline"))) def = v;
        }
        if (def == null) throw err(404, "NotFound", "没有版本信息");
        return strip(def, "pipeline");
    }

    /** The update's installer: a zip (as an APK is) naming the version it holds. */
    static Raw apk(JsonObject v) {
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        // The zip holds a single version.txt, e.g. "2.1.0 (210)" and a newline.
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(bo)) {
            z.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
            z.write((str(v, "currentVersionStr") + " (" + str(v, "currentVersion") + ")\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            z.closeEntry();
        } catch (java.io.IOException e) {
            // The stream writes to memory, so the IOException is rethrown unchecked rather than
            // declared.
            throw new IllegalStateException(e);
        }
        return new Raw(200, "application/vnd.android.package-archive", bo.toByteArray());
    }

    // ------------------------------------------------------------------ helpers

    static Raw file(Store st, String id) {
        // A stored file is an array whose index 1 is the content type and index 2 the bytes.
        Object[] f = st.files.get(id);
        if (f == null) throw err(404, "NotFound", "文件不存在");
        return new Raw(200, (String) f[1], (byte[]) f[2]);
    }

    static JsonObject strip(JsonObject o, String... keys) {
        // Works on a deep copy, so data.json's entries keep the removed keys.
        JsonObject c = o.deepCopy();
        for (String k : keys) c.remove(k);
        return c;
    }

    static String loginType(JsonObject b) {
        String t = str(b, "type", "accountType", "loginType");
        if (t == null) return str(b, "password") != null ? "Phone" : "Sms";
        // Case is normalised, so "wechat" gives "Wechat"; any other type is refused with 400.
        for (String k : new String[]{"Phone", "Sms", "QQ", "Weibo", "Wechat"}) if (k.equalsIgnoreCase(t)) return k;
        throw err(400, "InvalidInput", "不支持的登录方式: " + t);
    }

    static String account(JsonObject b) {
        // The third-party id and the phone are read from the same list of candidate keys.
        return str(b, "username", "account", "openId", "userName", "id", "phone");
    }

    static void checkCode(Store st, String phone, String code) {
        // Codes are stored by the normalised phone, so the phone here must normalise the same way
        // as when the code was sent.
        String n = Store.normPhone(phone);
        if (n == null) throw err(400, "InvalidInput", "手机号码格式不正确");
        String issued = st.smsCodes.get(n);
        String at = st.smsCodes.get(n + "@t");
        // The sent code is trimmed, so " 000042 " matches "000042". The code is not removed here,
        // so it stays usable until it expires or is replaced.
        if (issued == null || code == null || !issued.equals(code.trim())) throw err(400, "InvalidInput", "输入的验证码与短信中的不一致");
        // A code sent at time t fails at t + 600001 ms; with no recorded time there is no expiry
        // check.
        if (at != null && Store.now() - Long.parseLong(at) > SMS_VALID_MS) throw err(400, "InvalidInput", "验证码已过期，请重新获取");
    }

    static String tail(String phone) {
        String n = Store.normPhone(phone);
        // A number shorter than four digits is returned whole; an unnormalisable one gives "".
        return n == null ? "" : n.substring(Math.max(0, n.length() - 4));
    }

    static String defaultNick(String phone) {
        return "妈妈" + tail(phone);
    }

    /** Logs the account in: the User bean with its new token, plus the ucn session cookie. */
    static Raw session(Store st, Store.Acct a) {
        // Each login makes a new token.
        String token = st.login(a);
        return withSession(st.userJson(a, token), token);
    }

    static Raw withScore(Raw raw, JsonObject score) {
        // The body is parsed back to JSON, the score added and the result serialised again.
        JsonObject u = ApiServer.parse(new String(raw.bytes, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        u.add("userScoreDetail", score);
        Raw out = new Raw(raw.status, raw.type, ApiServer.GSON.toJson(u).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The original headers, with the session cookie, are copied to the new response.
        out.headers.putAll(raw.headers);
        return out;
    }

    /** WechatRegisterUserBean with a fresh session. */
    static Raw wrapped(Store st, Store.Acct a, int code, String msg) {
        // Logs in anew, so every wrapped answer carries a new token.
        String token = st.login(a);
        JsonObject w = ret(code, msg, true);
        w.add("data", st.userJson(a, token));
        return withSession(w, token);
    }

    static Object thirdPartyRegister(Store st, Req r, String type) {
        JsonObject b = r.obj();
        String openId = account(b);
        // Both the third-party id and one of password, token or accessToken must be present.
        if (openId == null || str(b, "password", "token", "accessToken") == null) {
            throw err(400, "InvalidInput", "授权信息缺失");
        }
        Store.Acct a = st.byThirdParty(type, openId);
        if (a == null) {
            // New accounts get an empty phone and a nick of QQ用户 or, for any other type, 微博用户,
            // plus the id's last four characters.
            a = st.newAcct("", ("QQ".equals(type) ? "QQ用户" : "微博用户") + openId.substring(Math.max(0, openId.length() - 4)), type);
            a.thirdParty.put(type, openId);
            a.user.addProperty("thirdPartyUserId", openId);
            a.user.addProperty("newPhone", true);
        }
        return session(st, a);
    }

    static Object changePhone(Store st, Req r, Store.Acct a, String phone) {
        // First binding means the phone was null or empty before this call.
        boolean first = a.phone() == null || a.phone().isEmpty();
        a.priv().addProperty("phone", phone);
        JsonObject w = ret(1, "修改成功", true);
        JsonObject u = st.userJson(a, r.token);
        // Only a first binding earns; otherwise userScoreDetail is set to JSON null.
        u.add("userScoreDetail", first ? st.earn(a, "BindingPhone") : null);
        w.add("data", u);
        return w;
    }

    static JsonObject ownBaby(Store st, Store.Acct a, String id) {
        JsonObject b = st.babies.get(id);
        if (b == null) throw err(404, "NotFound", "宝宝不存在");
        // Missing and foreign babies give different answers: 404 and 403.
        if (!a.id.equals(str(b, "userId"))) throw err(403, "PermissionDenied", "无权修改该宝宝信息");
        return b;
    }

    static JsonObject addBaby(Store st, Req r) {
        Store.Acct a = r.me();
        String id = st.newId();
        // Defaults for every field, so a body with nothing in it still gives a complete baby.
        JsonObject b = o("id", id, "gender", "Unknown", "userId", a.id, "birthDate", 0, "conceptionDate", 0,
                "name", "", "height", 0.0, "weight", 0.0, "imgUrl", "");
        mergeBaby(b, r.obj());
        Part p = r.file("file", "image", "photo");
        // An uploaded file overrides any imgUrl from the body, since it is set after the merge.
        if (p != null) b.addProperty("imgUrl", st.saveFile(p));
        st.babies.put(id, b);
        if (r.qb("update")) a.user.addProperty("currentBabyId", id);
        return b;
    }

    static void mergeBaby(JsonObject b, JsonObject in) {
        String g = str(in, "gender");
        if (g != null) {
            // Only the exact values Male, Female or Unknown pass; "male" is refused.
            if (!g.matches("Male|Female|Unknown")) throw err(400, "InvalidInput", "性别无效");
            b.addProperty("gender", g);
        }
        if (str(in, "name") != null) b.addProperty("name", str(in, "name"));
        for (String k : new String[]{"birthDate", "conceptionDate"}) {
            // Dates and sizes are taken only as JSON primitives; other shapes leave the old value.
            if (in.has(k) && in.get(k).isJsonPrimitive()) b.addProperty(k, in.get(k).getAsLong());
        }
        for (String k : new String[]{"height", "weight"}) {
            if (in.has(k) && in.get(k).isJsonPrimitive()) b.addProperty(k, in.get(k).getAsDouble());
        }
        // Fields not in the body keep their current values, so this serves both creation and
        // edits.
        if (str(in, "imgUrl") != null) b.addProperty("imgUrl", str(in, "imgUrl"));
    }
}
