// Stands in for the app's backend: the pregnancy tools of the API server stand-in (contraction timer
// records, B-scan reference values by week, the prenatal check-up schedule).
// Read-only content comes from data.json: "bScan" (per parameter: name, link, ranges by week) and
// "prenatal" (the check-up items with their gestational weeks and texts).
// Routes: POST dashboard/insert-contraction (Contraction bean; answers it with id and userId);
//         GET dashboard/get-contraction?state&startTime&endTime&pageNum (the user's records whose start lies
//             in [startTime, endTime], newest first, 20 a page from pageNum 1; state 0 = every state);
//         GET dashboard/b-parameters/{week} (BParametersInfo: the parameters having a range for that week,
//             and the others by name);
//         GET dashboard/prenatal/list (PrexInfo list: dates from the user's due date, 280 days after
//             the start of pregnancy; status 1 done, 2 overdue, 3 the next one due, 4 later; prexRemind 1..4);
//         POST dashboard/prenatal/change-status {id} (toggles done), dashboard/prenatal/change-prex-date
//             {id, prexDate}, dashboard/prenatal/change-prex-remind {id, prexRemind}: each answers the
//             PrenatalExaminationInfo of that check-up.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import static apiserver.ApiServer.err;
import static apiserver.ApiServer.lng;
import static apiserver.ApiServer.o;
import static apiserver.ApiServer.str;

final class Tools {

    static final int CONTRACTION_PAGE = 20;
    private static final AtomicLong IDS = new AtomicLong(100);

    private Tools() {
    }

    static void routes(ApiServer s) {
        final Store st = s.store;

        // ---------------------------------------------------------------- contractions
        s.on("POST", "dashboard/insert-contraction", r -> {
            JsonObject in = r.obj();
            long start = lng(in, "startTime", 0);
            long cont = lng(in, "continueTime", -1);
            if (start <= 0 || cont < 1) throw err(400, "InvalidInput", "宫缩记录无效");
            long id = IDS.incrementAndGet();
            JsonObject c = o("id", id, "version", 1, "userId", r.me().id, "startTime", start, "continueTime", cont,
                    "intervalTime", lng(in, "intervalTime", 0), "state", lng(in, "state", 0));
            st.kind("contraction").put(Long.toString(id), c);
            return c;
        });
        s.on("GET", "dashboard/get-contraction", r -> {
            int state = r.qi("state", 0);
            long from = r.ql("startTime", 0), to = r.ql("endTime", Long.MAX_VALUE);
            int pageNum = Math.max(1, r.qi("pageNum", 1));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject c : st.kind("contraction").values()) {
                long t = lng(c, "startTime", 0);
                if (r.me().id.equals(str(c, "userId")) && t >= from && t <= to && (state == 0 || lng(c, "state", 0) == state)) mine.add(c);
            }
            mine.sort((x, y) -> Long.compare(lng(y, "startTime", 0), lng(x, "startTime", 0)));
            int first = (pageNum - 1) * CONTRACTION_PAGE;
            JsonArray out = new JsonArray();
            for (int i = first; i < mine.size() && i < first + CONTRACTION_PAGE; i++) out.add(mine.get(i));
            return out;
        });

        // ---------------------------------------------------------------- B-scan values
        s.open("GET", "dashboard/b-parameters/{week}", r -> {
            int week;
            try {
                week = Integer.parseInt(r.v("week"));
            } catch (NumberFormatException e) {
                throw err(400, "InvalidInput", "孕周无效");
            }
            JsonArray mine = new JsonArray(), other = new JsonArray();
            for (JsonElement e : st.data("bScan")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject ranges = ApiServer.child(p, "ranges");
                String range = str(ranges, Integer.toString(week));
                if (range != null) mine.add(o("name", str(p, "name"), "range", range, "link", str(p, "link")));
                else other.add(o("name", str(p, "name"), "range", "", "link", str(p, "link")));
            }
            return o("bParameters", mine, "otherBParameters", other);
        });

