/*
 * Binds a list of journal entries to a RecyclerView. Each entry's content-type ordinal picks one
 * of four row holders, and that holder's init fills the row and wires its click handlers. Each
 * row's action button opens a dialog matched to the row kind, offering share, edit and delete;
 * delete asks again before removing the entry from the list. One row kind has no local data to
 * show and fills itself only after an asynchronous getBaby request through ApiGateway; it keeps
 * that request's callback so a later rebind can cancel it first.
 */
package com.solvonor.xinkaishi.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.fragment.BabyJournalFragment;
import com.solvonor.xinkaishi.listener.ItemActionListener;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.Global;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.roboguice.shaded.goole.common.collect.Maps;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Strings;

public class BabyJournalRecyclerAdapter extends KaishiRecyclerAdapter<JournalEntry> {

    /**
     * Receives edit, media, belly-image and heartbeat taps. It may be null: every use in this
     * class checks it first, so those taps then do nothing.
     */
    private BabyJournalFragment.OnFragmentInteractionListener mListener;
    /**
     * Used only as the target of runtime permission requests; everything else uses the row's own
     * context.
     */
    private final Activity activity;
    /**
     * Told the entry id after a confirmed delete; null-checked before use.
     */
    private final ItemActionListener itemActionListener;

    /**
     * The list reference is stored as is, not copied, so removals in deleteJournal also change the
     * caller's list.
     */
    public BabyJournalRecyclerAdapter(Activity activity,
                                  List<JournalEntry> dataSet,
                                  BabyJournalFragment.OnFragmentInteractionListener listener,
                                  ItemActionListener itemActionListener) {
        this.activity = activity;
        this.dataSet = dataSet;
        mListener = listener;
        this.itemActionListener = itemActionListener;
    }

