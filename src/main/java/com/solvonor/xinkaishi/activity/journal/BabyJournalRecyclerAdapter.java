/*
 * Displays a list of journal entries in a RecyclerView, using one of four row layouts chosen by
 * each entry's content type. getItemViewType returns the type's ordinal and onCreateViewHolder
 * maps it to a holder class. Each holder's init fills that row and wires its action button to a
 * dialog offering share, delete and, for the generic layout, edit. Shares, edits and media taps go
 * to the fragment listener; deletions remove the row from the shared list and then notify the item
 * action listener. Permission checks for camera or microphone run before video, audio or heartbeat
 * playback is handed to the listener.
 */
package com.solvonor.xinkaishi.activity.journal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.MultiPhotoManyView;
import com.solvonor.xinkaishi.activity.base.view.MultiPhotoRowView;
import com.solvonor.xinkaishi.activity.base.view.listener.ItemActionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BabyJournalRecyclerAdapter extends KaishiRecyclerAdapter<JournalEntry> {

    /**
     * Used only as the target of ActivityCompat.requestPermissions; views and dialogs use the
     * Context passed to each holder.
     */
    private final Activity activity;
    /**
     * May be null. Every call on it is guarded, so shares through the listener, edits and media
     * taps then do nothing.
     */
    private BabyJournalFragment.OnFragmentInteractionListener mListener;
    /**
     * Told the deleted entry's id after the row has already been removed from the local list.
     */
    private final ItemActionListener itemActionListener;

    /**
     * Formats baby-size values. The "#.#" pattern allows at most one fraction digit, and the
     * constructor sets the minimum to one.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.#");

    /**
     * The list is assigned by reference, not copied. Deletions made here through dataSet.remove
     * also change the caller's list.
     */
    public BabyJournalRecyclerAdapter(Activity activity, List<JournalEntry> dataSet, BabyJournalFragment.OnFragmentInteractionListener listener, ItemActionListener itemActionListener) {
        this.activity = activity;
        this.dataSet = dataSet;
        this.mListener = listener;
        this.itemActionListener = itemActionListener;
        // With one minimum and one maximum fraction digit, 3 formats as "3.0" and 3.46 rounds to
        // "3.5".
        decimalFormat.setMinimumFractionDigits(1);
    }

    /**
     * Reads straight from the list, so List.get throws for a position outside 0..size-1.
     */
    @Override
    public JournalEntry getItem(int position) {
        return dataSet.get(position);
    }

    /**
     * Action dialog for rows built by ViewHolderA. Item 0 of the options array shares the entry by
     * its journal id and item 1 asks to delete it. Any other index falls through to dismiss.
     */
    private void showBPActionPopup(final Context context, final JournalEntry item, int position) {
        new AlertDialog.Builder(context).setItems(R.array.heartbeat_journal_action_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // One share path per tap. If KaishiApp.shouldOnlyShareOrganic() is true,
                        // plain text goes through the system chooser; otherwise the listener
                        // receives the pieces and does the sharing.
                        if (KaishiApp.shouldOnlyShareOrganic()) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // The shared text is the pretext, a blank line, then the selected
                            // endpoint's share base followed by the journal URL path formatted
                            // with the entry id, and a trailing space.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.belly_photo_share_pretext) + "\n\n" + ApiGateway.getSelectedEndpoint().share + context.getString(R.string.journal_share_url, item.getId()) + " ");
                            sendIntent.setType("text/plain");
                            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.share)));
                        } else {
                            // With no listener this branch shares nothing, but the tracking event
                            // below is still sent.
                            if (mListener != null) {
                                mListener.onShareClicked(
                                        ShareType.JOURNAL,
                                        context.getString(R.string.belly_photo_share_pretext),
                                        BitmapFactory.decodeResource(context.getResources(), R.drawable.kaishi_logo_white),
                                        ApiGateway.getSelectedEndpoint().share + context.getString(R.string.journal_share_url, item.getId())
                                );
                            }
                        }
                        // Records the share tap tagged with the entry's content type name,
                        // whichever share path ran.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("contentType", item.getContentType().name());
                        KaishiApp.getEventTracker().trackEvent("babyJournalShareEntry", map);
                        break;
                    case 1:
                        deleteJournal(context, item, position);
                        break;
                }
                // Dismisses the list dialog after any choice, including delete, which opens its
                // own confirmation dialog.
                dialog.dismiss();
            }

        }).create().show();
    }

    /**
     * Same two-item dialog as the one for ViewHolderA rows. The share URL is built from the
     * heartbeat id rather than the entry id, and it uses the heartbeat pretext and
     * ShareType.HEARTBEAT.
     */
    private void showHBActionPopup(final Context context, final JournalEntry item, int position) {
        new AlertDialog.Builder(context).setItems(R.array.heartbeat_journal_action_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (KaishiApp.shouldOnlyShareOrganic()) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.heartbeat_share_pretext) + "\n\n" + ApiGateway.getSelectedEndpoint().share + context.getString(R.string.heartbeat_share_url, item.getHeartbeatId()) + " ");
                            sendIntent.setType("text/plain");
                            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.share)));
                        } else {
                            if (mListener != null) {
                                mListener.onShareClicked(
                                        ShareType.HEARTBEAT,
                                        context.getString(R.string.heartbeat_share_pretext),
                                        BitmapFactory.decodeResource(context.getResources(), R.drawable.kaishi_logo_white),
                                        ApiGateway.getSelectedEndpoint().share + context.getString(R.string.heartbeat_share_url, item.getHeartbeatId())
                                );
                            }
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("contentType", item.getContentType().name());
                        KaishiApp.getEventTracker().trackEvent("babyJournalShareEntry", map);
                        break;
                    case 1:
                        deleteJournal(context, item, position);
                        break;
                }
                dialog.dismiss();
            }

        }).create().show();
    }

    /**
     * Confirms before deleting. Only the positive button changes data; the negative button just
     * closes the dialog.
     */
    private void deleteJournal(final Context context, final JournalEntry item, final int position) {
        new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.delete_entry_message)).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // position is the adapter position captured when the row was bound. It is removed
                // from dataSet as given, with no lookup of the item.
                dataSet.remove(position);
                // Notifies the removal animation first, then rebinds the rows from position onward
                // so their listeners capture their new, shifted positions.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, dataSet.size());
                // The listener is called after the local removal and only receives the id. Nothing
                // in this method restores the row if the listener's own work fails.
                if (itemActionListener != null) {
                    itemActionListener.onItemDelete(item.getId());
                }
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Three-item dialog used by every ViewHolderB row: 0 shares by journal id, 1 passes the entry
     * to the listener for editing, and 2 asks to delete.
     */
    private void showActionPopup(final Context context, final JournalEntry item, final int position) {
        new AlertDialog.Builder(context).setItems(R.array.journal_action_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (KaishiApp.shouldOnlyShareOrganic()) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.journal_share_pretext) + "\n\n" + ApiGateway.getSelectedEndpoint().share + context.getString(R.string.journal_share_url, item.getId()) + " ");
                            sendIntent.setType("text/plain");
                            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.share)));
                        } else {
                            if (mListener != null) {
                                mListener.onShareClicked(
                                        ShareType.JOURNAL,
                                        context.getString(R.string.journal_share_pretext),
                                        BitmapFactory.decodeResource(context.getResources(), R.drawable.kaishi_logo_white),
                                        ApiGateway.getSelectedEndpoint().share + context.getString(R.string.journal_share_url, item.getId())
                                );
                            }
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("contentType", item.getContentType().name());
                        KaishiApp.getEventTracker().trackEvent("babyJournalShareEntry", map);
                        break;
                    case 1:
                        // Editing is handed to the listener entirely; the adapter does not touch
                        // the row here.
                        if (mListener != null) {
                            mListener.onEditClicked(item);
                        }
                        break;
                    case 2:
                        deleteJournal(context, item, position);
                        break;
                }
                dialog.dismiss();
            }

        }).create().show();
    }

    /**
     * Two-item dialog for ViewHolderNB rows. It shares by journal id using the journal pretext and
     * ShareType.JOURNAL, and its second item deletes. The fetched Baby is passed in but not read.
     */
    private void showNBActionPopup(final Context context, final JournalEntry item, final Baby baby, int position) {
        new AlertDialog.Builder(context).setItems(R.array.heartbeat_journal_action_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (KaishiApp.shouldOnlyShareOrganic()) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.journal_share_pretext) + "\n\n" + ApiGateway.getSelectedEndpoint().share + context.getString(R.string.journal_share_url, item.getId()) + " ");
                            sendIntent.setType("text/plain");
                            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.share)));
                        } else {
                            if (mListener != null) {
                                mListener.onShareClicked(
                                        ShareType.JOURNAL,
                                        context.getString(R.string.journal_share_pretext),
                                        BitmapFactory.decodeResource(context.getResources(), R.drawable.kaishi_logo_white),
                                        ApiGateway.getSelectedEndpoint().share + context.getString(R.string.journal_share_url, item.getId())
                                );
                            }
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("contentType", item.getContentType().name());
                        KaishiApp.getEventTracker().trackEvent("babyJournalShareEntry", map);
                        break;
                    case 1:
                        deleteJournal(context, item, position);
                        break;
                }
                dialog.dismiss();
            }

        }).create().show();
    }

    /**
     * Picks layout and holder by viewType. Only ordinals 0, 6 and 1 get dedicated layouts; every
     * other ordinal, including any added to the enum later, falls to ViewHolderB.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // viewType is the ordinal of the entry's content type
        switch (viewType) {
            // Ordinal 0 uses the layout with the gestational-age label and background image.
            case 0:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_journal_a, parent, false);
                holder = new ViewHolderA(v, parent.getContext());
                break;
            // Ordinal 6 uses the layout whose holder loads a Baby record from the API.
            case 6:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_journal_nb, parent, false);
                holder = new ViewHolderNB(v, parent.getContext());
                break;
            // Ordinal 1 uses the layout that shows a heartbeat preview image.
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_journal_hb, parent, false);
                holder = new ViewHolderHB(v, parent.getContext());
                break;
            // Shared layout for the remaining types. ViewHolderB.init switches on the content type
            // again to decide what to show.
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_journal_b, parent, false);
                holder = new ViewHolderB(v, parent.getContext());
                break;
        }

        return holder;
    }

    /**
     * Each holder class is distinct, so at most one branch matches. Each init resets the recycled
     * views before filling them.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolderA) {
            ((ViewHolderA) holder).init(dataSet.get(position), position);
        } else if (holder instanceof ViewHolderHB) {
            ((ViewHolderHB) holder).init(dataSet.get(position), position);
        } else if (holder instanceof ViewHolderNB) {
            ((ViewHolderNB) holder).init(dataSet.get(position), position);
        } else if (holder instanceof ViewHolderB) {
            ((ViewHolderB) holder).init(dataSet.get(position), position);
        }
    }

    /**
     * Ties rows to holders by enum ordinal. Reordering or inserting JournalEntry content-type
     * constants changes which layout each type gets in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return dataSet.get(position).getContentType().ordinal();
    }

    /**
     * Row holder that fills itself asynchronously: each bind fetches the entry's baby from the API
     * and fills the views only when that response arrives.
     */
    private class ViewHolderNB extends RecyclerView.ViewHolder {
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

        /**
         * The request in flight for this holder. It is kept so a rebind can cancel it before a
         * stale response writes into the reused views.
         */
        private Call<Baby> getBabyCall;
        private final Context context;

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
         * Clears the row, cancels any earlier fetch, then starts a new one. The callback fills the
         * row on success and hides the whole container on an HTTP error or a failure not caused by
         * cancelling.
         */
        public void init(final JournalEntry item, final int position) {
            resetAll();

            getBabyCall = KaishiApp.getApiService().getBaby(item.getUserBabyId());
            getBabyCall.enqueue(new Callback<Baby>() {
                @Override
                public void onResponse(Call<Baby> call, Response<Baby> response) {
                    // Any non-2xx response hides the row rather than showing partial data.
                    if (response.isSuccessful()) {
                        final Baby baby = response.body();
                        // The month shows as its number followed by 月, with no leading zero, and
                        // the day as a bare number. A date of 7 March gives "3月" and "7".
                        entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA).format(item.getDate()));
                        entryDay.setText(new SimpleDateFormat("d", Locale.CHINA).format(item.getDate()));
                        // A gender of Unknown leaves the gender text empty as resetAll left it.
                        if (baby.getGender() != Baby.Gender.Unknown) {
                            entryGender.setText(context.getString(R.string.had_a_x_baby, context.getString(baby.getGender().getTextResId())));
                        }
                        // Loads the baby's image as a 360 by 360 center crop. If loading fails, it
                        // shows the default new-baby drawable chosen by ColorUtil.
                        Picasso.with(context).load(baby.getImgUrl())
                                .resize(360, 360).error(ColorUtil.getDefaultNewBabyResId(context)).centerCrop().into(entryBackground);
                        entryBabyName.setText(baby.getName());
                        // A value of exactly zero is treated as unset, so these labels are only
                        // written for nonzero weights and heights.
                        if (baby.getWeight() != 0f) {
                            entryBabyWeight.setText(context.getString(R.string.x_kg, String.valueOf(baby.getWeight())));
                        }
                        if (baby.getHeight() != 0f) {
                            entryBabyHeight.setText(context.getString(R.string.x_cm, String.valueOf(baby.getHeight())));
                        }

                        // The action button gets its listener only once the fetch succeeds. Until
                        // then, or after a failure, the cleared listener from resetAll leaves it
                        // inert.
                        entryAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showNBActionPopup(context, item, baby, position);
                            }
                        });
                    } else {
                        container.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<Baby> call, Throwable t) {
                    // cancel() from resetAll also lands here. Skipping canceled calls keeps a
                    // rebind from hiding the row that is now showing a different entry.
                    if (!call.isCanceled()) {
                        container.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Clears what the previous bind set and cancels that bind's request. Name, weight, height
         * and birth-time texts are not cleared here.
         */
        private void resetAll() {
            container.setVisibility(View.VISIBLE);
            entryMonth.setText("");
            entryDay.setText("");
            entryGender.setText("");
            entryBackground.setImageDrawable(null);
            entryAction.setOnClickListener(null);
            if (getBabyCall != null) {
                getBabyCall.cancel();
            }
        }
    }

    /**
     * Row holder that shows the entry date and a heartbeat preview image, with no network access.
     */
    private class ViewHolderHB extends RecyclerView.ViewHolder {
        protected View container;
        protected TextView entryMonth;
        protected TextView entryDay;
        protected View entryAction;
        protected ImageView entryHeartbeat;

        private final Context context;

        public ViewHolderHB(View view, Context context) {
            super(view);

            this.context = context;

            container = view.findViewById(R.id.lijhb);
            entryMonth = (TextView) view.findViewById(R.id.lijhb_month);
            entryDay = (TextView) view.findViewById(R.id.lijhb_day);
            entryAction = view.findViewById(R.id.lijhb_action);
            entryHeartbeat = (ImageView) view.findViewById(R.id.lijhb_heartbeat);
        }

        /**
         * Binds synchronously. The container opens playback by heartbeat id and the action button
         * opens the dialog for this holder type.
         */
        public void init(final JournalEntry item, int position) {
            resetAll();

            entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA).format(item.getDate()));
            entryDay.setText(new SimpleDateFormat("d", Locale.CHINA).format(item.getDate()));

            // The preview is a fixed drawable chosen by ColorUtil, the same for every entry.
            entryHeartbeat.setImageResource(ColorUtil.getDefaultHeartbeatPreviewId(context));

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback needs RECORD_AUDIO. Without it, the tap only requests the
                    // permission and the user must tap again after granting; with no listener, the
                    // tap does nothing.
                    if (mListener != null) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) !=
                                PackageManager.PERMISSION_GRANTED) {
                            // 204 is the request code the Activity receives in its permission
                            // result callback. The audio tap in ViewHolderB uses the same code.
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    204);
                        } else {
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
         * Only visibility and date texts are reset; both click listeners are replaced on every
         * bind anyway.
         */
        private void resetAll() {
            container.setVisibility(View.VISIBLE);
            entryMonth.setText("");
            entryDay.setText("");
        }
    }

    /**
     * Shared holder for the content types without a dedicated layout. It starts with every
     * optional section hidden and init reveals only the parts the entry's content type needs.
     */
    private class ViewHolderB extends RecyclerView.ViewHolder {
        protected View container;
        protected TextView entryMonth;
        protected TextView entryDay;
        protected TextView entryContent;
        protected FrameLayout entryMediaContainer;
        protected ImageView entryMedia;
        protected ImageView entryAudio;
        protected View entryPlay;
        protected FrameLayout entrySizeContainer;
        protected View entryWeightContainer;
        protected TextView entryWeightText;
        protected View entryHeightContainer;
        protected TextView entryHeightText;
        protected View entryAction;

        private final Context context;

        /**
         * One params object per holder, reused on every bind. It places the media container below
         * the content text, and its top margin is rewritten by resetAll and the AUDIO case.
         */
        private RelativeLayout.LayoutParams mLayoutParams;

        public ViewHolderB(View view, Context context) {
            super(view);

            this.context = context;

            container = view.findViewById(R.id.lijb);
            entryMonth = (TextView) view.findViewById(R.id.lijb_month);
            entryDay = (TextView) view.findViewById(R.id.lijb_day);
            entryContent = (TextView) view.findViewById(R.id.lijb_content);
            entryMediaContainer = (FrameLayout) view.findViewById(R.id.lijb_media_container);
            entryMedia = (ImageView) view.findViewById(R.id.lijb_media);
            entryAudio = (ImageView) view.findViewById(R.id.lijb_audio);
            entryPlay = view.findViewById(R.id.lijb_play);
            entrySizeContainer = (FrameLayout) view.findViewById(R.id.lijb_size_container);
            entryWeightContainer = view.findViewById(R.id.lijb_weight_container);
            entryWeightText = (TextView) view.findViewById(R.id.lijb_weight_text);
            entryHeightContainer = view.findViewById(R.id.lijb_height_container);
            entryHeightText = (TextView) view.findViewById(R.id.lijb_height_text);
            entryAction = view.findViewById(R.id.lijb_action);

            // Tints the audio icon's drawable once, when the holder is created, rather than on
            // each bind.
            ColorUtil.highlightDefault(entryAudio.getDrawable(), context);

            mLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            mLayoutParams.addRule(RelativeLayout.BELOW, R.id.lijb_content);
        }

        /**
         * Calls resetAll first so no media, size values or extra photo views from the holder's
         * previous entry remain. Content types with no case here show only the cleared layout.
         */
        public void init(final JournalEntry item, final int position) {
            resetAll();

            switch (item.getContentType()) {
                case VIDEO:
                    entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA).format(item.getDate()));
                    entryDay.setText(new SimpleDateFormat("d", Locale.CHINA).format(item.getDate()));
                    entryContent.setText(item.getContent());

                    // Without a cover URL the media area stays hidden, but the action button is
                    // still wired below.
                    if (!TextUtils.isEmpty(item.getMediaCoverUrl())) {
                        Picasso.with(context).load(item.getMediaCoverUrl()).resize(360, 360).centerCrop().into(entryMedia);

                        entryPlay.setVisibility(View.VISIBLE);
                        entryMediaContainer.setVisibility(View.VISIBLE);
                        entryMedia.setVisibility(View.VISIBLE);
                        entryMedia.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Playback needs CAMERA. Without it the tap requests it with code
                                // 202; with it, the first media URL is played, and an empty URL
                                // list makes the tap do nothing.
                                if (mListener != null) {
                                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                                            PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{Manifest.permission.CAMERA},
                                                202);
                                    } else if (!item.getMediaUrls().isEmpty()) {
                                        mListener.onVideoClicked(item.getMediaUrls().get(0), false);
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
                // An audio entry shows a tappable audio icon in place of an image.
                case AUDIO:
                    entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA).format(item.getDate()));
                    entryDay.setText(new SimpleDateFormat("d", Locale.CHINA).format(item.getDate()));
                    entryContent.setText(item.getContent());

                    // With no text, a -45dp top margin pulls the media container up into the empty
                    // content area. resetAll restores the 5dp margin on the next bind.
                    if (TextUtils.isEmpty(item.getContent())) {
                        mLayoutParams.setMargins(0, new DisplayUtil(context).dpToPixel(-45), 0, 0);
                        entryMediaContainer.setLayoutParams(mLayoutParams);
                    }
                    entryMediaContainer.setVisibility(View.VISIBLE);
                    entryAudio.setVisibility(View.VISIBLE);
                    entryAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same permission gate as the heartbeat row, code 204. The listener
                            // receives the entry date, text and first media URL.
                            if (mListener != null) {
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) !=
                                        PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{Manifest.permission.RECORD_AUDIO},
                                            204);
                                } else if (!item.getMediaUrls().isEmpty()) {
                                    mListener.onAudioClicked(item.getDate(), item.getContent(), item.getMediaUrls().get(0), false);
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
                // Images are laid out by count: one goes into the inline ImageView, 2–4 into a row
                // view and 5–10 into a grid-style view. Larger counts match no case and add
                // nothing.
                case IMAGE:
                    entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA).format(item.getDate()));
                    entryDay.setText(new SimpleDateFormat("d", Locale.CHINA).format(item.getDate()));
                    entryContent.setText(item.getContent());

                    if (!item.getMediaUrls().isEmpty()) {
                        entryMediaContainer.setVisibility(View.VISIBLE);
                        switch (item.getMediaUrls().size()) {
                            case 1:
                                // A single image is a 360 by 360 center crop. Tapping it passes
                                // the full URL list and index 0 to the listener.
                                Picasso.with(context).load(item.getMediaUrls().get(0)).resize(360, 360).centerCrop().into(entryMedia);
                                entryMedia.setVisibility(View.VISIBLE);
                                entryMedia.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mListener != null && !item.getMediaUrls().isEmpty()) {
                                            mListener.onImageClicked(item.getMediaUrls(), 0);
                                        }
                                    }
                                });
                                break;
                            case 2:
                            case 3:
                            case 4:
                                // The row view is inflated without attaching, then added once init
                                // returns it. resetAll removes it on the next bind because it sits
                                // past the layout's three children.
                                MultiPhotoRowView multiPhotoRowView = (MultiPhotoRowView) LayoutInflater.from(context)
                                        .inflate(R.layout.view_multi_photo_row, entryMediaContainer, false);
                                entryMediaContainer.addView(multiPhotoRowView.init(item.getMediaUrls(), mListener));
                                break;
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                // Same inflate-then-add pattern as the row view, for 5 to 10
                                // images.
                                MultiPhotoManyView multiPhotoManyView = (MultiPhotoManyView) LayoutInflater.from(context)
                                        .inflate(R.layout.view_multi_photo_many, entryMediaContainer, false);
                                entryMediaContainer.addView(multiPhotoManyView.init(item.getMediaUrls(), mListener));
                                break;
                        }
                    }

                    entryAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showActionPopup(context, item, position);
                        }
                    });
                    break;
                case TEXT:
                    entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA).format(item.getDate()));
                    entryDay.setText(new SimpleDateFormat("d", Locale.CHINA).format(item.getDate()));
                    entryContent.setText(item.getContent());

                    entryAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showActionPopup(context, item, position);
                        }
                    });
                    break;
                // Shows only one measurement. A non-null weight wins and hides height; a height
                // shows only when weight is null, and with both null the size container is visible
                // but empty.
                case BABY_SIZE:
                    entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA).format(item.getDate()));
                    entryDay.setText(new SimpleDateFormat("d", Locale.CHINA).format(item.getDate()));
                    entryContent.setText(item.getContent());

                    entrySizeContainer.setVisibility(View.VISIBLE);
                    if (item.getWeight() != null) {
                        entryWeightContainer.setVisibility(View.VISIBLE);
                        entryHeightContainer.setVisibility(View.GONE);
                        // The decimalFormat rounds to one place, so a weight of 3.46 shows as
                        // "3.5".
                        entryWeightText.setText(String.valueOf(decimalFormat.format(item.getWeight())));
                    } else if (item.getHeight() != null) {
                        entryWeightContainer.setVisibility(View.GONE);
                        entryHeightContainer.setVisibility(View.VISIBLE);
                        entryHeightText.setText(String.valueOf(decimalFormat.format(item.getHeight())));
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
         * Returns the holder to its empty state: every optional section hidden, the normal margin
         * restored and dynamically added photo views removed.
         */
        private void resetAll() {
            container.setVisibility(View.VISIBLE);
            entryMonth.setText("");
            entryDay.setText("");
            entryContent.setText("");

            // Undoes the negative margin the AUDIO case may have set on the shared params.
            mLayoutParams.setMargins(0, new DisplayUtil(context).dpToPixel(5), 0, 0);
            // keep the three children from the layout, drop photo views added on earlier binds
            if (entryMediaContainer.getChildCount() > 3) {
                // Removes views from index 3 to the end. With five children, this removes two and
                // keeps the layout's original three.
                entryMediaContainer.removeViews(3, entryMediaContainer.getChildCount() -3);
            }
            // The params are set again so the restored margin takes effect even when this bind
            // does not change them.
            entryMediaContainer.setLayoutParams(mLayoutParams);
            entryMediaContainer.setVisibility(View.GONE);
            entrySizeContainer.setVisibility(View.GONE);
            entryWeightContainer.setVisibility(View.GONE);
            entryHeightContainer.setVisibility(View.GONE);
            entryMedia.setPadding(0, 0, 0, 0);
            entryMedia.setImageDrawable(null);
            entryMedia.setVisibility(View.GONE);
            entryAudio.setVisibility(View.GONE);
            entryPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Row holder that shows the date, the gestational age at that date and the first media image
     * as a background.
     */
    private class ViewHolderA extends RecyclerView.ViewHolder {
        protected View container;
        protected TextView entryMonth;
        protected TextView entryDay;
        protected TextView entryAge;
        protected View entryAction;
        protected ImageView entryBackground;

        private final Context context;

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

            entryMonth.setText(new SimpleDateFormat("M月", Locale.CHINA).format(item.getDate()));
            entryDay.setText(new SimpleDateFormat("d", Locale.CHINA).format(item.getDate()));
            // The age text comes from DateUtil.getGestationalAge for the entry's own date, not the
            // current date.
            entryAge.setText(context.getString(R.string.gestational_age, DateUtil.getGestationalAge(item.getDate())));

            // The container tap listener is set only when there is at least one media URL. The
            // load falls back to the no-image drawable if fetching fails.
            if (!item.getMediaUrls().isEmpty()) {
                Picasso.with(context).load(item.getMediaUrls().get(0)).resize(360, 360)
                        .centerCrop().error(R.drawable.icon_no_image).into(entryBackground);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null && !item.getMediaUrls().isEmpty()) {
                            mListener.onBellyImageClicked(item.getMediaUrls().get(0), item.getId());
                        }
                    }
                });
            }

            // Opens the two-item share/delete dialog for this layout.
            entryAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBPActionPopup(context, item, position);
                }
            });
        }

        /**
         * Clears the texts and the background image. The container's click listener is not cleared
         * here.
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
