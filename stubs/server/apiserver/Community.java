// Stands in for the app's backend: community threads, comments, likes, saves, flags, categories and
// topics of the API server stand-in. Seed authors, threads and comments come from data.json
// ("people", "threads", "comments"; "categories", "topics" are read-only).
// Routes: GET community/list, community/thread/{id}, community/categories, community/favorites,
//         community/list-by-userid, community/get-idols-posts, community/get-topic-details,
//         community/get-follow-topic, community/list-hot-topic, nutrition/favorites;
//         POST zuul/community/post, zuul/community/comment, community/like, community/favorite/{id},
//         community/flag/{id}, community/remove/{id}, community/thread/{id}/share,
//         community/save-categories, community/follow-topic, community/answer (a thread poll's vote,
//         also taken by dashboard/answer when it carries postId);
//         DELETE user/favorite/remove/{objectId} (threads and recipes).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static apiserver.ApiServer.Part;
import static apiserver.ApiServer.Req;
import static apiserver.ApiServer.arr;
import static apiserver.ApiServer.bool;
import static apiserver.ApiServer.err;
import static apiserver.ApiServer.lng;
import static apiserver.ApiServer.o;
import static apiserver.ApiServer.str;

final class Community {

    /** Internal record fields that are not part of the app's beans. */
    static final String[] INTERNAL = {"topicIds", "removed", "flags", "shares"};

    private Community() {
    }

    static void routes(ApiServer s) {
        final Store st = s.store;
        seed(st);

        s.open("GET", "community/categories", r -> o("items", st.data("categories")));

        s.on("POST", "community/save-categories", r -> {
            JsonArray ids = new JsonArray();
            for (JsonElement e : r.arr()) if (e.isJsonObject() && str(e.getAsJsonObject(), "id") != null) ids.add(str(e.getAsJsonObject(), "id"));
            st.kind("categoryOrder").put(r.me().id, o("ids", ids));
            return o();
        });

        s.open("GET", "community/list", r -> {
            String kw = r.q("keywords"), cat = r.q("categoryId");
            long due = r.ql("dueDate", 0);
            boolean top = cat == null && kw == null && due == 0;
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject t : threads(st)) {
                // the unfiltered feed sends hot and essence threads once, in hotAndEssenceItems
                if (top && (bool(t, "hot") || bool(t, "essence"))) continue;
                if (cat != null && !cat.equals(str(t, "categoryId"))) continue;
                if (kw != null && !(text(t, "subject").contains(kw) || text(t, "content").contains(kw))) continue;
                if (due > 0) {
                    Store.Acct au = st.accts.get(str(t, "userId"));
                    long d = au == null ? 0 : lng(au.info(), "dueDate", 0);
                    if (d <= 0 || Math.abs(d - due) > 7 * Store.DAY) continue;
                }
                all.add(t);
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : ApiServer.page(all, r)) items.add(details(st, t, r.acct));
            JsonArray hot = new JsonArray();
            if (r.qi("offset", 0) == 0 && top) {
                for (JsonObject t : threads(st)) if (bool(t, "hot") || bool(t, "essence")) hot.add(details(st, t, r.acct));
            }
            return o("items", arr(items), "hotAndEssenceItems", hot, "hotTopics", hotTopics(st));
        });

