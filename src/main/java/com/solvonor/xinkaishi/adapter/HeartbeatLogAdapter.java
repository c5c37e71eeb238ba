/*
 * Lists recorded heartbeat sessions as swipeable rows showing date, time and rate.
 * onBindViewHolder passes the session at a position to ViewHolder.init, which clears the row,
 * fills it and wires the tap, swipe and delete handlers. A tap forwards the session's id, URL,
 * rate and time to the fragment listener. Delete removes the session from the dataSet list,
 * updates the RecyclerView and then reports the session id to the item action listener.
 */
package com.solvonor.xinkaishi.adapter;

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
import com.solvonor.xinkaishi.bean.HeartbeatSession;
import com.solvonor.xinkaishi.fragment.HeartbeatLogFragment;
import com.solvonor.xinkaishi.listener.ItemActionListener;
import com.solvonor.xinkaishi.util.ColorUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HeartbeatLogAdapter extends SwipeRecyclerViewAdapter<HeartbeatSession> {

    private HeartbeatLogFragment.OnFragmentInteractionListener mListener;
    /**
     * When null, deleting only updates the list and the view.
     */
    private final ItemActionListener itemActionListener;

    /**
     * The list is stored by reference, so deletions change the caller's own list.
     */
    public HeartbeatLogAdapter(List<HeartbeatSession> dataSet, HeartbeatLogFragment.OnFragmentInteractionListener listener, ItemActionListener itemActionListener) {
        this.dataSet = dataSet;
        mListener = listener;
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving RecyclerView to attach it.
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.listitem_heartbeat_log,parent,false);
        return new ViewHolder(itemView,parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.init(position,dataSet.get(position));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        protected SwipeLayout swipeLayout;
        protected ImageView buttonDelete;
        protected ImageView playStopImage;
        protected TextView sessionDate;
        protected TextView sessionTime;
        protected TextView heartbeatRate;
        protected View container;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            swipeLayout = (SwipeLayout)view.findViewById(R.id.swipe);
            container = view.findViewById(R.id.heartbeat_session_container);
            buttonDelete = (ImageView)view.findViewById(R.id.delete);
            playStopImage = (ImageView)view.findViewById(R.id.heartbeat_play_stop);
            sessionDate = (TextView)view.findViewById(R.id.heartbeat_session_date);
            sessionTime = (TextView)view.findViewById(R.id.heartbeat_session_time);
            heartbeatRate = (TextView)view.findViewById(R.id.heartbeat_session_rate);
        }

        public void init(final int position, final HeartbeatSession item) {
            resetAll();
            // Locale.CHINA yields a Chinese weekday name ahead of the zero-padded year, month and
            // day; a new formatter is built on every bind.
            sessionDate.setText(new SimpleDateFormat("EEEE yyyy-MM-dd", Locale.CHINA).format(item.getSessionTime()));
            // 24-hour clock: a session at 9:05 in the evening shows as 21:05.
            sessionTime.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(item.getSessionTime()));
            heartbeatRate.setText(String.valueOf(item.getHeartbeatRate()));
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onHeartbeatLogClicked(item.getSessionId(), item.getHeartbeatUrl(), item.getHeartbeatRate(),item.getSessionTime());
                    }
                }
            });
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.delete));
                }
            });
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Order matters: the shown layout is dropped before the row goes away, and the
                    // data is removed before notifying, so the adapter never reports a count that
                    // disagrees with dataSet.
                    // The position is read from the holder at click time, so it reflects any
                    // earlier removals.
                    int currentPosition = getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to an item, for example once
                    // it has already been removed, so nothing is deleted.
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mItemManger.removeShownLayouts(swipeLayout);
                    dataSet.remove(currentPosition);
                    notifyItemRemoved(currentPosition);
                    // Rows after the removed one shift up and are rebound; with five sessions,
                    // deleting index 1 leaves four and marks rows from index 1 onward as changed.
                    notifyItemRangeChanged(currentPosition, dataSet.size());
                    mItemManger.closeAllItems();
                    if (itemActionListener != null){
                        // item is the session captured at bind time, so the id reported matches
                        // the row whose button was pressed.
                        itemActionListener.onItemDelete(item.getSessionId());
                    }
                }
            });
            // Registering with the swipe item manager comes after the listeners are set, so the
            // row's open or closed state follows this position through recycling.
            mItemManger.bindView(itemView, position);
        }

        private void resetAll() {
            // The icon tint goes back to the default; the rate is not cleared because init always
            // overwrites it.
            ColorUtil.highlightDefault(playStopImage.getDrawable(), context);
            sessionDate.setText("");
            sessionTime.setText("");
        }
    }
}
