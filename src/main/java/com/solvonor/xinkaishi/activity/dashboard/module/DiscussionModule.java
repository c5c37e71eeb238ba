/*
 * Dashboard card listing a few community threads in a RecyclerView. onFinishInflate binds the list
 * view. init, which must come after it, trims the threads and hands them to the community threads
 * adapter in its dashboard mode, with a linear layout manager.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.FullyLinearLayoutManager;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsAdapterV2;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsView;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryDiscussion;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscussionModule extends RelativeLayout {

    private RecyclerView postLayout;

    CommunityThreadsAdapterV2 communityThreadsAdapterV2;

    public static class Provider extends NomalViewProvider<DiscussionModule> {
        public Provider() {
            super(R.layout.module_discussion);
        }
    }

    public DiscussionModule(Context context) {
        super(context);
    }

    public DiscussionModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscussionModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        postLayout = (RecyclerView) findViewById(R.id.post_layout);
    }

    /**
     * Only reads the list passed in. The threads are copied into a new list, so later adds or
     * removals on the caller's list do not reach the adapter.
     */
    public DiscussionModule init(List<CommunityThreadDetails>threadDetails, CommunityThreadsView.OnFragmentInteractionListener listener) {

        // show at most the first three threads
        List<CommunityThreadDetails>threadDetailsList=new ArrayList<>();
        // The break after index 2 caps the copy: five threads give three, two give two, and an
        // empty list gives an empty adapter.
        for (int i = 0; i < threadDetails.size(); i++) {
            threadDetailsList.add(threadDetails.get(i));
            if (i==2){
                break;
            }
        }

        // The adapter gets a new discussion category object and, via setItemSpace, a one-dp gap
        // converted to pixels for this screen.
        communityThreadsAdapterV2=new CommunityThreadsAdapterV2(threadDetailsList, new CommunityCategoryDiscussion(),listener);
        communityThreadsAdapterV2.setFrom(CommunityThreadsAdapterV2.FROM.DASHBOARD);
        communityThreadsAdapterV2.setItemSpace(new DisplayUtil(getContext()).dpToPixel(1.0F));
        FullyLinearLayoutManager layoutManager=new FullyLinearLayoutManager(getContext());
        postLayout.setLayoutManager(layoutManager);
        postLayout.setAdapter(communityThreadsAdapterV2);
        return this;
    }


}
