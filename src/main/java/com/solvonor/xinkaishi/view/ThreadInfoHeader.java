/*
 * Fills a header view for one community thread from a CommunityThreadDetails: filter tabs, author
 * avatar, name and time, text, a horizontal strip of media thumbnails, an optional link card, a
 * reply button and, for the thread's own author, a delete button. Guice builds it through the
 * nested Provider, which inflates the header_community_thread layout, and onFinishInflate then
 * caches the child views, so init can only run after inflation. Each init call clears earlier
 * content with resetAll, binds the new data, and attaches click handlers that report user actions
 * to the fragment's listener. The filter passed to init is stored in mLastFilter, picks the
 * initially selected tab and is what getCurrentFilter returns.
 */
package com.solvonor.xinkaishi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.ProvidedBy;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.bean.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.fragment.CommunityThreadDetailsFragment;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.LayoutInflaterWithInjection;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Strings;

/**
 * Guice resolves injection of this view through Provider, so injected instances are inflated from
 * the header layout.
 */
@ProvidedBy(ThreadInfoHeader.Provider.class)
public class ThreadInfoHeader extends RelativeLayout {

    private View threadFilterAll;
    private View threadFilterOP;
    private View threadFilterImage;
    private ImageView threadAuthorImage;
    private TextView threadAuthorName;
    private TextView threadTime;
    private TextView threadContent;
    private View threadImagesScrollView;
    private LinearLayout threadImagesContainer;
    private View threadLinkContainer;
    private ImageView threadLinkImage;
    private TextView threadLinkTitle;
    private TextView threadLinkDescription;
    private TextView threadLinkUrl;
    private View threadReply;
    private View threadDelete;
    /**
     * Converts the thumbnail sizes and margins from dp to pixels; it must already be injected when
     * init runs.
     */
    @Inject DisplayUtil displayUtil;

