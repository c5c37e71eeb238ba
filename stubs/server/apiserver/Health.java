// Stands in for the app's backend: the daily health check (targetType 1 after birth, 2 baby,
// 3 pregnancy) of the API server stand-in. The questions come from data.json ("healthyCheck": per
// type, categories with questions and yes/no options, options may have child options; a question
// without options is a number entered with the ruler). Answers are kept per user, type and day
// ("healthyCheck" records); a day's score is the sum of its chosen options' scores, its ranking the
// place among that day's scores of every user (1 = best).
// Routes: GET  dashboard/babyhealthy/question/{t}                  today's questions, today's answers marked
//         POST dashboard/babyhealthy/answer/{t}                    body: [HealthyDetail], replaces today's answers
//         GET  dashboard/babyhealthy/healthy-date/{t}?date=ms       the day's result (healthyBriefly null if none)
//         GET  dashboard/babyhealthy/healthy-month/{t}[?date=ms]    the month's day summaries
//         GET  dashboard/babyhealthy/healthy-category-list/{t}?date the month's answers per category
//         GET  dashboard/babyhealthy/healthy-category-detail/{t}?date&categoryId  day by day in the month
// Dates ("theDate") are yyyyMMdd in the server's time zone.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static apiserver.ApiServer.Req;
import static apiserver.ApiServer.arr;
import static apiserver.ApiServer.err;
import static apiserver.ApiServer.lng;
import static apiserver.ApiServer.o;
import static apiserver.ApiServer.str;

final class Health {

    private static final String PATH = "dashboard/babyhealthy/";

    private Health() {
    }

    static void routes(ApiServer s) {
        final Store st = s.store;

        s.on("GET", PATH + "question/{targetType}", r -> {
            int t = type(st, r);
            JsonObject day = day(st, r.me().id, t, day(Store.now()));
            JsonArray cats = new JsonArray();
            for (JsonElement c : categories(st, t)) {
                JsonObject cat = c.getAsJsonObject();
                JsonArray questions = new JsonArray();
                for (JsonElement q : cat.getAsJsonArray("questions")) {
                    JsonObject ques = q.getAsJsonObject();
                    long catId = lng(cat, "id", 0), quesId = lng(ques, "id", 0);
                    JsonArray options = new JsonArray();
                    if (ques.has("options")) {
                        for (JsonElement op : ques.getAsJsonArray("options")) options.add(option(op.getAsJsonObject(), quesId, day));
                    }
                    JsonObject questionnaire = o("id", quesId, "question", str(ques, "question"),
                            "multiple", lng(ques, "multiple", 0), "quesCategoryId", catId,
                            "quesType", options.size() == 0 ? 2 : 1);
                    JsonObject bean = o("questionnaire", questionnaire, "quesOptionList", options);
                    String answer = inputAnswer(day, quesId);
                    if (answer != null) bean.addProperty("answer", answer);
                    questions.add(bean);
                }
                cats.add(o("quesCategory", o("name", str(cat, "name")), "healthyQuesBeanList", questions));
            }
            return o("healthyCategoryBeanList", cats, "weeklyHealthyBriefly", weekly(st, r.me().id, t, Store.now()));
        });

        s.on("POST", PATH + "answer/{targetType}", r -> {
            Store.Acct a = r.me();
            int t = type(st, r);
            JsonArray in = r.arr();
            if (in.size() == 0) throw err(400, "InvalidInput", "请先完成所有题目");
            JsonArray details = new JsonArray();
            int score = 0;
            for (JsonElement e : in) {
                JsonObject d = e.getAsJsonObject();
                long catId = lng(d, "quesCategoryId", 0), quesId = lng(d, "quesQuestionnaireId", 0);
                long optId = lng(d, "quesOptionId", 0);
                JsonObject ques = question(st, t, catId, quesId);
                if (ques == null) throw err(400, "InvalidInput", "题目不存在");
                JsonObject kept = o("quesCategoryId", catId, "quesQuestionnaireId", quesId, "quesOptionId", optId);
                if (optId == 0) {
                    String answer = str(d, "answer");
                    try {
                        Double.parseDouble(answer);
                    } catch (RuntimeException ex) {
                        throw err(400, "InvalidInput", "数值无效");
                    }
                    kept.addProperty("answer", answer);
                } else {
                    JsonObject op = findOption(ques, optId);
                    if (op == null) throw err(400, "InvalidInput", "选项不存在");
                    score += (int) lng(op, "score", 0);
                }
                details.add(kept);
            }
            long now = Store.now();
            String key = a.id + "|" + t + "|" + day(now);
            JsonObject rec = st.kind("healthyCheck").get(key);
            boolean first = rec == null;
            if (first) {
                rec = o("id", key, "userId", a.id, "type", t, "theDate", day(now), "created", now);
                st.kind("healthyCheck").put(key, rec);
            }
            rec.add("details", details);
            rec.addProperty("totalScore", score);
            rec.addProperty("updated", now);
            JsonObject out = result(st, a.id, t, now);
            if (first) out.add("userScoreDetail", st.earn(a, "HealthyCheck"));
            return out;
        });

        s.on("GET", PATH + "healthy-date/{targetType}", r ->
                result(st, r.me().id, type(st, r), r.ql("date", Store.now())));

        s.on("GET", PATH + "healthy-month/{targetType}", r -> {
            int t = type(st, r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rec : month(st, r.me().id, t, r.ql("date", Store.now()))) out.add(briefly(st, rec));
            return arr(out);
        });

        s.on("GET", PATH + "healthy-category-list/{targetType}", r -> {
            String me = r.me().id;
            int t = type(st, r);
            long date = r.ql("date", Store.now());
            List<JsonObject> days = month(st, me, t, date);
            JsonArray list = new JsonArray();
            for (JsonElement c : categories(st, t)) {
                JsonObject cat = c.getAsJsonObject();
                long catId = lng(cat, "id", 0);
                int count = 0;
                Set<String> items = new LinkedHashSet<>();
                for (JsonObject rec : days) {
                    for (JsonElement d : rec.getAsJsonArray("details")) {
                        JsonObject det = d.getAsJsonObject();
                        if (lng(det, "quesCategoryId", 0) != catId) continue;
                        count++;
                        items.add(item(st, t, det));
                    }
                }
                list.add(o("id", catId, "name", str(cat, "name"), "imgUrl", str(cat, "imgUrl"), "count", count,
                        "optionItem", arr(items)));
            }
            JsonObject rec = day(st, me, t, day(date));
            return o("healthyBriefly", rec == null ? null : briefly(st, rec), "healthyCategoryDetailList", list);
        });

        s.on("GET", PATH + "healthy-category-detail/{targetType}", r -> {
            int t = type(st, r);
            long catId = r.ql("categoryId", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rec : month(st, r.me().id, t, r.ql("date", Store.now()))) {
                List<String> items = new ArrayList<>();
                for (JsonElement d : rec.getAsJsonArray("details")) {
                    JsonObject det = d.getAsJsonObject();
                    if (lng(det, "quesCategoryId", 0) == catId) items.add(item(st, t, det));
                }
                if (!items.isEmpty()) out.add(o("created", lng(rec, "created", 0), "items", String.join("，", items)));
            }
            return arr(out);
        });
    }

