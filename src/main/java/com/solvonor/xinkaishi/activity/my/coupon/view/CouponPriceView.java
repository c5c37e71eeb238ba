/*
 * Left-hand price block of a coupon row: it inflates a layout with a price text and switches its
 * rounded-corner background between a collapsed and an expanded style.
 */
package com.solvonor.xinkaishi.activity.my.coupon.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

public class CouponPriceView extends FrameLayout {

    private TextView mCouponPrice;

    public CouponPriceView(@NonNull Context context) {
        this(context, null);
    }

    public CouponPriceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponPriceView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_coupon_price, this);
        // The default background matches the collapsed state that setSpread(false) also sets.
        setBackgroundResource(R.drawable.bg_left_corners);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The price text is looked up here, which runs when this view is inflated from XML, as in
        // the coupon row layout; setPrice depends on that lookup.
        findViews();
    }

    private void findViews() {
        mCouponPrice = (TextView) findViewById(R.id.coupon_price);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Either branch replaces the whole background, including the one set in the constructor.
     */
    public void setSpread(boolean spread) {
        if (spread) {
            setBackgroundResource(R.drawable.bg_left_corners_spread);
        } else {
            setBackgroundResource(R.drawable.bg_left_corners);
        }
    }

    public void setPrice(int price) {
        // The integer is shown as it is, so 50 becomes "50", with no currency or decimal
        // formatting here.
        mCouponPrice.setText(String.valueOf(price));
    }
}