    /**
     * Defaults to ALL and is overwritten by each init call before resetAll reads it to choose the
     * selected tab.
     */
    private CommunityThreadDetailsFragment.Filter mLastFilter = CommunityThreadDetailsFragment.Filter.ALL;

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public ThreadInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups are the only place the child fields are assigned; they stay null until
        // inflation finishes.
        threadFilterAll = findViewById(R.id.thread_filter_all);
        threadFilterOP = findViewById(R.id.thread_filter_op);
        threadFilterImage = findViewById(R.id.thread_filter_image);
        threadAuthorImage = (ImageView) findViewById(R.id.thread_author_image);
        threadAuthorName = (TextView) findViewById(R.id.thread_author_name);
        threadTime = (TextView) findViewById(R.id.thread_timestamp);
        threadContent = (TextView) findViewById(R.id.thread_content);
        threadImagesScrollView = findViewById(R.id.thread_images_scrollview);
        threadImagesContainer = (LinearLayout) findViewById(R.id.thread_images_container);
        threadLinkContainer = findViewById(R.id.thread_link_container);
        threadLinkImage = (ImageView) findViewById(R.id.thread_link_image);
        threadLinkTitle = (TextView) findViewById(R.id.thread_link_title);
        threadLinkDescription = (TextView) findViewById(R.id.thread_link_description);
        threadLinkUrl = (TextView) findViewById(R.id.thread_link_url);
        threadReply = findViewById(R.id.thread_reply_button);
        threadDelete = findViewById(R.id.thread_delete_button);
    }

    /**
     * Returns this so the caller can chain it; the listener may be null because every callback
     * checks it, but thread, its inner thread and user info are dereferenced without checks.
     */
    public ThreadInfoHeader init(final CommunityThreadDetails thread, final CommunityThreadDetailsFragment.OnFragmentInteractionListener mListener, CommunityThreadDetailsFragment.Filter filter) {
        mLastFilter = filter;
        // Reset first so a reused header drops the previous thread's thumbnails, link card and
        // delete button.
        resetAll();

        // The three filter handlers behave like a radio group: with OP selected, tapping All
        // selects All, clears OP and Image and fires onAllFilterClicked once; tapping All again
        // does nothing, so no duplicate callback is sent.
        threadFilterAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!threadFilterAll.isSelected()) {
                    threadFilterAll.setSelected(true);
                    threadFilterOP.setSelected(false);
                    threadFilterImage.setSelected(false);
                    if (mListener != null) {
                        mListener.onAllFilterClicked();
                    }
                }
            }
        });
        threadFilterOP.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!threadFilterOP.isSelected()) {
                    threadFilterAll.setSelected(false);
                    threadFilterOP.setSelected(true);
                    threadFilterImage.setSelected(false);
                    if (mListener != null) {
                        mListener.onOpOnlyFilterClicked();
                    }
                }
            }
        });
        threadFilterImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!threadFilterImage.isSelected()) {
                    threadFilterAll.setSelected(false);
                    threadFilterOP.setSelected(false);
                    threadFilterImage.setSelected(true);
                    if (mListener != null) {
                        mListener.onHasImageFilterClicked();
                    }
                }
            }
        });

        // One Picasso instance serves the avatar, the thumbnails and the link image.
        final Picasso picasso = Picasso.with(getContext());
        final String authorImgUrl = thread.getThread().getUserInfo().getImgUrl();
        // An empty avatar URL skips loading, leaving the default profile drawable that resetAll
        // set.
        if (!Strings.isEmpty(authorImgUrl)) {
            // Picasso's resize takes pixels, so the avatar is decoded at 50 by 50 pixels whatever
            // the screen density.
            picasso.load(authorImgUrl).resize(50, 50)
                    .placeholder(R.drawable.icon_default_profile).centerCrop().into(threadAuthorImage);
        }
        threadAuthorName.setText(thread.getThread().getUserInfo().getNickname());
        threadTime.setText(DateUtil.formatTime(thread.getThread().getCreated()));
        threadContent.setText(thread.getThread().getContent());

        // The strip is made visible only when a non-empty URL is met; if every entry is empty it
        // stays hidden as resetAll left it.
        if (!thread.getThread().getMediaUrls().isEmpty()) {
            for (final String mediaUrl : thread.getThread().getMediaUrls()) {
                if (!Strings.isEmpty(mediaUrl)) {
                    ImageView imageView = new ImageView(getContext());
                    // Each thumbnail view is 150dp square, while the bitmap below is decoded at
                    // 200 by 200 pixels and centre-cropped to fill it.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayUtil.dpToPixel(150), displayUtil.dpToPixel(150));
                    params.gravity = Gravity.CENTER_VERTICAL;
                    // rightMargin works on every version; the end margin is added only on API 17
                    // and above, where start/end margins exist.
                    params.rightMargin = displayUtil.dpToPixel(5);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        params.setMarginEnd(displayUtil.dpToPixel(5));
                    }
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    threadImagesContainer.addView(imageView);
                    picasso.load(mediaUrl).resize(200, 200).centerCrop().into(imageView);
                    threadImagesContainer.setVisibility(View.VISIBLE);
                    threadImagesScrollView.setVisibility(View.VISIBLE);
                    // mediaUrl is the final loop variable, so each thumbnail reports its own URL
                    // to onImageClicked.
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onImageClicked(mediaUrl);
                            }
                        }
                    });
                }
            }
        }

        final String linkUrl = thread.getThread().getLink();
        // The link card appears only for a non-empty link; without a preview image a bundled icon
        // is used, fitted with centerInside so it is not cropped.
        if (!Strings.isEmpty(linkUrl)) {
            if (!Strings.isEmpty(thread.getThread().getLinkImgUrl())) {
                picasso.load(thread.getThread().getLinkImgUrl())
                        .resize(80, 80).centerCrop().into(threadLinkImage);
            } else {
                picasso.load(R.drawable.button_link)
                        .resize(80, 80).centerInside().into(threadLinkImage);
            }
            threadLinkTitle.setText(thread.getThread().getLinkTitle());
            threadLinkDescription.setText(thread.getThread().getLinkDesc());
            threadLinkUrl.setText(linkUrl);
            threadLinkContainer.setVisibility(View.VISIBLE);
            threadLinkContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onLinkClicked(linkUrl);
                    }
                }
            });
        }

        // Reply is wired for every thread, unlike delete below.
        threadReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onThreadReplyClicked();
                }
            }
        });

        // Delete is offered only when the thread's user id equals the id from Global.getMe();
        // equals is called on getUserId, so that value must not be null.
        if (thread.getThread().getUserId().equals(Global.getMe().getId())) {
            threadDelete.setVisibility(View.VISIBLE);
            threadDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Deletion is confirmed through a dialog; only the positive button sends the
                    // request.
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setMessage(getResources().getString(R.string.delete_thread_message))
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The keyboard is hidden using the window token of the tapped
                                    // delete view; the context is then cast to KaishiActivity, so
                                    // this header must live in one for the request to be sent.
                                    InputMethodManager inputManager = (InputMethodManager)
                                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    ((KaishiActivity) getContext()).getApiService()
                                            .deleteThreadOrComment(thread.getThread().getId(), new Callback<EmptyEntity>() {
                                                @Override
                                                public void success(EmptyEntity emptyEntity, Response response) {
                                                    // The whole details object is handed back so the
                                                    // listener can tell which thread was removed.
                                                    if (mListener != null) {
                                                        mListener.onThreadDeleted(thread);
                                                    }
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    // Failures go to ApiGateway.handleError with the
                                                    // delete-thread error message; the listener is not
                                                    // told.
                                                    ApiGateway.handleError(getContext(), error, R.string.error_deleting_thread);
                                                }
                                            });
                                    // The dialog closes right after the request is queued; the
                                    // outcome arrives later through the callback.
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                }
            });
        }

        return this;
    }

    /**
     * Reads mLastFilter, so it must be assigned first; the tab states set here match what the
     * matching filter click would produce.
     */
    private void resetAll() {
        switch (mLastFilter) {
            case ALL:
                threadFilterAll.setSelected(true);
                threadFilterOP.setSelected(false);
                threadFilterImage.setSelected(false);
                break;
            case OP:
                threadFilterAll.setSelected(false);
                threadFilterOP.setSelected(true);
                threadFilterImage.setSelected(false);
                break;
            case IMAGE:
                threadFilterAll.setSelected(false);
                threadFilterOP.setSelected(false);
                threadFilterImage.setSelected(true);
                break;
        }
        // Restores every field to its empty default so leftover data cannot show when init binds a
        // thread that lacks it.
        threadAuthorImage.setImageResource(R.drawable.icon_default_profile);
        threadAuthorName.setText("");
        threadTime.setText("");
        threadContent.setText("");
        // Removing the old thumbnails is needed because init only ever adds views, so they would
        // pile up across calls.
        threadImagesContainer.removeAllViews();
        threadImagesContainer.setVisibility(View.GONE);
        threadImagesScrollView.setVisibility(View.GONE);
        threadLinkContainer.setVisibility(View.GONE);
        threadLinkImage.setImageDrawable(null);
        threadLinkTitle.setText("");
        threadLinkDescription.setText("");
        threadLinkUrl.setText("");
        threadDelete.setVisibility(View.GONE);
    }

    /**
     * Reports the filter given to the last init call; tab clicks change only the selected states
     * and notify the listener.
     */
    public CommunityThreadDetailsFragment.Filter getCurrentFilter() {
        return mLastFilter;
    }

    public static class Provider extends ViewProvider<ThreadInfoHeader> {

        @Inject
        public Provider(LayoutInflaterWithInjection<ThreadInfoHeader> inflater) {
            // Ties this view to the header_community_thread layout, which must contain every id
            // looked up in onFinishInflate.
            super(R.layout.header_community_thread, inflater);
        }
    }
}
