package com.solvonor.xinkaishi.activity.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvonor.xinkaishi.bean.advertisement.ActivityInfo;

import java.io.File;

/**
 * Ad view that shows the image of one ActivityInfo from its downloaded file (nativeImgUrl). Used as
 * the floating ad over the dashboard and as the full-screen ad; a click goes to the AdsClickListener
 * given by setAdsClickListener unless the owner sets its own OnClickListener.
 */
public class AdvertiseLayout extends FrameLayout {

    /**
     * Implemented by the activity that opens the ad's target.
     */
    public interface AdsClickListener {
        void onAdsClick(ActivityInfo activityInfo);
    }

    /**
     * Share of the width that stays visible while the floating ad is tucked aside during a scroll.
     */
    private static final float TUCKED_VISIBLE_PART = 0.4f;
    private static final long ANIMATION_DURATION = 300;

    private ImageView mImage;
    private ActivityInfo mActivityInfo;
    private AdsClickListener mAdsClickListener;
    private boolean mPrepared;

    public AdvertiseLayout(Context context) {
        this(context, null);
    }

    public AdvertiseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvertiseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImage = new ImageView(context);
        mImage.setAdjustViewBounds(true);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // super installs this default handler; a click does nothing until both a listener and an
        // entry are set.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdsClickListener != null && mActivityInfo != null) {
                    mAdsClickListener.onAdsClick(mActivityInfo);
                }
            }
        });
    }

    /**
     * Loads the image from the local file of the entry. The ad counts as prepared only when that file
     * decodes, so show() never displays an empty frame.
     */
    public void setActivityInfo(ActivityInfo activityInfo) {
        mActivityInfo = activityInfo;
        // Cleared first, so a failed load shows no earlier image and isPrepare() stays false.
        mPrepared = false;
        mImage.setImageDrawable(null);
        if (activityInfo == null || TextUtils.isEmpty(activityInfo.nativeImgUrl)) {
            return;
        }
        File file = new File(activityInfo.nativeImgUrl);
        if (!file.exists()) {
            return;
        }
        Bitmap bitmap = decode(file.getAbsolutePath());
        if (bitmap != null) {
            mImage.setImageBitmap(bitmap);
            mPrepared = true;
        }
    }

    /**
     * Decodes at most about the screen's size, so a large ad image does not take full memory.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        if (maxSide > 0) {
            // Halves while the halved longest side still reaches the screen's longest side. A 4000
            // px image on a 1920 px screen gets sample 2 and decodes at 2000 px. An unreadable
            // file keeps sample 1 and the decode returns null.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public boolean isPrepare() {
        return mPrepared;
    }

    public void setAdsClickListener(Activity activity) {
        if (activity instanceof AdsClickListener) {
            mAdsClickListener = (AdsClickListener) activity;
        } else {
            mAdsClickListener = null;
        }
    }

    public void show() {
        // An ad whose image did not load is never shown.
        if (!mPrepared) {
            return;
        }
        // Cancels a running slide so it cannot move the ad again after the reset.
        animate().cancel();
        setTranslationX(0);
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    public void hidden() {
        animate().cancel();
        setVisibility(GONE);
    }

    /**
     * Slides the ad mostly out to the right edge and fades it while the page scrolls.
     */
    public void hiddenAnimation() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        animate().cancel();
        // Moves right by 60% of the width at half opacity; a 200 px ad shifts 120 px and keeps 80
        // px on screen.
        animate().translationX(getWidth() * (1 - TUCKED_VISIBLE_PART)).alpha(0.5f)
                .setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Brings a tucked ad back into place once scrolling stops.
     */
    public void showAnimation() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        animate().cancel();
        animate().translationX(0).alpha(1f).setDuration(ANIMATION_DURATION).start();
    }
}
