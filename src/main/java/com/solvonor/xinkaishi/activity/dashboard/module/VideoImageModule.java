/*
 * Displays a video item as a title and a rounded thumbnail, and opens its link when tapped.
 * Provider inflates the layout, and onFinishInflate binds the child views, so init must come after
 * inflation. The click target is the hosting Context, read on attach when it implements
 * OnWebIntentClickListener and dropped on detach. Taps while detached, or inside a Context without
 * that interface, do nothing.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.activity.base.view.listener.OnWebIntentClickListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.PregnancyNewItem;
import com.solvonor.xinkaishi.util.picasso.PicassoRoundTransform;

public class VideoImageModule extends RelativeLayout {
    private TextView title;
    private ImageView img;
    private OnWebIntentClickListener mListener;

    public VideoImageModule(Context context) {
        super(context);
    }

    public VideoImageModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoImageModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.module_video_title);
        img = (ImageView) findViewById(R.id.module_video_img);
    }

    /**
     * Returns this so the call can be chained after inflation. On a click, a non-null
     * audioPlayAction is notified with null before the link opens.
     */
    public VideoImageModule init(final PregnancyNewItem pregnancyNew, final AudioProgressModule.AudioPlayAction audioPlayAction) {
        title.setText(pregnancyNew.title);
        // A null or empty URL skips loading, leaving the image view as it was.
        if (!TextUtils.isEmpty(pregnancyNew.imgUrl))
            KaishiApp.getPicasso().load(pregnancyNew.imgUrl).transform(PicassoRoundTransform.getPicassoRoundTransform(getContext())).into(img);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    if (audioPlayAction != null) audioPlayAction.AudioButtonClick(null);
                    mListener.onWebIntentClick(pregnancyNew.title, pregnancyNew.clickModuleURL);
                }
            }
        });
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // A ClassCastException only leaves mListener null, which makes the click handler a
            // no-op.
            mListener = (OnWebIntentClickListener) getContext();
        } catch (ClassCastException e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mListener = null;
    }

    public static class Provider extends NomalViewProvider<VideoImageModule> {
        public Provider() {
            super(R.layout.module_video);
        }
    }
}
