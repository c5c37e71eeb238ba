/*
 * Lists inbox messages as swipeable rows whose icon, title and description depend on the message
 * type. onBindViewHolder passes the message at a position to ViewHolder.init, which clears the
 * row, fills it by type and wires the tap, swipe and delete handlers. Community messages show the
 * thread subject above a fixed caption, promotions show the subject and description from their
 * data, and any other type is hidden. A tap forwards type, URL, thread and comment id to the
 * fragment listener; delete removes the message from dataSet and reports its id.
 */
package com.solvonor.xinkaishi.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import com.solvonor.xinkaishi.bean.InboxMessage;
import com.solvonor.xinkaishi.fragment.InboxFragment;
import com.solvonor.xinkaishi.listener.ItemActionListener;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;

import java.util.List;

public class InboxMessagesAdapter extends SwipeRecyclerViewAdapter<InboxMessage> {

    private InboxFragment.OnFragmentInteractionListener mListener;
    private final ItemActionListener itemActionListener;

    public InboxMessagesAdapter(List<InboxMessage> dataSet, InboxFragment.OnFragmentInteractionListener listener, ItemActionListener itemActionListener) {
        this.dataSet = dataSet;
        this.mListener = listener;
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.listitem_inbox_message, parent, false);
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
        protected View container;
        protected TextView messageTitle;
        protected ImageView messageTypeIcon;
        protected TextView messageDescription;
        protected TextView messageTimeStamp;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            swipeLayout = (SwipeLayout)view.findViewById(R.id.swipe);
            buttonDelete = (ImageView)view.findViewById(R.id.delete);
            container = view.findViewById(R.id.message_container);
            messageTypeIcon = (ImageView)view.findViewById(R.id.messagetype_icon);
            messageTitle = (TextView)view.findViewById(R.id.message_title);
            messageDescription = (TextView)view.findViewById(R.id.message_desc);
            messageTimeStamp = (TextView)view.findViewById(R.id.message_timestamp);
        }

        public void init(final int position, final InboxMessage item) {
            resetAll();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getData() is read for every tapped row, community ones included, so it
                        // must be present whatever the type.
                        mListener.onMessageClicked(item.getMessageType(), item.getData().getUrl(), item.getThread(),item.getThreadCommentId());
                    }

                }
            });
            // Community rows need getThread() non-null for the title; their description is a fixed
            // string resource, not message text.
            if (item.getMessageType() == InboxMessage.MessageType.community) {
                messageTypeIcon.setImageResource(R.drawable.button_community);
                messageTitle.setText(item.getThread().getSubject());
                messageDescription.setText(context.getString(R.string.inbox_msg_thread));
            } else if (item.getMessageType() == InboxMessage.MessageType.promotion) {
                messageTypeIcon.setImageResource(R.drawable.icon_link);
                messageTitle.setText(item.getData().getSubject());
                messageDescription.setText(item.getData().getDescription());
            } else {
                // Any other message type hides the row; resetAll sets it back to VISIBLE when a
                // recycled holder is rebound.
                container.setVisibility(View.GONE);
            }
            // Typeface.create with NORMAL first drops any bold left from an earlier bind; the
            // style argument then applies BOLD while Global.getLastInboxTime() is at or before the
            // current clock time. The test does not look at the message, so every row gets the
            // same weight.
            messageTitle.setTypeface(Typeface.create(messageTitle.getTypeface(), Typeface.NORMAL), Global.getLastInboxTime() <= System.currentTimeMillis() ? Typeface.BOLD : Typeface.NORMAL);
            messageTimeStamp.setText(DateUtil.formatTime(item.getMessageSentTime()));
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Once the row is fully open, the delete button shakes with a Tada animation
                    // lasting 500 ms after a 100 ms delay.
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.delete));
                }
            });
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemManger.removeShownLayouts(swipeLayout);
                    // position is the index captured at the last bind; with three messages,
                    // deleting index 0 leaves two and the range change below rebinds rows 0 and 1
                    // so their captured positions are refreshed.
                    dataSet.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, dataSet.size());
                    mItemManger.closeAllItems();
                    if (itemActionListener != null){
                        // Reports the message's own id, not its list position.
                        itemActionListener.onItemDelete(item.getId());
                    }
                }
            });
            // Registering with the swipe item manager comes after the listeners are set, so the
            // row's open or closed state follows this position through recycling.
            mItemManger.bindView(itemView, position);
        }

        private void resetAll() {
            // Clearing the icon keeps a recycled row from showing the previous message's icon
            // before the new one is set.
            messageTypeIcon.setImageDrawable(null);
            container.setVisibility(View.VISIBLE);
            messageTitle.setText("");
            messageDescription.setText("");
            messageTimeStamp.setText("");
        }
    }
}
