/*
 * A dashboard card for an image item that shows its content text, a picture loaded with Picasso, a
 * category icon and title, and a like button with like and comment counts. init() binds the item
 * after resetAll() clears text, images and click listeners that an earlier init may have set. A
 * tap on the like icon sends a like or unlike request and flips the local state at once; a request
 * that fails flips it back. updateLikesAndCommentsCount() redraws the counts and icon from the
 * item's extras, which toggleLike() changes.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageModule extends RelativeLayout {
    private ImageView image;
    private ImageView icon;
    private TextView title;
    private View more;
    private TextView content;
    private View container;
    private TextView commentsCount, likesCount;
    private ImageView likeUnlikeIcon;
    private View commentLikeLayout;
    /**
     * The bound item, null until init() runs, which is why updateLikesAndCommentsCount() checks
     * it. toggleLike() reads and writes the like state in its extras.
     */
    private DashboardItemV2 item;
    /**
     * Like and unlike calls, kept so that cancelCallback() can cancel them when the dashboard is
     * rebuilt.
     */
    private List<Call> callsList = new ArrayList<>();

    public ImageModule(Context context) {
        super(context);
    }

    public ImageModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the child views once the layout is inflated; init() uses these fields, so it must
     * run after this.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.module_image_container);
        content = (TextView) findViewById(R.id.module_image_content_text);
        image = (ImageView) findViewById(R.id.module_image_bg);
        icon = (ImageView) findViewById(R.id.module_image_icon);
        more = findViewById(R.id.module_image_more);
        title = (TextView) findViewById(R.id.module_image_title);
        commentsCount = (TextView) findViewById(R.id.txtCommentCount);
        likesCount = (TextView) findViewById(R.id.txtLikeCount);
        likeUnlikeIcon = (ImageView) findViewById(R.id.imgLikeUnlike);
        commentLikeLayout = findViewById(R.id.comment_like_layout);
    }

    /**
     * Binds the item and returns this so creation and binding can be chained. mListener may be
     * null, in which case a tap on the content only clears focus.
     */
    public ImageModule init(final DashboardItemV2 item, final OnFragmentInteractionListener mListener) {
        this.item = item;
        // Resetting first means an item without description or link keeps no old click listener
        // and leaves the more view hidden.
        resetAll();
        content.setText(item.getContent());

        // The picture is center-cropped to 350 by 350 pixels, and the placeholder drawable is
        // shown if loading fails.
        Picasso.with(getContext())
                .load(item.getImgUrl())
                .centerCrop()
                .resize(350,350)
                .error(R.drawable.lifestyle_placeholder)
                .into(image);

        icon.setImageResource(item.getCategory().getIconDrawable());
        icon.setBackgroundResource(item.getCategory().getBgDrawable());
        title.setTextColor(getResources().getColor(item.getCategory().getTitleColor()));
        title.setText(item.getCategory().getTitle());

        // The card and text become clickable only when there is a description or a link to open;
        // otherwise the null listeners from resetAll() stay.
        if (!TextUtils.isEmpty(item.getExtras().getDescription()) || !TextUtils.isEmpty(item.getExtras().getLinkUrl())) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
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
            more.setVisibility(View.VISIBLE);
        }

        commentLikeLayout.setVisibility(View.VISIBLE);
        updateLikesAndCommentsCount();
        likeUnlikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The endpoint is chosen from the state before the optimistic toggle below; a
                // failed call toggles back.
                Callback<EmptyEntity> callback = new Callback<EmptyEntity>() {
                    @Override
                    public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                        // An HTTP error response undoes the optimistic toggle made in onClick.
                        if (!response.isSuccessful()) {
                            toggleLike();
                        }
                    }

                    @Override
                    public void onFailure(Call<EmptyEntity> call, Throwable t) {
                        // Network failures undo the toggle too, but a call cancelled by
                        // cancelCallback() leaves the local state as it is.
                        if (!call.isCanceled()) {
                            toggleLike();
                        }
                    }
                };
                Call<EmptyEntity> likeCall;
                if (item.getExtras().isLiked()) {
                    likeCall = KaishiApp.getApiService().unlikeModulePost(DashboardItemV2.ContentType.pregnancy.name(), item.getId());
                } else {
                    // Only likes send an analytics event, with the item's category as the Title
                    // value.
                    HashMap<String, Object> params = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", item.getCategory()));
                    KaishiApp.TrackerAllMixpanelEvent("Global: Like", params, "Global: Like", params);
                    likeCall = KaishiApp.getApiService().likeModulePost(DashboardItemV2.ContentType.pregnancy.name(), item.getId());
                }
                likeCall.enqueue(callback);
                callsList.add(likeCall);
                // The toggle runs after the request has picked its endpoint from the old state.
                // Example: liked with 5 likes sends an unlike call, and the card shows unliked
                // with 4.
                toggleLike();
            }
        });

        return this;
    }

    /**
     * Flips the liked flag, moves the like count by one in the same direction, and redraws; used
     * both for the optimistic change and to undo it. Example: not liked with 3 likes becomes liked
     * with 4.
     */
    private void toggleLike() {
        if (item.getExtras().isLiked()) {
            item.getExtras().setLiked(false);
            item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
        } else {
            item.getExtras().setLiked(true);
            item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
        }
        updateLikesAndCommentsCount();
    }

    /**
     * Redraws the counts and the like icon from the item, for example after the module screen has
     * changed its extras.
     */
    public void updateLikesAndCommentsCount() {
        if (item == null) {
            return;
        }
        // The comment count is formatted into the lbl_comments string, while the like count is
        // shown as a bare number.
        commentsCount.setText(getContext().getString(R.string.lbl_comments, item.getExtras().getCommentsCount()));
        likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
        likeUnlikeIcon.setImageResource(item.getExtras().isLiked() ? R.drawable.button_like_on : R.drawable.button_like_off);
    }

    /**
     * Retrofit reports a cancelled enqueued call through onFailure with isCanceled() true, so none
     * of these calls toggles the like back.
     */
    public void cancelCallback() {
        for (Call call : callsList) {
            call.cancel();
        }
    }

    private void resetAll() {
        content.setText("");
        // Resource id 0 clears the picture, the icon and its background.
        image.setImageResource(0);
        icon.setBackgroundResource(0);
        icon.setImageResource(0);
        title.setText("");
        more.setVisibility(View.GONE);
        container.setOnClickListener(null);
        content.setOnClickListener(null);
    }

    /**
     * Supplies ImageModule views inflated from the module_image layout.
     */
    public static class Provider extends NomalViewProvider<ImageModule> {
        public Provider() {
            super(R.layout.module_image);
        }
    }
}
