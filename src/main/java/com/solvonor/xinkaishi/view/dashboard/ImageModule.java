package com.solvonor.xinkaishi.view.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.ProvidedBy;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.fragment.DashboardFragment;
import com.solvonor.xinkaishi.util.LayoutInflaterWithInjection;
import com.solvonor.xinkaishi.view.ViewProvider;
import com.squareup.picasso.Picasso;

import roboguice.util.Strings;

/**
 * A dashboard card with an image, a category icon and a title, inflated from module_image.
 */
@ProvidedBy(ImageModule.Provider.class)
public class ImageModule extends RelativeLayout {
    private ImageView image;
    private ImageView icon;
    private TextView title;
    private View more;
    private TextView content;
    private View container;

    public ImageModule(Context context) {
        super(context);
    }

    public ImageModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.module_image_container);
        content = (TextView) findViewById(R.id.module_image_content_text);
        image = (ImageView) findViewById(R.id.module_image_bg);
        icon = (ImageView) findViewById(R.id.module_image_icon);
        more = findViewById(R.id.module_image_more);
        title = (TextView) findViewById(R.id.module_image_title);
    }

    public ImageModule init(final DashboardItemV2 item, final DashboardFragment.OnFragmentInteractionListener mListener) {
        // Every field is cleared first so that a reused view keeps no image, icon or "more" marker
        // from an earlier item.
        resetAll();
        content.setText(item.getContent());

        // The image is resized to 350x350 and center-cropped; if loading fails the lifestyle
        // placeholder is shown instead.
        Picasso.with(getContext())
                .load(item.getImgUrl())
                .centerCrop()
                .resize(350,350)
                .error(R.drawable.lifestyle_placeholder)
                .into(image);

        icon.setImageResource(item.getCategory().getIconDrawable());
        icon.setBackgroundResource(item.getCategory().getBgDrawable());
        title.setTextColor(getResources().getColor(item.getCategory().getTitleColor()));
        title.setText(item.getCategory().getTitle());

        // Only items with a description or a link URL become clickable and show "more"; otherwise
        // the card stays inert.
        if (!Strings.isEmpty(item.getExtras().getDescription()) || !Strings.isEmpty(item.getExtras().getLinkUrl())) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onModuleClicked(item);
                    }
                    content.clearFocus();
                }
            };

            container.setOnClickListener(onClickListener);
            content.setOnClickListener(onClickListener);
            more.setVisibility(View.VISIBLE);
        }

        return this;
    }

    /**
     * Resource id 0 clears the image and the background.
     */
    private void resetAll() {
        content.setText("");
        image.setImageResource(0);
        icon.setBackgroundResource(0);
        icon.setImageResource(0);
        title.setText("");
        more.setVisibility(View.GONE);
    }

    public static class Provider extends ViewProvider<ImageModule> {
        @Inject
        public Provider(LayoutInflaterWithInjection<ImageModule> inflater) {
            super(R.layout.module_image, inflater);
        }
    }
}
