/*
 * Draws one grey dot per page of a ViewPager, plus a white dot that slides between them as the
 * pager scrolls. setViewPager registers this view as the pager's page listener. The scroll
 * callbacks update the current page and offset, and onDraw places the filled dot from them. The
 * page count is read from the pager's adapter at each measure and draw, so nothing is drawn until
 * a pager with an adapter is set.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the bound ViewPager, with the current page's dot filled. The dot
 * follows the pager while it is dragged.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels; it starts at 3 dp.
     */
    private float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;
    /**
     * Fraction of the way from mCurrentPage towards the next page, from 0 up to below 1, as
     * onPageScrolled reports it.
     */
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(Color.LTGRAY);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        // Setting the same pager twice would register this listener twice, hence the early return.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            // The old pager is unhooked so it stops moving this indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        // The new pager's page count may differ from the old one's, so the view is measured again.
        requestLayout();
        invalidate();
    }

    /**
     * Redraws after the pager's page count changed.
     */
    public void notifyDataSetChanged() {
        if (mViewPager != null) {
            mCurrentPage = mViewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    public void setPageColor(int pageColor) {
        mPaintPage.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 3 pages and a radius of 6 px the width is 36 + 24 + 2 = 62 px plus padding. With no
        // pages and no padding the sum is -10, which the max clamps to 0.
        int count = getPageCount();
        // Dots are one diameter apart, with a radius of room on each side.
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius * 2 + 2);
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, 0), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // If the count shrank after the last page callback, the filled dot would sit past the end,
        // so it is pulled back to the last page.
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        // Dot centres are four radii apart, which leaves one diameter of gap between dots, and the
        // row is centred in the space inside the padding.
        float step = mRadius * 4;
        float rowWidth = (count - 1) * step;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaintPage);
        }
        // While dragging halfway from page 1 to page 2, an offset of 0.5 puts the filled dot 1.5
        // steps from the first dot.
        float fillX = left + (mCurrentPage + mPageOffset) * step;
        canvas.drawCircle(fillX, cy, mRadius, mPaintFill);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // Resetting the offset snaps the filled dot onto the chosen page.
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
