// Stands in for the app's backend: inbox, score / badges / invite, coupons, nutrition, mall and OTA
// routes of the API server stand-in. Read-only content comes from data.json ("inbox", "badges",
// "coupons", "heldCoupons", "recipes", "ingredients", "nutrients", "mallHome", "hotProducts", "ota").
// Messages made by other events: a reply to the user's thread (Community.notify), a new fan (fanMessage).
// Routes: GET inbox/{userId}/list, inbox/{userId}/list/{type} (0 = system, 1 = interactions);
//         POST inbox/{id}/read; DELETE inbox/{id};
//         POST userscore/get-user-score-summary-and-detail, userscore/increase-score,
//         userscore/get-user-score-by-type, userscore/badge/select-user-badge;
//         GET userscore/get-invite-msg, userscore/badge/list-user-badge;
//         GET /trade/coupon; POST /trade/coupon-bind (group by body id, else the url: its id= parameter or a bare id);
//         GET nutrition/search, nutrition/recipe/{id}, nutrition/ingredient/{id}, nutrition/ingredients,
//         nutrition/nutrients, nutrition/nutrient/{id}, nutrition/weekly-recommendation,
//         nutrition/recipe/{id}/notes; POST nutrition/favorite/{id}, zuul/nutrition/recipe/{id}/note,
//         nutrition/recipe/{id}/like|unlike|share; DELETE nutrition/recipe/{id}/note/{noteId};
//         GET /trade/mall/home, /trade/mall/user-data, trade/mall/home/hot-product, /trade/mall/bracelet/config;
//         GET mall/product/{id}, mall/product/tags/{id}, mall/gp/cart, mall/coupon/{id} (plain pages);
//         GET /admin/get-ota-version, /admin/get-ota-version/high|low; GET html-parser.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static apiserver.ApiServer.arr;
import static apiserver.ApiServer.bool;
import static apiserver.ApiServer.err;
import static apiserver.ApiServer.lng;
import static apiserver.ApiServer.o;
import static apiserver.ApiServer.str;

final class More {

    private More() {
    }

