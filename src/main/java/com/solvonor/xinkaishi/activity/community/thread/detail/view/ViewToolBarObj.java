/*
 * Builds the toolbar row under a thread, with reply, like and save buttons. getView shows the
 * comment count on the reply button, sends reply clicks to the fragment listener, then sets up the
 * like and save buttons. Each of those tints its left drawable with the default theme color when
 * active and with the body color when not. A click updates the row at once: it logs an analytics
 * event, flips the state in the shared CommunityThreadDetails and the icon, then tells the
 * listener. Like state is kept in the like button's tag, seeded from whether likeDetail.id is set,
 * while save state is read from raw.isSaved().
 */
package com.solvonor.xinkaishi.activity.community.thread.detail.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.community.thread.detail.CommunityThreadDetailsFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.ImageUtil;

import java.util.HashMap;

/**
 * Item object for toolbar, including like, save, reply...
 */
public class ViewToolBarObj extends ViewObject<CommunityThreadDetails> {
    /**
     * Receives reply, like and save events from this row.
     */
    private CommunityThreadDetailsFragment.OnFragmentInteractionListener mListener;

    public ViewToolBarObj(CommunityThreadDetailsFragment.OnFragmentInteractionListener listener, CommunityThreadDetails raw) {
        super(ViewType.toolbar, raw);
        this.mListener = listener;
    }

