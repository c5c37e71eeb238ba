/*
 * Binds a list of heartbeat sessions to swipeable rows, each showing the session's date, time and
 * heartbeat rate. Tapping a row passes the session's id, URL, rate and time to the log fragment's
 * listener. Swiping a row open reveals a delete button that plays a short animation. Deleting
 * removes the session from the list and from this adapter, closes all open rows and reports the
 * session id to the item action listener, with swipe state kept through the inherited mItemManger.
 */
package com.solvonor.xinkaishi.activity.heartbeat;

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
import com.solvonor.xinkaishi.bean.HeartbeatSession;
import com.solvonor.xinkaishi.util.ColorUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HeartbeatLogAdapter extends SwipeRecyclerViewAdapter<HeartbeatSession> {

    private HeartbeatLogFragment.OnFragmentInteractionListener mListener;
    private final ItemActionListener itemActionListener;

    /**
     * The list is stored by reference, so deletions made here change the caller's list too. A null
     * listener makes row taps do nothing.
     */
    public HeartbeatLogAdapter(List<HeartbeatSession> dataSet, HeartbeatLogFragment.OnFragmentInteractionListener listener, ItemActionListener itemActionListener) {
        this.dataSet = dataSet;
        this.mListener = listener;
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same id for every position, matching the SwipeLayout each ViewHolder looks up.
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent's context into the holder so resetAll can use it for the play icon.
        return new HeartbeatLogAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_heartbeat_log, parent, false), parent.getContext());
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).init(position, dataSet.get(position));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;

        protected SwipeLayout swipeLayout;
        protected View container;
        protected ImageView buttonDelete, playStopImage;
        protected TextView sessionDate, sessionTime, heartbeatRate;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;

            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            container = view.findViewById(R.id.heartbeat_session_container);
            buttonDelete = (ImageView) view.findViewById(R.id.delete);
            playStopImage = (ImageView) view.findViewById(R.id.heartbeat_play_stop);
            sessionDate = (TextView) view.findViewById(R.id.heartbeat_session_date);
            sessionTime = (TextView) view.findViewById(R.id.heartbeat_session_time);
            heartbeatRate = (TextView) view.findViewById(R.id.heartbeat_session_rate);
        }

        /**
         * Resets the row first so a recycled holder shows no stale date or time, then fills it
         * from the session. The click listeners capture this item, so they act on the session
         * bound most recently.
         */
        public void init(final int position, final HeartbeatSession item) {
            resetAll();

            // Both formats use the China locale, so the weekday name comes out in Chinese; a
            // session at 14:05 shows 14:05 in the time field.
            sessionDate.setText(new SimpleDateFormat("EEEE yyyy-MM-dd", Locale.CHINA).format(item.getSessionTime()));
            sessionTime.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(item.getSessionTime()));
            heartbeatRate.setText(String.valueOf(item.getHeartbeatRate()));

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onHeartbeatLogClicked(item.getSessionId(), item.getHeartbeatUrl(),
                                item.getHeartbeatRate(),item.getSessionTime());
                    }
                }
            });

            // LayDown keeps the delete button fixed beneath the row while the row's surface slides
            // over it.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Plays the Tada effect on the delete button for 500 ms, after a 100 ms delay,
                    // once the row is fully open.
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.delete));
                }
            });

            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the row from the swipe manager, the list and the view, then
                    // renumbers the positions after it. The position is read from the holder at
                    // click time, so it reflects any earlier removals.
                    int currentPosition = getAdapterPosition();
                    // NO_POSITION means the holder is not currently bound to a row in the adapter,
                    // so the click is ignored.
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The row's swipe layout is dropped from the manager before the list shrinks,
                    // and all rows are closed afterwards, so no row stays open at a shifted
                    // position.
                    mItemManger.removeShownLayouts(swipeLayout);
                    dataSet.remove(currentPosition);
                    notifyItemRemoved(currentPosition);
                    notifyItemRangeChanged(currentPosition, dataSet.size());
                    mItemManger.closeAllItems();

                    // The id comes from the item captured at bind time, which has already left the
                    // list; with a null listener the deletion stays local to this list.
                    if(itemActionListener != null) {
                        itemActionListener.onItemDelete(item.getSessionId());
                    }
                }
            });

            // Hands the row and its position to the inherited swipe manager, after all the
            // listeners are set.
            mItemManger.bindView(itemView, position);
        }

        /**
         * Clears the date and time but not the rate, which init overwrites right afterwards; the
         * play icon's drawable is passed to ColorUtil with the holder's context.
         */
        private void resetAll() {
            ColorUtil.highlightDefault(playStopImage.getDrawable(), context);
            sessionDate.setText("");
            sessionTime.setText("");
        }
    }
}
