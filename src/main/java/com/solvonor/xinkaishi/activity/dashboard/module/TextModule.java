/*
 * Renders a dashboard text card whose icon, background and title colour come from the item's
 * category, and whose body shows the item content. The card becomes tappable, showing the caret
 * and forwarding taps to onModuleClicked, when the item has a description; BabyDevelopment and
 * MotherDevelopment items without one get the content copied in as their description. Only those
 * two categories show the comment and like footer, where a tap flips the like state at once, sends
 * the matching request and flips it back if that request fails. Like and unlike calls are kept for
 * cancelCallback, and updateLikesAndCommentsCount redraws the footer from the shared item.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TextModule extends RelativeLayout {
    private TextView title, content;
    private ImageView icon;
    private View caret;
    private View container;
    private TextView commentsCount, likesCount;
    private ImageView likeUnlikeIcon;
    private DashboardItemV2 item;
    private RelativeLayout commentLikeLayout;
    /**
     * Holds each like and unlike call started from the footer so cancelCallback can cancel them.
     */
    private List<Call> callsList = new ArrayList<>();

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
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init and updateLikesAndCommentsCount read these fields, so inflation must finish before
        // either is called.
        this.container = findViewById(R.id.module_text_container);
        this.icon = (ImageView) findViewById(R.id.module_text_icon);
        this.title = (TextView) findViewById(R.id.module_text_title);
        this.caret = findViewById(R.id.module_text_caret);
        this.content = (TextView) findViewById(R.id.module_text_content);
        this.commentsCount = (TextView) findViewById(R.id.txtCommentCount);
        this.likesCount = (TextView) findViewById(R.id.txtLikeCount);
        this.likeUnlikeIcon = (ImageView) findViewById(R.id.imgLikeUnlike);
        this.commentLikeLayout = (RelativeLayout) findViewById(R.id.comment_like_layout);
    }

    /**
     * Returns this for chaining; item is stored for updateLikesAndCommentsCount and captured, with
     * mListener, by the click listeners.
     */
    public TextModule init(final DashboardItemV2 item, final OnFragmentInteractionListener mListener) {
        this.item = item;
        icon.setImageResource(item.getCategory().getIconDrawable());
        icon.setBackgroundResource(item.getCategory().getBgDrawable());
        title.setTextColor(getResources().getColor(item.getCategory().getTitleColor()));
        title.setText(item.getCategory().getTitle());
        content.setText(item.getContent());

        // An empty or null description decides between the category rule here and the
        // always-clickable branch below.
        if (TextUtils.isEmpty(item.getExtras().getDescription())) {
            if (item.getCategory() == DashboardItemV2.Category.BabyDevelopment ||
                    item.getCategory() == DashboardItemV2.Category.MotherDevelopment) {
                // Writing the content into the item's description means a later init with the same
                // item takes the non-empty branch.
                item.getExtras().setDescription(item.getContent());
                caret.setVisibility(VISIBLE);
                OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onModuleClicked(item);
                        }
                        // Focus is cleared from the content text after each forwarded tap, whether
                        // or not a listener is set.
                        content.clearFocus();
                    }
                };
                container.setOnClickListener(onClickListener);
                content.setOnClickListener(onClickListener);
            } else {
                // Null listeners remove any taps wired by an earlier init on this view, so a plain
                // card ignores clicks.
                caret.setVisibility(GONE);
                container.setOnClickListener(null);
                content.setOnClickListener(null);
            }
        } else {
            caret.setVisibility(VISIBLE);
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onModuleClicked(item);
                    }
                    content.clearFocus();
                }
            };
            container.setOnClickListener(onClickListener);
            content.setOnClickListener(onClickListener);
        }

        // The footer shows only for these two categories and stays hidden for every other one.
        if (item.getCategory() == DashboardItemV2.Category.BabyDevelopment ||
                item.getCategory() == DashboardItemV2.Category.MotherDevelopment) {
            commentLikeLayout.setVisibility(View.VISIBLE);

            // The comment count fills the lbl_comments format string, while the like count is
            // shown as a plain number.
            commentsCount.setText(getContext().getString(R.string.lbl_comments, item.getExtras().getCommentsCount()));
            likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));

            if (item.getExtras().isLiked()) {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
            } else {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
            }

            likeUnlikeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both failure paths undo the optimistic flip by toggling whatever state the
                    // item holds when the response arrives.
                    Callback<EmptyEntity> callback = new Callback<EmptyEntity>() {
                        @Override
                        public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                            // Successful responses keep the optimistic state, and only
                            // unsuccessful statuses revert it.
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

                    // The pre-flip state chooses the endpoint, and these posts are sent under the
                    // pregnancy content type.
                    if (item.getExtras().isLiked()) {
                        Call<EmptyEntity> unlikeModulePostCall =  KaishiApp.getApiService().unlikeModulePost(DashboardItemV2.ContentType.pregnancy.name(),
                                item.getId());
                        unlikeModulePostCall.enqueue(callback);
                        callsList.add(unlikeModulePostCall);
                    } else {
                        // Only liking is reported to analytics.
                        HashMap<String, Object> params = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", item.getCategory()));
                        KaishiApp.TrackerAllMixpanelEvent("Global: Like", params, "Global: Like", params);

                        Call<EmptyEntity> likeModulePostCall =  KaishiApp.getApiService().likeModulePost(DashboardItemV2.ContentType.pregnancy.name(),
                                item.getId());
                        likeModulePostCall.enqueue(callback);
                        callsList.add(likeModulePostCall);
                    }

                    // Optimistic flip made after the request is queued, for example unliked with 2
                    // likes becomes liked with 3.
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
        } else {
            commentLikeLayout.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * Cancels each tracked call, including ones already finished.
     */
    public void cancelCallback()
    {
        for (Call call : callsList)
        {
            call.cancel();
        }
    }

    /**
     * Redraws the footer from the item's current extras, so init must have stored an item first;
     * it works even when the footer is hidden.
     */
    public void updateLikesAndCommentsCount() {
        commentsCount.setText(getContext().getString(R.string.lbl_comments, item.getExtras().getCommentsCount()));
        likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));

        if (item.getExtras().isLiked()) {
            likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
        } else {
            likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
        }
    }

    /**
     * Ties this view type to the module_text layout through NomalViewProvider's constructor.
     */
    public static class Provider extends NomalViewProvider<TextModule> {

        public Provider() {
            super(R.layout.module_text);
        }
    }
}
