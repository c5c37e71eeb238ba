/*
 * Hosts the thread detail screen by placing CommunityThreadDetailsFragment in the container, using
 * either a serialized thread from the start intent or a thread fetched by id, and finishes when
 * neither is available or the fetch fails. Most fragment callbacks are sent back to that fragment,
 * which is looked up by its class-name tag and used only while it is added. Other callbacks open
 * activities or overlay fragments, or make API calls. mThread and mUpdated collect changes from
 * likes, saves, replies and fragment updates. onBackPressed turns that state into a result code
 * for the caller, and a delete result from request 113 instead ends the screen with
 * RESULT_DELETED.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.community.fan.PeopleHomepageActivity;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.activity.util.ImageFragment;
import com.solvonor.xinkaishi.activity.util.ImageViewerFragment;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.community.CommunityComment;
import com.solvonor.xinkaishi.bean.community.CommunityCommentDetails;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.CommunityThreadWithComments;
import com.solvonor.xinkaishi.bean.community.LikeDetail;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.bean.user.UserDetails;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThreadActivity extends KaishiActivity implements
    CommunityThreadDetailsFragment.OnFragmentInteractionListener,
    ImageFragment.OnFragmentInteractionListener {

  /**
   * Custom result codes returned with the thread under extra_thread. They differ from RESULT_OK
   * (-1) and RESULT_CANCELED (0).
   */
  public static final int RESULT_UPDATE = 2;
  public static final int RESULT_DELETED = 3;
  public static final int RESULT_UNSAVED = 4;

  /**
   * The thread returned to the caller. onCreate overwrites it from the intent, so it can be null
   * until a fetch succeeds, and it is later replaced by fetched, liked, saved or fragment-updated
   * data.
   */
  private CommunityThreadDetails mThread = new CommunityThreadDetails();

  private String mThreadId;
  /**
   * Set by reply clicks, by a successful like or save, and by fragment updates. It selects
   * RESULT_UPDATE on back.
   */
  private boolean mUpdated;
  /**
   * Passed to the fragment, and on back makes the activity return RESULT_OK unless the thread was
   * unsaved.
   */
  private boolean mThreadIsNew;
  /**
   * Comment id from the intent, passed to the fragment in both creation paths.
   */
  private String mCommendsId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_thread);

    final Intent startIntent = getIntent();
    // getSerializableExtra gives null when the extra is absent, which sends control to the
    // fetch-by-id branch.
    mThread = (CommunityThreadDetails) startIntent.getSerializableExtra("extra_thread");
    mThreadIsNew = startIntent.getBooleanExtra("extra_thread_is_new", false);
    mCommendsId = startIntent.getStringExtra("extra_comment_id");

    if (mThread != null) {
      // The tag is the fragment's simple class name, and every later findFragmentByTag in this
      // activity relies on it.
      getSupportFragmentManager().beginTransaction()
          .setTransitionStyle(4097)
          .replace(R.id.thread_fragment_container, CommunityThreadDetailsFragment
                  .newInstance(mThread, startIntent.getStringExtra("extra_comment_id"), mThreadIsNew),
              CommunityThreadDetailsFragment.class.getSimpleName())
          .commit();
    } else if (startIntent.hasExtra("extra_thread_id")) {
      mThreadId = getIntent().getStringExtra("extra_thread_id");

      final Call<CommunityThreadWithComments> getCommunityThreadCommentsCall = KaishiApp.getApiService()
          .getCommunityThreadComments(mThreadId, false, false);
      // The response arrives asynchronously, so the fragment is only shown after the fetch.
      getCommunityThreadCommentsCall.enqueue(new Callback<CommunityThreadWithComments>() {
        @Override
        public void onResponse(Call<CommunityThreadWithComments> call, Response<CommunityThreadWithComments> response) {
          if (response.isSuccessful()) {
            // On success the body is assumed non-null and only its thread part is kept.
            mThread = response.body().getThread();
            // commitAllowingStateLoss is used because this callback can run after the activity
            // saved its state, where commit() would throw IllegalStateException.
            getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(4097)
                .replace(R.id.thread_fragment_container, CommunityThreadDetailsFragment.newInstance(mThread, mCommendsId, mThreadIsNew),
                    CommunityThreadDetailsFragment.class.getSimpleName())
                .commitAllowingStateLoss();
          } else {
            finish();
          }
        }

        @Override
        public void onFailure(Call<CommunityThreadWithComments> call, Throwable t) {
          finish();
        }
      });
      // The pending call is tracked in mCallList, which is shared with KaishiActivity.
      mCallList.add(getCommunityThreadCommentsCall);

    } else {
      // Without a thread or a thread id there is nothing to show.
      finish();
    }

  }

  @Override
  public void onAllFilterClicked() {
    final CommunityThreadDetailsFragment detailsFragment = (CommunityThreadDetailsFragment) getSupportFragmentManager()
        .findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
    if (detailsFragment != null && detailsFragment.isAdded()) {
      // The first flag is false here and true in onOpOnlyFilterClicked, which is the only
      // difference between the two filters.
      detailsFragment.loadComments(false, false);
    }
  }

  @Override
  public void onOpOnlyFilterClicked() {
    final CommunityThreadDetailsFragment detailsFragment = (CommunityThreadDetailsFragment) getSupportFragmentManager()
        .findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
    if (detailsFragment != null && detailsFragment.isAdded()) {
      detailsFragment.loadComments(true, false);
    }
  }

  @Override
  public void onImageClicked(ArrayList<String> imgUrls, int selectedImageIndex, boolean deleteFlag) {
    // add rather than replace keeps the thread fragment underneath, and addToBackStack lets back
    // remove the viewer.
    getSupportFragmentManager().beginTransaction()
        .setTransitionStyle(4097)
        .add(R.id.thread_fragment_container, ImageViewerFragment
                .newInstance(imgUrls, selectedImageIndex, deleteFlag),
            ImageViewerFragment.class.getSimpleName())
        .addToBackStack(null)
        .commit();
  }

  @Override
  public void onPreviewClicked(String photoPath) {
    getSupportFragmentManager().beginTransaction()
        .setTransitionStyle(4097)
        .add(R.id.thread_fragment_container, ImageFragment.newInstance(photoPath, true), ImageFragment.class.getSimpleName())
        .addToBackStack(null)
        .commit();
  }

  @Override
  public void onLinkClicked(String linkUrl) {
    Intent webPageIntent = new Intent(this, WebViewActivity.class);
    webPageIntent.putExtra("url_extra", linkUrl);
    startActivity(webPageIntent);
  }

  @Override
  public void onThreadReplyClicked() {
    final CommunityThreadDetailsFragment detailsFragment = (CommunityThreadDetailsFragment) getSupportFragmentManager()
        .findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
    if (detailsFragment != null && detailsFragment.isAdded()) {
      detailsFragment.onThreadReplyClicked();
    }
  }


  /**
   * mUpdated is set even when the fragment is absent and the reply is not forwarded.
   */
  @Override
  public void onCommentReplyClicked(CommunityCommentDetails parentComment) {
    mUpdated = true;
    final CommunityThreadDetailsFragment detailsFragment = (CommunityThreadDetailsFragment) getSupportFragmentManager()
        .findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
    if (detailsFragment != null && detailsFragment.isAdded()) {
      detailsFragment.onCommentReplyClicked(parentComment);
    }
  }

  @Override
  public void onCommentDeleted(String commentId) {
    final CommunityThreadDetailsFragment detailsFragment = (CommunityThreadDetailsFragment) getSupportFragmentManager()
        .findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
    if (detailsFragment != null && detailsFragment.isAdded()) {
      detailsFragment.onCommentDeleted(commentId);
    }
  }

  @Override
  public void onContentDeleted() {
    final CommunityThreadDetailsFragment detailsFragment = (CommunityThreadDetailsFragment) getSupportFragmentManager()
        .findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());

    if (detailsFragment != null && detailsFragment.isAdded()) {
      detailsFragment.clearPreview();
    }
  }

  @Override
  public void onShareClicked(ShareType type, String title, String description, Bitmap icon, String shareUrl) {
    // Only type, title, description and URL are passed; the remaining arguments are fixed as 0 and
    // null.
    final ShareBean shareBean = new ShareBean(type, title, description, 0, shareUrl, null);
    ShareActivity.startMe(ThreadActivity.this, shareBean);
  }

  @Override
  public void onAuthorClicked(CommunityThreadDetails item) {
    // The thread author's profile is built from the thread, including score and role, while the
    // comment overload below sets only user info and id.
    UserDetails userDetails = new UserDetails();
    userDetails.user.setUserInfo(item.getThread().getUserInfo());
    userDetails.user.setId(item.getThread().getUserId());
    userDetails.userScore = item.getUserScore();
    userDetails.user.setRole(item.getUserRole());

    Intent intent = new Intent(this, PeopleHomepageActivity.class);
    intent.putExtra("extra_user_detail", userDetails);
    startActivity(intent);
  }

  @Override
  public void onAuthorClicked(CommunityComment communityComment) {
    UserDetails userDetails = new UserDetails();
    userDetails.user.setUserInfo(communityComment.getUserInfo());
    userDetails.user.setId(communityComment.getUserId());

    Intent intent = new Intent(this, PeopleHomepageActivity.class);
    intent.putExtra("extra_user_detail", userDetails);
    startActivity(intent);
  }

  @Override
  public void onLikeClicked() {
    // Sends the current likeDetail, and on success replaces it with the server's version, so later
    // clicks send the updated state.
    Call<LikeDetail> call = KaishiApp.getApiService().like(mThread.likeDetail);
    call.enqueue(new KaishiCallback<LikeDetail>(mCallList, ThreadActivity.this) {

      @Override
      protected void success(Response<LikeDetail> response) {
        mUpdated = true;
        mThread.likeDetail = response.body();
      }

      // Overridden with an empty body, so this request does no progress handling here.
      @Override
      protected void dismissProgress() {

      }
    });
  }

  @Override
  public void onSaveButtonClicked(boolean isSave) {
    // isSave true means the thread is currently saved, so it is removed from favorites; false
    // saves it. The local state changes only on a successful response, and failures are ignored.
    if (isSave) {
      Call<EmptyEntity> removeFavoriteCall = KaishiApp.getApiService().removeFavorite(mThread.getThread().getId());
      removeFavoriteCall.enqueue(new Callback<EmptyEntity>() {
        @Override
        public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
          if (response.isSuccessful()) {
            mUpdated = true;
            mThread.setSaved(false);
          }
        }

        @Override
        public void onFailure(Call<EmptyEntity> call, Throwable t) {}
      });
      mCallList.add(removeFavoriteCall);
    } else {
      Call<EmptyEntity> saveThreadCall = KaishiApp.getApiService().saveThread(mThread.getThread().getId());
      saveThreadCall.enqueue(new Callback<EmptyEntity>() {
        @Override
        public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
          if (response.isSuccessful()) {
            mUpdated = true;
            mThread.setSaved(true);
          }
        }

        @Override
        public void onFailure(Call<EmptyEntity> call, Throwable t) { }
      });
      mCallList.add(saveThreadCall);
    }
  }

  @Override
  public void onThreadUpdated(CommunityThreadDetails thread) {
    // Takes the fragment's copy as the thread to return to the caller.
    mUpdated = true;
    mThread = thread;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 100 returns a file path under file_extra that becomes the fragment's preview.
    if (resultCode == Activity.RESULT_OK
        && requestCode == 100) {
      final CommunityThreadDetailsFragment detailsFragment = (CommunityThreadDetailsFragment) getSupportFragmentManager()
          .findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
      if (detailsFragment != null && detailsFragment.isAdded() && data != null) {
        detailsFragment.updatePreview(data.getStringExtra("file_extra"));
      }
    } else if (resultCode == Activity.RESULT_OK
        && requestCode == 113) {
      final CommunityThreadDetailsFragment detailsFragment = (CommunityThreadDetailsFragment) getSupportFragmentManager()
          .findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
      if (detailsFragment != null && detailsFragment.isAdded() && data != null) {
        // Extras are checked in order, save then refresh then delete, and only the first one
        // present is handled. For example, extra_thread_save=false sets hasBeenUnsaved true and
        // isSaved false.
        if (data.hasExtra("extra_thread_save")) {
          detailsFragment.hasBeenUnsaved = !data.getBooleanExtra("extra_thread_save", false);
          detailsFragment.isSaved = data.getBooleanExtra("extra_thread_save", false);
          detailsFragment.mThread.setIsSaved(detailsFragment.isSaved);
        } else if (data.hasExtra("extra_thread_refresh")) {
          detailsFragment.refresh();
        } else if (data.hasExtra("extra_thread_delete")) {
          // The activity ends at once with RESULT_DELETED, skipping the back-press result logic.
          setResult(ThreadActivity.RESULT_DELETED, new Intent().putExtra("extra_thread", mThread));
          finish();
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    final CommunityThreadDetailsFragment detailsFragment = (CommunityThreadDetailsFragment) getSupportFragmentManager()
        .findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
    if (detailsFragment != null && detailsFragment.isAdded()) {
      // Priority is unsaved, then new, then updated. If none applies, no result is set here.
      if(detailsFragment.hasBeenUnsaved())
        setResult(RESULT_UNSAVED, new Intent().putExtra("extra_thread", mThread));
      else if (mThreadIsNew)
        setResult(Activity.RESULT_OK, new Intent().putExtra("extra_thread", mThread));
      else if (mUpdated)
        setResult(ThreadActivity.RESULT_UPDATE, new Intent().putExtra("extra_thread", mThread));
    } else {
      // Without the fragment, for example while the fetch is pending, RESULT_OK is returned with
      // mThread, which may still be null.
      setResult(Activity.RESULT_OK, new Intent().putExtra("extra_thread", mThread));
    }
    super.onBackPressed();

  }
}
