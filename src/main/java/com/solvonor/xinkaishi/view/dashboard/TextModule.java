/*
 * Shows a dashboard text card styled by the item's category: the icon, icon background, title text
 * and title colour come from the category, and the body comes from the item's content. The card
 * reacts to taps only when the item's extras have a non-empty description. In that case a caret is
 * shown, and taps on the container or content report the item to the fragment listener.
 */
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

import roboguice.util.Strings;

/**
 * Guice builds instances through the nested Provider, which inflates the text module layout.
 */
@ProvidedBy(TextModule.Provider.class)
public class TextModule extends RelativeLayout {

    private View container;
    private ImageView icon;
    private TextView title, content;
    private View caret;

    public TextModule(Context context) {
        super(context);
    }

    public TextModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All five views must exist after inflation, since init uses each of them.
        container = findViewById(R.id.module_text_container);
        icon = (ImageView) findViewById(R.id.module_text_icon);
        title = (TextView) findViewById(R.id.module_text_title);
        caret = findViewById(R.id.module_text_caret);
        content = (TextView) findViewById(R.id.module_text_content);
    }

    public TextModule init (final DashboardItemV2 item, final DashboardFragment.OnFragmentInteractionListener mListener) {
        icon.setImageResource(item.getCategory().getIconDrawable());
        icon.setBackgroundResource(item.getCategory().getBgDrawable());
        // getTitleColor yields a colour resource id, which getColor resolves to the actual colour
        // value.
        title.setTextColor(getResources().getColor(item.getCategory().getTitleColor()));
        title.setText(item.getCategory().getTitle());
        content.setText(item.getContent());


        // only items with a description are clickable and show the caret
        if (Strings.isEmpty(item.getExtras().getDescription())) {
            // Listeners set by an earlier init are cleared, so a reused module stays inert.
            caret.setVisibility(View.GONE);
            container.setOnClickListener(null);
            content.setOnClickListener(null);
        } else {
            caret.setVisibility(View.VISIBLE);
            // The same listener is attached to the container and the content, so a tap on either
            // reports the item.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onModuleClicked(item);
                    content.clearFocus();
                }
            };

            container.setOnClickListener(onClickListener);
            content.setOnClickListener(onClickListener);
        }
        // Returning this lets a caller inflate, init and add the module in one expression.
        return this;
    }

    public static class Provider extends ViewProvider<TextModule> {
        @Inject
        public Provider(LayoutInflaterWithInjection<TextModule> inflater) {
            super(R.layout.module_text, inflater);
        }
    }
}
