/*
 * Lists the topics the current user follows, numbered and in pages of 20, and each row opens that
 * topic's main screen when tapped. onCreate sets the title and adapter and starts a refresh.
 * forceRefresh requests offset 0 and hands the result to onForceRefreshSuccess, while getMore
 * requests the next 20 from getOffset() and hands them to onMoreRefreshSuccess. Both requests are
 * registered with mCallList through KaishiCallback.
 */
package com.solvonor.xinkaishi.activity.community.topic;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.SimpleRecyclerViewActivity;
import com.solvonor.xinkaishi.activity.community.topic.main.TopicMainActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.topic.Topic;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class MyFollowedTopicsActivity extends SimpleRecyclerViewActivity<Topic> {

    @Override
    protected void forceRefresh() {
        // The first page always starts at offset 0 and uses the same page size of 20 as getMore.
        Call<List<Topic>> listHotTopics = KaishiApp.getApiService().getFollowTopic(0, 20);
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
        // getOffset() gives where the next page begins, so a later page continues from the base
        // class's offset instead of starting again at 0.
        Call<List<Topic>> moreHotTopics = KaishiApp.getApiService().getFollowTopic(getOffset(), 20);
        moreHotTopics.enqueue(new KaishiCallback<List<Topic>>(mCallList, this) {
            @Override
            protected void success(Response<List<Topic>> response) {
                onMoreRefreshSuccess(response.body());
            }

            // Unlike forceRefresh, this callback does not call onDismissProgress when a further
            // page finishes.
            @Override
            protected void dismissProgress() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setCenterText(R.string.my_follow_topic);

        setAdapter(new TopicListAdapter(this));
        // Called last, so the title and adapter are in place before the first page arrives.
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_follow_topic, parent, false);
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

            public void bind(final Topic item, int position) {
                // The row number is the adapter position plus one, formatted with Locale.US so the
                // digits stay Western; for example, position 0 with the name "Yoga" shows "1.
                // Yoga". Numbers follow list order, so they shift when items are added or removed.
                topicName.setText(String.format(Locale.US, "%d. %s", position + 1, item.name));
                // The listener is set on each bind, so a recycled row opens the topic it currently
                // shows.
                topicName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicMainActivity.startMe(v.getContext(), item);
                    }
                });
            }
        }
    }
}
