// Stands in for the app's backend: journal entries, kick (fetal movement) sessions and fetal heartbeat
// recordings of the API server stand-in.
// Routes: GET journal/list; POST zuul/journal/create (json part + "file"/"videoCoverImage" parts, or
//         json + cover + video parts), zuul/journal/update, journal/remove/{id}, journal/{id}/share;
//         POST kick/save, GET kick/list, DELETE kick/{id};
//         POST zuul/heartbeat/save (file, cover, rate parts; adds the recording's HEARTBEAT journal entry,
//         its length read from the WAV header), GET heartbeat/list, GET heartbeat/{id},
//         DELETE heartbeat/{id}, POST heartbeat/bind-fetal-heart.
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
import static apiserver.ApiServer.err;
import static apiserver.ApiServer.lng;
import static apiserver.ApiServer.o;
import static apiserver.ApiServer.str;

final class Journal {

    static final String TYPES = "BELLY_PICTURE|HEARTBEAT|TEXT|IMAGE|VIDEO|AUDIO|NEW_BABY|BABY_SIZE|all|OTHER";

    private Journal() {
    }

    static void routes(ApiServer s) {
        final Store st = s.store;

        s.on("GET", "journal/list", r -> {
            List<JsonObject> mine = mine(st, "journal", r.me().id, "created");
            long lastBelly = 0;
            for (JsonObject e : mine) {
                if ("BELLY_PICTURE".equals(str(e, "contentType"))) lastBelly = Math.max(lastBelly, lng(e, "created", 0));
            }
            return o("items", arr(ApiServer.page(mine, r)), "lastBellyPictureTime", lastBelly);
        });

        s.on("POST", "zuul/journal/create", r -> {
            Store.Acct a = r.me();
            JsonObject in = r.obj();
            JsonObject e = o("id", st.newId(), "userId", a.id, "created", Store.now(), "content", "",
                    "mediaCoverUrl", "", "mediaUrls", new JsonArray(), "contentType", "TEXT");
            merge(st, e, in, r);
            st.kind("journal").put(str(e, "id"), e);
            JsonObject out = e.deepCopy();
            out.add("userScoreDetail", st.earn(a, "AddJournalbeat"));
            return out;
        });

        s.on("POST", "zuul/journal/update", r -> {
            Store.Acct a = r.me();
            JsonObject in = r.obj();
            JsonObject e = own(st, "journal", a, str(in, "id"));
            merge(st, e, in, r);
            return e;
        });

        s.on("POST", "journal/remove/{journalId}", r -> {
            own(st, "journal", r.me(), r.v("journalId"));
            st.kind("journal").remove(r.v("journalId"));
            st.earn(r.me(), "DelJournalbeat");
            return o();
        });

        s.on("POST", "journal/{journalId}/share", r -> {
            JsonObject e = st.record("journal", r.v("journalId"));
            e.addProperty("shares", lng(e, "shares", 0) + 1);
            return o();
        });

        // ---------------------------------------------------------------- kick sessions
        s.on("POST", "kick/save", r -> {
            Store.Acct a = r.me();
            JsonObject in = r.obj();
            long start = lng(in, "startTime", 0), end = lng(in, "endTime", 0);
            int cnt = (int) lng(in, "cnt", -1);
            if (cnt < 0 || start <= 0 || (end > 0 && end < start)) throw err(400, "InvalidInput", "胎动记录无效");
            String id = str(in, "id");
            JsonObject k = id == null ? null : st.kind("kick").get(id);
            boolean created = k == null;
            if (created) {
                k = o("id", st.newId(), "userId", a.id);
                st.kind("kick").put(str(k, "id"), k);
            } else if (!a.id.equals(str(k, "userId"))) {
                throw err(403, "PermissionDenied", "无权修改该记录");
            }
            k.addProperty("cnt", cnt);
            k.addProperty("startTime", start);
            k.addProperty("endTime", end);
            JsonObject out = k.deepCopy();
            out.remove("userId");
            if (created) out.add("userScoreDetail", st.earn(a, "AddFetalMovement"));
            return out;
        });

        s.on("GET", "kick/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject k : mine(st, "kick", r.me().id, "startTime")) {
                JsonObject c = k.deepCopy();
                c.remove("userId");
                out.add(c);
            }
            return o("items", arr(out));
        });

        s.on("DELETE", "kick/{kickId}", r -> {
            own(st, "kick", r.me(), r.v("kickId"));
            st.kind("kick").remove(r.v("kickId"));
            st.earn(r.me(), "DelFetalMovement");
            return o();
        });

        // ---------------------------------------------------------------- heartbeat recordings
        s.on("POST", "zuul/heartbeat/save", r -> {
            Store.Acct a = r.me();
            Part audio = r.file("file");
            if (audio == null) throw err(400, "InvalidInput", "缺少录音文件");
            Part rate = r.part("rate");
            int bpm;
            try {
                bpm = rate == null ? 0 : Integer.parseInt(rate.text().trim());
            } catch (NumberFormatException ex) {
                throw err(400, "InvalidInput", "心率无效");
            }
            long t = Store.now();
            JsonObject h = o("id", st.newId(), "userId", a.id, "durationSeconds", seconds(audio.bytes), "rate", bpm, "created", t,
                    "recordTime", t, "audioUrl", st.saveFile(audio), "version", "1", "updated", t);
            Part cover = r.file("cover");
            if (cover != null) h.addProperty("coverUrl", st.saveFile(cover));
            st.kind("heartbeat").put(str(h, "id"), h);
            // the recording's entry in the journal, which opens its player
            JsonObject e = o("id", st.newId(), "userId", a.id, "created", t, "content", "", "mediaCoverUrl", "",
                    "mediaUrls", new JsonArray(), "contentType", "HEARTBEAT", "heartbeatId", str(h, "id"));
            st.kind("journal").put(str(e, "id"), e);
            JsonObject out = h.deepCopy();
            out.add("userScoreDetail", st.earn(a, "AddHeartbeat"));
            return out;
        });

        s.on("GET", "heartbeat/list", r -> o("items", arr(mine(st, "heartbeat", r.me().id, "recordTime"))));

        s.on("GET", "heartbeat/{heartbeatId}", r -> {
            JsonObject h = st.record("heartbeat", r.v("heartbeatId"));
            return o("heartbeat", h, "user", st.publicUser(st.acct(str(h, "userId"))));
        });

        s.on("DELETE", "heartbeat/{heartbeatId}", r -> {
            own(st, "heartbeat", r.me(), r.v("heartbeatId"));
            st.kind("heartbeat").remove(r.v("heartbeatId"));
            st.kind("journal").values().removeIf(e -> r.v("heartbeatId").equals(str(e, "heartbeatId")));
            st.earn(r.me(), "DelHeartbeat");
            return o();
        });

        s.on("POST", "heartbeat/bind-fetal-heart", r -> {
            String mac = str(r.obj(), "mac");
            if (mac == null) throw err(400, "InvalidInput", "缺少设备地址");
            st.kind("fetalHeartDevice").put(mac, o("mac", mac, "userId", r.me().id, "created", Store.now()));
            return o();
        });
    }

    /** Seconds of a WAV upload (data bytes / byte rate of its header), rounded up; 0 for another format. */
    static int seconds(byte[] wav) {
        if (wav.length < 44 || !new String(wav, 0, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("RIFF")) return 0;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int byteRate = b.getInt(28);
        // the chunks after "WAVE": find "data"
        for (int i = 12; i + 8 <= wav.length; ) {
            String id = new String(wav, i, 4, java.nio.charset.StandardCharsets.US_ASCII);
            int size = b.getInt(i + 4);
            if ("data".equals(id)) {
                int bytes = size <= 0 || size > wav.length - i - 8 ? wav.length - i - 8 : size;
                return byteRate <= 0 ? 0 : (int) Math.ceil((double) bytes / byteRate);
            }
            if (size < 0) break;
            i += 8 + size + (size & 1);
        }
        return 0;
    }

    /** The user's records of a kind, newest first by the given time field. */
    static List<JsonObject> mine(Store st, String kind, String userId, final String timeField) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : st.kind(kind).values()) if (userId.equals(str(e, "userId"))) out.add(e);
        out.sort(Comparator.comparingLong((JsonObject e) -> lng(e, timeField, 0)).reversed());
        return out;
    }

    static JsonObject own(Store st, String kind, Store.Acct a, String id) {
        JsonObject e = st.record(kind, id);
        if (!a.id.equals(str(e, "userId"))) throw err(403, "PermissionDenied", "无权操作该内容");
        return e;
    }

    /** Copies the entry's fields from the json part and turns uploaded parts into media URLs. */
    static void merge(Store st, JsonObject e, JsonObject in, Req r) {
        String type = str(in, "contentType");
        if (type != null) {
            if (!type.matches(TYPES)) throw err(400, "InvalidInput", "日记类型无效");
            e.addProperty("contentType", type);
        }
        if (in.has("content")) e.addProperty("content", str(in, "content") == null ? "" : str(in, "content"));
        if (lng(in, "created", 0) > 0) e.addProperty("created", lng(in, "created", 0));
        for (String k : new String[]{"heartbeatId", "userBabyId"}) if (str(in, k) != null) e.addProperty(k, str(in, k));
        for (String k : new String[]{"weight", "height"}) {
            if (in.has(k) && in.get(k).isJsonPrimitive()) e.addProperty(k, in.get(k).getAsDouble());
        }
        JsonArray urls = new JsonArray();
        JsonElement given = in.get("mediaUrls");
        if (given != null && given.isJsonArray()) {
            for (JsonElement u : given.getAsJsonArray()) {
                if (u.isJsonPrimitive() && u.getAsString().startsWith("http")) urls.add(u.getAsString());
            }
        } else if (e.get("mediaUrls") != null && e.get("mediaUrls").isJsonArray()) {
            urls = e.getAsJsonArray("mediaUrls");
        }
        String cover = str(in, "mediaCoverUrl");
        if (cover != null && !cover.startsWith("http")) cover = null;
        for (Part p : r.files()) {
            String url = st.saveFile(p);
            String n = p.name == null ? "" : p.name.toLowerCase();
            if (n.contains("cover")) cover = url;
            else urls.add(url);
        }
        if (cover == null && urls.size() > 0 && !"VIDEO".equals(str(e, "contentType"))
                && !"AUDIO".equals(str(e, "contentType"))) {
            cover = urls.get(0).getAsString();
        }
        e.add("mediaUrls", urls);
        e.addProperty("mediaCoverUrl", cover == null ? (str(e, "mediaCoverUrl") == null ? "" : str(e, "mediaCoverUrl")) : cover);
        if ("BELLY_PICTURE".equals(str(e, "contentType")) && urls.size() == 0 && r.files().isEmpty() && cover == null) {
            throw err(400, "InvalidInput", "请上传照片");
        }
    }
}
