/*
 * Builds its layout in code, with a small spinner to the left of a text label centred in a
 * horizontal row, and is driven by a PtrFrameLayout through the PtrUIHandler callbacks. Reset and
 * prepare show the pull prompt with the spinner hidden. Begin shows the spinner and the syncing
 * text, and complete hides the spinner and shows the finished text. While the user drags, position
 * changes swap the label between the pull and release prompts.
 */
package com.solvonor.xinkaishi.smartband.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 手环首页下拉同步的头部：提示文字和同步中的进度圈。
 */
public class BraceletRefreshHeader extends LinearLayout implements PtrUIHandler {

    private final ProgressBar mProgressBar;
    private final TextView mTitle;

    public BraceletRefreshHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 16dp in pixels for this screen's density; the same value pads top and bottom and,
        // halved, separates the spinner from the text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        mProgressBar = new ProgressBar(context);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = padding / 2;
        addView(mProgressBar, progressParams);

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // onUIReset ignores its frame argument, so null is passed here just to set the hidden
        // spinner and pull prompt before any callback arrives.
        onUIReset(null);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mProgressBar.setVisibility(GONE);
        mTitle.setText(R.string.bracelet_refresh_pull_down);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mProgressBar.setVisibility(GONE);
        mTitle.setText(R.string.bracelet_refresh_pull_down);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mProgressBar.setVisibility(VISIBLE);
        mTitle.setText(R.string.bracelet_refresh_syncing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        mProgressBar.setVisibility(GONE);
        mTitle.setText(R.string.bracelet_refresh_complete);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Only in the prepare stage and only while a finger is down; after release the refresh
        // callbacks own the label, so the header springing back does not overwrite the syncing or
        // finished text.
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE && isUnderTouch) {
            // isOverOffsetToRefresh reports whether letting go at the current pull distance would
            // start a refresh.
            mTitle.setText(indicator.isOverOffsetToRefresh()
                    ? R.string.bracelet_refresh_release : R.string.bracelet_refresh_pull_down);
        }
    }
}
