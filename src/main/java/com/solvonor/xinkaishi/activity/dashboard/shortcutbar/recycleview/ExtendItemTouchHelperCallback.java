package com.solvonor.xinkaishi.activity.dashboard.shortcutbar.recycleview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.animation.Interpolator;

import com.solvonor.xinkaishi.R;

/**
 * 扩展拖拽滚动速度的 ItemTouchHelperCallback
 */
public abstract class ExtendItemTouchHelperCallback extends ItemTouchHelper.Callback {

	/**
	 * Raises 2 to t and truncates to int, so it gives 1 for t below 1 and 2 at t = 1. Example: t =
	 * 0.5 gives 1.41, truncated to 1.
	 */
	private static final Interpolator sDragScrollInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			return (int) Math.pow(2, t);
		}
	};
	/**
	 * Ease-out quintic curve, (t-1)^5 + 1. It maps 0 to 0 and 1 to 1, and rises fastest near 0.
	 * Example: t = 0.5 gives about 0.97.
	 */
	private static final Interpolator sDragViewScrollCapInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};
	/**
	 * -1 means the dimension has not been read yet. It is filled on the first drag scroll and
	 * reused afterwards.
	 */
	private int mCachedMaxScrollSpeed = -1;
	private static final long DRAG_SCROLL_ACCELERATION_LIMIT_TIME_MS = 20;

	@Override
	public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize,
											int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
		final int maxScroll = getMaxDragScroll(recyclerView);
		final int absOutOfBounds = Math.abs(viewSizeOutOfBounds);
		final int direction = (int) Math.signum(viewSizeOutOfBounds);
		// Calculate the ratio of how far out of bounds the element is based on the total available
		// drag space that is not all within bounds.
		float outOfBoundsRatio = Math.min(1f, 1f * absOutOfBounds / viewSize);
		// Interpolate this ratio to cap the scroll amount
		final int cappedScroll = (int) (direction * maxScroll
				* sDragViewScrollCapInterpolator.getInterpolation(outOfBoundsRatio));
		// Work out the time that has passed, and apply the interpolator to accelerate the
		// drag scroll wrt time
		float timeRatio;
		// Once 20 ms have passed the time ratio stays at 1, so the time factor is at most 2.
		if (msSinceStartScroll > DRAG_SCROLL_ACCELERATION_LIMIT_TIME_MS) {
			timeRatio = 1f;
		} else {
			timeRatio = (float) msSinceStartScroll / DRAG_SCROLL_ACCELERATION_LIMIT_TIME_MS;
		}
		// Develop the velocity to fit the curve
		final int value = (int) (cappedScroll
				* sDragScrollInterpolator.getInterpolation(timeRatio));
		// Truncation can give 0 when the item is only slightly out of bounds. The minimum of 1 px
		// in the out-of-bounds direction keeps the list scrolling.
		if (value == 0) {
			return viewSizeOutOfBounds > 0 ? 1 : -1;
		} else {
			return value;
		}
	}

	/**
	 * Reads the per-frame pixel cap only once per callback instance, not on every frame.
	 */
	private int getMaxDragScroll(RecyclerView recyclerView) {
		if (mCachedMaxScrollSpeed == -1) {
			mCachedMaxScrollSpeed = recyclerView.getResources().getDimensionPixelSize(
					R.dimen.item_touch_helper_max_drag_scroll_per_frame);
		}
		return mCachedMaxScrollSpeed;
	}

	@Override
	public abstract void clearView(RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder);

	@Override
	public abstract int getMovementFlags(RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder);

	@Override
	public abstract boolean onMove(RecyclerView recyclerView,
			RecyclerView.ViewHolder fromViewHolder,
			RecyclerView.ViewHolder toViewHolder);

	@Override
	public abstract void onSelectedChanged(RecyclerView.ViewHolder viewHolder,
			int actionState);

	@Override
	public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
}
