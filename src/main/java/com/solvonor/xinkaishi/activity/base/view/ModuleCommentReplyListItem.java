/*
 * Shows one reply to a comment and lets its author or a super user delete it. Both init methods
 * pass the reply to bind, each with its own delete action that calls a different server endpoint.
 * bind fills the text and shows the delete button, and the confirm dialog runs the action. send
 * then reports the server result, calling back only on success and showing a toast otherwise.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.OnFragmentInteractionListener;
import com.solvonor.xinkaishi.activity.nutrition.RecipeDetailsFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.util.Global;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One reply under a module or recipe comment: "nickname: text", and a delete button for the
 * reply's author or a super user. A confirmed delete is sent to the server and, once it
 * succeeds, reported through onReplyDeleted.
 */
public class ModuleCommentReplyListItem extends LinearLayout {

    /**
     * Both views are created anew by buildViews on each bind, so they are null until an init
     * method runs.
     */
    private TextView mContent;
    private TextView mDelete;

    public ModuleCommentReplyListItem(Context context) {
        this(context, null);
    }

    public ModuleCommentReplyListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleCommentReplyListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Content and delete button sit side by side, centred vertically.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    private void buildViews() {
        // Clearing first lets a reused item be bound again without keeping the previous reply's
        // text, button state or click listener.
        removeAllViews();
        int padding = dp(4);
        mContent = new TextView(getContext());
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mContent.setTextColor(ContextCompat.getColor(getContext(), R.color.default_text_color));
        mContent.setPadding(0, padding, padding, padding);
        // Zero width with weight 1 lets the text take all the width the delete button leaves.
        addView(mContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mDelete = new TextView(getContext());
        mDelete.setText(R.string.delete);
        mDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mDelete.setTextColor(ContextCompat.getColor(getContext(), R.color.default_sub_title_text));
        mDelete.setPadding(padding, padding, 0, padding);
        // Hidden by default; bind shows it only for the reply's author or a super user.
        mDelete.setVisibility(GONE);
        addView(mDelete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Reply under a dashboard module comment; contentType and the item name the module on the
     * server.
     */
    public void init(final String contentType, final ModuleComment reply, int index, int count,
                     final DashboardItemV2 item, final OnFragmentInteractionListener listener) {
        // The delete action is built here because only this overload has the module's content type
        // and item. It runs only after the user confirms.
        bind(reply, index, count, new Runnable() {
            @Override
            public void run() {
                send(KaishiApp.getApiService().deleteModuleComment(contentType, item.getId(), reply.getId()),
                        new Runnable() {
                            @Override
                            public void run() {
                                // The listener hears of the delete only after the server accepted
                                // it, so the list can drop the reply at that point.
                                if (listener != null) {
                                    listener.onReplyDeleted(reply);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Reply under a recipe comment.
     */
    public void init(final String recipeId, final ModuleComment reply, int index, int count,
                     final RecipeDetailsFragment.OnFragmentInteractionListener listener) {
        // Same flow as the module reply, but the server call names the recipe instead.
        bind(reply, index, count, new Runnable() {
            @Override
            public void run() {
                send(KaishiApp.getApiService().deleteRecipeComment(recipeId, reply.getId()),
                        new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onReplyDeleted(reply);
                                }
                            }
                        });
            }
        });
    }

    private void bind(ModuleComment reply, int index, int count, final Runnable deleteAction) {
        buildViews();
        SpannableStringBuilder text = new SpannableStringBuilder();
        String nickname = reply.getUserInfo() == null ? null : reply.getUserInfo().getNickname();
        if (!TextUtils.isEmpty(nickname)) {
            // The bold span covers the nickname and the colon. When the nickname is empty or the
            // user info is null, the text is just the content with no styling.
            text.append(nickname).append("：");
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (reply.getContent() != null) {
            text.append(reply.getContent());
        }
        mContent.setText(text);
        // The last reply gets extra room below it, to part it from the next comment.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), index == count - 1 ? dp(6) : 0);

        // A reply with no user id counts as not the current user's.
        boolean mine = reply.getUserId() != null && reply.getUserId().equals(Global.getMe().getId());
        if (mine || Global.getMe().isSuperUser()) {
            mDelete.setVisibility(VISIBLE);
            mDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.delete_comment_message)
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The action only enqueues the request, so the dialog closes
                                    // at once without waiting for the server.
                                    deleteAction.run();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }
    }

    private void send(Call<EmptyEntity> call, final Runnable onDeleted) {
        call.enqueue(new Callback<EmptyEntity>() {
            @Override
            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                // A response with a non-2xx code counts as a failed delete, the same as a network
                // failure.
                if (response.isSuccessful()) {
                    onDeleted.run();
                } else {
                    Toast.makeText(getContext(), R.string.error_message_comment_deletion, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                Toast.makeText(getContext(), R.string.error_message_comment_deletion, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 4 dp at density 2.625 is 10.5,
        // and adding 0.5 gives 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
