/*
 * Measures a RecyclerView as the sum of all its rows, not only the visible ones. It does this by
 * building, measuring and recycling every row during onMeasure. It also turns off vertical
 * scrolling, so the outer parent does the scrolling instead.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Vertical LinearLayoutManager that measures every row, so a RecyclerView inside a scrolling
 * parent is as tall as all its rows together and does not scroll by itself.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view;
            try {
                // If the adapter holds fewer items than the state reports, fetching a row throws,
                // and the loop stops with the rows measured so far.
                view = recycler.getViewForPosition(i);
            } catch (IndexOutOfBoundsException e) {
                break;
            }
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            // Rows are measured with an unspecified height, so each takes its natural height
            // whatever space the parent offers.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            height += view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
            width = Math.max(width, view.getMeasuredWidth() + p.leftMargin + p.rightMargin);
            // The row goes back to the recycler so the following layout pass can reuse it.
            recycler.recycleView(view);
        }
        height += getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();

        // An exact size from the parent wins over the summed size; for example, an exact height of
        // 300 stays 300 even when the rows add up to 500.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