    static void routes(ApiServer s) {
        final Store st = s.store;

        // ---------------------------------------------------------------- inbox
        s.on("GET", "inbox/{userId}/list", r -> o("items", arr(inbox(st, r.me(), -1))));
        s.on("GET", "inbox/{userId}/list/{type}", r -> {
            int type = Dashboard.day(r.v("type"));
            return o("items", arr(ApiServer.page(inbox(st, r.me(), type), r)));
        });
        s.on("POST", "inbox/{inboxId}/read", r -> {
            inboxMessage(st, r.me(), r.v("inboxId"));
            st.kind("inboxRead").put(r.me().id + "/" + r.v("inboxId"), o());
            return o();
        });
        s.on("DELETE", "inbox/{messageId}", r -> {
            inboxMessage(st, r.me(), r.v("messageId"));
            st.kind("inboxDeleted").put(r.me().id + "/" + r.v("messageId"), o());
            return o();
        });

        // ---------------------------------------------------------------- score
        s.on("POST", "userscore/get-user-score-summary-and-detail", r -> {
            Store.Acct a = r.me();
            JsonObject in = r.obj();
            boolean signedToday = a.earnedOnce.containsKey("SignIn") && Store.sameDay(a.earnedOnce.get("SignIn"), Store.now());
            JsonObject out = o("userScore", st.userScore(a), "user", st.userJson(a, r.token),
                    "tomorrowSignInScore", Store.SCORE_RULES.get("SignIn") + (signedToday ? Store.SCORE_RULES.get("ContinuitySignIn") : 0),
                    "activities", new JsonArray());
            if (bool(in, "userScoreDetailList")) {
                int page = (int) lng(in, "page", 0);
                out.add("userScoreDetailList", arr(a.scoreHistory.subList(Math.min(a.scoreHistory.size(), page * 20),
                        Math.min(a.scoreHistory.size(), page * 20 + 20))));
            }
            if (bool(in, "userScoreSummaryList")) {
                List<JsonObject> sums = new ArrayList<>();
                for (String t : Store.SCORE_RULES.keySet()) {
                    if (Store.SCORE_RULES.get(t) > 0) sums.add(summary(a, t));
                }
                out.add("userScoreSummaryList", arr(sums));
            }
            return out;
        });

        // daily sign-in (SignIn) and the other rules the app may ask for; the day's second sign-in earns 0
        s.on("POST", "userscore/increase-score", r -> {
            Store.Acct a = r.me();
            String type = str(r.obj(), "scoreRuleType");
            if (type == null || !Store.SCORE_RULES.containsKey(type)) throw err(400, "InvalidInput", "积分类型无效");
            JsonObject us = st.userScore(a);
            if ("SignIn".equals(type)) {
                long last = lng(us, "lastSignInTime", 0);
                boolean today = last > 0 && Store.sameDay(last, Store.now());
                if (!today) {
                    boolean yesterday = last > 0 && Store.sameDay(last + Store.DAY, Store.now());
                    us.addProperty("signInDays", yesterday ? lng(us, "signInDays", 0) + 1 : 1);
                    us.addProperty("lastSignInTime", Store.now());
                    us.addProperty("signTime", Store.now());
                }
            }
            return st.earn(a, type);
        });

        s.on("POST", "userscore/get-user-score-by-type", r -> {
            String type = str(r.obj(), "scoreRuleType");
            if (type == null || !Store.SCORE_RULES.containsKey(type)) throw err(400, "InvalidInput", "积分类型无效");
            return summary(r.me(), type);
        });

        s.on("GET", "userscore/get-invite-msg", r -> withData(ApiServer.ret(1, "", true),
                "邀请好友注册新开始，好友完成注册你可获得" + Store.SCORE_RULES.get("Invite") + "心币：" + st.base + "share/invite/" + r.me().id));

        s.on("GET", "userscore/badge/list-user-badge", r -> {
            Store.Acct a = r.me();
            JsonArray out = new JsonArray();
            for (JsonElement e : st.data("badges")) {
                JsonObject b = e.getAsJsonObject();
                boolean got = a.score >= lng(b, "minScore", 0);
                JsonObject badge = b.deepCopy();
                badge.remove("minScore");
                JsonObject ub = got ? o("userId", a.id, "id", a.id + "-" + str(b, "id"), "badgeId", Long.parseLong(str(b, "id")),
                        "display", a.shownBadges.contains(str(b, "id")) ? "on" : "off", "grantMode", lng(b, "grantMode", 0)) : null;
                out.add(o("badge", badge, "userBadge", ub));
            }
            return out;
        });

        s.on("POST", "userscore/badge/select-user-badge", r -> {
            Store.Acct a = r.me();
            long badgeId = lng(r.obj(), "badgeId", -1);
            JsonObject b = Community.byId(st.data("badges"), Long.toString(badgeId));
            if (b == null) throw err(404, "NotFound", "勋章不存在");
            if (a.score < lng(b, "minScore", 0)) throw err(403, "PermissionDenied", "尚未获得该勋章");
            // the UserBadge bean with display "on" shows the badge, "off" hides it
            if ("on".equalsIgnoreCase(str(r.obj(), "display"))) a.shownBadges.add(Long.toString(badgeId));
            else a.shownBadges.remove(Long.toString(badgeId));
            return o();
        });

        // ---------------------------------------------------------------- coupons
        s.on("GET", "trade/coupon", r -> {
            long now = Store.now();
            heldCoupons(st, r.me());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.kind("coupon").values()) {
                if (!r.me().id.equals(str(c, "userId"))) continue;
                JsonObject coupon = c.getAsJsonObject("coupon");
                boolean used = bool(coupon, "used");
                boolean expired = lng(coupon, "endTime", Long.MAX_VALUE) < now;
                if (r.q("used") != null && r.qb("used") != used) continue;
                if (r.q("expired") != null && r.qb("expired") != expired) continue;
                // "invalid" is a coupon the mall withdrew, not a used or expired one (the used tab asks invalid=false)
                if (r.q("invalid") != null && r.qb("invalid") != bool(coupon, "invalid")) continue;
                // the CouponDetail bean as CouponListView reads it: couponGroup.money/name/desc/startTime/endTime, coupon.url
                JsonObject group = c.getAsJsonObject("couponGroup").deepCopy();
                group.add("money", group.get("amount"));
                group.add("startTime", coupon.get("startTime"));
                group.add("endTime", coupon.get("endTime"));
                if (!group.has("desc")) group.add("desc", group.get("name"));
                JsonObject shown = coupon.deepCopy();
                if (!shown.has("url")) shown.addProperty("url", st.base + "mall/coupon/" + str(coupon, "id"));
                out.add(o("coupon", shown, "couponGroup", group));
            }
            return ApiServer.page(out, r);
        });

