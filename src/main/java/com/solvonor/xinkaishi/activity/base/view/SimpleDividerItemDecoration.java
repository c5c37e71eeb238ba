package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvonor.xinkaishi.R;

/**
 * One-pixel divider under every row but the last, indented on the left by the given number of dp
 * (0 for a full-width line).
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mLeftInset;
    private final int mHeight;

    public SimpleDividerItemDecoration(Context context, int leftInsetDp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to whole pixels: 16dp at density 1.5 is 24.5 → 24px.
        mLeftInset = (int) (leftInsetDp * density + 0.5f);
        // Half a dp, at least one pixel: density 1 → 1px, density 3 → 1px, density 4 → 2px.
        mHeight = Math.max(1, (int) (density / 2));
        mPaint.setColor(ContextCompat.getColor(context, R.color.default_divider_color));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Room is reserved under every row, the last included, though no line is drawn there.
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mLeftInset;
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Skips the last attached child, which is the last row on screen and not necessarily the
        // adapter's last item.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
