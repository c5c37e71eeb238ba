/*
 * Builds list rows for the body blocks of a thread, where each block is either plain text or an
 * image URL. For text, the first bind links URLs, swaps each link span for one that opens the
 * in-app web view, and marks topics from the thread. The resulting styled text is cached in
 * `realContent`, and later binds reuse it. For images, GIFs go through Glide and other images
 * through Picasso, and a tap reports the thread's image list and this block's index to the
 * fragment listener.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.community.thread.detail.CommunityThreadDetailsFragment;
import com.solvonor.xinkaishi.activity.community.topic.main.view.ViewTopicInfo;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.ContentV2;
import com.solvonor.xinkaishi.domain.topic.TopicLogic;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.util.picasso.AutoHeightTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ViewContentObj extends ViewObject<ContentV2> {
    private final CommunityThreadDetailsFragment.OnFragmentInteractionListener mListener;
    /**
     * `imgPosition` and `mediaUrls` are set only by the five-argument constructor; with the
     * three-argument one they stay 0 and null.
     */
    private int imgPosition;
    private ArrayList<String> mediaUrls;
    private CharSequence realContent;

    /**
     * Static, so one `TopicLogic` is shared by all content rows.
     */
    static TopicLogic topicLogic = new TopicLogic();

    private final CommunityThreadDetails thread;

    public ViewContentObj(ContentV2 contentV2, CommunityThreadDetailsFragment.OnFragmentInteractionListener mListener, int imgPosition, ArrayList<String> mediaUrls, CommunityThreadDetails thread) {
        this(contentV2, mListener, thread);
        this.imgPosition = imgPosition;
        this.mediaUrls = mediaUrls;
    }

    public ViewContentObj(ContentV2 contentV2, CommunityThreadDetailsFragment.OnFragmentInteractionListener mListener, CommunityThreadDetails thread) {
        super(ViewType.contentV2, contentV2);
        this.mListener = mListener;
        this.thread = thread;
    }

    @Override
    public View getView(final Context context, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_content_v2, null);
            viewHolder = new ViewHolder();
            viewHolder.findViews(view);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still hold another block's text, GIF load or bitmap, so all three are
        // cleared and hidden before this block shows its own.
        viewHolder.textView.setText("");
        Glide.clear(viewHolder.gifView);
        viewHolder.imageView.setImageBitmap(null);

        Util.displayView(viewHolder.imageView, false);
        Util.displayView(viewHolder.gifView, false);
        Util.displayView(viewHolder.textView, false);

        switch (raw.contentType) {
            case plainText:
                Util.displayView(viewHolder.textView, true);
                // The linkify and topic work runs once per object; after that the cached spanned
                // text is reused on every bind.
                if (realContent == null) {
                    viewHolder.textView.setText(raw.content);
                    Pattern httpPattern = Pattern.compile("[a-zA-Z]+:\\/\\/[^ \\n]*");
                    Linkify.addLinks(viewHolder.textView, httpPattern, "");
                    fixTextView(viewHolder.textView);

                    // Topic spans are added after the link spans, over the same text, so both
                    // kinds end up in the cached result.
                    List<ViewTopicInfo> topicInfoList = topicLogic.findTopic(viewHolder.textView, thread.topics);
                    topicLogic.setupTopic(viewHolder.textView, topicInfoList);
                    realContent = viewHolder.textView.getText();
                }
                viewHolder.textView.setText(realContent);
                // The text is made tappable only when it holds clickable spans, and the movement
                // method is not set again if it is already in place.
                if (realContent instanceof Spanned
                        && ((Spanned) realContent).getSpans(0, realContent.length(), ClickableSpan.class).length > 0
                        && !(viewHolder.textView.getMovementMethod() instanceof LinkMovementMethod)) {
                    viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            case imageUrl:
                // An empty image URL leaves all three views hidden, so the row shows nothing.
                if (!android.text.TextUtils.isEmpty(raw.content)) {
                    if (Util.isGif(raw.content)) {
                        Util.displayView(viewHolder.gifView, true);
                        // GIFs load at their original size with the source cached on disk, so the
                        // animation is kept; other images are scaled by `AutoHeightTransform`.
                        Glide.with(context).load(raw.content)
                                .animate(android.R.anim.fade_in)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .placeholder(R.drawable.pic_holder)
                                .error(R.drawable.icon_no_image)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(viewHolder.gifView);
                        // The tap reports the whole image list and this block's index, so the
                        // viewer can open at this image.
                        viewHolder.gifView.setOnClickListener(new ThrottleClickListener() {
                            @Override
                            public void click(View v) {
                                if (mListener != null) {
                                    mListener.onImageClicked(mediaUrls, imgPosition, false);
                                }
                            }
                        });
                    } else {
                        Util.displayView(viewHolder.imageView, true);
                        KaishiApp.getPicasso().load(raw.content)
                                .transform(new AutoHeightTransform(viewHolder.imageView)).placeholder(R.drawable.pic_holder)
                                .error(R.drawable.icon_no_image)
                                .into(viewHolder.imageView);
                        viewHolder.imageView.setOnClickListener(new ThrottleClickListener() {
                            @Override
                            public void click(View v) {
                                if (mListener != null) {
                                    mListener.onImageClicked(mediaUrls, imgPosition, false);
                                }
                            }
                        });
                    }
                }
                break;
        }
        return convertView;
    }

    /**
     * Acts only when the text is a `SpannableString`. Each `URLSpan` that Linkify added is removed
     * and replaced, over the same start and end, by a `DefensiveURLSpan` carrying the same URL.
     */
    private void fixTextView(TextView tv) {
        if (tv.getText() instanceof SpannableString) {
            SpannableString current = (SpannableString) tv.getText();
            URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = current.getSpanStart(span);
                int end = current.getSpanEnd(span);
                current.removeSpan(span);
                current.setSpan(new DefensiveURLSpan(span.getURL()), start, end, 0);
            }
        }
    }

    /**
     * A link span that opens its URL in `WebViewActivity` with the header enabled, instead of
     * using the default `URLSpan` handling.
     */
    private static class DefensiveURLSpan extends URLSpan {
        public DefensiveURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            // If no activity can handle the intent, the exception is swallowed and the tap does
            // nothing.
            try {
                Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
                intent.putExtra("url_extra", getURL());
                intent.putExtra("extra_is_enable_header", true);
                widget.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }

        }

        /**
         * Rebuilds the span from a parcel by reading its single URL string.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public DefensiveURLSpan createFromParcel(Parcel source) {
                return new DefensiveURLSpan(source.readString());
            }

            @Override
            public DefensiveURLSpan[] newArray(int size) {
                return new DefensiveURLSpan[size];
            }
        };
    }

    private class ViewHolder {
        TextView textView;
        ImageView imageView, gifView;

        public void findViews(View view) {
            textView = (TextView) view.findViewById(R.id.text);
            imageView = (ImageView) view.findViewById(R.id.image);
            gifView = (ImageView) view.findViewById(R.id.gif);
        }
    }
}
