/*
 * A dashboard card for one advice item. onFinishInflate caches the child views, then init binds a
 * DashboardItemV2 and a fragment listener and fills the text, image and like and comment counts. A
 * click on the card body tracks an event and calls onAdviceClicked; clicks on the detail area go
 * through onClick to showAdviceList. Liking is optimistic: the item's extras and the views flip at
 * once, a like or unlike request is enqueued, and an unsuccessful or failed request flips them
 * back. Provider hands the module_advice layout id to NomalViewProvider.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.activity.base.view.listener.OnFragmentInteractionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdviceModule extends RelativeLayout implements View.OnClickListener {
  private DashboardItemV2 item;
  private View container;
  private TextView moduleContentTitle;
  private TextView content;
  private ImageView image;
  private ImageView icon;
  private TextView title;
  private TextView commentsCount;
  private TextView likesCount;
  private ImageView likeUnlikeIcon;
  private OnFragmentInteractionListener mListener;
  private ImageView moduleAdviceCaret;
  /**
   * Every like or unlike call enqueued by the like listener. Calls are only ever added here, so
   * cancelCallback cancels all of them, finished or not.
   */
  private List<Call> callsList = new ArrayList<>();
  private LinearLayout containerAdviceDetailLayout;
  private TextView txtAdviceDetail;
  private ImageView adviceListCaret;

  public AdviceModule(Context context) {
    super(context);
  }

  public AdviceModule(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdviceModule(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  /**
   * The lookups run here because the layout's children exist only after inflation. init relies on
   * all of these fields being set.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    container = findViewById(R.id.module_advice_container);
    moduleContentTitle = (TextView) findViewById(R.id.module_advice_content_title);
    content = (TextView) findViewById(R.id.module_advice_content_text);
    image = (ImageView) findViewById(R.id.module_advice_bg);
    icon = (ImageView) findViewById(R.id.module_advice_icon);
    title = (TextView) findViewById(R.id.module_advice_title);
    commentsCount = (TextView) findViewById(R.id.txtCommentCount);
    likesCount = (TextView) findViewById(R.id.txtLikeCount);
    likeUnlikeIcon = (ImageView) findViewById(R.id.imgLikeUnlike);
    moduleAdviceCaret = (ImageView) findViewById(R.id.module_advice_caret);
    containerAdviceDetailLayout = (LinearLayout) findViewById(R.id.containerAdviceDetail);
    txtAdviceDetail = (TextView) findViewById(R.id.txtAdviceDetail);
    adviceListCaret = (ImageView) findViewById(R.id.caret);
  }

  /**
   * Returns this so binding can be chained. Needs onFinishInflate to have run first, or the view
   * fields are still null.
   */
  public AdviceModule init(final DashboardItemV2 item, OnFragmentInteractionListener listener) {
    this.item = item;
    mListener = listener;
    resetAll();
    containerAdviceDetailLayout.setVisibility(VISIBLE);
    moduleContentTitle.setText(item.getTitle());
    content.setText(item.getContent());
    // Picasso loads asynchronously, so the image stays cleared by resetAll until the download
    // completes.
    Picasso.with(getContext()).load(item.getImgUrl()).into(image);
    title.setText(R.string.advice_title);
    // One listener is shared by the container, the content text and the caret. It tracks and
    // forwards the click only when a listener was given, but it always clears focus from the
    // content text.
    final OnClickListener contentListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          // track the click
          HashMap<String, Object> hashMap = new HashMap<>();
          hashMap.put("type", DashboardItemV2.ContentType.advice.name());
          KaishiApp.getEventTracker().trackEvent("dashboardItemClick", hashMap);

          mListener.onAdviceClicked(item);
        }
        content.clearFocus();
      }
    };
    container.setOnClickListener(contentListener);
    content.setOnClickListener(contentListener);
    moduleAdviceCaret.setOnClickListener(contentListener);

    // lbl_comments is a format string that takes the comment count as its argument.
    commentsCount
        .setText(getContext().getString(R.string.lbl_comments, item.getExtras().getCommentsCount()));
    likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));

    if (item.getExtras().isLiked()) {
      likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
    } else {
      likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
    }

    likeUnlikeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // on failure, toggle back the optimistic update below
        Callback<EmptyEntity> callback = new Callback<EmptyEntity>() {
          // Runs when the server answered, and only a non-successful status counts as failure. By
          // now the optimistic flip below has already run, so this branch undoes it. Example: not
          // liked with 5 likes; the click sends a like and shows liked with 6; a failed response
          // sees liked, so it sets unliked with 5 again.
          @Override
          public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
            if (!response.isSuccessful()) {
              if (item.getExtras().isLiked()) {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                item.getExtras().setLiked(false);
                item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
                likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
              } else {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                item.getExtras().setLiked(true);
                item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
                likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
              }
            }
          }

          @Override
          public void onFailure(Call<EmptyEntity> call, Throwable t) {
            if (item.getExtras().isLiked()) {
              likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
              item.getExtras().setLiked(false);
              item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
              likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
            } else {
              likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
              item.getExtras().setLiked(true);
              item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
              likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
            }
          }
        };

        //if unlike
        if (item.getExtras().isLiked()) {
          Call<EmptyEntity> call =
              KaishiApp.getApiService().unlikeModulePost(DashboardItemV2.ContentType.advice.name(), item.getId());
          call.enqueue(callback);
          callsList.add(call);
        } else {
          //track Mixpanel
          HashMap params = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", "ExpertAdvice"));
          KaishiApp.TrackerAllMixpanelEvent(
              "Global: Like", params,
              "Global: Like", params
          );
          Call<EmptyEntity> call =
              KaishiApp.getApiService().likeModulePost(DashboardItemV2.ContentType.advice.name(), item.getId());
          call.enqueue(callback);
          callsList.add(call);
        }

        // Flips isLiked and moves the count by one without waiting for the response. The callback
        // reverses exactly this flip if the request fails.
        if (item.getExtras().isLiked()) {
          likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
          item.getExtras().setLiked(false);
          item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
          likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
        } else {
          likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
          item.getExtras().setLiked(true);
          item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
          likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
        }
      }
    });

    containerAdviceDetailLayout.setOnClickListener(this);
    txtAdviceDetail.setOnClickListener(this);
    adviceListCaret.setOnClickListener(this);

    return this;
  }

  public static class Provider extends NomalViewProvider<AdviceModule> {
    public Provider() {
      super(R.layout.module_advice);
    }
  }

  /**
   * Clears only the content, image and title. The other fields are overwritten by init right after
   * this call.
   */
  private void resetAll() {
    content.setText("");
    image.setImageResource(0);
    title.setText("");
  }

  /**
   * The list is not emptied, so cancelled calls stay in it and are cancelled again on a later
   * call.
   */
  public void cancelCallback() {
    for (Call call : callsList) {
      call.cancel();
    }
  }

  /**
   * Re-reads the counts and the liked flag from the bound item's extras into the views. It
   * requires init to have run, since item is null before that.
   */
  public void updateLikesAndCommentsCount() {
    commentsCount
        .setText(getContext().getString(R.string.lbl_comments, item.getExtras().getCommentsCount()));
    likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));

    if (item.getExtras().isLiked()) {
      likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
    } else {
      likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
    }
  }

  /**
   * Handles the detail container, its text and the list caret registered in init. It assumes init
   * received a non-null listener, because mListener is used without a check.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.containerAdviceDetail:
      case R.id.txtAdviceDetail:
      case R.id.caret:
        mListener.showAdviceList();
        break;
    }
  }
}