    /**
     * Reads straight from the list, so a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public JournalEntry getItem(int position) {
        return dataSet.get(position);
    }

    /**
     * 孕肚照片相关的Action
     */
    private void showBPActionPopup(final Context context, final JournalEntry item, final int position) {
        // Uses the two-item option array: index 0 shares, index 1 deletes, and any other index
        // only closes the dialog.
        new AlertDialog.Builder(context)
            .setItems(R.array.heartbeat_journal_action_options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // 分享到社交网络
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // The shared text is the pretext, a blank line, the share endpoint,
                            // then journal_share_url formatted with the entry id, plus a trailing
                            // space.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.belly_photo_share_pretext)
                                + "\n\n"
                                + Global.getShareEndpoint()
                                + context.getString(R.string.journal_share_url, item.getId())
                                + " ");
                            sendIntent.setType("text/plain");
                            // A chooser is shown so the user picks the target app each time,
                            // rather than a default app being used.
                            context.startActivity(Intent.createChooser(sendIntent,
                                context.getResources().getText(R.string.share)));
                            HashMap<String, Object> map = Maps.newHashMap();
                            map.put("contentType", item.getContentType().name());
                            ((KaishiActivity)context).getEventTracker()
                                .trackEvent("babyJournalShareEntry");
                            break;
                        case 1:
                            // 删除该成长日志
                            deleteJournal(context, item, position);
                            break;
                        default:
                            break;
                    }
                    // Dismisses the list dialog after every choice. For delete, the confirmation
                    // dialog has already been opened as a separate dialog, so it stays on screen.
                    dialog.dismiss();
                }
            })
            .create().show();
    }

    /**
     * 胎心相关的Action
     */
    private void showHBActionPopup(final Context context, final JournalEntry item, final int position) {
        // Same two options as the belly-photo dialog, but sharing links to the heartbeat rather
        // than to the entry.
        new AlertDialog.Builder(context)
            .setItems(R.array.heartbeat_journal_action_options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // 分享胎心到社交网络
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // Here the share URL is formatted with the heartbeat id, not the entry
                            // id that the other share paths use.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.heartbeat_share_pretext)
                                + "\n\n"
                                + Global.getShareEndpoint()
                                + context.getString(R.string.heartbeat_share_url, item.getHeartbeatId())
                                + " ");
                            sendIntent.setType("text/plain");
                            context.startActivity(Intent.createChooser(sendIntent,
                                context.getResources().getText(R.string.share)));
                            HashMap<String, Object> map = Maps.newHashMap();
                            map.put("contentType", item.getContentType().name());
                            ((KaishiActivity)context).getEventTracker()
                                .trackEvent("babyJournalShareEntry");
                            break;
                        case 1:
                            // 删除该成长日志
                            deleteJournal(context, item, position);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            })
            .create().show();
    }

    /**
     * 删除日志
     */
    private void deleteJournal(final Context context, final JournalEntry item, final int position) {
        // Nothing changes until the user confirms; only the positive button touches the list.
        new AlertDialog.Builder(context)
            .setMessage(context.getResources().getString(R.string.delete_entry_message))
            .setPositiveButton(R.string.delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is removed from the list before notifying, so the adapter's
                        // count already matches when RecyclerView asks for it.
                        dataSet.remove(position);
                        notifyItemRemoved(position);
                        // Rebinds the rows from the removed position onward, so the positions
                        // their click handlers captured in init are refreshed after the shift.
                        notifyItemRangeChanged(position, dataSet.size());
                        // 通知删除该成长日志
                        if (itemActionListener != null) {
                            // The adapter only removes the row locally; anything more is up to the
                            // listener, which receives only the entry id.
                            itemActionListener.onItemDelete(item.getId());
                        }
                        dialog.dismiss();
                    }
                })
            .setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling just closes the dialog and leaves the list and the listener
                    // untouched.
                    dialog.dismiss();
                }
            })
            .create().show();
    }

    /**
     * 其他类型日志的Action
     */
    private void showActionPopup(final Context context, final JournalEntry item, final int position) {
        // Three options from journal_action_options: 0 shares the entry, 1 hands the entry to the
        // listener for editing, 2 deletes.
        new AlertDialog.Builder(context)
            .setItems(R.array.journal_action_options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // 分享到社交网络
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.journal_share_pretext)
                                + "\n\n"
                                + Global.getShareEndpoint()
                                + context.getString(R.string.journal_share_url, item.getId())
                                + " ");
                            sendIntent.setType("text/plain");
                            context.startActivity(Intent.createChooser(sendIntent,
                                context.getResources().getText(R.string.share)));
                            HashMap<String, Object> map = Maps.newHashMap();
                            map.put("contentType", item.getContentType().name());
                            ((KaishiActivity)context).getEventTracker()
                                .trackEvent("babyJournalShareEntry");
                            break;
                        case 1:
                            // 编辑该成长日志
                            if (mListener != null) {
                                mListener.onEditClicked(item);
                            }
                            break;
                        case 2:
                            // 删除该成长日志
                            deleteJournal(context, item, position);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            })
            .create().show();
    }

    /**
     * 分娩日志的Action
     */
    private void showNBActionPopup(final Context context, final JournalEntry item, final Baby baby, final int position) {
        // Same three options as showActionPopup, but option 1 edits the baby instead of the entry.
        new AlertDialog.Builder(context)
            .setItems(R.array.journal_action_options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // 分享到社交网络
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.journal_share_pretext)
                                + "\n\n"
                                + Global.getShareEndpoint()
                                + context.getString(R.string.journal_share_url, item.getId())
                                + " ");
                            sendIntent.setType("text/plain");
                            context.startActivity(Intent.createChooser(sendIntent,
                                context.getResources().getText(R.string.share)));
                            HashMap<String, Object> map = Maps.newHashMap();
                            map.put("contentType", item.getContentType().name());
                            ((KaishiActivity)context).getEventTracker()
                                .trackEvent("babyJournalShareEntry");
                            break;
                        case 1:
                            // 编辑宝宝信息
                            if (mListener != null) {
                                // The baby is the object returned by getBaby when this row was
                                // bound, captured by the row's click handler.
                                mListener.onEditBabyClicked(baby);
                            }
                            break;
                        case 2:
                            // 删除该成长日志
                            deleteJournal(context, item, position);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            })
            .create().show();
    }

    /**
     * viewType is the ordinal of the entry's content type. 0 maps to ViewHolderA, 1 to
     * ViewHolderHB, 6 to ViewHolderNB, and any other value to ViewHolderB, so reordering the enum
     * constants changes which layout each type gets.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType){
            case 0:
                View v0 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_journal_a, parent, false);
                // Each holder keeps the parent's context for strings, images and dialogs.
                viewHolder = new ViewHolderA(v0, parent.getContext());
                break;
            case 1:
                View v1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_journal_hb, parent, false);
                viewHolder = new ViewHolderHB(v1, parent.getContext());
                break;
            case 6:
                View v6 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_journal_nb, parent, false);
                viewHolder = new ViewHolderNB(v6, parent.getContext());
                break;
            default:
                View vb = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_journal_b, parent, false);
                viewHolder = new ViewHolderB(vb, parent.getContext());
                break;
        }

        return viewHolder;
    }

    /**
     * Dispatches on the holder's class and passes the adapter position along; the click handlers
     * capture that position and later hand it to deleteJournal.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHolderA) {
            ((ViewHolderA)viewHolder).init(dataSet.get(position), position);
        } else if (viewHolder instanceof ViewHolderHB) {
            ((ViewHolderHB)viewHolder).init(dataSet.get(position), position);
        } else if (viewHolder instanceof ViewHolderNB) {
            ((ViewHolderNB)viewHolder).init(dataSet.get(position), position);
        } else if (viewHolder instanceof ViewHolderB) {
            ((ViewHolderB)viewHolder).init(dataSet.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay in step with the case numbers in onCreateViewHolder, since both sides use the
        // raw ordinal.
        return dataSet.get(position).getContentType().ordinal();
    }

    /**
     * Row whose content all comes from a getBaby request. Nothing but the reset values shows until
     * the response arrives.
     */
    private class ViewHolderNB extends RecyclerView.ViewHolder {

        private final Context context;
        /**
         * Callback of the latest bind's request, kept so resetAll can call cancel on it before the
         * next request starts.
         */
        private CancelableCallback<Baby> callback;
        protected View container;
        protected TextView entryMonth;
        protected TextView entryDay;
        protected TextView entryGender;
        protected TextView entryBabyName;
        protected TextView entryBabyWeight;
        protected TextView entryBabyHeight;
        protected TextView entryBabyBirthTime;
        protected View entryAction;
        protected ImageView entryBackground;

        public ViewHolderNB(View view, Context context) {
            super(view);
            this.context = context;
            container = view.findViewById(R.id.lijnb);
            entryMonth = (TextView) view.findViewById(R.id.lijnb_month);
            entryDay = (TextView) view.findViewById(R.id.lijnb_day);
            entryGender = (TextView) view.findViewById(R.id.lijnb_gender_text);
            entryBabyName = (TextView) view.findViewById(R.id.lijnb_baby_name);
            entryBabyWeight = (TextView) view.findViewById(R.id.lijnb_baby_weight);
            entryBabyHeight = (TextView) view.findViewById(R.id.lijnb_baby_height);
            entryBabyBirthTime = (TextView) view.findViewById(R.id.lijnb_baby_birth_time);
            entryAction = view.findViewById(R.id.lijnb_action);
            entryBackground = (ImageView) view.findViewById(R.id.lijnb_image);
        }

        /**
         * The order matters: reset first, which cancels the previous callback, then create the new
         * callback and fire the request keyed by item.getUserBabyId().
         */
        public void init(final JournalEntry item, final int position) {
            resetAll();
            callback = new CancelableCallback<>(new Callback<Baby>() {
                @Override
                public void success(final Baby baby, Response response) {
                    // Long.valueOf turns the entry date into epoch milliseconds for
                    // SimpleDateFormat. "M月" gives an unpadded month plus 月, and "d" an unpadded
                    // day; a March 5 date shows "3月" and "5".
                    entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA)
                        .format(Long.valueOf(item.getDate())));
                    entryDay.setText(new SimpleDateFormat("d", Locale.CHINA)
                        .format(Long.valueOf(item.getDate())));
                    entryGender.setText(context.getString(R.string.had_a_x_baby,
                        context.getString(baby.getGender().getTextResId())));
                    // The baby's image is scaled to 350x350 and center-cropped. If loading fails,
                    // the default drawable from ColorUtil is shown instead.
                    Picasso.with(context).load(baby.getImgUrl()).resize(350, 350)
                        .error(ColorUtil.getDefaultNewBabyResId(context))
                        .centerCrop().into(entryBackground);
                    entryBabyName.setText(baby.getName());
                    // A weight of zero is treated as not recorded, and no weight text is set;
                    // height follows the same rule below.
                    if (baby.getWeight() != 0) {
                        entryBabyWeight.setText(context.getString(R.string.x_kg,
                            String.valueOf(baby.getWeight())));
                    }
                    if (baby.getHeight() != 0) {
                        entryBabyHeight.setText(context.getString(R.string.x_cm,
                            String.valueOf(baby.getHeight())));
                    }
                    // Only the time of day of the birth date is shown, on a 24-hour clock: 14:05
                    // stays "14:05".
                    entryBabyBirthTime.setText(context.getString(R.string.birth_time_x,
                        new SimpleDateFormat("HH:mm", Locale.CHINA)
                            .format(Long.valueOf(baby.getBirthDate()))));
                    // The action button is wired only on success, so until the response arrives it
                    // stays without a handler after resetAll.
                    entryAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNBActionPopup(context, item, baby, position);
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request hides the whole row. resetAll makes it visible again on the
                    // next bind.
                    container.setVisibility(View.GONE);
                }
            });
            ApiGateway.getApiService(context).getBaby(item.getUserBabyId(), callback);
        }

        /**
         * Clears the date, gender, image and action handler that success fills, and cancels any
         * callback still pending from the previous bind.
         */
        private void resetAll() {
            container.setVisibility(View.VISIBLE);
            entryMonth.setText("");
            entryDay.setText("");
            entryGender.setText("");
            entryBackground.setImageDrawable(null);
            entryAction.setOnClickListener(null);
            if (callback != null) {
                callback.cancel();
            }
        }
    }

    /**
     * Row for heartbeat entries: the date, a fixed preview image, a tap handler that opens the
     * heartbeat, and the action button.
     */
    private class ViewHolderHB extends RecyclerView.ViewHolder {

        private final Context context;
        protected View container;
        protected TextView entryMonth;
        protected TextView entryDay;
        protected View entryAction;
        protected ImageView entryHeartbeat;

        public ViewHolderHB(View view, Context context) {
            super(view);
            this.context = context;
            container = view.findViewById(R.id.lijhb);
            entryMonth = (TextView) view.findViewById(R.id.lijhb_month);
            entryDay = (TextView) view.findViewById(R.id.lijhb_day);
            entryAction = view.findViewById(R.id.lijhb_action);
            entryHeartbeat = (ImageView) view.findViewById(R.id.lijhb_heartbeat);
        }

        public void init(final JournalEntry item, final int position) {
            resetAll();
            entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA)
                .format(Long.valueOf(item.getDate())));
            entryDay.setText(new SimpleDateFormat("d", Locale.CHINA)
                .format(Long.valueOf(item.getDate())));
            // The preview comes from ColorUtil on every bind, not from the entry's data.
            entryHeartbeat.setImageResource(ColorUtil.getDefaultHeartbeatPreviewId(context));
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Opening a heartbeat needs RECORD_AUDIO. Without it, this tap only
                        // requests the permission with request code 204, and the result goes to
                        // the activity's permission callback.
                        if (ActivityCompat.checkSelfPermission(ViewHolderHB.this.context,
                                Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    204);
                        } else {
                            // Passes both the heartbeat id and the entry id to the listener.
                            mListener.onHeartbeatClicked(item.getHeartbeatId(), item.getId());
                        }
                    }
                }
            });
            entryAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHBActionPopup(context, item, position);
                }
            });
        }

        /**
         * The preview image is not cleared here because init always sets it again.
         */
        private void resetAll() {
            container.setVisibility(View.VISIBLE);
            entryMonth.setText("");
            entryDay.setText("");
        }
    }

    /**
     * Row for AUDIO, IMAGE, TEXT and VIDEO entries, sharing one layout. Each bind starts from
     * resetAll, which hides every media view, and the matching case turns on only the views it
     * needs.
     */
    private class ViewHolderB extends RecyclerView.ViewHolder {

        private final Context context;
        protected View container;
        protected TextView entryMonth;
        protected TextView entryDay;
        protected TextView entryContent;
        protected View entryMediaContainer;
        protected ImageView entryMedia;
        protected ImageView entryAudio;
        protected View entryPlay;
        protected View entryAction;
        /**
         * One layout-params instance per holder places the media container below the caption. Only
         * its top margin changes from bind to bind.
         */
        private RelativeLayout.LayoutParams mLayoutParams;

        public ViewHolderB(View view, Context context) {
            super(view);
            this.context = context;
            container = view.findViewById(R.id.lijb);
            entryMonth = (TextView) view.findViewById(R.id.lijb_month);
            entryDay = (TextView) view.findViewById(R.id.lijb_day);
            entryContent = (TextView) view.findViewById(R.id.lijb_content);
            entryMediaContainer = view.findViewById(R.id.lijb_media_container);
            entryMedia = (ImageView) view.findViewById(R.id.lijb_media);
            entryAudio = (ImageView) view.findViewById(R.id.lijb_audio);
            entryPlay = view.findViewById(R.id.lijb_play);
            entryAction = view.findViewById(R.id.lijb_action);
            // Tints the audio icon once when the holder is created, since the icon drawable does
            // not change between binds.
            ColorUtil.highlightDefault(entryAudio.getDrawable(), context);
            mLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutParams.addRule(RelativeLayout.BELOW, R.id.lijb_content);
        }

        public void init(final JournalEntry item, final int position) {
            resetAll();
            switch (item.getContentType()) {
                case AUDIO:
                    entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA)
                        .format(Long.valueOf(item.getDate())));
                    entryDay.setText(new SimpleDateFormat("d", Locale.CHINA)
                        .format(Long.valueOf(item.getDate())));
                    entryContent.setText(item.getContent());
                    // With an empty caption, a -45dp top margin pulls the media container up into
                    // the space of the empty text view.
                    if (Strings.isEmpty(item.getContent())) {
                        mLayoutParams.setMargins(0, new DisplayUtil(context).dpToPixel(-45), 0, 0);
                        entryMediaContainer.setLayoutParams(mLayoutParams);
                    }
                    entryMediaContainer.setVisibility(View.VISIBLE);
                    entryAudio.setVisibility(View.VISIBLE);
                    entryAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                // Playing audio needs RECORD_AUDIO. If it is missing, the tap only
                                // requests it with request code 204 and nothing plays.
                                if (ActivityCompat.checkSelfPermission(ViewHolderB.this.context,
                                        Manifest.permission.RECORD_AUDIO)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{Manifest.permission.RECORD_AUDIO},
                                            204);
                                } else {
                                    mListener.onAudioClicked(item.getId(), item.getDate(), item.getContent(),
                                            item.getMediaUrl(), true);
                                }
                            }
                        }
                    });
                    entryAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showActionPopup(context, item, position);
                        }
                    });
                    break;
                case IMAGE:
                    entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA)
                        .format(Long.valueOf(item.getDate())));
                    entryDay.setText(new SimpleDateFormat("d", Locale.CHINA)
                        .format(Long.valueOf(item.getDate())));
                    entryContent.setText(item.getContent());
                    // The image is shown only when there is a cover URL. Otherwise the media
                    // container stays hidden from resetAll and the row shows text alone.
                    if (!Strings.isEmpty(item.getMediaCoverUrl())) {
                        Picasso.with(context).load(item.getMediaCoverUrl()).resize(350, 350)
                            .centerCrop()
                            .into(entryMedia);
                        entryMediaContainer.setVisibility(View.VISIBLE);
                        entryMedia.setVisibility(View.VISIBLE);
                        entryMedia.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    // The thumbnail comes from the cover URL, but the listener
                                    // receives the full media URL.
                                    mListener.onImageClicked(item.getId(), item.getMediaUrl(), true, false);
                                }
                            }
                        });
                    }
                    entryAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showActionPopup(context, item, position);
                        }
                    });
                    break;
                case TEXT:
                    entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA)
                        .format(Long.valueOf(item.getDate())));
                    entryDay.setText(new SimpleDateFormat("d", Locale.CHINA)
                        .format(Long.valueOf(item.getDate())));
                    entryContent.setText(item.getContent());
                    entryAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showActionPopup(context, item, position);
                        }
                    });
                    break;
                // Video rows show the cover with a play overlay, and only when a cover URL exists.
                case VIDEO:
                    entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA)
                        .format(Long.valueOf(item.getDate())));
                    entryDay.setText(new SimpleDateFormat("d", Locale.CHINA)
                        .format(Long.valueOf(item.getDate())));
                    entryContent.setText(item.getContent());
                    if (!Strings.isEmpty(item.getMediaCoverUrl())) {
                        Picasso.with(context).load(item.getMediaCoverUrl()).resize(350, 350)
                            .centerCrop()
                            .into(entryMedia);
                        entryPlay.setVisibility(View.VISIBLE);
                        entryMediaContainer.setVisibility(View.VISIBLE);
                        entryMedia.setVisibility(View.VISIBLE);
                        entryMedia.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    // Opening a video needs CAMERA. If it is missing, the tap only
                                    // requests it with request code 202, and onVideoClicked is not
                                    // called.
                                    if (ActivityCompat.checkSelfPermission(ViewHolderB.this.context,
                                            Manifest.permission.CAMERA)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{Manifest.permission.CAMERA},
                                                202);
                                    } else {
                                        mListener.onVideoClicked(item.getId(), item.getMediaUrl(), true);
                                    }
                                }
                            }
                        });
                    }
                    entryAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showActionPopup(context, item, position);
                        }
                    });
                    break;
            }
        }

        /**
         * Undoes everything a previous bind may have set, since holders are recycled across
         * content types.
         */
        private void resetAll() {
            container.setVisibility(View.VISIBLE);
            entryMonth.setText("");
            entryDay.setText("");
            entryContent.setText("");
            // Restores the normal 5dp margin, so a holder last used for an empty-caption audio
            // entry doesn't keep the -45dp offset.
            mLayoutParams.setMargins(0, new DisplayUtil(context).dpToPixel(5), 0, 0);
            entryMediaContainer.setLayoutParams(mLayoutParams);
            entryMediaContainer.setVisibility(View.GONE);
            // Clears the image and any padding so no thumbnail from a recycled row shows while a
            // new image loads.
            entryMedia.setPadding(0, 0, 0, 0);
            entryMedia.setImageDrawable(null);
            entryMedia.setVisibility(View.GONE);
            entryAudio.setVisibility(View.GONE);
            entryPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Row for belly-photo entries: the date, the gestational age, a background image, a whole-row
     * tap handler and the action button.
     */
    private class ViewHolderA extends RecyclerView.ViewHolder {

        private final Context context;
        protected View container;
        protected TextView entryMonth;
        protected TextView entryDay;
        protected TextView entryAge;
        protected View entryAction;
        protected ImageView entryBackground;

        public ViewHolderA(View view, Context context) {
            super(view);
            this.context = context;
            container = view.findViewById(R.id.lija);
            entryMonth = (TextView) view.findViewById(R.id.lija_month);
            entryDay = (TextView) view.findViewById(R.id.lija_day);
            entryAge = (TextView) view.findViewById(R.id.lija_gestational_age);
            entryAction = view.findViewById(R.id.lija_action);
            entryBackground = (ImageView) view.findViewById(R.id.lija_image);
        }

        public void init(final JournalEntry item, final int position) {
            resetAll();
            entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA)
                .format(Long.valueOf(item.getDate())));
            entryDay.setText(new SimpleDateFormat("d", Locale.CHINA)
                .format(Long.valueOf(item.getDate())));
            // DateUtil computes the gestational age from the entry's date, and it is formatted
            // into the gestational_age string.
            entryAge.setText(context.getString(R.string.gestational_age,
                DateUtil.getGestationalAge(item.getDate())));
            // Uses the cover URL when present and falls back to the bundled splash_large drawable,
            // so the background is never left empty. Both are scaled to 350x350 and
            // center-cropped.
            if (!Strings.isEmpty(item.getMediaCoverUrl())) {
                Picasso.with(context).load(item.getMediaCoverUrl()).resize(350, 350).centerCrop()
                    .into(entryBackground);
            } else {
                Picasso.with(context).load(R.drawable.splash_large).resize(350, 350).centerCrop()
                    .into(entryBackground);
            }
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The whole row is the tap target; it passes the full media URL and the
                        // entry id, not the cover URL shown in the background.
                        mListener.onBellyImageClicked(item.getMediaUrl(), item.getId());
                    }
                }
            });
            entryAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBPActionPopup(context, item, position);
                }
            });
        }

        /**
         * Clearing the background before init starts a new load keeps a recycled row from briefly
         * showing the previous entry's photo.
         */
        private void resetAll() {
            container.setVisibility(View.VISIBLE);
            entryMonth.setText("");
            entryDay.setText("");
            entryAge.setText("");
            entryBackground.setImageDrawable(null);
        }
    }
}
