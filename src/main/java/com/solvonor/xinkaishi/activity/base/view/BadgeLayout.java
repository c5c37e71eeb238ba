/*
 * Lays out a row of badge icons and hides whatever does not fit behind a trailing "···" text view.
 * initViews rebuilds the children from a badge list: one image per badge that has an icon path,
 * then the shared more view last. onMeasure divides the available width by the styled slot size to
 * get how many children fit, and recheckLayout then toggles each child's visibility. The slot size
 * comes from the BadgeNumber attribute, read once in the constructor.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.score.Badge;
import com.solvonor.xinkaishi.util.CollectionUtil;

import java.util.List;

/**
 * 如果宽度不够，则显示省略号，
 * 如果有一个item的图不存在，则不显示
 */
public class BadgeLayout extends LinearLayout {

	private static final String TAG = "BadgeLayout";

	/**
	 * Slot size in pixels, used as the divisor in onMeasure; it starts at 1 and is never left at
	 * 0.
	 */
	private int height = 1;

	private TextView mMoreView;

	public BadgeLayout(Context context) {
		this(context, null);

	}

	public BadgeLayout(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BadgeLayout(Context context, @Nullable final AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Created once and reused across initViews calls; it starts invisible, and only
		// recheckLayout can show it.
		mMoreView = new TextView(context);
		mMoreView.setTextColor(getResources().getColor(R.color.default_text_color));
		mMoreView.setText("···");
		mMoreView.setGravity(Gravity.CENTER);
		mMoreView.setVisibility(INVISIBLE);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BadgeNumber, 0, 0);

		try {
			height = (int) typedArray.getDimension(0, height);
			// A zero dimension would make onMeasure divide by zero, so it falls back to 1.
			if (height == 0) {
				height = 1;
			}

		} catch (Exception e) {

		} finally {
			typedArray.recycle();
		}

	}

	public void initViews(List<Badge> list) {
		// Clears the old badges and the more view before rebuilding. An empty or null list hides
		// the layout with INVISIBLE, so it still takes up its space.
		removeAllViews();
		if(!CollectionUtil.isEmpty(list)){
			setVisibility(VISIBLE);
			for (Badge badge : list) {
				// Badges without an icon path are skipped entirely and take no slot.
				if(!TextUtils.isEmpty(badge.iconPath)){
					ImageView imageView = new ImageView(getContext());
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
					addView(imageView);
					KaishiApp.getPicasso().load(badge.iconPath).resize(80, 80).centerCrop().into(imageView);
				}
			}
			addView(mMoreView);
		}else{
			setVisibility(INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int parentWidth = getMeasuredWidth();
		// Takes the width spec's size, or 0 for UNSPECIFIED, which skips the visibility pass. For
		// example, 300 px of width and a 60 px slot give a maxSize of 5.
		int parentHeight = measureWidth(widthMeasureSpec);
		int height = this.height;

		if (parentHeight > 0 && height > 0) {
			int maxSize = parentHeight / height;
			recheckLayout(maxSize);
		}
	}

	/**
	 * Walks the children by 1-based position i. Children at or below maxSize are shown and later
	 * ones are set GONE. The more view, always last, is shown only when its position exceeds
	 * maxSize + 1, which means there are more badges than slots. With maxSize 3 and five badges,
	 * badges 4 and 5 are hidden and the more view at position 6 appears; with exactly three badges
	 * it sits at position 4 and stays GONE.
	 */
	private void recheckLayout(int maxSize) {
		int childrenCount = getChildCount();
		mMoreView.setVisibility(GONE);

		for (int i = 1; i <= childrenCount; i++) {
			View v = getChildAt(i - 1);

			if (i <= maxSize && v != mMoreView) {
				v.setVisibility(VISIBLE);
			}

			if (i > maxSize) {
				v.setVisibility(GONE);
			}

			if (i > maxSize + 1 && v == mMoreView) {
				mMoreView.setVisibility(VISIBLE);
			}
		}
	}

	private int measureWidth(int pWidthMeasureSpec) {
		int result = 0;
		int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
		int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);

		switch (widthMode) {
			case MeasureSpec.AT_MOST:
			case MeasureSpec.EXACTLY:
				result = widthSize;
				break;
		}

		return result;
	}

	private int measureHeight(int pHeightMeasureSpec) {
		int result = 0;
		int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
		int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);

		switch (heightMode) {
			case MeasureSpec.AT_MOST:
			case MeasureSpec.EXACTLY:
				result = heightSize;
				break;
		}

		return result;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