        // ---------------------------------------------------------------- prenatal check-ups
        s.on("GET", "dashboard/prenatal/list", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : schedule(st, r.me())) out.add(p);
            return out;
        });
        s.on("POST", "dashboard/prenatal/change-status", r -> {
            JsonObject rec = prex(st, r);
            rec.addProperty("done", !ApiServer.bool(rec, "done"));
            return info(st, r.me(), rec);
        });
        s.on("POST", "dashboard/prenatal/change-prex-date", r -> {
            JsonObject in = r.obj();
            JsonObject rec = prex(st, r);
            long date = lng(in, "prexDate", 0);
            if (date <= 0) throw err(400, "InvalidInput", "日期无效");
            rec.addProperty("prexDate", date);
            return info(st, r.me(), rec);
        });
        s.on("POST", "dashboard/prenatal/change-prex-remind", r -> {
            JsonObject in = r.obj();
            JsonObject rec = prex(st, r);
            long remind = lng(in, "prexRemind", 0);
            if (remind < 1 || remind > 4) throw err(400, "InvalidInput", "提醒时间无效");
            rec.addProperty("prexRemind", remind);
            return info(st, r.me(), rec);
        });
    }

    /** The user's record of one check-up item (created with the list). */
    private static JsonObject prex(Store st, ApiServer.Req r) {
        long id = lng(r.obj(), "id", 0);
        JsonObject rec = st.kind("prex").get(Long.toString(id));
        if (rec == null || !r.me().id.equals(str(rec, "userId"))) throw err(404, "NotFound", "产检项目不存在");
        return rec;
    }

    /** The user's check-up records, one per data.json item, created on first use. */
    private static List<JsonObject> records(Store st, Store.Acct a) {
        List<JsonObject> recs = new ArrayList<>();
        for (JsonElement e : st.data("prenatal")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject rec = null;
            for (JsonObject x : st.kind("prex").values()) {
                if (a.id.equals(str(x, "userId")) && lng(x, "prexItemId", 0) == lng(item, "prexItemId", 0)) rec = x;
            }
            if (rec == null) {
                long id = IDS.incrementAndGet();
                rec = o("id", id, "userId", a.id, "prexItemId", lng(item, "prexItemId", 0), "done", false, "prexRemind", 1);
                st.kind("prex").put(Long.toString(id), rec);
            }
            recs.add(rec);
        }
        return recs;
    }

    private static JsonObject item(Store st, long prexItemId) {
        for (JsonElement e : st.data("prenatal")) {
            if (lng(e.getAsJsonObject(), "prexItemId", 0) == prexItemId) return e.getAsJsonObject();
        }
        throw err(404, "NotFound", "产检项目不存在");
    }

    /** Start of pregnancy (280 days before the due date), or 0 without a due date. */
    private static long pregnancyStart(Store.Acct a) {
        long due = lng(a.info(), "dueDate", 0);
        return due <= 0 ? 0 : due - 280 * Store.DAY;
    }

    /** The PrexInfo list: dates, windows and states of every check-up of the user. */
    private static List<JsonObject> schedule(Store st, Store.Acct a) {
        List<JsonObject> out = new ArrayList<>();
        long start = pregnancyStart(a);
        if (start == 0) return out;
        long now = Store.now();
        boolean comingGiven = false;
        for (JsonObject rec : records(st, a)) {
            JsonObject item = item(st, lng(rec, "prexItemId", 0));
            long from = start + lng(item, "gestationalStartWeeks", 0) * 7 * Store.DAY;
            long end = start + (lng(item, "gestationalEndWeeks", 0) * 7 + 6) * Store.DAY;
            long date = lng(rec, "prexDate", from);
            int status;
            if (ApiServer.bool(rec, "done")) status = 1;
            else if (Math.max(end, date + Store.DAY) < now) status = 2;
            else if (!comingGiven) {
                status = 3;
                comingGiven = true;
            } else status = 4;
            JsonObject p = item.deepCopy();
            p.addProperty("prexDate", date);
            p.addProperty("prexEndDate", end);
            p.addProperty("prexInfoId", lng(rec, "id", 0));
            p.addProperty("prexRemind", lng(rec, "prexRemind", 1));
            p.addProperty("prexStatus", status);
            out.add(p);
        }
        return out;
    }

    /** The PrenatalExaminationInfo of one record, with its state as the list gives it. */
    private static JsonObject info(Store st, Store.Acct a, JsonObject rec) {
        for (JsonObject p : schedule(st, a)) {
            if (lng(p, "prexInfoId", 0) == lng(rec, "id", 0)) {
                return o("userId", a.id, "id", lng(rec, "id", 0), "prexItemId", lng(rec, "prexItemId", 0),
                        "prexStatus", lng(p, "prexStatus", 0), "prexRemind", lng(p, "prexRemind", 1),
                        "prexDate", lng(p, "prexDate", 0), "prexStartDate", pregnancyStart(a)
                                + lng(p, "gestationalStartWeeks", 0) * 7 * Store.DAY,
                        "prexEndDate", lng(p, "prexEndDate", 0));
            }
        }
        throw err(400, "InvalidInput", "请先设置预产期");
    }
}
