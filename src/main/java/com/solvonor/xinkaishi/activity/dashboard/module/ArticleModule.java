/*
 * Shows one article card with a title, a note and an optional rounded thumbnail, and opens the
 * article's link when tapped. The provider inflates the card, onFinishInflate binds the three
 * child views, and init must then be called to fill them. Taps reach the host through a listener
 * taken from the context on attach and dropped on detach. Taps therefore do nothing while the card
 * is detached or when the context does not implement the listener.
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

public class ArticleModule extends RelativeLayout {
    private TextView title;
    private TextView body;
    private ImageView img;

    private Context context;
    private OnWebIntentClickListener mListener;

    public ArticleModule(Context context) {
        this(context, null);
    }

    public ArticleModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Supplies the layout resource this card is inflated from.
     */
    public static class Provider extends NomalViewProvider<ArticleModule> {

        public Provider() {
            super(R.layout.module_article);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.module_article_title);
        body = (TextView) findViewById(R.id.module_article_body);
        img = (ImageView) findViewById(R.id.module_article_img);
    }

    /**
     * Fills the views bound in onFinishInflate, so it must run after inflation. The image load
     * starts only when the item has a non-empty URL; otherwise the image view keeps whatever it
     * already shows.
     */
    public ArticleModule init(final PregnancyNewItem pregnancyNew) {
        title.setText(pregnancyNew.title);
        body.setText(pregnancyNew.note);
        if (pregnancyNew != null && !TextUtils.isEmpty(pregnancyNew.imgUrl)) {
            // Picasso shows the placeholder while loading and the fallback icon on failure. It
            // scales the image to 250 by 250 and center-crops it before the rounding transform
            // runs.
            KaishiApp.getPicasso().load(pregnancyNew.imgUrl)
                    .resize(250, 250).placeholder(R.drawable.pic_holder)
                    .centerCrop().error(R.drawable.icon_no_image)
                    .transform(PicassoRoundTransform.getPicassoRoundTransform(getContext())).into(img);

        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onWebIntentClick(pregnancyNew.title,pregnancyNew.clickModuleURL);
                }
            }
        });
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try{
            // Read on every attach, so a card moved to another window picks up that window's
            // context.
            mListener = (OnWebIntentClickListener)getContext();
        }catch (ClassCastException e){
            // host context does not handle web intents; clicks are ignored
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mListener = null;
    }
}
