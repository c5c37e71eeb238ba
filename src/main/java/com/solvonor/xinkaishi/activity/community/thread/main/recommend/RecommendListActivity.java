/*
 * Lists recommended users in a FollowAdapter. The users come from the hotUsers of a
 * CommunityThreadDetails passed under KEY_IDOLPOST, or, when no extra is given, from the first
 * page of idol posts fetched from the server. Returning to the screen fetches the list again.
 * Going back sets RESULT_OK. The FollowFragment callbacks open a user's homepage or show a score
 * prompt.
 */
package com.solvonor.xinkaishi.activity.community.thread.main.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.community.fan.FollowAdapter;
import com.solvonor.xinkaishi.activity.community.fan.FollowFragment;
import com.solvonor.xinkaishi.activity.community.fan.PeopleHomepageActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.BindFollowBean;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.IdolPostDetailsList;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.util.Global;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendListActivity extends KaishiActivity implements FollowFragment.OnFragmentInteractionListener {

    public static final String KEY_IDOLPOST = "key_idolpost";
    private RecyclerView mRecommendRecycleView;
    private static final int RECOMMEND_SIZE = 20;
    /**
     * Requests cancelled in onDestroy.
     */
    private List<Call> callsList = new ArrayList<>();
    private ImageView mLeftImage;
    private TextView mMainTitle;
    /**
     * Id of the signed-in user, read from Global.getMe() in onCreate.
     */
    public String meId = "";
    private FollowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_list);
        meId = Global.getMe().getId();

        mRecommendRecycleView = (RecyclerView) findViewById(R.id.recommend_recyclerview);
        mLeftImage = (ImageView) findViewById(R.id.header_left_image);
        mMainTitle = (TextView) findViewById(R.id.main_title);

        mMainTitle.setText(R.string.activity_recommend_title);
        mLeftImage.setVisibility(View.VISIBLE);
        mLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // With no extra, the list is fetched from the server instead.
        CommunityThreadDetails details = (CommunityThreadDetails) getIntent().getSerializableExtra(KEY_IDOLPOST);
        if(details != null){
            showIdolPostList(details.hotUsers);
        }else{
            getRecommends();
        }
    }

    /**
     * Each call builds a new adapter and layout manager, replacing any earlier ones, so onDestroy
     * only releases the most recent adapter.
     */
    public void showIdolPostList(List<UserDetails> hotUsers){
        adapter = new FollowAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecommendRecycleView.setLayoutManager(mLayoutManager);
        mRecommendRecycleView.setAdapter(adapter);
        adapter.replaceAll(hotUsers);
    }

    public void getRecommends() {
        Call<IdolPostDetailsList> getCommunityThreadsCall = KaishiApp.getApiService().getIdolsPosts(0, RECOMMEND_SIZE);
        getCommunityThreadsCall.enqueue(new Callback<IdolPostDetailsList>() {
            @Override
            public void onResponse(Call<IdolPostDetailsList> call, Response<IdolPostDetailsList> response) {
                // Error responses and failures are ignored, so the screen keeps whatever list it
                // already shows.
                if (response.isSuccessful()) {
                    IdolPostDetailsList list = response.body();
                    showIdolPostList(list.hotUsers);
                }
            }

            @Override
            public void onFailure(Call<IdolPostDetailsList> call, Throwable t) {
            }
        });
        callsList.add(getCommunityThreadsCall);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen refetches, so a list first shown from the intent extra is
        // replaced by the server's hot users.
        getRecommends();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is still null if no list was ever shown, for example when the only fetch
        // failed.
        if (adapter != null) {
            adapter.onDestroyView();
        }
        for (Call call : callsList) {
            call.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // the result has to be set before finishing to reach the caller
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(UserDetails userDetails) {
        Intent intent = new Intent(RecommendListActivity.this, PeopleHomepageActivity.class);
        intent.putExtra("extra_user_detail", userDetails);
        startActivity(intent);
    }

    @Override
    public void showToast(BindFollowBean bindFollowBean) {
        // The prompt appears only when data is present, the rule name is non-empty and the score
        // is positive; with scoreEarned 0, nothing is shown.
        if (bindFollowBean.data != null && !TextUtils.isEmpty(bindFollowBean.data.scoreRuleName) && bindFollowBean.data.scoreEarned > 0) {
            String scoreUpdateStr = getString(R.string.score_update_success, bindFollowBean.data.scoreRuleName, String.valueOf(bindFollowBean.data.scoreEarned));
            showPrompt(scoreUpdateStr, null);
        }
    }
}