        // binds a coupon of a group from data.json ("coupons") by its id; one per user and group
        s.on("POST", "trade/coupon-bind", r -> {
            JsonObject in = r.obj();
            JsonObject g = Community.byId(st.data("coupons"), in.has("id") ? in.get("id").getAsString() : couponIdOf(str(in, "url")));
            if (g == null) return o("retCode", 0, "retMsg", "优惠券不存在", "success", false);
            for (JsonObject c : st.kind("coupon").values()) {
                if (r.me().id.equals(str(c, "userId")) && str(g, "id").equals(str(c.getAsJsonObject("couponGroup"), "id"))) {
                    return o("retCode", 2, "retMsg", "你已经领取过该优惠券", "success", false);
                }
            }
            long now = Store.now();
            JsonObject coupon = giveCoupon(st, r.me(), g, now, false);
            return o("retCode", 1, "retMsg", "领取成功", "success", true, "data", coupon, "mUrl", str(in, "url"));
        });

        // ---------------------------------------------------------------- nutrition
        s.open("GET", "nutrition/search", r -> {
            String kw = r.q("keyword") == null ? "" : r.q("keyword");
            return o("ingredients", match(st.data("ingredients"), kw), "recipes", match(st.data("recipes"), kw),
                    "nutrients", match(st.data("nutrients"), kw));
        });
        s.open("GET", "nutrition/recipe/{recipeId}", r -> recipe(st, find(st, "recipes", r.v("recipeId")), r.acct));
        s.open("GET", "nutrition/ingredient/{ingredientId}", r -> {
            JsonObject i = find(st, "ingredients", r.v("ingredientId")).deepCopy();
            i.add("recipes", recipesWith(st, str(i, "id"), "ingredientIds"));
            return i;
        });
        s.open("GET", "nutrition/ingredients", r -> o("items", st.data("ingredients")));
        s.open("GET", "nutrition/nutrients", r -> o("items", st.data("nutrients")));
        s.open("GET", "nutrition/nutrient/{nutrientId}", r -> {
            JsonObject n = find(st, "nutrients", r.v("nutrientId")).deepCopy();
            JsonArray ingr = new JsonArray();
            for (JsonElement e : st.data("ingredients")) {
                JsonObject i = e.getAsJsonObject();
                JsonArray ids = i.has("nutrientIds") ? i.getAsJsonArray("nutrientIds") : new JsonArray();
                if (ids.contains(n.get("id"))) ingr.add(i);
            }
            n.add("ingredients", ingr);
            // an ingredient chip narrows the nutrient's recipes to those made with it
            JsonArray recipes = new JsonArray();
            for (JsonElement e : recipesWith(st, str(n, "id"), "nutrientIds")) {
                JsonArray with = e.getAsJsonObject().has("ingredientIds") ? e.getAsJsonObject().getAsJsonArray("ingredientIds") : new JsonArray();
                if (r.q("ingredientId") == null || with.contains(new com.google.gson.JsonPrimitive(r.q("ingredientId")))) recipes.add(e);
            }
            n.add("recipes", recipes);
            return n;
        });
        s.open("GET", "nutrition/weekly-recommendation", r -> {
            int week = r.qi("week", 0);
            boolean born = r.qb("born");
            JsonArray items = new JsonArray();
            for (JsonElement e : st.data("recipes")) {
                JsonObject x = e.getAsJsonObject();
                if (bool(x, "born") == born && week >= lng(x, "fromWeek", 0) && week <= lng(x, "toWeek", 99)) items.add(recipe(st, x, r.acct));
            }
            return o("week", week, "items", items);
        });
        s.on("POST", "nutrition/favorite/{recipeId}", r -> {
            find(st, "recipes", r.v("recipeId"));
            Community.favorite(st, r.me(), r.v("recipeId"), "recipe");
            return o();
        });
        s.open("GET", "nutrition/recipe/{recipeId}/notes", r -> Dashboard.extras(st, "recipe", r.v("recipeId"), r.acct, true));
        s.on("POST", "zuul/nutrition/recipe/{recipeId}/note", r -> {
            find(st, "recipes", r.v("recipeId"));
            return Dashboard.addNote(st, r, "recipe", r.v("recipeId"));
        });
        s.on("DELETE", "nutrition/recipe/{recipeId}/note/{noteId}", r -> Dashboard.deleteNote(st, r, r.v("noteId")));
        s.on("POST", "nutrition/recipe/{recipeId}/like", r -> Dashboard.setLike(st, r, "recipe", find(st, "recipes", r.v("recipeId")).get("id").getAsString(), true));
        s.on("POST", "nutrition/recipe/{recipeId}/unlike", r -> Dashboard.setLike(st, r, "recipe", r.v("recipeId"), false));
        s.on("POST", "nutrition/recipe/{recipeId}/share", r -> {
            find(st, "recipes", r.v("recipeId"));
            return o();
        });

