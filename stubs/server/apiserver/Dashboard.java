// Stands in for the app's backend: the daily dashboard of the API server stand-in. Cards, tidbits,
// questionnaires, baby sizes, news (audio and article cards), advice, banners, toolbar and weather come
// from data.json ("dashboard",
// "weather", "toolbar"), picked by the day asked for; likes, notes (comments) and votes are kept.
// Routes: GET dashboard/{day} (day = pregnancy day, or baby age in days when born=true),
//         dashboard/{day}/tidbit, dashboard/weather/{city}, /dashboard/toolbar/get-toolbar,
//         /dashboard/toolbar/get-device-toolbar, dashboard/{contentType}/{contentId}/notes,
//         dashboard/advice/categories, dashboard/advice/{categoryId}/list;
//         POST /dashboard/toolbar/save-user-toolbar, dashboard/answer, dashboard/insert-banner-view,
//         zuul/dashboard/{contentType}/{contentId}/note, dashboard/{contentType}/{contentId}/like|unlike;
//         DELETE dashboard/{contentType}/{contentId}/note/{noteId}.
//         Recipes use the same notes/likes under contentType "recipe" (see More.java).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static apiserver.ApiServer.Req;
import static apiserver.ApiServer.arr;
import static apiserver.ApiServer.bool;
import static apiserver.ApiServer.err;
import static apiserver.ApiServer.lng;
import static apiserver.ApiServer.o;
import static apiserver.ApiServer.str;

final class Dashboard {

    private Dashboard() {
    }

