/*
 * Helpers for the community tests that read rendered text from a view tree. texts lays the tree
 * out 1080 pixels wide so lists create their rows, then gathers the text of each visible TextView
 * depth-first. withText and row repeat that layout pass and then search for an exact text match.
 */
package com.solvonor.xinkaishi.activity.community;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a community screen shows: the texts of its visible views, after a layout pass. */
public final class CommunityViews {

    private CommunityViews() {
    }

    public static List<String> texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        // The layout height is the measured height but at least 1920: a tree measuring 2500 is
        // laid out at 2500, one measuring 800 at 1920.
        root.layout(0, 0, 1080, Math.max(root.getMeasuredHeight(), 1920));
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE drops its whole subtree. EditTexts and buttons are TextViews,
        // so their text is included.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    public static TextView withText(View root, String text) {
        texts(root);
        return find(root, text);
    }

    /** The list row (a direct child of the list) that shows the text. */
    public static View row(ViewGroup list, String text) {
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Unlike collect, this search ignores visibility and returns the first exact match in
     * depth-first order, or null.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
