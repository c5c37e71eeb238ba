/*
 * A dashboard card that shows one community thread's subject and content. init() fills both texts
 * and makes the card container and the content text report the thread to the listener when tapped.
 * Provider inflates the card from the module_discussion layout through injection.
 */
package com.solvonor.xinkaishi.view.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.ProvidedBy;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.CommunityThread;
import com.solvonor.xinkaishi.fragment.DashboardFragment;
import com.solvonor.xinkaishi.util.LayoutInflaterWithInjection;
import com.solvonor.xinkaishi.view.ViewProvider;

@ProvidedBy(DiscussionModule.Provider.class)
public class DiscussionModule extends RelativeLayout {
    private TextView threadContent;
    private TextView threadTitle;
    private View container;

    public DiscussionModule(Context context) {
        super(context);
    }

    public DiscussionModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscussionModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The child lookups must happen before init(), which writes to these fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.module_discussion_container);
        threadTitle = (TextView) findViewById(R.id.module_discussion_post_title);
        threadContent = (TextView) findViewById(R.id.module_discussion_post_content);
    }

    /**
     * mListener may be null, in which case a tap only clears focus from the content text.
     */
    public DiscussionModule init(final CommunityThread thread, final DashboardFragment.OnFragmentInteractionListener mListener) {
        threadTitle.setText(thread.getSubject());
        threadContent.setText(thread.getContent());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCommunityThreadClicked(thread);
                }
                threadContent.clearFocus();
            }
        };

        container.setOnClickListener(onClickListener);
        // The content text gets the same listener, so a tap on the text and a tap on the card lead
        // to the same action.
        threadContent.setOnClickListener(onClickListener);

        return this;
    }

    public static class Provider extends ViewProvider<DiscussionModule> {
        @Inject
        public Provider(LayoutInflaterWithInjection<DiscussionModule> inflater) {
            super(R.layout.module_discussion, inflater);
        }
    }
}