    static void routes(ApiServer s) {
        final Store st = s.store;

        s.open("GET", "dashboard/{day}", r -> {
            int day = day(r.v("day"));
            boolean born = r.qb("born");
            JsonObject d = st.dataObj("dashboard");
            List<JsonObject> contents = pick(st, d, "contents", day, born, r.acct);
            List<JsonObject> post = born ? contents : new ArrayList<JsonObject>();
            JsonObject size = born ? null : babySize(arrOf(d, "babySizes"), day / 7);
            if (size != null) size.addProperty("pregnancyInfo", "孕" + (day / 7) + "周" + (day % 7 == 0 ? "" : (day % 7) + "天"));
            JsonArray today = new JsonArray();
            for (JsonObject a : inRange(arrOf(d, "todayAdvice"), day, born)) today.add(strip(a));
            List<JsonObject> top = new ArrayList<>(Community.threads(st));
            top.sort(Comparator.comparingLong((JsonObject t) -> -lng(t, "popularity", 0) - lng(t, "commentCount", 0)));
            List<JsonObject> topDetails = new ArrayList<>();
            for (JsonObject t : top.subList(0, Math.min(3, top.size()))) topDetails.add(Community.details(st, t, r.acct));
            JsonArray recipes = st.data("recipes");
            JsonObject recipe = recipes.size() == 0 ? null : More.recipe(st, recipes.get(Math.abs(day) % recipes.size()).getAsJsonObject(), r.acct);
            int kicks = 0;
            if (r.acct != null) {
                for (JsonObject k : st.kind("kick").values()) {
                    if (r.acct.id.equals(str(k, "userId")) && Store.now() - lng(k, "startTime", 0) < Store.DAY) kicks++;
                }
            }
            return o("journals", new JsonArray(),
                    "contents", arr(born ? new ArrayList<JsonObject>() : contents),
                    "postPregnancyContents", arr(post),
                    "questionnaires", arr(pick(st, d, "questionnaires", day, born, r.acct)),
                    "tidbits", arr(pick(st, d, "tidbits", day, born, r.acct)),
                    "recipe", recipe,
                    "topPostDetails", arr(topDetails),
                    "advice", arr(pick(st, d, "advice", day, born, r.acct)),
                    "newsList", news(arrOf(d, "news"), day, born),
                    "babySize", size,
                    "actionItems", new JsonArray(),
                    "todayAdvice", today,
                    "banners", arrOf(d, "banners"),
                    "bodyScore", Math.min(100, 60 + 10 * kicks),
                    "babyScore", born ? 80 : Math.min(100, 50 + day / 6));
        });

        s.open("GET", "dashboard/{day}/tidbit", r -> {
            int day = day(r.v("day"));
            List<JsonObject> t = inRange(arrOf(st.dataObj("dashboard"), "tidbits"), day, false);
            if (t.isEmpty()) throw err(404, "NotFound", "本周暂无提醒");
            String action = str(t.get(0), "action");
            return o("action", action == null ? "other" : action, "content", str(t.get(0), "content"), "englishContent", "");
        });

        s.open("GET", "dashboard/weather/{city}", r -> {
            String city = r.v("city");
            JsonObject w = null;
            for (JsonElement e : st.data("weather")) {
                String c = str(e.getAsJsonObject(), "city");
                if (c != null && (city.startsWith(c) || c.startsWith(city))) w = e.getAsJsonObject();
            }
            if (w == null) throw err(404, "NotFound", "暂无" + city + "的天气信息");
            return o("retCode", 1, "retMsg", city, "success", "true", "data", w.get("days"));
        });

        s.on("GET", "dashboard/toolbar/get-toolbar", r -> toolbar(st, r.me()));

        s.on("POST", "dashboard/toolbar/save-user-toolbar", r -> {
            JsonObject in = r.obj();
            JsonArray sel = in.has("selectToolbars") && in.get("selectToolbars").isJsonArray() ? in.getAsJsonArray("selectToolbars") : new JsonArray();
            List<Long> known = new ArrayList<>();
            for (JsonElement e : arrOf(st.dataObj("toolbar"), "all")) known.add(e.getAsLong());
            // device tools (fetal heart doppler, band) may be picked too
            JsonObject devices = st.dataObj("toolbar").getAsJsonObject("devices");
            if (devices != null) for (String k : devices.keySet()) known.add(devices.get(k).getAsLong());
            JsonArray unsel = new JsonArray();
            for (JsonElement e : sel) if (!known.contains(e.getAsLong())) throw err(400, "InvalidInput", "未知的工具: " + e);
            for (Long id : known) if (!sel.contains(new JsonPrimitive(id))) unsel.add(id);
            st.kind("toolbar").put(r.me().id, o("isSyncServer", true, "selectToolbars", sel, "unSelectToolbars", unsel));
            return o();
        });

        // tools of the devices the user has bound (band, fetal heartbeat doppler)
        s.on("GET", "dashboard/toolbar/get-device-toolbar", r -> {
            JsonObject dev = st.dataObj("toolbar").getAsJsonObject("devices");
            JsonArray out = new JsonArray();
            if (st.kind("band").containsKey(r.me().id) && dev != null) out.add(dev.get("band"));
            for (JsonObject f : st.kind("fetalHeartDevice").values()) {
                if (r.me().id.equals(str(f, "userId")) && dev != null && !out.contains(dev.get("heartbeat"))) out.add(dev.get("heartbeat"));
            }
            return out;
        });

        s.open("GET", "dashboard/{contentType}/{contentId}/notes", r -> extras(st, r.v("contentType"), r.v("contentId"), r.acct, true));
        s.on("POST", "zuul/dashboard/{contentType}/{contentId}/note", r -> addNote(st, r, r.v("contentType"), r.v("contentId")));
        s.on("DELETE", "dashboard/{contentType}/{contentId}/note/{noteId}", r -> deleteNote(st, r, r.v("noteId")));
        s.on("POST", "dashboard/{contentType}/{contentId}/like", r -> setLike(st, r, r.v("contentType"), r.v("contentId"), true));
        s.on("POST", "dashboard/{contentType}/{contentId}/unlike", r -> setLike(st, r, r.v("contentType"), r.v("contentId"), false));

        s.on("POST", "dashboard/answer", r -> {
            JsonObject in = r.obj();
            if (str(in, "id") == null && str(in, "postId") != null) return Community.answer(st, r, in);
            String id = str(in, "id");
            JsonObject q = null;
            for (JsonElement e : arrOf(st.dataObj("dashboard"), "questionnaires")) {
                if (id != null && id.equals(str(e.getAsJsonObject(), "id"))) q = e.getAsJsonObject();
            }
            if (q == null) throw err(404, "NotFound", "问卷不存在");
            JsonObject out = vote(q, (int) lng(in, "answerIndex", -1), r.me().id);
            out = strip(out);
            out.add("extras", extras(st, "questionnaire", id, r.acct, false));
            return out;
        });

        s.open("GET", "dashboard/advice/categories", r -> o("items", arrOf(st.dataObj("dashboard"), "adviceCategories")));

        s.open("GET", "dashboard/advice/{categoryId}/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : arrOf(st.dataObj("dashboard"), "advice")) {
                JsonObject a = e.getAsJsonObject();
                // the first page ("热门精华", categoryId "") lists every category
                if (r.v("categoryId").isEmpty() || r.v("categoryId").equals(str(a, "categoryId"))) out.add(card(st, a, r.acct));
            }
            return o("items", arr(ApiServer.page(out, r)));
        });

        s.open("POST", "dashboard/insert-banner-view", r -> {
            JsonObject in = r.obj();
            if (str(in, "bannerId") == null) throw err(400, "InvalidInput", "缺少横幅编号");
            JsonObject v = o("id", st.newId(), "bannerId", str(in, "bannerId"),
                    "userId", r.acct == null ? str(in, "userId") : r.acct.id, "created", Store.now());
            st.kind("bannerView").put(str(v, "id"), v);
            return new JsonPrimitive("success");
        });
    }

    // ------------------------------------------------------------------ helpers

    static int day(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw err(400, "InvalidInput", "日期参数错误");
        }
    }

    static JsonArray arrOf(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Records whose fromDay..toDay holds the day and whose "born" flag matches. */
    static List<JsonObject> inRange(JsonArray a, int day, boolean born) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            JsonObject x = e.getAsJsonObject();
            if (bool(x, "born") != born) continue;
            if (day >= lng(x, "fromDay", Integer.MIN_VALUE) && day <= lng(x, "toDay", Integer.MAX_VALUE)) out.add(x);
        }
        return out;
    }

    /**
     * The BabySize bean (fruit, averageHeight in cm, averageWeight in g) of a pregnancy week: the sizes
     * of data.json's weeks, read in a straight line between the two listed weeks around it (before the
     * first listed week, scaled down from it; after the last, the last).
     */
    static JsonObject babySize(JsonArray sizes, int week) {
        JsonObject before = null, after = null;
        for (JsonElement e : sizes) {
            JsonObject x = e.getAsJsonObject();
            long w = lng(x, "week", -1);
            if (w <= week && (before == null || w > lng(before, "week", -1))) before = x;
            if (w >= week && (after == null || w < lng(after, "week", -1))) after = x;
        }
        if (before == null && after == null) return null;
        double height, weight;
        if (before == null || after == null) {
            JsonObject edge = before == null ? after : before;
            double f = before == null ? (double) week / lng(after, "week", 1) : 1;
            height = f * ApiServer.dbl(edge, "averageHeight", 0);
            weight = f * ApiServer.dbl(edge, "averageWeight", 0);
        } else {
            long w0 = lng(before, "week", 0), w1 = lng(after, "week", 0);
            double f = w1 == w0 ? 0 : (double) (week - w0) / (w1 - w0);
            height = ApiServer.dbl(before, "averageHeight", 0) + f * (ApiServer.dbl(after, "averageHeight", 0) - ApiServer.dbl(before, "averageHeight", 0));
            weight = ApiServer.dbl(before, "averageWeight", 0) + f * (ApiServer.dbl(after, "averageWeight", 0) - ApiServer.dbl(before, "averageWeight", 0));
        }
        JsonObject edge = before == null ? after : before;
        return o("fruit", str(edge, "fruit"), "averageHeight", Math.round(height * 10) / 10.0,
                "averageWeight", Math.round(weight * 10) / 10.0);
    }

    /**
     * The PregnancyNew groups of the day: each group with its items whose pregnancy days (or, once
     * born, baby days) hold the day; groups left with no item are left out.
     */
    static JsonArray news(JsonArray groups, int day, boolean born) {
        JsonArray out = new JsonArray();
        String from = born ? "babyBirthDateStartDay" : "pregnancyDateStartDay", to = born ? "babyBirthDateEndDay" : "pregnancyDateEndDay";
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject();
            if (bool(g, "born") != born) continue;
            JsonArray items = new JsonArray();
            for (JsonElement i : arrOf(g, "items")) {
                JsonObject x = i.getAsJsonObject();
                if (day >= lng(x, from, Integer.MIN_VALUE) && day <= lng(x, to, Integer.MAX_VALUE)) {
                    JsonObject item = x.deepCopy();
                    item.addProperty("enabled", 1);
                    item.addProperty("indexNum", items.size() + 1);
                    items.add(item);
                }
            }
            if (items.size() == 0) continue;
            JsonObject c = strip(g);
            c.addProperty("enabled", 1);
            c.add("newsList", items);
            c.remove("items");
            out.add(c);
        }
        return out;
    }

    static List<JsonObject> pick(Store st, JsonObject d, String k, int day, boolean born, Store.Acct viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : inRange(arrOf(d, k), day, born)) out.add(card(st, x, viewer));
        return out;
    }

    static JsonObject strip(JsonObject x) {
        JsonObject c = x.deepCopy();
        for (String k : new String[]{"fromDay", "toDay", "born", "categoryId", "voters", "daysAgo"}) c.remove(k);
        // advice is dated by how many days ago it was written
        if (x.has("daysAgo")) c.addProperty("created", Store.now() - lng(x, "daysAgo", 0) * Store.DAY);
        return c;
    }

    /** A DashboardItemV2 with its likes/notes extras for the viewer. */
    static JsonObject card(Store st, JsonObject x, Store.Acct viewer) {
        JsonObject c = strip(x);
        // the contentType the app sends for the card's likes and notes (DashboardItemV2.ContentType)
        String cat = str(x, "category");
        String type = "questionnaire".equals(cat) || "survey".equals(cat) || "advice".equals(cat) ? cat.replace("survey", "questionnaire") : "pregnancy";
        JsonObject ex = extras(st, type, str(x, "id"), viewer, false);
        if (str(x, "description") != null) ex.addProperty("description", str(x, "description"));
        if (str(x, "linkUrl") != null) ex.addProperty("linkUrl", str(x, "linkUrl"));
        c.add("extras", ex);
        return c;
    }

    static String key(String type, String id) {
        return type + "/" + id;
    }

    /** The DashboardItemV2Extras bean (also the notes answer of recipes). */
    static JsonObject extras(Store st, String type, String id, Store.Acct viewer, boolean withNotes) {
        String k = key(type, id);
        int likes = 0, notes = 0;
        boolean liked = false, noted = false;
        for (JsonObject l : st.kind("moduleLike").values()) {
            if (k.equals(str(l, "key"))) {
                likes++;
                liked |= viewer != null && viewer.id.equals(str(l, "userId"));
            }
        }
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject n : st.kind("moduleNote").values()) {
            if (!k.equals(str(n, "key"))) continue;
            notes++;
            noted |= viewer != null && viewer.id.equals(str(n, "userId"));
            if (str(n, "parentId") == null) top.add(n);
        }
        JsonArray items = new JsonArray();
        if (withNotes) for (JsonObject n : top) items.add(note(st, n));
        return o("description", "", "linkUrl", "", "noteCnt", notes, "likes", likes, "userNoted", noted,
                "userLiked", liked, "items", items);
    }

    /** A ModuleComment with its replies. */
    static JsonObject note(Store st, JsonObject n) {
        JsonObject c = n.deepCopy();
        c.remove("key");
        Store.Acct a = st.accts.get(str(n, "userId"));
        if (a != null) c.add("userInfo", a.info().deepCopy());
        JsonArray replies = new JsonArray();
        for (JsonObject x : st.kind("moduleNote").values()) if (str(n, "id").equals(str(x, "parentId"))) replies.add(note(st, x));
        c.add("items", replies);
        return c;
    }

    static Object addNote(Store st, Req r, String type, String id) {
        String content = str(r.obj(), "content");
        if (content == null || content.trim().isEmpty()) throw err(400, "InvalidInput", "请输入评论内容");
        if (bool(r.me().user, "muted")) throw err(403, "PermissionDenied", "你已被禁言，暂时不能评论");
        String parent = str(r.obj(), "parentId");
        if (parent != null) st.record("moduleNote", parent);
        JsonObject n = o("id", st.newId(), "key", key(type, id), "userId", r.me().id, "parentId", parent,
                "created", Store.now(), "content", content, "isHeader", false);
        st.kind("moduleNote").put(str(n, "id"), n);
        return note(st, n);
    }

    static Object deleteNote(Store st, Req r, String noteId) {
        JsonObject n = st.record("moduleNote", noteId);
        if (!r.me().id.equals(str(n, "userId"))) throw err(403, "PermissionDenied", "只能删除自己的评论");
        st.kind("moduleNote").remove(noteId);
        st.kind("moduleNote").values().removeIf(x -> noteId.equals(str(x, "parentId")));
        return o();
    }

    static Object setLike(Store st, Req r, String type, String id, boolean like) {
        String k = key(type, id);
        JsonObject mine = null;
        for (JsonObject l : st.kind("moduleLike").values()) if (k.equals(str(l, "key")) && r.me().id.equals(str(l, "userId"))) mine = l;
        if (like && mine == null) {
            JsonObject l = o("id", st.newId(), "key", k, "userId", r.me().id);
            st.kind("moduleLike").put(str(l, "id"), l);
        } else if (!like && mine != null) {
            st.kind("moduleLike").remove(str(mine, "id"));
        }
        return o();
    }

    /** Counts one vote per user on a questionnaire (choices[] / result[]) and answers it. */
    static JsonObject vote(JsonObject q, int index, String userId) {
        JsonArray choices = q.has("choices") && q.get("choices").isJsonArray() ? q.getAsJsonArray("choices") : new JsonArray();
        if (index < 0 || index >= choices.size()) throw err(400, "InvalidInput", "请选择一个答案");
        JsonArray voters = q.has("voters") ? q.getAsJsonArray("voters") : new JsonArray();
        if (voters.contains(new JsonPrimitive(userId))) throw err(400, "Duplicated", "你已经投过票了");
        JsonArray result = q.has("result") && q.get("result").isJsonArray() ? q.getAsJsonArray("result") : new JsonArray();
        while (result.size() < choices.size()) result.add(0);
        result.set(index, new JsonPrimitive(result.get(index).getAsInt() + 1));
        q.add("result", result);
        voters.add(userId);
        q.add("voters", voters);
        JsonObject out = q.deepCopy();
        out.remove("voters");
        return out;
    }

    static JsonObject toolbar(Store st, Store.Acct a) {
        JsonObject saved = st.kind("toolbar").get(a.id);
        if (saved != null) return saved;
        JsonObject t = st.dataObj("toolbar");
        JsonArray sel = arrOf(t, "defaultSelected"), unsel = new JsonArray();
        for (JsonElement e : arrOf(t, "all")) if (!sel.contains(e)) unsel.add(e);
        return o("isSyncServer", true, "selectToolbars", sel, "unSelectToolbars", unsel);
    }
}
