/*
 * Lists recorded kick-counting sessions as swipeable rows with start date, start time and kick
 * count. Each ViewHolder tints the session icon once when created; ViewHolder.init, called from
 * onBindViewHolder with the session at that position, clears and refills the three text fields and
 * wires the swipe animation and delete button. Delete removes the session from dataSet, updates
 * the RecyclerView, then reports the session id. No tap handler is set on the row.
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
import com.solvonor.xinkaishi.bean.KickSession;
import com.solvonor.xinkaishi.listener.ItemActionListener;
import com.solvonor.xinkaishi.util.ColorUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class KickLogAdapter extends SwipeRecyclerViewAdapter<KickSession> {

    /**
     * When null, deleting only updates the list and the view.
     */
    private ItemActionListener itemActionListener;

    public KickLogAdapter(List<KickSession> dataSet, ItemActionListener itemActionListener) {
        this.dataSet = dataSet;
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row returns the same id, so the swipe item manager finds the SwipeLayout under
        // R.id.swipe at any position.
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false gives the row the parent's layout params while leaving RecyclerView
        // to attach it.
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.listitem_kicktracker_log, parent, false);
        return new ViewHolder(itemView, parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.init(position, dataSet.get(position));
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
            buttonDelete = (ImageView)view.findViewById(R.id.delete);
            // The icon is tinted once per holder rather than on each bind, since init never
            // changes it.
            ColorUtil.highlightDefault(((ImageView)view.findViewById(R.id.kick_session_icon)).getDrawable(), this.context);
            sessionDate = (TextView)view.findViewById(R.id.kick_session_date);
            sessionTime = (TextView)view.findViewById(R.id.kick_session_time);
            sessionCount = (TextView)view.findViewById(R.id.kick_session_count);
        }

        public void init(final int position, final KickSession item) {
            resetAll();
            sessionDate.setText(new SimpleDateFormat("EEEE yyyy-MM-dd", Locale.CHINA).format(item.getStartTime()));
            // Both the date and the time come from the start time; the time uses a 24-hour clock,
            // so 9:05 in the evening shows as 21:05.
            sessionTime.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(item.getStartTime()));
            // The count becomes a string first; for an int this avoids the setText overload that
            // reads the value as a string resource id.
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
                public void onClick(View view) {
                    mItemManger.removeShownLayouts(swipeLayout);
                    // position is the index captured at the last bind; the range change below
                    // rebinds the rows that shifted up.
                    dataSet.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, dataSet.size());
                    mItemManger.closeAllItems();
                    if (itemActionListener != null){
                        itemActionListener.onItemDelete(item.getSessionId());
                    }
                }
            });
            mItemManger.bindView(itemView, position);
        }

        private void resetAll() {
            sessionDate.setText("");
            sessionTime.setText("");
            sessionCount.setText("");
        }
    }
}
