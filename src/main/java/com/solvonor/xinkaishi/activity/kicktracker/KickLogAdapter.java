/*
 * Binds kick sessions to swipeable rows that show date, time and count, with a delete button
 * revealed by swiping. The adapter keeps the very list it is given in the base class's dataSet
 * field. A delete removes the item from that list in place, updates the RecyclerView, closes the
 * open swipe rows and passes the session id to the listener. mItemManger, from the base class,
 * tracks the open state of each row.
 */
package com.solvonor.xinkaishi.activity.kicktracker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.SwipeRecyclerViewAdapter;
import com.solvonor.xinkaishi.activity.base.view.listener.ItemActionListener;
import com.solvonor.xinkaishi.bean.KickSession;
import com.solvonor.xinkaishi.util.ColorUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class KickLogAdapter extends SwipeRecyclerViewAdapter<KickSession> {
    private ItemActionListener itemActionListener;

    /**
     * Stores the list reference without copying, so removals here also change any list that shares
     * it.
     */
    public KickLogAdapter(List<KickSession> dataSet, ItemActionListener itemActionListener) {
        this.dataSet = dataSet;
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must match the SwipeLayout id that each row layout contains and that ViewHolder looks
        // up.
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_kicktracker_log, parent, false);
        return new ViewHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).init(position, dataSet.get(position));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;

        protected SwipeLayout swipeLayout;
        protected ImageView buttonDelete;

        protected TextView sessionDate;
        protected TextView sessionTime;
        protected TextView sessionCount;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;

            swipeLayout = (SwipeLayout)view.findViewById(R.id.swipe);
            buttonDelete = (ImageView) view.findViewById(R.id.delete);
            ImageView kickIcon = (ImageView) view.findViewById(R.id.kick_session_icon);
            // Tints the icon once per holder, not on every bind.
            ColorUtil.highlightDefault(kickIcon.getDrawable(), this.context);
            sessionDate = (TextView) view.findViewById(R.id.kick_session_date);
            sessionTime = (TextView) view.findViewById(R.id.kick_session_time);
            sessionCount = (TextView) view.findViewById(R.id.kick_session_count);
        }

        /**
         * Runs on every bind and clears the texts first so a recycled row never shows the previous
         * session's values.
         */
        public void init(final int position, final KickSession item) {
            resetAll();

            // The date line has a full weekday name in Chinese locale followed by yyyy-MM-dd, and
            // the time line uses a 24-hour clock.
            sessionDate.setText(new SimpleDateFormat("EEEE yyyy-MM-dd", Locale.CHINA).format(item.getStartTime()));
            sessionTime.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(item.getStartTime()));
            sessionCount.setText(String.valueOf(item.getCount()));

            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.delete));
                }
            });

            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler uses the position captured at bind time. notifyItemRangeChanged
                    // rebinds the rows after it so their captured positions move down by one. The
                    // row's swipe layout is released from the manager before the data changes.
                    mItemManger.removeShownLayouts(swipeLayout);
                    dataSet.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, dataSet.size());
                    mItemManger.closeAllItems();

                    if (itemActionListener != null) {
                        itemActionListener.onItemDelete(item.getSessionId());
                    }
                }
            });
            // Registers this row with the swipe manager so its open or closed state follows the
            // position.
            mItemManger.bindView(itemView, position);
        }

        private void resetAll() {
            sessionDate.setText("");
            sessionTime.setText("");
            sessionCount.setText("");
        }
    }
}
