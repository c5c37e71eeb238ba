/*
 * Stand-in for android.support.v7.widget.GridLayout (gridlayout-v7), which Maven Central does
 * not serve. Only what the app calls: children fill a fixed number of equal columns, row by row.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays children out row by row in a fixed number of equal-width columns, each visible child taking
 * the next cell and measured to exactly one column's width. The library's GridLayout instead sizes
 * each column to its widest child and places children by the row and column specs and spans in
 * their layout params; this stub reads no layout params.
 */
public class GridLayout extends ViewGroup {
    private int mColumnCount = 1;

    public GridLayout(Context context) {
        this(context, null);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = Math.max(1, columnCount);
        requestLayout();
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    private int columnWidth(int width) {
        return (width - getPaddingLeft() - getPaddingRight()) / mColumnCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int childWidthSpec = unbounded ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, columnWidth(width)), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        int rowHeight = 0;
        int widest = 0;
        int col = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            widest = Math.max(widest, child.getMeasuredWidth());
            if (++col == mColumnCount) {
                height += rowHeight;
                rowHeight = 0;
                col = 0;
            }
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        if (unbounded) {
            width = widest * mColumnCount + getPaddingLeft() + getPaddingRight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int colWidth = columnWidth(r - l);
        int top = getPaddingTop();
        int rowHeight = 0;
        int col = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + col * colWidth;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (++col == mColumnCount) {
                top += rowHeight;
                rowHeight = 0;
                col = 0;
            }
        }
    }
}