    @Override
    public View getView(Context context, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate only when nothing is recycled; the holder rides in the view's tag so rebinding
        // skips the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_community_thread_toolbar, null);
            holder.findViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on every bind, so a recycled row reports to this object and its
        // thread rather than to the one it showed before.
        holder.threadReply.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                if(mListener != null) {
                    mListener.onThreadReplyClicked();
                }
            }

        });
        // The reply button's text is the thread's comment count, not a label.
        holder.threadReply.setText(String.valueOf(raw.getThread().getCommentCount()));

        setupLikeButton(holder, context);
        setupSavedButton(holder, context);
        return convertView;
    }

    private void setupSavedButton(ViewHolder holder, final Context context) {
        final TextView threadSaveButton = holder.threadSaveButton;
        // getCompoundDrawables returns left, top, right, bottom, so index 0 is the left icon; when
        // the layout has none, only the text changes.
        Drawable saveImg = threadSaveButton.getCompoundDrawables()[0];
        // A saved thread shows the unsave label with the theme-colored icon; an unsaved one shows
        // the save label with the body-colored icon.
        if(raw.isSaved()){
            threadSaveButton.setText(R.string.unsave_content);
            if(saveImg != null) {
                saveImg = ImageUtil.tintDrawable(saveImg, ColorUtil.getDefault(context));
                threadSaveButton.setCompoundDrawablesWithIntrinsicBounds(saveImg, null, null, null);
            }
        }else{
            threadSaveButton.setText(R.string.save_content);
            if(saveImg != null) {
                saveImg = ImageUtil.tintDrawable(saveImg, ContextCompat.getColor(context, R.color.default_body_color));
                threadSaveButton.setCompoundDrawablesWithIntrinsicBounds(saveImg, null, null, null);
            }
        }
        // The handler reads raw.isSaved() when clicked, not when bound, so repeated clicks keep
        // alternating.
        threadSaveButton.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void click(View view) {
                Drawable saveImg = threadSaveButton.getCompoundDrawables()[0];

                // isCollect is the state after the click: an unsaved thread logs isCollect true.
                HashMap floatingParams = MPHashMap.buildHashMap(new MPEntry<String, Object>("isCollect", !raw.isSaved()));
                KaishiApp.TrackerAllMixpanelEvent("Community: View Thread: Collect", "Community: View Thread: Collect", floatingParams);

                // The label and icon are switched to the opposite of the current saved state
                // before that state is flipped below.
                if(raw.isSaved()){
                    threadSaveButton.setText(R.string.save_content);
                    if(saveImg != null) {
                        saveImg = ImageUtil.tintDrawable(saveImg, ContextCompat.getColor(context, R.color.default_body_color));
                        threadSaveButton.setCompoundDrawablesWithIntrinsicBounds(saveImg, null, null, null);
                    }
                }else{
                    threadSaveButton.setText(R.string.unsave_content);
                    if(saveImg != null) {
                        saveImg = ImageUtil.tintDrawable(saveImg, ColorUtil.getDefault(context));
                        threadSaveButton.setCompoundDrawablesWithIntrinsicBounds(saveImg, null, null, null);
                    }
                }
                // This flip must come after the branch above, which relies on the saved state from
                // before the click.
                raw.setSaved(!raw.isSaved());
                // After the flip this passes the saved state from before the click: saving an
                // unsaved thread makes isSaved true and passes false, while unsaving passes true.
                mListener.onSaveButtonClicked(raw.isSaved() ? false : true);
            }
        });

    }

    private void setupLikeButton(ViewHolder holder, final Context context) {
        final TextView threadLikeButton = holder.threadLikeButton;
        // The tag holds a Boolean like state, true when likeDetail.id is set; the click handler
        // reads and flips this tag instead of the id.
        threadLikeButton.setTag(raw.likeDetail.id != null);
        Drawable likeImg = threadLikeButton.getCompoundDrawables()[0];
        if(raw.likeDetail.id != null){
            if(likeImg != null) {
                likeImg = ImageUtil.tintDrawable(likeImg, ColorUtil.getDefault(context));
                threadLikeButton.setCompoundDrawablesWithIntrinsicBounds(likeImg, null, null, null);
            }
        }else{
            if(likeImg != null) {
                likeImg = ImageUtil.tintDrawable(likeImg, ContextCompat.getColor(context, R.color.default_body_color));
                threadLikeButton.setCompoundDrawablesWithIntrinsicBounds(likeImg, null, null, null);
            }
        }

        // Shows the like count as the button's text.
        threadLikeButton.setText(String.valueOf(raw.likeDetail.count));
        threadLikeButton.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void click(View v) {
                // Read at click time, so each click sees the state left by the previous one.
                Boolean hasLiked = (Boolean) threadLikeButton.getTag();

                // isLike is the state after the click: a button not yet liked logs isLike true.
                HashMap floatingParams = MPHashMap.buildHashMap(new MPEntry<String, Object>("isLike", !hasLiked));
                KaishiApp.TrackerAllMixpanelEvent("Community: View Thread: Like", "Community: View Thread: Like", floatingParams);

                if(!hasLiked){
                    // The pre-increment changes the shared count before it is shown, for example 4
                    // becomes 5, so a later rebind shows the same number.
                    threadLikeButton.setText(String.valueOf(++raw.likeDetail.count));
                    Drawable likeImg = threadLikeButton.getCompoundDrawables()[0];
                    if(likeImg != null) {
                        likeImg = ImageUtil.tintDrawable(likeImg, ColorUtil.getDefault(context));
                        threadLikeButton.setCompoundDrawablesWithIntrinsicBounds(likeImg, null, null, null);
                    }
                }else{
                    // Unliking lowers the stored count the same way, for example 5 becomes 4.
                    threadLikeButton.setText(String.valueOf(--raw.likeDetail.count));
                    Drawable likeImg = threadLikeButton.getCompoundDrawables()[0];
                    if(likeImg != null) {
                        likeImg = ImageUtil.tintDrawable(likeImg, ContextCompat.getColor(context, R.color.default_body_color));
                        threadLikeButton.setCompoundDrawablesWithIntrinsicBounds(likeImg, null, null, null);
                    }
                }
                // Flipping the tag makes the next click take the other branch.
                threadLikeButton.setTag(!hasLiked);
                // The listener is given no argument, so it must work out the direction of the
                // change itself.
                mListener.onLikeClicked();
            }
        });

    }

    /**
     * The save button is looked up under the thread_delete_option id in this layout.
     */
    private class ViewHolder {
        TextView threadLikeButton, threadSaveButton, threadReply;
        public void findViews(View rootView){
            threadLikeButton = (TextView) rootView.findViewById(R.id.thread_like_button);
            threadSaveButton = (TextView) rootView.findViewById(R.id.thread_delete_option);
            threadReply = (TextView) rootView.findViewById(R.id.layout_thread_reply_button);
        }
    }
}
