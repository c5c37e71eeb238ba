/*
 * Adds horizontal dividers between the rows of a grid RecyclerView. Every item gets extra bottom
 * space equal to the divider height. onDraw paints a divider into that space beneath each row of
 * attached children except the last row.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridHDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int columnCount;
    private final int dividerHeight;

    public GridHDividerItemDecoration(Drawable divider, int height,int columnCount) {
        this.divider = divider;
        this.dividerHeight = height;
        this.columnCount = columnCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Applied to every item, including those in the last row, so the last row also gets the
        // gap but no line in it.
        outRect.bottom = outRect.bottom + dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Counts and indexes the attached children only, which the grid lays out in rows starting
        // at the first column.
        int childCount = parent.getChildCount();
        int lastRowChildCount = childCount % columnCount;
        // columnCount must be positive. With 7 children and 3 columns, 2 dividers are drawn; with
        // 6 children the last row is full, so only 1 is drawn.
        int dividerNumber = childCount / columnCount - (lastRowChildCount==0?1:0);
        for(int i=0;i<dividerNumber;i++){
            // The first and last child of the row give its horizontal span; the divider sits just
            // below the first child's bottom edge.
            View child1 = parent.getChildAt(i*columnCount);
            View child2 = parent.getChildAt(i*columnCount + columnCount-1);
            int top = child1.getBottom();
            int right = child2.getRight();
            int left = child1.getLeft();
            int bottom = child1.getBottom() + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
