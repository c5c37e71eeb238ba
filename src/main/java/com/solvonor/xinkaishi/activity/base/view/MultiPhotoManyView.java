/*
 * Lays journal photos out in rows of three. It creates one horizontal row per three URLs and lets
 * MultiPhotoRowView.addPhotos fill each row.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solvonor.xinkaishi.activity.journal.BabyJournalFragment;

import java.util.ArrayList;

/**
 * Grid of five or more journal photos, three to a row; tapping a photo opens the viewer at that
 * photo.
 */
public class MultiPhotoManyView extends LinearLayout {

    private static final int COLUMNS = 3;

    public MultiPhotoManyView(Context context) {
        this(context, null);
    }

    public MultiPhotoManyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiPhotoManyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public MultiPhotoManyView init(ArrayList<String> urls, BabyJournalFragment.OnFragmentInteractionListener listener) {
        // Clearing first lets init be called again on a reused view without stacking old rows.
        removeAllViews();
        for (int start = 0; start < urls.size(); start += COLUMNS) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            // Indexes are absolute, so a tap reports the photo's place in the whole list. For 7
            // URLs the rows cover 0-2, 3-5 and 6, and the last row still has a weight sum of
            // three, so its single photo keeps the same size.
            MultiPhotoRowView.addPhotos(row, urls, start, Math.min(start + COLUMNS, urls.size()), COLUMNS, listener);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return this;
    }
}