        s.open("GET", "community/list-by-userid", r -> {
            String uid = r.q("userId") != null ? r.q("userId") : r.me().id;
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject t : threads(st)) if (uid.equals(str(t, "userId"))) all.add(t);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : ApiServer.page(all, r)) items.add(details(st, t, r.acct));
            return o("items", arr(items), "hotAndEssenceItems", new JsonArray(), "hotTopics", new JsonArray());
        });

        s.on("GET", "community/get-idols-posts", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject t : threads(st)) if (r.me().idols.contains(str(t, "userId"))) all.add(t);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : ApiServer.page(all, r)) items.add(details(st, t, r.acct));
            List<JsonObject> hotUsers = new ArrayList<>();
            for (Store.Acct a : st.accts.values()) {
                if (a != r.me() && !r.me().idols.contains(a.id) && a.phone().isEmpty() && hotUsers.size() < 5) {
                    hotUsers.add(st.details(a, r.me()));
                }
            }
            return o("items", arr(items), "hotUsers", arr(hotUsers));
        });

        s.open("GET", "community/thread/{postId}", r -> {
            JsonObject t = thread(st, r.v("postId"));
            boolean opOnly = r.qb("originalPosterOnly"), img = r.qb("hasImage");
            List<JsonObject> top = new ArrayList<>();
            for (JsonObject c : comments(st, str(t, "id"))) {
                if (str(c, "parentCommentId") != null) continue;
                if (opOnly && !str(t, "userId").equals(str(c, "userId"))) continue;
                if (img && (c.get("mediaUrls") == null || c.getAsJsonArray("mediaUrls").size() == 0)) continue;
                top.add(commentDetails(st, c, t));
            }
            return o("commentDetailsList", arr(top), "postDetails", details(st, t, r.acct));
        });

        s.on("POST", "zuul/community/post", r -> {
            Store.Acct a = r.me();
            JsonObject in = r.obj();
            String subject = str(in, "subject"), content = str(in, "content");
            if (subject == null && content == null) throw err(400, "InvalidInput", "请输入帖子内容");
            if (bool(a.user, "muted")) throw err(403, "PermissionDenied", "你已被禁言，暂时不能发帖");
            long now = Store.now();
            JsonArray urls = new JsonArray();
            for (Part p : r.files()) urls.add(st.saveFile(p));
            JsonObject t = o("id", st.newId(), "userId", a.id, "subject", subject == null ? "" : subject,
                    "content", content == null ? "" : content, "created", now, "updated", now, "mediaUrls", urls,
                    "commentCount", 0, "categoryId", str(in, "categoryId") == null ? "" : str(in, "categoryId"),
                    "hot", false, "popularity", 0, "essence", false, "showOnTop", false, "lastHot", false);
            for (String k : new String[]{"link", "linkTitle", "linkDescription", "linkImgUrl"}) {
                if (str(in, k) != null) t.addProperty(k, str(in, k));
            }
            if (in.has("latitude") && in.get("latitude").isJsonPrimitive()) t.add("latitude", in.get("latitude"));
            if (in.has("longitude") && in.get("longitude").isJsonPrimitive()) t.add("longitude", in.get("longitude"));
            if (in.get("contentV2") != null && in.get("contentV2").isJsonArray()) t.add("contentV2", in.get("contentV2"));
            if (in.get("questionnaire") != null && in.get("questionnaire").isJsonObject()) {
                // the poll of the thread: its id is the thread's, the votes start at zero
                JsonObject q = in.getAsJsonObject("questionnaire").deepCopy();
                JsonArray result = new JsonArray();
                if (q.get("choices") != null && q.get("choices").isJsonArray()) {
                    for (int i = 0; i < q.getAsJsonArray("choices").size(); i++) result.add(0);
                }
                q.addProperty("id", str(t, "id"));
                q.add("result", result);
                t.add("questionnaire", q);
            }
            // a post names its topics by their names in its text (a topic page starts the text with its name)
            JsonArray topicIds = new JsonArray();
            for (JsonElement e : st.data("topics")) {
                String name = str(e.getAsJsonObject(), "name");
                if (name != null && text(t, "content").contains(name.replaceAll("^#(.+)#$", "$1"))) topicIds.add(str(e.getAsJsonObject(), "id"));
            }
            if (topicIds.size() > 0) t.add("topicIds", topicIds);
            st.kind("thread").put(str(t, "id"), t);
            JsonObject out = clean(st, t);
            out.add("userScoreDetail", st.earn(a, "AddArticle"));
            return out;
        });

        s.on("POST", "zuul/community/comment", r -> {
            Store.Acct a = r.me();
            JsonObject in = r.obj();
            JsonObject t = thread(st, str(in, "postId"));
            String content = str(in, "content");
            List<Part> files = r.files();
            if (content == null && files.isEmpty()) throw err(400, "InvalidInput", "请输入回复内容");
            if (bool(a.user, "muted")) throw err(403, "PermissionDenied", "你已被禁言，暂时不能回复");
            String parent = str(in, "parentCommentId"), topId = str(in, "topCommentId");
            if (parent != null) {
                JsonObject p = st.record("comment", parent);
                if (topId == null) topId = str(p, "topCommentId") != null ? str(p, "topCommentId") : parent;
            }
            JsonArray urls = new JsonArray();
            for (Part p : files) urls.add(st.saveFile(p));
            JsonObject c = o("id", st.newId(), "userId", a.id, "postId", str(t, "id"), "parentCommentId", parent,
                    "topCommentId", topId, "content", content == null ? "" : content, "created", Store.now(),
                    "mediaUrls", urls, "removed", false);
            st.kind("comment").put(str(c, "id"), c);
            t.addProperty("commentCount", lng(t, "commentCount", 0) + 1);
            t.addProperty("updated", Store.now());
            notify(st, str(t, "userId"), a, "回复了你的帖子：" + (content == null ? "[图片]" : content), t, str(c, "id"));
            JsonObject out = comment(st, c);
            out.add("userScoreDetail", st.earn(a, "AddReply"));
            return out;
        });

        // toggles the caller's like; the answer's id is set only while the caller likes the post
        s.on("POST", "community/like", r -> {
            String postId = str(r.obj(), "postId");
            JsonObject t = thread(st, postId);
            JsonObject mine = like(st, postId, r.me().id);
            if (mine != null) st.kind("like").remove(str(mine, "id"));
            else st.kind("like").put((mine = o("id", st.newId(), "postId", postId, "userId", r.me().id)).get("id").getAsString(), mine);
            t.addProperty("popularity", likes(st, postId));
            return likeDetail(st, postId, r.me());
        });

        s.on("POST", "community/favorite/{postId}", r -> {
            thread(st, r.v("postId"));
            favorite(st, r.me(), r.v("postId"), "thread");
            return o();
        });

        s.on("DELETE", "user/favorite/remove/{objectId}", r -> {
            JsonObject f = findFavorite(st, r.me().id, r.v("objectId"));
            if (f == null) throw err(404, "NotFound", "未收藏该内容");
            st.kind("favorite").remove(str(f, "id"));
            return o();
        });

        s.on("GET", "community/favorites", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject f : favorites(st, r.me().id, "thread")) {
                JsonObject t = st.kind("thread").get(str(f, "objectId"));
                if (t != null && !bool(t, "removed")) items.add(clean(st, t));
            }
            return o("items", arr(items));
        });

        s.on("GET", "nutrition/favorites", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject f : favorites(st, r.me().id, "recipe")) {
                JsonObject rec = byId(st.data("recipes"), str(f, "objectId"));
                if (rec != null) items.add(rec);
            }
            return o("items", arr(items));
        });

        s.on("POST", "community/flag/{postOrCommentId}", r -> {
            String id = r.v("postOrCommentId");
            JsonObject x = st.kind("thread").containsKey(id) ? st.kind("thread").get(id) : st.record("comment", id);
            JsonArray flags = x.has("flags") ? x.getAsJsonArray("flags") : new JsonArray();
            if (!flags.contains(new com.google.gson.JsonPrimitive(r.me().id))) flags.add(r.me().id);
            x.add("flags", flags);
            return o();
        });

        s.on("POST", "community/remove/{id}", r -> {
            String id = r.v("id");
            boolean isThread = st.kind("thread").containsKey(id);
            JsonObject x = isThread ? st.kind("thread").get(id) : st.record("comment", id);
            if (!r.me().id.equals(str(x, "userId")) && !"Admin".equals(str(r.me().user, "type"))) {
                throw err(403, "PermissionDenied", "只能删除自己发布的内容");
            }
            x.addProperty("removed", true);
            if (!isThread) {
                JsonObject t = st.kind("thread").get(str(x, "postId"));
                if (t != null) t.addProperty("commentCount", Math.max(0, lng(t, "commentCount", 0) - 1));
            }
            st.earn(r.me(), isThread ? "DelArticle" : "DelReply");
            return o();
        });

        s.on("POST", "community/thread/{postId}/share", r -> {
            JsonObject t = thread(st, r.v("postId"));
            t.addProperty("shares", lng(t, "shares", 0) + 1);
            return o();
        });

        // a questionnaire answer: counts the vote on the thread's questionnaire and answers it
        s.on("POST", "community/answer", r -> answer(st, r, r.obj()));

        // ---------------------------------------------------------------- topics
        s.open("GET", "community/list-hot-topic", r -> ApiServer.page(list(hotTopics(st)), r));

        s.on("GET", "community/get-follow-topic", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject tu : st.kind("topicUser").values()) {
                if (r.me().id.equals(str(tu, "userId"))) {
                    JsonObject t = byId(st.data("topics"), str(tu, "topicId"));
                    if (t != null) out.add(t);
                }
            }
            return ApiServer.page(out, r);
        });

        // follows the topic, or unfollows it when the body carries the follow record's id
        s.on("POST", "community/follow-topic", r -> {
            JsonObject in = r.obj();
            String topicId = str(in, "topicId");
            if (byId(st.data("topics"), topicId) == null) throw err(404, "NotFound", "话题不存在");
            JsonObject existing = null;
            for (JsonObject tu : st.kind("topicUser").values()) {
                if (r.me().id.equals(str(tu, "userId")) && topicId.equals(str(tu, "topicId"))) existing = tu;
            }
            if (existing != null) {
                st.kind("topicUser").remove(str(existing, "id"));
                return o("topicId", topicId, "userId", r.me().id);
            }
            JsonObject tu = o("id", st.newId(), "userId", r.me().id, "topicId", topicId);
            st.kind("topicUser").put(str(tu, "id"), tu);
            return tu;
        });

        s.open("GET", "community/get-topic-details", r -> {
            JsonObject topic = byId(st.data("topics"), r.q("topicId"));
            if (topic == null) throw err(404, "NotFound", "话题不存在");
            List<JsonObject> posts = new ArrayList<>();
            int order = 0;
            for (JsonObject t : threads(st)) {
                JsonArray ids = t.has("topicIds") ? t.getAsJsonArray("topicIds") : new JsonArray();
                boolean inTopic = ids.contains(topic.get("id")) || text(t, "content").contains("#" + str(topic, "name") + "#");
                if (!inTopic) continue;
                posts.add(o("postDetails", details(st, t, r.acct), "topicPost", o("postId", str(t, "id"),
                        "topicId", str(topic, "id"), "showOrder", order++, "top", bool(t, "showOnTop") ? 1 : 0,
                        "recommend", bool(t, "essence") ? 1 : 0)));
            }
            JsonObject tu = null;
            if (r.acct != null) {
                for (JsonObject x : st.kind("topicUser").values()) {
                    if (r.acct.id.equals(str(x, "userId")) && str(topic, "id").equals(str(x, "topicId"))) tu = x;
                }
            }
            return o("topic", topic, "topicPosts", arr(ApiServer.page(posts, r)), "topicUser", tu);
        });
    }

    // ------------------------------------------------------------------ helpers

    /** A vote on a thread's poll (AnswerSubmission with postId): the poll with its new counts. */
    static JsonObject answer(Store st, Req r, JsonObject in) {
        JsonObject t = thread(st, str(in, "postid") != null ? str(in, "postid") : str(in, "postId"));
        JsonObject q = t.has("questionnaire") ? t.getAsJsonObject("questionnaire") : null;
        if (q == null) throw err(404, "NotFound", "该帖子没有问卷");
        return Dashboard.vote(q, (int) lng(in, "answerIndex", -1), r.me().id);
    }

    static void seed(Store st) {
        for (JsonElement e : st.data("people")) {
            JsonObject p = e.getAsJsonObject();
            Store.Acct a = st.newAcct("", str(p, "nickName"), "Phone");
            st.accts.remove(a.id);
            Store.Acct b = new Store.Acct(str(p, "id"), a.user);
            b.user.addProperty("id", b.id);
            if (str(p, "procreateStatus") != null) b.user.addProperty("procreateStatus", str(p, "procreateStatus"));
            if (p.has("dueInDays")) b.info().addProperty("dueDate", Store.now() + lng(p, "dueInDays", 0) * Store.DAY);
            if (str(p, "imgPath") != null) b.info().addProperty("imgPath", str(p, "imgPath"));
            if (str(p, "city") != null) b.info().addProperty("city", str(p, "city"));
            st.accts.put(b.id, b);
        }
        long now = Store.now();
        for (JsonElement e : st.data("threads")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            long ago = lng(t, "hoursAgo", 1);
            t.remove("hoursAgo");
            t.addProperty("created", now - ago * 3600 * 1000);
            t.addProperty("updated", now - ago * 3600 * 1000);
            if (!t.has("mediaUrls")) t.add("mediaUrls", new JsonArray());
            t.addProperty("commentCount", 0);
            st.kind("thread").put(str(t, "id"), t);
        }
        for (JsonElement e : st.data("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("created", now - lng(c, "hoursAgo", 1) * 3600 * 1000);
            c.remove("hoursAgo");
            if (!c.has("mediaUrls")) c.add("mediaUrls", new JsonArray());
            st.kind("comment").put(str(c, "id"), c);
            JsonObject t = st.kind("thread").get(str(c, "postId"));
            if (t != null) t.addProperty("commentCount", lng(t, "commentCount", 0) + 1);
        }
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject byId(JsonArray a, String id) {
        if (id == null) return null;
        for (JsonElement e : a) if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    static String text(JsonObject o, String k) {
        String s = str(o, k);
        return s == null ? "" : s;
    }

    static JsonArray hotTopics(Store st) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.data("topics")) if (lng(e.getAsJsonObject(), "isHot", 0) == 1) out.add(e);
        return out;
    }

    /** Live threads, pinned first, then newest. */
    static List<JsonObject> threads(Store st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : st.kind("thread").values()) if (!bool(t, "removed")) out.add(t);
        out.sort(Comparator.comparing((JsonObject t) -> !bool(t, "showOnTop"))
                .thenComparing(Comparator.comparingLong((JsonObject t) -> lng(t, "created", 0)).reversed()));
        return out;
    }

    static JsonObject thread(Store st, String id) {
        JsonObject t = st.record("thread", id);
        if (bool(t, "removed")) throw err(404, "NotFound", "帖子已被删除");
        return t;
    }

    static List<JsonObject> comments(Store st, String postId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.kind("comment").values()) if (postId.equals(str(c, "postId"))) out.add(c);
        out.sort(Comparator.comparingLong((JsonObject c) -> lng(c, "created", 0)));
        return out;
    }

    /** The CommunityThread bean: the record without internal fields, with the author's info. */
    static JsonObject clean(Store st, JsonObject t) {
        JsonObject c = t.deepCopy();
        for (String k : INTERNAL) c.remove(k);
        if (c.get("questionnaire") != null && c.get("questionnaire").isJsonObject()) c.getAsJsonObject("questionnaire").remove("voters");
        Store.Acct a = st.accts.get(str(t, "userId"));
        if (a != null) c.add("userInfo", a.info().deepCopy());
        return c;
    }

    static int likes(Store st, String postId) {
        int n = 0;
        for (JsonObject l : st.kind("like").values()) if (postId.equals(str(l, "postId"))) n++;
        return n;
    }

    static JsonObject like(Store st, String postId, String userId) {
        for (JsonObject l : st.kind("like").values()) {
            if (postId.equals(str(l, "postId")) && userId.equals(str(l, "userId"))) return l;
        }
        return null;
    }

    static JsonObject likeDetail(Store st, String postId, Store.Acct viewer) {
        JsonObject mine = viewer == null ? null : like(st, postId, viewer.id);
        return o("id", mine == null ? null : str(mine, "id"), "postId", postId, "count", likes(st, postId));
    }

    /** The CommunityThreadDetails bean as the viewer sees it. */
    static JsonObject details(Store st, JsonObject t, Store.Acct viewer) {
        Store.Acct a = st.accts.get(str(t, "userId"));
        JsonArray topics = new JsonArray();
        if (t.has("topicIds")) {
            for (JsonElement id : t.getAsJsonArray("topicIds")) {
                JsonObject tp = byId(st.data("topics"), id.getAsString());
                if (tp != null) topics.add(tp);
            }
        }
        return o("post", clean(st, t),
                "isSaved", viewer != null && findFavorite(st, viewer.id, str(t, "id")) != null,
                "likeDetail", likeDetail(st, str(t, "id"), viewer),
                "pregnancyInfo", a == null ? "" : st.pregnancyInfo(a),
                "hotUsers", new JsonArray(),
                "isIdol", viewer != null && viewer.idols.contains(str(t, "userId")),
                "userScore", a == null ? null : st.userScore(a),
                "userRole", a == null ? "" : str(a.user, "role"),
                "topics", topics);
    }

    static JsonObject comment(Store st, JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("flags");
        Store.Acct a = st.accts.get(str(c, "userId"));
        if (a != null) out.add("userInfo", a.info().deepCopy());
        if (bool(c, "removed")) out.addProperty("content", "该回复已删除");
        return out;
    }

    /** The CommunityCommentDetails bean with its replies (those whose top comment is this one). */
    static JsonObject commentDetails(Store st, JsonObject c, JsonObject thread) {
        JsonArray replies = new JsonArray();
        if (str(c, "parentCommentId") == null) {
            for (JsonObject x : comments(st, str(thread, "id"))) {
                if (str(c, "id").equals(str(x, "topCommentId")) && !str(c, "id").equals(str(x, "id"))) {
                    replies.add(commentDetails(st, x, thread));
                }
            }
        }
        Store.Acct a = st.accts.get(str(c, "userId"));
        JsonObject parent = str(c, "parentCommentId") == null ? null : st.kind("comment").get(str(c, "parentCommentId"));
        Store.Acct pa = parent == null ? null : st.accts.get(str(parent, "userId"));
        return o("comment", comment(st, c), "replies", replies,
                "pregnancyInfo", a == null ? "" : st.pregnancyInfo(a),
                "parentPublicInfo", pa == null ? null : pa.info().deepCopy(),
                "parentUserId", pa == null ? null : pa.id,
                "userRole", a == null ? "" : str(a.user, "role"),
                "userScore", a == null ? null : st.userScore(a));
    }

    static List<JsonObject> favorites(Store st, String userId, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : st.kind("favorite").values()) {
            if (userId.equals(str(f, "userId")) && type.equals(str(f, "type"))) out.add(0, f);
        }
        return out;
    }

    static JsonObject findFavorite(Store st, String userId, String objectId) {
        for (JsonObject f : st.kind("favorite").values()) {
            if (userId.equals(str(f, "userId")) && objectId.equals(str(f, "objectId"))) return f;
        }
        return null;
    }

    static void favorite(Store st, Store.Acct a, String objectId, String type) {
        if (findFavorite(st, a.id, objectId) != null) return;
        JsonObject f = o("id", st.newId(), "userId", a.id, "objectId", objectId, "type", type, "created", Store.now());
        st.kind("favorite").put(str(f, "id"), f);
    }

    /** A private inbox message (InboxMessage bean) for the user: a reply to the thread; see More.java for the inbox. */
    static void notify(Store st, String userId, Store.Acct from, String text, JsonObject thread, String commentId) {
        if (userId == null || from.id.equals(userId)) return;
        long t = Store.now();
        String threadId = str(thread, "id");
        JsonObject m = o("id", st.newId(), "userId", userId, "time", t, "created", t, "updated", t,
                "type", "community_comment", "read", false, "objectId", threadId, "isSystem", false,
                "data", o("title", from.nick(), "content", text, "alert", text, "postId", threadId, "fanUserId", from.id,
                        "post", clean(st, thread), "commentId", commentId));
        st.kind("inbox").put(str(m, "id"), m);
    }
}
