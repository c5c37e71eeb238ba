/*
 * Shows one community topic as a header row, an optional banner row and a paged list of its
 * threads, all loaded from getTopicDetails in pages of 20. onCreate reads the topic from the
 * intent and wires the share and new-post buttons, the adapter and the scroll listeners, then
 * starts forceRefresh. That callback either hides the list and shows a standalone header when the
 * topic is invisible, or rebuilds every row from the first page. getMore appends later pages as
 * the user nears the end, and results from child screens or follow requests refresh the list or
 * patch the header row.
 */
package com.solvonor.xinkaishi.activity.community.topic.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v8.renderscript.RenderScript;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.SimpleRecyclerViewActivity;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.activity.community.fan.PeopleHomepageActivity;
import com.solvonor.xinkaishi.activity.community.thread.detail.ThreadActivity;
import com.solvonor.xinkaishi.activity.community.thread.main.NewPostBtnAnimController;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsView;
import com.solvonor.xinkaishi.activity.community.thread.newpost.NewThreadActivity;
import com.solvonor.xinkaishi.activity.community.topic.main.view.ViewObjBanner;
import com.solvonor.xinkaishi.activity.community.topic.main.view.ViewObjTopic;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.activity.util.ImageFragment;
import com.solvonor.xinkaishi.activity.util.ImageViewerFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.bean.community.topic.TopicDetails;
import com.solvonor.xinkaishi.bean.community.topic.TopicPostDetail;
import com.solvonor.xinkaishi.bean.community.topic.TopicUser;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.util.picasso.BlurTransform;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TopicMainActivity extends SimpleRecyclerViewActivity<CommunityThreadDetails>
    implements CommunityThreadsView.OnFragmentInteractionListener, ImageFragment.OnFragmentInteractionListener,
    TopicDetailListAdapter.OnFollowListener {

  /**
   * Starts as the topic from the intent and is replaced by the server's copy on refresh; its id
   * drives every request and its name and description fill the share card.
   */
  private Topic topic;
  /**
   * Keeps trackViewTopic to one call per activity instance, even though forceRefresh runs again
   * after each child-screen result.
   */
  private boolean tracked;
  private View newPostBtn;
  private TopicDetails topicDetails;
  /**
   * Holds the standalone header built by showDelete when the topic is invisible, in place of the
   * list.
   */
  private LinearLayout deleteView;

  @Override protected int getLayout() {
    return R.layout.activity_topic;
  }

  @Override protected void forceRefresh() {
    // Always asks for offset 0 and 20 items, so a refresh discards any pages loaded before it.
    Call<TopicDetails> topicDetailsCall = KaishiApp.getApiService().getTopicDetails(topic.id, 0, 20);
    topicDetailsCall.enqueue(new KaishiCallback<TopicDetails>(mCallList, this) {
      @Override protected void success(Response<TopicDetails> response) {
        // Replaces the topic passed in the intent with the server's copy when the response carries
        // one; later shares, posts and paging use this one.
        if (response.body().topic != null) topic = response.body().topic;

        trackView();

        // For an invisible topic the list, pull-to-refresh, share icon and new-post button are
        // hidden, and mNoMoreItems is set so onLoadMore never pages.
        if (topic.invisible) {
          getTitleBar().setCenterText("");
          mSwipeRefreshLayout.setEnabled(false);
          Log.e("KaishiActivity", "success: topic.invisible==false");
          Util.displayView(mRecyclerView, false);
          Util.displayView(mEmptyViewContainer, false);
          Util.displayView(deleteView, true);
          Util.displayView(newPostBtn, false);
          Util.displayView(mTitleBar.getRightImageView(), false);
          deleteView.addView(showDelete(response.body()), 0);
          mNoMoreItems = true;
        } else {
          getTitleBar().setCenterText(topic.name);
          mSwipeRefreshLayout.setEnabled(true);
          Log.e("KaishiActivity", "success: topic.invisible==true");
          Util.displayView(mRecyclerView, true);
          Util.displayView(mEmptyViewContainer, true);
          Util.displayView(deleteView, false);
          Util.displayView(newPostBtn, true);
          Util.displayView(mTitleBar.getRightImageView(), true);

          ArrayList<CommunityThreadDetails> rebuildList = overrideOnForceRefreshSuccess(response.body());
          // replaceAll swaps the whole data set for the header, banner and first-page rows.
          mAdapter.replaceAll(rebuildList);
        }
      }

      @Override protected void dismissProgress() {
        onDismissProgress();
      }
    });
  }

  /**
   * Orders rows as topic header, then banner, then posts, so the header sits at position 0 when
   * present; for example a topic with an action item and 20 posts gives 22 rows. Only postData
   * goes to checkMore, so the two header rows don't count towards the page.
   */
  private ArrayList<CommunityThreadDetails> overrideOnForceRefreshSuccess(TopicDetails topicDetails) {
    this.topicDetails = topicDetails;
    ArrayList<CommunityThreadDetails> result = new ArrayList<>();

    if (topicDetails.topic != null) {
      ViewObjTopic viewObjTopic = new ViewObjTopic(topicDetails.topic);
      viewObjTopic.topicUser = topicDetails.topicUser;
      result.add(viewObjTopic);
    }

    if (topicDetails.topic != null && topicDetails.topic.actionItem != null) {
      ViewObjBanner banner = new ViewObjBanner(topicDetails.topic.actionItem);
      result.add(banner);
    }

    final ArrayList<CommunityThreadDetails> postData = new ArrayList<>();
    CollectionUtil.loopList(topicDetails.topicPosts, new CollectionUtil.Func<TopicPostDetail>() {
      @Override public void every(TopicPostDetail topicPostDetail) {
        postData.add(topicPostDetail.postDetails);
      }
    });

    result.addAll(postData);
    checkMore(postData);

    return result;
  }

  /**
   * Rows reach the adapter through forceRefresh's callback, not through this hook.
   */
  @Override public void onForceRefreshSuccess(List<CommunityThreadDetails> list) {

  }

  @Override public void getMore() {
    // Uses the same page size of 20 as forceRefresh, starting at the base class's getOffset.
    Call<TopicDetails> topicDetailsCall = KaishiApp.getApiService().getTopicDetails(topic.id, getOffset(), 20);
    topicDetailsCall.enqueue(new KaishiCallback<TopicDetails>(mCallList, this) {
      @Override protected void success(Response<TopicDetails> response) {
        final ArrayList<CommunityThreadDetails> postData = new ArrayList<>();
        CollectionUtil.loopList(response.body().topicPosts, new CollectionUtil.Func<TopicPostDetail>() {
          @Override public void every(TopicPostDetail topicPostDetail) {
            postData.add(topicPostDetail.postDetails);
          }
        });

        // Posts are unwrapped the same way as the first page and handed to the base class to
        // append.
        onMoreRefreshSuccess(postData);
      }

      @Override protected void dismissProgress() {
        onDismissProgress();
      }
    });
  }

  @Override public void showEmptyView(boolean visible) {

  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The topic must be present: the share click, the new-post click and forceRefresh all read its
    // fields.
    topic = (Topic) getIntent().getSerializableExtra("extra_topic");

    deleteView = (LinearLayout) findViewById(R.id.delete_view_container);

    mTitleBar.showCenterText(false);
    mTitleBar.setRightSectionOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The link is the selected endpoint's share base plus "/topics/", the id and
        // "/?locale=zh"; id 42 gives base + "/topics/42/?locale=zh".
        ShareBean shareBean = new ShareBean(ShareType.Topic, topic.name, getTopicDesc(), 0,
            ApiGateway.getSelectedEndpoint().share + "/topics/" + topic.id + "/?locale=zh", null);
        ShareActivity.startMe(TopicMainActivity.this, shareBean);
      }
    });

    newPostBtn = findViewById(R.id.community_new);

    newPostBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent newThread = new Intent(TopicMainActivity.this, NewThreadActivity.class);
        newThread.putExtra("extra_thread_content", topic.name);
        // Request code 106 is what onActivityResult checks before showing the score prompt for the
        // new thread.
        startActivityForResult(newThread, 106);
      }
    });

    TopicDetailListAdapter adapter = new TopicDetailListAdapter(new ArrayList<CommunityThreadDetails>(), null, this);
    adapter.setOnFollowListener(this);
    setAdapter(adapter);

    mEndlessScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, 2) {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Once the first visible row is past 0 the header is off screen and the bar turns opaque.
        // At row 0 the bar stays transparent with no title while the bottom of the header's topic
        // name is still below the bar's bottom; for example a name bottom at 300px against a bar
        // bottom at 150px keeps it transparent.
        int position = mLayoutManager.findFirstVisibleItemPosition();

        if (position > 0) {
          mTitleBar.setTransparencyWithAnim(false);
        } else {
          // Keep the title bar transparent until the header's topic name scrolls under it
          if (mRecyclerView.getChildCount() > 1) {
            // Assumes child 0 is the header row inflated with a topic_name view.
            TextView topicName = (TextView) mRecyclerView.getChildAt(0).findViewById(R.id.topic_name);
            if (Util.getRelativeTop(topicName) + topicName.getHeight() > (Util.getRelativeTop(mTitleBar) + mTitleBar
                .getHeight())) {
              mTitleBar.showCenterText(false);
              mTitleBar.setTransparencyWithAnim(true);
            } else {
              mTitleBar.showCenterText(true);
              mTitleBar.setTransparencyWithAnim(false);
            }
          }
        }
      }

      @Override public void onLoadMore() {
        // mNoMoreItems is set by checkMore or by the invisible branch, and stops further page
        // requests.
        if (!mNoMoreItems) getMore();
      }
    };

    mRecyclerView.addOnScrollListener(mEndlessScrollListener);
    // A second listener animates the new-post button on scroll, independently of paging.
    mRecyclerView.addOnScrollListener(new NewPostBtnAnimController(newPostBtn));

    forceRefreshWithAnimation();
  }

  private String getTopicDesc() {
    // TextUtils.isEmpty treats null and "" alike, so either falls back to the stock description
    // string.
    return !TextUtils.isEmpty(topic.desc) ? topic.desc : getResources().getString(R.string.topic_share_none_desc);
  }

  private void trackView() {
    // Waits for a non-empty name, so a topic passed without one is tracked only after the server
    // copy arrives.
    if (!tracked && !TextUtils.isEmpty(topic.name)) {
      tracked = true;
      KaishiApp.trackUserDomain.trackViewTopic(topic);
    }
  }

  /**
   * Entry point for other screens; the topic travels as the Serializable "extra_topic" read in
   * onCreate.
   */
  public static void startMe(Context context, Topic topic) {
    Intent intent = new Intent(context, TopicMainActivity.class);
    intent.putExtra("extra_topic", topic);
    context.startActivity(intent);
  }

  @Override public void onThreadClicked(CommunityThreadDetails threadDetails) {
    if (threadDetails != null) {
      // Request code 105 gets no special handling; its result only triggers the generic refresh in
      // onActivityResult.
      startActivityForResult(new Intent(this, ThreadActivity.class).putExtra("extra_thread",
          threadDetails), 105);
    }
  }

  @Override public void onImageClicked(ArrayList<String> imgUrls, int selectedImageIndex, boolean deleteFlag) {
    // The viewer is added over the whole content view and pushed on the back stack, so Back closes
    // it and returns to the list.
    getSupportFragmentManager().beginTransaction().setTransitionStyle(4097).add(
        android.R.id.content, ImageViewerFragment.newInstance(imgUrls, selectedImageIndex, false),
        ImageViewerFragment.class.getSimpleName()).addToBackStack(null).commit();
  }

  @Override public void onAuthorClicked(CommunityThreadDetails item) {
    // Rebuilds the author's profile data from the thread item's fields to open their homepage.
    UserDetails userDetails = new UserDetails();
    userDetails.user.setUserInfo(item.getThread().getUserInfo());
    userDetails.user.setId(item.getThread().getUserId());
    userDetails.userScore = item.getUserScore();
    userDetails.user.setRole(item.getUserRole());

    Intent intent = new Intent(this, PeopleHomepageActivity.class);
    intent.putExtra("extra_user_detail", userDetails);
    startActivity(intent);
  }

  @Override public void onContentDeleted() {

  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // RESULT_OK or result code 2 from any child screen reloads the list from offset 0.
    if (resultCode == Activity.RESULT_OK || resultCode == 2) {
      forceRefreshWithAnimation();
    }

    if (resultCode == Activity.RESULT_OK) {
      // Only a successful new post reads "extra_thread" from the returned data and shows its score
      // detail.
      if (requestCode == 106) {
        CommunityThreadDetails threadDetails = (CommunityThreadDetails) data.getSerializableExtra(
            "extra_thread");
        showScorePrompt(threadDetails.getThread().getUserScoreDetail(), null);
      }
    }
  }

  @Override public void onFollow(Topic follow, TopicUser topicUser, final int position) {
    // With no membership yet, a TopicUser carrying only the topic id is sent to follow.
    if (topicUser == null) {
      topicUser = new TopicUser();
      topicUser.topicId = follow.id;
    }

    Call<TopicUser> topicUserCall = KaishiApp.getApiService().followTopic(topicUser);
    // A null call list keeps this request out of the list the refresh calls use.
    topicUserCall.enqueue(new KaishiCallback<TopicUser>(null, this) {
      @Override protected void success(Response<TopicUser> response) {
        TopicUser result = response.body();
        if (result != null && mAdapter.getDataSet().size() > 0) {
          // The position was captured at click time; the type check guards against a refresh
          // having replaced the rows meanwhile, and notifyItemChanged rebinds only that row.
          if (mAdapter.getItem(position) instanceof ViewObjTopic) {
            ViewObjTopic viewObjTopic = (ViewObjTopic) mAdapter.getItem(position);
            viewObjTopic.topicUser = result;
            mAdapter.notifyItemChanged(position);
          }
        }
      }

      @Override protected void dismissProgress() {

      }
    });
  }

  /**
   * Builds the same header layout the list uses, filled from the response without a follow action.
   * It is inflated unattached, and the caller adds it to deleteView; with no topic in the response
   * the layout comes back unfilled.
   */
  private View showDelete(TopicDetails topicDetails) {
    ViewObjTopic data = null;
    if (topicDetails.topic != null) {
      data = new ViewObjTopic(topicDetails.topic);
      data.topicUser = topicDetails.topicUser;
    }

    View itemView = LayoutInflater.from(this).inflate(R.layout.listitem_topic_header, deleteView, false);

    ImageView topicImgBg = (ImageView) itemView.findViewById(R.id.topic_logo_background);
    ImageView topicImg = (ImageView) itemView.findViewById(R.id.topic_logo);
    TextView topicName = (TextView) itemView.findViewById(R.id.topic_name);
    TextView topicDesc = (TextView) itemView.findViewById(R.id.topic_desc);
    Button topicFollowBtn = (Button) itemView.findViewById(R.id.follow_topic_btn);

    if (data != null) {
      // The logo loads as a 250x250 centre crop, with the default topic icon as placeholder and on
      // error.
      KaishiApp.getPicasso()
          .load(data.raw.imgPath)
          .resize(250, 250)
          .centerCrop()
          .placeholder(R.drawable.icon_default_topic)
          .error(R.drawable.icon_default_topic)
          .into(topicImg);

      try {
        // The background uses the same image at 360x360, blurred with radius 25 through
        // RenderScript.
        KaishiApp.getPicasso()
            .load(data.raw.imgPath)
            .resize(360, 360)
            .centerCrop()
            .transform(new BlurTransform(RenderScript.create(KaishiApp.context), 25))
            .placeholder(R.drawable.icon_default_topic)
            .into(topicImgBg);
      } catch (Exception e) {
        // If setting up the blur throws, the background loads the same image unblurred.
        KaishiApp.getPicasso()
            .load(data.raw.imgPath)
            .resize(360, 360)
            .centerCrop()
            .placeholder(R.drawable.icon_default_topic)
            .into(topicImgBg);
      }
      topicName.setText(data.raw.name);

      // The description text is set but kept hidden in this header.
      Util.displayView(topicDesc, false);
      topicDesc.setText(data.raw.desc);

      // INVISIBLE rather than GONE keeps the button's space, so the layout matches the list
      // header.
      topicFollowBtn.setVisibility(View.INVISIBLE);
    }
    return itemView;
  }
}
