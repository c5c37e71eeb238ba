package com.solvonor.xinkaishi.activity.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvonor.xinkaishi.activity.ad.AdvertiseLayout;
import com.solvonor.xinkaishi.activity.base.view.listener.OnAdStatusChangeListener;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfo;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Full-screen pop-up ad: the ad image (already downloaded, at info.nativeImgUrl) over a dimmed
 * screen, with a close button. A tap on the image goes to the activity's onAdsClick; a tap beside
 * it or on the close button hides the pop-up. Showing and hiding are reported to an activity that
 * is an OnAdStatusChangeListener (onPopAttach / onPopDetach).
 */
public class PopAdLayout extends FrameLayout {

    private final ImageView mAdImage;
    private final ImageView mCloseButton;
    private Activity mActivity;
    private ActivityInfo mActivityInfo;

    public PopAdLayout(Context context) {
        this(context, null);
    }

    public PopAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Alpha 0xB3 is 179/255, about 70% black behind the ad.
        setBackgroundColor(Color.argb(0xB3, 0, 0, 0));
        // The super call starts the pop-up hidden without going through the override below, so no
        // detach is reported.
        super.setVisibility(GONE);

        mAdImage = new ImageView(context);
        mAdImage.setAdjustViewBounds(true);
        mAdImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // 40dp on each side, truncated rather than rounded.
        imageParams.leftMargin = imageParams.rightMargin = (int) (40 * density);
        addView(mAdImage, imageParams);

        mCloseButton = new ImageView(context);
        mCloseButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        LayoutParams closeParams = new LayoutParams((int) (36 * density), (int) (36 * density), Gravity.TOP | Gravity.END);
        closeParams.topMargin = closeParams.rightMargin = (int) (40 * density);
        addView(mCloseButton, closeParams);

        // A tap on the dim area hides the pop-up. Taps on the image and the close button are
        // handled by their own listeners.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidden();
            }
        });
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidden();
            }
        });
        mAdImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onAdsClick is sent only if the activity implements AdsClickListener. The pop-up
                // hides either way.
                if (mActivity instanceof AdvertiseLayout.AdsClickListener) {
                    ((AdvertiseLayout.AdsClickListener) mActivity).onAdsClick(mActivityInfo);
                }
                hidden();
            }
        });
    }

    /**
     * Holds the host activity for both ad clicks and attach/detach reports. Set it before show(),
     * or onPopAttach is not sent.
     */
    public void setAdsClickListener(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * A null info or empty path leaves the previous image in place. A non-null info is still
     * stored, so show() will display the pop-up.
     */
    public void setActivityInfo(ActivityInfo info) {
        this.mActivityInfo = info;
        if (info != null && !TextUtils.isEmpty(info.nativeImgUrl)) {
            Picasso.with(getContext()).load(new File(info.nativeImgUrl)).into(mAdImage);
        }
    }

    /**
     * Does nothing until setActivityInfo gave a non-null info. Fades in over 300 ms.
     */
    public void show() {
        if (mActivityInfo == null) {
            return;
        }
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        setVisibility(VISIBLE);
        startAnimation(fadeIn);
    }

    public void hidden() {
        setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        // Reports only real changes into or out of VISIBLE, so repeated show() or hidden() calls
        // stay silent. INVISIBLE counts as hidden: going from INVISIBLE to GONE reports nothing.
        boolean wasShown = getVisibility() == VISIBLE;
        super.setVisibility(visibility);
        boolean shown = visibility == VISIBLE;
        if (wasShown != shown && mActivity instanceof OnAdStatusChangeListener) {
            if (shown) {
                ((OnAdStatusChangeListener) mActivity).onPopAttach();
            } else {
                ((OnAdStatusChangeListener) mActivity).onPopDetach();
            }
        }
    }
}