        // ---------------------------------------------------------------- mall
        s.on("GET", "trade/mall/home", r -> {
            JsonObject d = st.dataObj("mallHome").deepCopy();
            d.addProperty("score", r.me().score);
            d.add("cartSnapshot", cart(st, r.me()));
            d.add("hotProducts", st.data("hotProducts"));
            return o("success", true, "retCode", 1, "retMsg", "", "data", d);
        });
        s.on("GET", "trade/mall/user-data", r -> o("success", true, "retCode", 1, "retMsg", "",
                "data", o("score", r.me().score, "cartSnapshot", cart(st, r.me()))));
        s.open("GET", "trade/mall/home/hot-product", r -> ApiServer.page(Community.list(st.data("hotProducts")), r));
        s.open("GET", "trade/mall/bracelet/config", r -> st.dataObj("braceletConfig"));
        // the mall's web pages that the mall tab opens: a product, a tag's products, the cart, a coupon
        s.open("GET", "mall/product/{productId}", r -> {
            for (JsonElement e : st.data("hotProducts")) {
                JsonObject p = e.getAsJsonObject().getAsJsonObject("product");
                if (r.v("productId").equals(str(p, "id"))) {
                    // the price as the mall's card shows it: money unless "0", coins when above zero
                    String money = "0".equals(str(p, "sellingPrice")) ? "" : "¥" + str(p, "sellingPrice");
                    long coins = lng(e.getAsJsonObject().getAsJsonObject("snapshot"), "scorePrice", 0);
                    String price = coins <= 0 ? money : (money.isEmpty() ? "" : money + " + ") + coins + "新币";
                    return Accounts.page(str(p, "name"), "售价：" + price + "（原价 ¥" + str(p, "marketPrice") + "）",
                            "库存：" + str(p, "inStock") + "件，已售" + str(p, "salesVolume") + "件");
                }
            }
            throw err(404, "NotFound", "商品不存在");
        });
        s.open("GET", "mall/product/tags/{tagId}", r -> {
            JsonObject tag = null;
            for (JsonElement e : Dashboard.arrOf(st.dataObj("mallHome"), "mainTags")) {
                if (r.v("tagId").equals(str(e.getAsJsonObject(), "id"))) tag = e.getAsJsonObject();
            }
            if (tag == null) throw err(404, "NotFound", "分类不存在");
            List<String> lines = new ArrayList<>();
            for (JsonElement e : st.data("hotProducts")) {
                JsonObject p = e.getAsJsonObject().getAsJsonObject("product");
                if (r.v("tagId").equals(str(p, "tagId"))) lines.add(str(p, "name") + "  ¥" + str(p, "sellingPrice"));
            }
            if (lines.isEmpty()) lines.add("该分类暂无商品");
            return Accounts.page(str(tag, "name"), lines.toArray(new String[0]));
        });
        s.open("GET", "mall/gp/cart", r -> {
            long n = r.acct == null ? 0 : lng(cart(st, r.acct), "allNum", 0);
            return Accounts.page("购物车", n == 0 ? "购物车还是空的，去商城逛逛吧" : "购物车里有" + n + "件商品");
        });
        s.open("GET", "mall/coupon/{couponId}", r -> {
            JsonObject c = null;
            for (JsonObject x : st.kind("coupon").values()) if (r.v("couponId").equals(str(x.getAsJsonObject("coupon"), "id"))) c = x;
            if (c == null) throw err(404, "NotFound", "优惠券不存在");
            JsonObject g = c.getAsJsonObject("couponGroup");
            return Accounts.page(str(g, "name"), "优惠金额：¥" + str(g, "amount"), "在商城下单时使用");
        });

