// Stands in for the app's backend: the smart band routes of the API server stand-in. Each user's
// band record (store kind "band", keyed by user id) holds the bound device, the settings, and the
// steps / sleep / heart rates / runs the app uploaded.
// Routes: POST dashboard/wristStrap/binding (BindingDevice → BindingDeviceBean),
//         POST dashboard/wristStrap/unbinding (BindingDevice of the bound band → {}),
//         GET  dashboard/wristStrap/get-wrist-strap-info (WristStrapInfo: bindingDevice, settingInfos by key),
//         POST dashboard/wristStrap/set-setting (SettingInfo {key,value}),
//         POST dashboard/wristStrap/save-data (BraceLetSyncData → WristStrapDetail with today's totals),
//         GET  dashboard/wristStrap/get-6month-data (SyncHistory: what was saved, last 183 days),
//         GET  dashboard/wristStrap/get-ws-activity, dashboard/allianzRun/get-ws-activity (data.json "bandActivity"),
//         POST dashboard/run/save-run-data (RunInfo[] → RetBean), GET dashboard/run/get-run-info-total
//         (RunInfoBean: totals and the runs, newest first, paged by offset/size).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static apiserver.ApiServer.arr;
import static apiserver.ApiServer.child;
import static apiserver.ApiServer.dbl;
import static apiserver.ApiServer.err;
import static apiserver.ApiServer.lng;
import static apiserver.ApiServer.o;
import static apiserver.ApiServer.ret;
import static apiserver.ApiServer.str;

final class Band {

    private static final long SIX_MONTHS = 183L * 24 * 3600 * 1000;

    private Band() {
    }

    /** The user's band record, created empty. */
    static JsonObject band(Store st, Store.Acct a) {
        JsonObject b = st.kind("band").get(a.id);
        if (b == null) {
            b = o("bindingDevice", o(), "settingInfos", o(), "sportInfos", new JsonArray(),
                    "sleepInfos", new JsonArray(), "heartRates", new JsonArray(), "runs", new JsonArray());
            st.kind("band").put(a.id, b);
        }
        return b;
    }

    static void routes(ApiServer s) {
        final Store st = s.store;

        s.on("POST", "dashboard/wristStrap/binding", r -> {
            JsonObject in = r.obj();
            String mac = str(in, "mac");
            if (mac == null) throw err(400, "InvalidInput", "手环地址不能为空");
            JsonObject b = band(st, r.me());
            JsonObject device = o("userId", r.me().id, "id", "band-" + mac.replace(":", ""), "enabled", 1,
                    "name", str(in, "name"), "mac", mac);
            b.add("bindingDevice", device);
            return o("success", true, "retCode", 1, "retMsg", "", "data", o());
        });
        s.on("POST", "dashboard/wristStrap/unbinding", r -> {
            JsonObject b = band(st, r.me());
            String bound = str(child(b, "bindingDevice"), "mac");
            String mac = str(r.obj(), "mac");
            if (bound == null || !bound.equalsIgnoreCase(mac)) throw err(404, "NotFound", "未绑定该手环");
            b.add("bindingDevice", o());
            return o();
        });
        s.on("GET", "dashboard/wristStrap/get-wrist-strap-info", r -> {
            JsonObject b = band(st, r.me());
            return o("isInitialized", true, "bindingDevice", b.get("bindingDevice"), "settingInfos", b.get("settingInfos"));
        });
        s.on("POST", "dashboard/wristStrap/set-setting", r -> {
            JsonObject in = r.obj();
            String key = str(in, "key");
            if (key == null) throw err(400, "InvalidInput", "设置项不能为空");
            String value = str(in, "value");
            child(band(st, r.me()), "settingInfos").add(key, o("userId", r.me().id, "key", key, "value", value));
            return o();
        });
        s.on("POST", "dashboard/wristStrap/save-data", r -> {
            JsonObject in = r.obj();
            JsonObject b = band(st, r.me());
            for (String list : new String[]{"sportInfos", "sleepInfos", "heartRates"}) {
                JsonElement e = in.get(list);
                if (e != null && e.isJsonArray()) {
                    for (JsonElement item : e.getAsJsonArray()) {
                        item.getAsJsonObject().addProperty("userId", r.me().id);
                        b.getAsJsonArray(list).add(item);
                    }
                }
            }
            return o("sportInfoEachDay", today(b, r.me().id));
        });
        s.on("GET", "dashboard/wristStrap/get-6month-data", r -> {
            JsonObject b = band(st, r.me());
            long from = System.currentTimeMillis() - SIX_MONTHS;
            return o("sportInfos", since(b.getAsJsonArray("sportInfos"), "startTime", from),
                    "sleepInfos", since(b.getAsJsonArray("sleepInfos"), "beginTime", from),
                    "heartRates", since(b.getAsJsonArray("heartRates"), "time", from));
        });
        s.open("GET", "dashboard/wristStrap/get-ws-activity", r -> st.dataObj("bandActivity"));
        s.open("GET", "dashboard/allianzRun/get-ws-activity", r -> {
            JsonObject a = child(st.dataObj("bandActivity"), "wristStrapActivity");
            return a == null ? o() : a;
        });

        // ---------------------------------------------------------------- outdoor runs
        s.on("POST", "dashboard/run/save-run-data", r -> {
            JsonArray runs = band(st, r.me()).getAsJsonArray("runs");
            for (JsonElement e : r.arr()) {
                JsonObject run = e.getAsJsonObject();
                if (lng(run, "endTime", 0) <= lng(run, "startTime", 0)) {
                    throw err(400, "InvalidInput", "跑步时间不正确");
                }
                run.addProperty("userId", r.me().id);
                boolean known = false;
                for (JsonElement old : runs) {
                    known |= lng(old.getAsJsonObject(), "startTime", -1) == lng(run, "startTime", -2);
                }
                if (!known) runs.add(run);
            }
            return ret(1, "", true);
        });
        s.on("GET", "dashboard/run/get-run-info-total", r -> {
            JsonArray runs = band(st, r.me()).getAsJsonArray("runs");
            List<JsonObject> newest = new ArrayList<>();
            double distance = 0;
            double calorie = 0;
            long duration = 0;
            for (JsonElement e : runs) {
                JsonObject run = e.getAsJsonObject();
                newest.add(0, run);
                distance += dbl(run, "distance", 0);
                calorie += dbl(run, "calorie", 0);
                duration += lng(run, "duration", 0);
            }
            newest.sort((x, y) -> Long.compare(lng(y, "startTime", 0), lng(x, "startTime", 0)));
            JsonObject total = o("userId", r.me().id, "calorie", calorie, "duration", duration,
                    "distance", distance, "frequency", runs.size());
            return o("runTotalInfo", total, "runInfos", arr(ApiServer.page(newest, r)));
        });
    }

    /** Today's steps from the uploaded sport records (SportInfoEachDay). */
    private static JsonObject today(JsonObject b, String userId) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        int steps = 0;
        double distance = 0;
        double calorie = 0;
        for (JsonElement e : b.getAsJsonArray("sportInfos")) {
            JsonObject sport = e.getAsJsonObject();
            if (day.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(lng(sport, "startTime", 0))))) {
                steps += (int) lng(sport, "step", 0);
                distance += dbl(sport, "distance", 0);
                calorie += dbl(sport, "calorie", 0);
            }
        }
        return o("userId", userId, "theDate", day, "step", steps, "distance", distance, "calorie", calorie);
    }

    private static JsonArray since(JsonArray items, String timeKey, long from) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (lng(e.getAsJsonObject(), timeKey, 0) >= from) out.add(e);
        }
        return out;
    }
}
