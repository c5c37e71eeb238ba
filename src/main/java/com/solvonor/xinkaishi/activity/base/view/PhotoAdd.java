/*
 * A square tile for adding a photo. It measures itself with the width spec for both dimensions,
 * sets equal-weight LinearLayout params with 2dp margins after inflation, and sends taps to the
 * listener given to init. Provider inflates view_photo_add with no parent.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.DisplayUtil;

public class PhotoAdd extends FrameLayout {

    public PhotoAdd(Context context) {
        super(context);
    }

    public PhotoAdd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoAdd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the height follow the width; an exact
        // width of 100px gives a tile 100px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Width 0 with weight 1 splits the row's width evenly among sibling tiles. These params
        // replace any set in XML and assume the parent is a LinearLayout.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        final int margin = new DisplayUtil(getContext()).dpToPixel(2);
        layoutParams.setMargins(margin, margin, margin, margin);
        setLayoutParams(layoutParams);
    }

    public PhotoAdd init(OnClickListener clickListener) {
        setOnClickListener(clickListener);
        return this;
    }

    public static class Provider extends NomalViewProvider<PhotoAdd> {
        public Provider() {
            super(R.layout.view_photo_add);
        }
    }
}