        // ---------------------------------------------------------------- OTA, link preview
        s.open("GET", "admin/get-ota-version", r -> st.data("ota"));
        s.open("GET", "admin/get-ota-version/high", r -> ota(st, "high"));
        s.open("GET", "admin/get-ota-version/low", r -> ota(st, "low"));
        s.open("GET", "html-parser", r -> {
            String url = r.q("url");
            if (url == null || !url.startsWith("http")) throw err(400, "InvalidInput", "链接无效");
            for (JsonObject t : st.kind("thread").values()) {
                if (url.endsWith("/" + str(t, "id"))) return o("url", url, "title", str(t, "subject"), "description", str(t, "content"));
            }
            return o("url", url, "title", url, "description", "");
        });
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject withData(JsonObject ret, String data) {
        ret.addProperty("data", data);
        return ret;
    }

    static JsonObject summary(Store.Acct a, String type) {
        // one-time rules count all time, the others today against the day's cap
        return o("eachScore", Store.SCORE_RULES.get(type), "maxScore", Store.maxScore(type), "scoreRuleType", type,
                "totalScore", Store.earnedScore(a, type), "scoreRuleName", Store.SCORE_NAMES.get(type));
    }

    /** A private inbox message (type "fans") telling the user that someone now follows them. */
    static void fanMessage(Store st, Store.Acct idol, Store.Acct fan) {
        long t = Store.now();
        String text = fan.nick() + "关注了你";
        JsonObject m = o("id", st.newId(), "userId", idol.id, "time", t, "created", t, "updated", t,
                "type", "fans", "read", false, "objectId", fan.id, "isSystem", false,
                "data", o("id", fan.id, "title", fan.nick(), "description", text, "alert", text, "fanUserId", fan.id));
        st.kind("inbox").put(str(m, "id"), m);
    }

    /** System messages of data.json plus the user's own; type -1 = both, 0 = system, 1 = interactions. */
    static List<JsonObject> inbox(Store st, Store.Acct a, int type) {
        List<JsonObject> out = new ArrayList<>();
        long now = Store.now();
        if (type != 1) {
            for (JsonElement e : st.data("inbox")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                long t = now - lng(m, "hoursAgo", 1) * 3600 * 1000;
                m.remove("hoursAgo");
                m.addProperty("time", t);
                m.addProperty("created", t);
                m.addProperty("updated", t);
                m.addProperty("isSystem", true);
                out.add(m);
            }
        }
        if (type != 0) {
            for (JsonObject m : st.kind("inbox").values()) {
                if (a.id.equals(str(m, "userId"))) {
                    JsonObject c = m.deepCopy();
                    c.remove("userId");
                    out.add(c);
                }
            }
        }
        List<JsonObject> live = new ArrayList<>();
        for (JsonObject m : out) {
            String k = a.id + "/" + str(m, "id");
            if (st.kind("inboxDeleted").containsKey(k)) continue;
            if (st.kind("inboxRead").containsKey(k)) m.addProperty("read", true);
            live.add(m);
        }
        live.sort((x, y) -> Long.compare(lng(y, "time", 0), lng(x, "time", 0)));
        return live;
    }

