/*
 * Shows hot topics as a wrapping grid of tappable chips, and each chip opens that topic's main
 * screen. onCreate sets the title, installs the adapter, a ChipsLayoutManager and a margin
 * decoration, detaches the base class's endless-scroll listener and starts a refresh. forceRefresh
 * then fetches one batch of up to 50 topics from offset 0 and passes the body to
 * onForceRefreshSuccess. With the scroll listener removed and getMore empty, the list never loads
 * past that first batch.
 */
package com.solvonor.xinkaishi.activity.community.topic;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.SimpleRecyclerViewActivity;
import com.solvonor.xinkaishi.activity.community.topic.main.TopicMainActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.util.Util;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HotTopicListActivity extends SimpleRecyclerViewActivity<Topic> {

    /**
     * Number of topics asked for in the single request, since no later page is ever fetched.
     */
    private static final int CUSTOM_PAGE_SIZE = 50;

    @Override
    protected void forceRefresh() {
        Call<List<Topic>> listHotTopics = KaishiApp.getApiService().listHotTopics(0, CUSTOM_PAGE_SIZE);
        // The callback is registered with mCallList and this activity; success fills the list, and
        // dismissProgress ends the refresh indicator through onDismissProgress.
        listHotTopics.enqueue(new KaishiCallback<List<Topic>>(mCallList, this) {
            @Override
            protected void success(Response<List<Topic>> response) {
                onForceRefreshSuccess(response.body());
            }

            @Override
            protected void dismissProgress() {
                onDismissProgress();
            }
        });
    }

    @Override
    public void getMore() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setCenterText(R.string.hot_topic_lb);

        setAdapter(new TopicListAdapter(this));
        // The chips layout places items left to right and wraps to a new row when a row is full,
        // so topic names of different lengths pack together.
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(this)
                .build();
        mRecyclerView.setLayoutManager(chipsLayoutManager);
        mRecyclerView.addItemDecoration(new ItemMarginDecoration());

        // Removing the endless-scroll listener stops a scroll to the bottom from calling getMore,
        // so only forceRefresh fills this list.
        mRecyclerView.removeOnScrollListener(mEndlessScrollListener);
        forceRefreshWithAnimation();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_topic_list;
    }

    private class TopicListAdapter extends KaishiRecyclerAdapter<Topic> {

        public TopicListAdapter(Context context) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_hot_topic, parent, false);
            return new TopicViewHolder(view, parent.getContext());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TopicViewHolder) holder).bind(getItem(position), position);
        }

        private class TopicViewHolder extends RecyclerView.ViewHolder {

            public final TextView topicName;

            public TopicViewHolder(View itemView, Context context) {
                super(itemView);
                topicName = (TextView) itemView.findViewById(R.id.topic_name);
            }

            /**
             * The click listener is set again on each bind, so a recycled holder opens the topic
             * it now shows rather than one it showed before.
             */
            public void bind(final Topic item, int position) {
                topicName.setText(item.name);
                topicName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicMainActivity.startMe(v.getContext(), item);
                    }
                });
            }
        }
    }

    /**
     * Spacing comes only from left and top offsets: each chip gets 16dp to its left and 10dp above
     * it, while right and bottom stay at the zero set by the super call.
     */
    public static class ItemMarginDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Util.getPixelFromDp converts the dp amount using the view's context, so the spacing
            // scales with screen density.
            outRect.left = (int) Util.getPixelFromDp(view.getContext(), 16);
            outRect.top = (int) Util.getPixelFromDp(view.getContext(), 10);
        }
    }
}
