/*
 * Collects text pieces with optional spans through chained append calls. build then joins the
 * pieces into one SpannableString and attaches each span over the range of its own piece. build
 * clears the collected pieces afterward, so the same helper can start a new string.
 */
package com.solvonor.xinkaishi.util;

import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Builds SpannableStrings by providing a simple syntax
 */
public class SpannableStringBuilderHelper {

    /**
     * One appended piece: its text, the span that covers it or null, and the setSpan flags.
     */
    static class SpanInfo {
        CharSequence text;
        Object span;
        int flag;

        SpanInfo(CharSequence text, Object span, int flag) {
            this.text = text;
            this.span = span;
            this.flag = flag;
        }
    }

    private ArrayList<SpanInfo> spanInfos = new ArrayList<>();

    public SpannableStringBuilderHelper append(@NonNull CharSequence text, @NonNull Object what, int flags) {
        spanInfos.add(new SpanInfo(text, what, flags));
        return this;
    }

    public SpannableStringBuilderHelper append(@NonNull CharSequence text) {
        spanInfos.add(new SpanInfo(text, null, 0));
        return this;
    }

    /**
     * Offsets advance by the length of each non-empty piece, so appending "Hi " and then "Bob"
     * with a span puts that span over characters 3 to 6 of "Hi Bob". Null or empty pieces are
     * skipped in both passes, which keeps the offsets aligned with the joined text.
     */
    public CharSequence build() {
        StringBuilder text = new StringBuilder();
        for (SpanInfo spanInfo : spanInfos) {
            if(!TextUtils.isEmpty(spanInfo.text))
                text.append(spanInfo.text);
        }
        SpannableString result = new SpannableString(text.toString());
        int start = 0;
        for (SpanInfo spanInfo : spanInfos) {
            if (spanInfo.span != null && !TextUtils.isEmpty(spanInfo.text))
                result.setSpan(spanInfo.span, start, start + spanInfo.text.length(), spanInfo.flag);
            if(!TextUtils.isEmpty(spanInfo.text))
                start += spanInfo.text.length();
        }
        spanInfos.clear();
        return result;
    }

}
