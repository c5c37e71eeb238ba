package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.journal.BabyJournalFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row of two to four square photos of a journal entry; tapping a photo opens the viewer at
 * that photo.
 */
public class MultiPhotoRowView extends LinearLayout {

    public MultiPhotoRowView(Context context) {
        this(context, null);
    }

    public MultiPhotoRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiPhotoRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public MultiPhotoRowView init(final ArrayList<String> urls, final BabyJournalFragment.OnFragmentInteractionListener listener) {
        removeAllViews();
        // Columns equal the photo count, so the photos share the whole row.
        addPhotos(this, urls, 0, urls.size(), urls.size(), listener);
        return this;
    }

    /**
     * Adds the photos from..to-1 to the row as equal square cells; a row always has room for
     * columns cells, so a short last row keeps the cell size.
     */
    static void addPhotos(LinearLayout row, final ArrayList<String> urls, int from, int to, int columns,
                          final BabyJournalFragment.OnFragmentInteractionListener listener) {
        Context context = row.getContext();
        // The 2dp margin is truncated to whole pixels. At density 1.5 that is 3px on every side.
        int margin = (int) (2 * context.getResources().getDisplayMetrics().density);
        // Each cell has weight 1 out of columns. A short row keeps cells 1/columns wide and leaves
        // the rest empty.
        row.setWeightSum(columns);
        for (int i = from; i < to; i++) {
            final int position = i;
            SquareImageView imageView = new SquareImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundResource(R.color.light_grey);
            // Zero width with weight 1 splits the row into equal cells.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(margin, margin, margin, margin);
            row.addView(imageView, params);
            // fit() waits until the view is measured, then loads the image scaled to that size.
            Picasso.with(context).load(urls.get(i)).fit().centerCrop().into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the whole list and the absolute index, not the index within this
                        // row.
                        listener.onImageClicked(urls, position);
                    }
                }
            });
        }
    }
}