    // ---------------------------------------------------------------- questions (data.json)

    static int type(Store st, Req r) {
        String t = r.v("targetType");
        if (t == null || !st.dataObj("healthyCheck").has(t)) throw err(404, "NotFound", "没有这类健康打卡");
        return Integer.parseInt(t);
    }

    static JsonArray categories(Store st, int t) {
        return st.dataObj("healthyCheck").getAsJsonArray(String.valueOf(t));
    }

    static JsonObject question(Store st, int t, long catId, long quesId) {
        for (JsonElement c : categories(st, t)) {
            if (lng(c.getAsJsonObject(), "id", 0) != catId) continue;
            for (JsonElement q : c.getAsJsonObject().getAsJsonArray("questions")) {
                if (lng(q.getAsJsonObject(), "id", 0) == quesId) return q.getAsJsonObject();
            }
        }
        return null;
    }

    /** An option of the question, or of one of its options' children. */
    static JsonObject findOption(JsonObject ques, long optId) {
        if (!ques.has("options")) return null;
        for (JsonElement e : ques.getAsJsonArray("options")) {
            JsonObject op = e.getAsJsonObject();
            if (lng(op, "id", 0) == optId) return op;
            if (op.has("children")) {
                for (JsonElement c : op.getAsJsonArray("children")) {
                    if (lng(c.getAsJsonObject(), "id", 0) == optId) return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A HealthyOptionBean: the option, whether the day's answers chose it (or one of its children), children. */
    static JsonObject option(JsonObject op, long quesId, JsonObject day) {
        JsonArray children = new JsonArray();
        boolean selected = chosen(day, lng(op, "id", 0));
        if (op.has("children")) {
            for (JsonElement c : op.getAsJsonArray("children")) {
                JsonObject child = option(c.getAsJsonObject(), quesId, day);
                selected |= lng(child, "selected", 0) == 1;
                children.add(child);
            }
        }
        JsonObject quesOption = o("id", lng(op, "id", 0), "option", str(op, "option"), "quesQuestionnaireId", quesId,
                "score", lng(op, "score", 0), "optionTips", str(op, "optionTips"), "optionGroup", 0,
                "optionItem", str(op, "optionItem"), "advice", str(op, "advice"));
        return o("quesOption", quesOption, "selected", selected ? 1 : 0, "children", children);
    }

    static boolean chosen(JsonObject day, long optId) {
        if (day == null) return false;
        for (JsonElement d : day.getAsJsonArray("details")) {
            if (lng(d.getAsJsonObject(), "quesOptionId", 0) == optId) return true;
        }
        return false;
    }

    static String inputAnswer(JsonObject day, long quesId) {
        if (day == null) return null;
        for (JsonElement d : day.getAsJsonArray("details")) {
            JsonObject det = d.getAsJsonObject();
            if (lng(det, "quesQuestionnaireId", 0) == quesId && lng(det, "quesOptionId", 0) == 0) return str(det, "answer");
        }
        return null;
    }

    /** How a kept answer reads in the statistics: the option's item (or label), or "question value". */
    static String item(Store st, int t, JsonObject det) {
        JsonObject ques = question(st, t, lng(det, "quesCategoryId", 0), lng(det, "quesQuestionnaireId", 0));
        long optId = lng(det, "quesOptionId", 0);
        if (optId == 0) {
            String q = str(ques, "item", "question");
            return q + " " + str(det, "answer");
        }
        JsonObject op = findOption(ques, optId);
        String it = str(op, "optionItem");
        return it != null ? it : str(ques, "item", "question") + "：" + str(op, "option");
    }

    // ---------------------------------------------------------------- answers kept per user, type and day

    static String day(long t) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(t));
    }

    static JsonObject day(Store st, String userId, int t, String theDate) {
        return st.kind("healthyCheck").get(userId + "|" + t + "|" + theDate);
    }

    static List<JsonObject> month(Store st, String userId, int t, long date) {
        String prefix = day(date).substring(0, 6);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : st.kind("healthyCheck").values()) {
            if (userId.equals(str(rec, "userId")) && lng(rec, "type", 0) == t && str(rec, "theDate").startsWith(prefix)) {
                out.add(rec);
            }
        }
        out.sort((x, y) -> str(x, "theDate").compareTo(str(y, "theDate")));
        return out;
    }

    /** HealthyBriefly of a kept day; ranking is its place among all users' scores of that type and day. */
    static JsonObject briefly(Store st, JsonObject rec) {
        int score = (int) lng(rec, "totalScore", 0);
        int ranking = 1;
        for (JsonObject other : st.kind("healthyCheck").values()) {
            if (lng(other, "type", 0) == lng(rec, "type", 0) && str(other, "theDate").equals(str(rec, "theDate"))
                    && lng(other, "totalScore", 0) > score) {
                ranking++;
            }
        }
        return o("theDate", str(rec, "theDate"), "userId", str(rec, "userId"), "totalScore", score, "ranking", ranking);
    }

    /** The summaries of the seven days ending with the date's day. */
    static JsonArray weekly(Store st, String userId, int t, long date) {
        List<JsonObject> out = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        c.add(Calendar.DAY_OF_MONTH, -6);
        for (int i = 0; i < 7; i++) {
            JsonObject rec = day(st, userId, t, day(c.getTimeInMillis()));
            if (rec != null) out.add(briefly(st, rec));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return arr(out);
    }

    /** HealthyEachDateBean of the date's day: summary (null when not checked), advice of the chosen options, week. */
    static JsonObject result(Store st, String userId, int t, long date) {
        JsonObject rec = day(st, userId, t, day(date));
        JsonArray advice = new JsonArray();
        if (rec != null) {
            for (JsonElement d : rec.getAsJsonArray("details")) {
                JsonObject det = d.getAsJsonObject();
                JsonObject ques = question(st, t, lng(det, "quesCategoryId", 0), lng(det, "quesQuestionnaireId", 0));
                JsonObject op = ques == null ? null : findOption(ques, lng(det, "quesOptionId", 0));
                if (op != null && str(op, "advice") != null) {
                    advice.add(o("optionTips", str(op, "optionTips"), "advice", str(op, "advice")));
                }
            }
        }
        return o("healthyBriefly", rec == null ? null : briefly(st, rec), "quesAdvice", advice,
                "weeklyHealthyBriefly", weekly(st, userId, t, date));
    }
}
