/*
 * A RelativeLayout that, once its XML children are inflated, exposes the CircleImageView with id
 * recommend_imageview through the public imageView field. The nested Provider hands the
 * module_recommend_circle_imageview layout to NomalViewProvider.
 */
package com.solvonor.xinkaishi.activity.community.thread.main.recommend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;

import de.hdodenhof.circleimageview.CircleImageView;

public class RecommendCircleImageView extends RelativeLayout {
    public CircleImageView imageView;

    public RecommendCircleImageView(Context context) {
        this(context, null);
    }

    public RecommendCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children do not exist while the constructors run, so imageView stays null until
        // inflation finishes and must not be read before then.
        imageView = (CircleImageView) findViewById(R.id.recommend_imageview);
    }

    public static class Provider extends NomalViewProvider<RecommendCircleImageView> {

        public Provider() {
            super(R.layout.module_recommend_circle_imageview);
        }
    }
}