    static JsonObject inboxMessage(Store st, Store.Acct a, String id) {
        for (JsonObject m : inbox(st, a, -1)) if (id.equals(str(m, "id"))) return m;
        throw err(404, "NotFound", "消息不存在");
    }

    static JsonObject find(Store st, String kind, String id) {
        JsonObject x = Community.byId(st.data(kind), id);
        if (x == null) throw err(404, "NotFound", "内容不存在");
        return x;
    }

    static JsonArray match(JsonArray a, String kw) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) {
            JsonObject x = e.getAsJsonObject();
            String name = str(x, "name"), desc = str(x, "description");
            if (kw.isEmpty() || name != null && name.contains(kw) || desc != null && desc.contains(kw)) out.add(x);
        }
        return out;
    }

    static JsonArray recipesWith(Store st, String id, String field) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.data("recipes")) {
            JsonObject x = e.getAsJsonObject();
            if (x.has(field) && x.getAsJsonArray(field).contains(new com.google.gson.JsonPrimitive(id))) out.add(x);
        }
        return out;
    }

    /** The Recipe bean with the viewer's like / note / save state. */
    static JsonObject recipe(Store st, JsonObject x, Store.Acct viewer) {
        JsonObject c = x.deepCopy();
        JsonObject ex = Dashboard.extras(st, "recipe", str(x, "id"), viewer, false);
        for (String k : new String[]{"noteCnt", "likes", "userNoted", "userLiked"}) c.add(k, ex.get(k));
        c.addProperty("isSaved", viewer != null && Community.findFavorite(st, viewer.id, str(x, "id")) != null);
        return c;
    }

    /** A coupon of a group for the user, valid for the group's days from the given time; its url is its mall page. */
    static JsonObject giveCoupon(Store st, Store.Acct a, JsonObject g, long from, boolean used) {
        String id = st.newId();
        JsonObject coupon = o("id", id, "name", str(g, "name"), "amount", g.get("amount"), "used", used,
                "startTime", from, "endTime", from + lng(g, "validDays", 30) * Store.DAY, "couponGroupId", str(g, "id"),
                "url", st.base + "mall/coupon/" + id);
        st.kind("coupon").put(id, o("userId", a.id, "coupon", coupon, "couponGroup", g));
        return coupon;
    }

    /** Once per account: the coupons data.json ("heldCoupons") says its phone already holds, got daysAgo days ago. */
    static void heldCoupons(Store st, Store.Acct a) {
        if (st.kind("heldCoupons").containsKey(a.id)) return;
        st.kind("heldCoupons").put(a.id, o("userId", a.id));
        for (JsonElement e : st.data("heldCoupons")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject g = Community.byId(st.data("coupons"), str(h, "couponGroupId"));
            if (g == null || !String.valueOf(Store.normPhone(str(h, "phone"))).equals(Store.normPhone(a.phone()))) continue;
            giveCoupon(st, a, g, Store.now() - lng(h, "daysAgo", 0) * Store.DAY, bool(h, "used"));
        }
    }

    static JsonObject cart(Store st, Store.Acct a) {
        JsonObject c = st.kind("cart").get(a.id);
        return c != null ? c : o("allNum", 0, "itemNum", 0, "noViewNum", 0);
    }

    static JsonObject ota(Store st, String which) {
        for (JsonElement e : st.data("ota")) {
            JsonObject f = e.getAsJsonObject();
            if (which.equals(str(f, "id"))) return o("success", true, "retCode", 1, "retMsg", "", "data", f);
        }
        return o("success", false, "retCode", 0, "retMsg", "暂无固件更新");
    }

    /** The coupon group a scanned code names: the "id" parameter of a coupon link, or a bare id (push couponId). */
    static String couponIdOf(String code) {
        if (code == null) return null;
        int q = code.indexOf('?');
        if (q < 0) return code.trim();
        for (String kv : code.substring(q + 1).split("&")) {
            if (kv.startsWith("id=")) return kv.substring(3);
        }
        return null;
    }
}
