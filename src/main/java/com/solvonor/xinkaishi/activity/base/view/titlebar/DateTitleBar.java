package com.solvonor.xinkaishi.activity.base.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solvonor.xinkaishi.R;

/**
 * Title bar whose centre (the date and a small arrow) works as a toggle, for example to open and
 * close a calendar. Each tap flips the state, turns the arrow and calls the CenterListener with
 * the new state.
 */
public class DateTitleBar extends TitleBar {

    private View mCenterSection;
    private ImageView mCenterArrow;

    public DateTitleBar(Context context) {
        this(context, null);
    }

    public DateTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The centre section and arrow are looked up by id right after super() returns. Every
        // later method uses these two fields.
        mCenterSection = findViewById(R.id.date_title_center_section);
        mCenterArrow = (ImageView) findViewById(R.id.date_title_center_arrow);
    }

    @Override
    public int getLayoutId() {
        return R.layout.title_bar_date;
    }

    public View getCenterSectionContainer() {
        return mCenterSection;
    }

    /**
     * The arrow turns only through a CenterListener. A listener set directly with
     * setOnClickListener would leave the arrow still.
     */
    public void setCenterSectionOnClickListener(CenterListener centerListener) {
        mCenterSection.setOnClickListener(centerListener);
    }

    /**
     * Click listener of the centre section that keeps the open/closed state; starts closed.
     */
    public abstract class CenterListener implements OnClickListener {

        private boolean on = false;

        @Override
        public void onClick(View v) {
            // The state flips first, so centerClick gets the new state: the first tap passes true.
            on = !on;
            // Open points the arrow at 180 degrees and closed at 0, turning over 200 ms.
            mCenterArrow.animate().rotation(on ? 180f : 0f).setDuration(200).start();
            centerClick(on);
        }

        protected abstract void centerClick(boolean on);
    }
}
