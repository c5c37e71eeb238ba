package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.MultiPhotoOnFragmentInteractionListener;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Square preview of a picked photo (a local file) with a delete button in its corner; a tap on
 * the photo or on the button is passed to the listener with the photo's path.
 */
public class PhotoPreview extends FrameLayout {

    public PhotoPreview(Context context) {
        super(context);
    }

    public PhotoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Square, following the width, like PhotoAdd beside it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height too, so the frame and its children are measured
        // to a square whose side is the offered width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Same slot as PhotoAdd: an equal share of a horizontal row with a 2dp margin.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        // 2dp rounded to whole pixels: at density 1.5 that is 3.5 → 3px, at density 3 it is 6.5 →
        // 6px.
        final int margin = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        layoutParams.setMargins(margin, margin, margin, margin);
        setLayoutParams(layoutParams);
    }

    /**
     * Must run after the layout is inflated, since it looks up both ids. A null listener leaves
     * both taps doing nothing. Returns this for chaining.
     */
    public PhotoPreview init(final String path, final MultiPhotoOnFragmentInteractionListener listener) {
        ImageView image = (ImageView) findViewById(R.id.photo_preview_image);
        View delete = findViewById(R.id.photo_preview_delete);
        // fit() waits until the ImageView has a size and scales to it; centerCrop fills the square
        // and cuts off what sticks out.
        Picasso.with(getContext()).load(new File(path)).fit().centerCrop().into(image);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClicked(path);
                }
            }
        });
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoDeleted(path);
                }
            }
        });
        return this;
    }

    /**
     * Layout for this view; init expects photo_preview_image and photo_preview_delete in it.
     */
    public static class Provider extends NomalViewProvider<PhotoPreview> {
        public Provider() {
            super(R.layout.view_photo_preview);
        }
    }
}
