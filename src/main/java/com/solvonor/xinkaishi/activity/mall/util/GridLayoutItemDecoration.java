package com.solvonor.xinkaishi.activity.mall.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid whose first headerCount items are full-width headers:
 * horizontalSpace between columns, verticalSpace between rows, none at the outer edges or around
 * the headers.
 */
public class GridLayoutItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int headerCount;
    private int horizontalSpace;
    private int verticalSpace;

    public GridLayoutItemDecoration(int spanCount, int headerCount) {
        this.spanCount = spanCount;
        this.headerCount = headerCount;
    }

    /**
     * Gaps in pixels.
     */
    public void setDivideParams(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION is reported for a view not bound to an adapter item, for example one being
        // removed.
        if (position == RecyclerView.NO_POSITION || position < headerCount) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int index = position - headerCount;
        // Assumes spanCount is above 0 and every item after the headers takes one span.
        int column = index % spanCount;
        // Each cell gives up the same total width, so all columns stay equally wide.
        outRect.left = column * horizontalSpace / spanCount;
        // With spanCount 3 and horizontalSpace 30, the columns get left/right of 0/20, 10/10 and
        // 20/0, so each gives up 20 pixels.
        outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
        // The first row below the headers gets no top gap.
        outRect.top = index >= spanCount ? verticalSpace : 0;
        outRect.bottom = 0;
    }
}
