/*
 * Lists the community threads posted by one user, whose id comes in the launch intent, in a paged
 * recycler view built on SimpleRecyclerViewActivity. The id is kept across recreation through the
 * saved state. forceRefresh loads the first page and getMore the next one, both through the same
 * API call with a page size of 20, and both hand the results back to the base class. Tapping a
 * thread opens its detail screen, whose result may trigger a reload. Tapping an image shows a
 * viewer fragment over the list until back is pressed.
 */
package com.solvonor.xinkaishi.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.SimpleRecyclerViewActivity;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.community.thread.detail.ThreadActivity;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsAdapterV2;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsView;
import com.solvonor.xinkaishi.activity.util.ImageFragment;
import com.solvonor.xinkaishi.activity.util.ImageViewerFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.CommunityThreadsList;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class MyThreadsActivity extends
        SimpleRecyclerViewActivity<CommunityThreadDetails> implements
        CommunityThreadsView.OnFragmentInteractionListener,
        ImageFragment.OnFragmentInteractionListener {

    /**
     * Request code for the thread detail screen; onActivityResult reloads only for results that
     * come back under this code.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Id of the user whose threads are listed; set in onCreate and written to the saved state so a
     * recreated activity queries the same user.
     */
    private String userId;
    /**
     * Overlay that hosts the image viewer fragment; it is shown when a viewer is added and hidden
     * again when back pops it.
     */
    private View fragmentContainer;

    /**
     * Builds the launch intent; the key "extra_user_id" must match the one onCreate and
     * onSaveInstanceState use, or userId stays null.
     */
    public static Intent getActionIntent(Context context, String userId) {
        Intent intent = new Intent(context, MyThreadsActivity.class);
        intent.putExtra("extra_user_id", userId);
        return intent;
    }

    @Override
    protected void forceRefresh() {
        // Always requests offset 0 with page size 20, so a refresh drops earlier paging and starts
        // again from the first page.
        Call<CommunityThreadsList> communityThreadsListCall = KaishiApp.getApiService().getHisThreads(userId, 0, 20);
        communityThreadsListCall.enqueue(new KaishiCallback<CommunityThreadsList>(mCallList, this) {
            @Override
            protected void success(Response<CommunityThreadsList> response) {
                // The first page goes to the base class as a full refresh rather than being
                // appended.
                onForceRefreshSuccess(response.body().getThreadsList());
            }

            @Override
            protected void dismissProgress() {
                // Runs on completion so the base class can stop its loading indicator.
                onDismissProgress();
            }
        });

    }

    @Override
    public void getMore() {
        // Same query as forceRefresh, but the offset comes from the base class's getOffset() and
        // the result is appended through onMoreRefreshSuccess.
        Call<CommunityThreadsList> communityThreadsListCall = KaishiApp.getApiService().getHisThreads(userId, getOffset(), 20);
        communityThreadsListCall.enqueue(new KaishiCallback<CommunityThreadsList>(mCallList, this) {
            @Override
            protected void success(Response<CommunityThreadsList> response) {
                onMoreRefreshSuccess(response.body().getThreadsList());
            }

            @Override
            protected void dismissProgress() {
                onDismissProgress();
            }

        });

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_my_threads;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContainer belongs to the base class, so it is only usable after super.onCreate has run.
        mContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.light_white_grey));

        // On first launch the id comes from the intent; on recreation the saved bundle wins. If
        // neither holds the key, userId stays null and that null is sent with the query.
        if (savedInstanceState == null
                && getIntent().hasExtra("extra_user_id")) {
            userId = getIntent().getStringExtra("extra_user_id");
        }
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("extra_user_id");
        }
        fragmentContainer = findViewById(R.id.thread_fragment_container);
        getTitleBar().setCenterText(R.string.profile_my_threads);

        // Adapter, empty view and title must be in place before forceRefreshWithAnimation below
        // starts the first load.
        setAdapter(new CommunityThreadsAdapterV2(new ArrayList<CommunityThreadDetails>(), null, this));
        EmptyView emptyView = new EmptyView(this);
        emptyView.setText(R.string.no_thread_post_by_u);
        // The empty view's button opens MainActivity with a NewThread action item;
        // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task and finishes the
        // activities above it, this one included.
        emptyView.getGotoBtn().setVisibility(View.VISIBLE);
        emptyView.getGotoBtn().setText(R.string.try_post_thread);
        emptyView.getGotoBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionItem action = new ActionItem();
                action.setType(ActionTypeEnum.NewThread);
                Intent intent = new Intent(MyThreadsActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("action_item", action);
                startActivity(intent);
            }
        });
        setEmptyView(emptyView);
        forceRefreshWithAnimation();
        // Logs a tracking event on each creation, which includes recreation after a configuration
        // change.
        KaishiApp.TrackerAllMixpanelEvent("Profile: My Posts", "Profile: My Posts");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists userId so that the savedInstanceState branch in onCreate finds it.
        outState.putString("extra_user_id", userId);
    }

    @Override
    public void onAuthorClicked(CommunityThreadDetails item) {
    }

    @Override
    public void onThreadClicked(CommunityThreadDetails threadDetails) {
        // A null item is ignored; otherwise the thread goes to ThreadActivity, and its result
        // comes back to onActivityResult under REQUEST_CODE.
        if (threadDetails != null) {
            startActivityForResult(new Intent(this, ThreadActivity.class)
                    .putExtra("extra_thread", threadDetails), REQUEST_CODE);
        }
    }

    @Override
    public void onImageClicked(ArrayList<String> imgUrls, int selectedImageIndex, boolean deleteFlag) {
        // The container is made visible before the viewer is added to it; addToBackStack lets
        // onBackPressed remove the viewer by popping the stack.
        fragmentContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager()
                .beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.thread_fragment_container, ImageViewerFragment.newInstance(imgUrls, selectedImageIndex, deleteFlag),
                        ImageViewerFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onContentDeleted() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 2 and 3 from the detail screen reload the list; any other code, or a
        // different request code, leaves the list as it is.
        if (requestCode == REQUEST_CODE)
            if (resultCode == 3
                    || resultCode == 2)
                forceRefreshWithAnimation();
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns true only when it removed an entry, here the image viewer,
        // so the overlay is hidden; with an empty back stack the normal back handling closes the
        // activity.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            fragmentContainer.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }
}
