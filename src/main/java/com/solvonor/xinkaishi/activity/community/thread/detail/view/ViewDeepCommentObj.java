/*
 * Builds list rows for nested replies under a thread comment. Each row is a single line reading
 * "owner reply target：content", and both nicknames are tappable and open that user's homepage. The
 * styled text is built on the first bind and cached in `realContent`. A tap replies to someone
 * else's comment, while on one's own comment it opens the same menu as a long press. The menu
 * offers copy for anyone's comment, plus delete with confirmation for one's own, and a deletion is
 * reported to the fragment listener once the API call succeeds.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.community.fan.PeopleHomepageActivity;
import com.solvonor.xinkaishi.activity.community.thread.detail.CommunityThreadDetailsFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.community.CommunityComment;
import com.solvonor.xinkaishi.bean.community.CommunityCommentDetails;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.util.ForegroundClickSpan;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.SpannableStringBuilderHelper;
import com.solvonor.xinkaishi.util.Util;

import retrofit2.Response;

public class ViewDeepCommentObj extends ViewObject<CommunityCommentDetails> {
    private final CommunityThreadDetailsFragment.OnFragmentInteractionListener listener;
    /**
     * Controls whether the small triangle marker is shown on this row.
     */
    private final boolean showTriangle;

    /**
     * Cached row text; it is built on the first bind and reused afterwards, even when the row view
     * is recycled.
     */
    private CharSequence realContent;

    public ViewDeepCommentObj(CommunityCommentDetails communityComment, CommunityThreadDetailsFragment.OnFragmentInteractionListener listener, boolean showTriangle) {
        super(ViewType.deepComment, communityComment);
        this.listener = listener;
        this.showTriangle = showTriangle;
    }

    @Override
    @SuppressLint({"InflateParams"})
    public View getView(final Context context, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_community_comment_deep, null);
            viewHolder = new ViewHolder();
            viewHolder.findViews(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = ((ViewHolder) convertView.getTag());
        }
        if (realContent == null) {
            final CommunityComment communityComment = raw.getComment();
            final String commentOwnerId = communityComment.getUserId();
            final SpannableStringBuilderHelper builder = new SpannableStringBuilderHelper();
            final int nickNameColor = ContextCompat.getColor(context, R.color.default_theme_pink);
            // Opens the comment owner's homepage with a `UserDetails` carrying the owner's info
            // and id.
            ForegroundClickSpan commentOwnerSpan = new ForegroundClickSpan(nickNameColor) {
                @Override
                public void onClick(View widget) {
                    UserDetails userDetails = new UserDetails();
                    userDetails.user.setUserInfo(communityComment.getUserInfo());
                    userDetails.user.setId(commentOwnerId);
                    Intent peopleHomepage = new Intent(context, PeopleHomepageActivity.class);
                    peopleHomepage.putExtra("extra_user_detail", userDetails);
                    context.startActivity(peopleHomepage);
                }
            };
            // Opens the replied-to user's homepage using `raw.parentPublicInfo` and
            // `raw.parentUserId`.
            ForegroundClickSpan commentTargetSpan = new ForegroundClickSpan(nickNameColor) {
                @Override
                public void onClick(View widget) {
                    UserDetails userDetails = new UserDetails();
                    userDetails.user.setUserInfo(raw.parentPublicInfo);
                    userDetails.user.setId(raw.parentUserId);
                    Intent peopleHomepage = new Intent(context, PeopleHomepageActivity.class);
                    peopleHomepage.putExtra("extra_user_detail", userDetails);
                    context.startActivity(peopleHomepage);
                }
            };

            // If either side's user info is missing, the row text is an empty string and the
            // comment id is logged. Because the empty string is cached, the row stays blank on
            // later binds.
            if (raw.parentPublicInfo == null || communityComment.getUserInfo() == null) {
                Logging.d("error user info with comment id = " + raw.getComment().getId());
                realContent = "";
            } else {
                // For owner "X", target "Y" and content "hi", this yields "X", then the reply
                // string, then "Y：hi". Only "X" and "Y" carry click spans.
                realContent = builder.append(communityComment.getUserInfo().getNickname(), commentOwnerSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .append(context.getString(R.string.reply))
                        .append(raw.parentPublicInfo.getNickname(), commentTargetSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .append("：")
                        .append(communityComment.getContent()).build();
            }
        }
        viewHolder.content.setText(realContent);
        // `LinkMovementMethod` is needed so the nickname spans receive taps.
        viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.content.setOnClickListener(wholeTextClickListener);
        viewHolder.content.setOnLongClickListener(wholeTextLongClickListener);
        Util.displayView(viewHolder.triangle, showTriangle);
        return convertView;
    }

    /**
     * Reads `wholeTextLongClickListener` when it is clicked, not when it is constructed, so the
     * field declared below it is already set by then.
     */
    private ThrottleClickListener wholeTextClickListener = new ThrottleClickListener() {
        @Override
        public void click(View v) {
            if (!UserDomain.isMe(raw.comment.getUserId())) {
                listener.onCommentReplyClicked(raw);
            } else {
                wholeTextLongClickListener.onLongClick(v);
            }
        }
    };

    private View.OnLongClickListener wholeTextLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Util.hideKeyboard(v.getContext(), v);
            final Context ctx = v.getContext();
            // For other users' comments the menu comes from the copy-only array, where index 0 is
            // copy.
            if (!UserDomain.isMe(raw.comment.getUserId())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setItems(R.array.my_comments_options_arr_copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommunityComment communityComment = raw.getComment();
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                // Copies only the comment body to the clipboard, without the
                                // nicknames.
                                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(ctx.getString(R.string.comments), communityComment.getContent());
                                clipboard.setPrimaryClip(clip);
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.show();
            } else {
                // For the user's own comments, index 0 copies and index 1 deletes; any other index
                // does nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setItems(R.array.my_comments_options_arr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final CommunityComment communityComment = raw.getComment();
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(ctx.getString(R.string.comments), communityComment.getContent());
                                clipboard.setPrimaryClip(clip);
                                break;
                            case 1:
                                // Deletion asks for confirmation first, and the negative button
                                // only closes the dialog.
                                new AlertDialog.Builder(ctx)
                                        .setMessage(ctx.getString(R.string.delete_comment_message))
                                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Sends the delete request asynchronously; only a
                                                // successful response calls `onCommentDeleted` with
                                                // the comment id.
                                                KaishiApp.getApiService().deleteThreadOrComment(communityComment.getId()).enqueue(new KaishiCallback<EmptyEntity>(null, ctx) {

                                                    @Override
                                                    protected void success(Response<EmptyEntity> response) {
                                                        listener.onCommentDeleted(communityComment.getId());
                                                    }

                                                    @Override
                                                    protected void dismissProgress() {

                                                    }
                                                });
                                                // Closes the confirmation right after the request is
                                                // queued, without waiting for the response.
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.show();
            }
            // Returns true to consume the long press, so it does not also fire as a normal click.
            return true;
        }
    };

    /**
     * Holds the triangle marker and the content text view of one row; `findViews` looks them up
     * once per inflated view.
     */
    public static class ViewHolder {
        public View triangle;
        public TextView content;

        public void findViews(View view) {
            triangle = view.findViewById(R.id.thread_comment_triangle);
            content = (TextView) view.findViewById(R.id.thread_comment_content);
        }
    }
}
