/*
 * Shows inbox messages as swipeable list rows and handles read-marking and deletion for each row.
 * sortItems removes messages whose type the row binder cannot display. onBindViewHolder hands each
 * message to ViewHolder.init, which first clears recycled state and then fills the icon, title,
 * description and timestamp according to the message type. A tap sends a mark-as-read request,
 * restyles the row as read and forwards the message to the page listener. The delete button
 * removes the row from the shared dataSet and then reports the message id to the
 * ItemActionListener, which sends the server-side delete.
 */
package com.solvonor.xinkaishi.activity.inbox;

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
import com.solvonor.xinkaishi.activity.base.SwipeRecyclerViewAdapter;
import com.solvonor.xinkaishi.activity.base.view.listener.ItemActionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.InboxMessage;
import com.solvonor.xinkaishi.bean.InboxMessage.MessageType;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxMessagesAdapter extends SwipeRecyclerViewAdapter<InboxMessage> {
    /**
     * Receives the tapped message after its row has been restyled as read. It may be null, so each
     * use is guarded.
     */
    private InboxPageView.OnFragmentInteractionListener mListener;
    /**
     * Receives the id of a deleted message only after its row has already been removed from
     * dataSet. InboxPageView passes itself here and performs the server request.
     */
    private final ItemActionListener itemActionListener;

    public InboxMessagesAdapter(List<InboxMessage> dataSet,
                                InboxPageView.OnFragmentInteractionListener mListener,
                                ItemActionListener itemDeleteListener) {
        super();
        // The caller's list is kept by reference, not copied. Deletions made by the holders
        // therefore change that same list object.
        this.dataSet = dataSet;
        this.mListener = mListener;
        this.itemActionListener = itemDeleteListener;
    }


    /**
     * Every row inflates the same layout, so the swipe view id is the same for every position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_inbox_message, parent, false);

        // The parent's context is kept in the holder for string lookups and for timestamp
        // formatting.
        return new ViewHolder(view, parent.getContext());
    }

    /**
     * The holder is rebound from scratch on each call, because init resets every view before
     * filling it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((ViewHolder) viewHolder).init(position, dataSet.get(position));
    }

    /**
     * Removes from dataSet every message whose type is not one of the fourteen types that init's
     * switch handles. Such messages would otherwise bind as hidden rows. Matches are collected in
     * a separate list first, because removing from dataSet while iterating it with for-each would
     * throw ConcurrentModificationException.
     */
    @Override
    protected void sortItems() {
        List<InboxMessage> items = new ArrayList<>();
        for (InboxMessage m : dataSet) {
            if (m.getMessageType() != MessageType.community
                    && m.getMessageType() != MessageType.admin
                    && m.getMessageType() != MessageType.invite
                    && m.getMessageType() != MessageType.promotion
                    && m.getMessageType() != MessageType.community_comment
                    && m.getMessageType() != MessageType.heartCoin
                    && m.getMessageType() != MessageType.coupon
                    && m.getMessageType() != MessageType.fans
                    && m.getMessageType() != MessageType.journal
                    && m.getMessageType() != MessageType.web
                    && m.getMessageType() != MessageType.kick
                    && m.getMessageType() != MessageType.heartbeat
                    && m.getMessageType() != MessageType.post
                    && m.getMessageType() != MessageType.text) {
                items.add(m);
            }
        }
        // removeAll drops every element equal to a collected one, so duplicate entries of an
        // unsupported message all go.
        dataSet.removeAll(items);
    }

    /**
     * Caches the row's views once per inflation. Each rebind goes through init, which wires all
     * listeners and content again.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;

        protected SwipeLayout swipeLayout;
        protected View container;
        protected ImageView messageCaret;
        protected ImageView messageTypeIcon;
        protected TextView messageTitle;
        protected TextView messageDescription;
        protected TextView messageTimeStamp;
        protected ImageView buttonDelete;
        protected View swipeBelow;

        public ViewHolder(View itemView, Context context) {
            super(itemView);

            this.context = context;

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

            swipeBelow = itemView.findViewById(R.id.swipe_below);

            buttonDelete = (ImageView) itemView.findViewById(R.id.delete);

            container = itemView.findViewById(R.id.message_container);

            messageCaret = (ImageView) itemView.findViewById(R.id.message_caret);

            messageTypeIcon = (ImageView) itemView.findViewById(R.id.message_type_icon);
            messageTitle = (TextView) itemView.findViewById(R.id.message_title);
            messageDescription = (TextView) itemView.findViewById(R.id.message_desc);
            messageTimeStamp = (TextView) itemView.findViewById(R.id.message_timestamp);
        }

        /**
         * Binds one message into a possibly recycled row. resetAll must run first, because not
         * every branch sets every view: for example, a fans row never touches the caret and relies
         * on it having been hidden.
         */
        public void init(final int position, final InboxMessage item) {
            // Passed as the style argument of setTypeface: read rows are drawn normal, unread rows
            // bold.
            final int READ_STYLE = Typeface.NORMAL;
            final int UNREAD_STYLE = Typeface.BOLD;

            // reset all views
            resetAll();

            // A tap marks the message read on the server and updates the row at once, without
            // waiting for the response.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both callbacks are empty, so neither the response nor a failure changes the
                    // row.
                    KaishiApp.getApiService().markAsRead(item.getId())
                            .enqueue(new Callback<EmptyEntity>() {
                                @Override
                                public void onResponse(Call<EmptyEntity> call,
                                                       Response<EmptyEntity> response) {

                                }

                                @Override
                                public void onFailure(Call<EmptyEntity> call, Throwable t) {

                                }
                            });

                    // Typeface.create(..., NORMAL) first takes the normal variant of the current
                    // family, so the bold weight from an unread bind is dropped before the read
                    // style is applied.
                    messageTitle.setTypeface(Typeface.create(messageTitle.getTypeface(), Typeface.NORMAL), READ_STYLE);
                    messageDescription.setTypeface(Typeface.create(messageDescription.getTypeface(), Typeface.NORMAL), READ_STYLE);
                    messageTimeStamp.setTypeface(Typeface.create(messageTimeStamp.getTypeface(), Typeface.NORMAL), READ_STYLE);

                    if (mListener != null) {
                        mListener.onMessageClicked(item);
                    }
                }
            });

            // Chooses the icon and text sources per type. System-style types and text use the
            // message data: text uses title and content, the others use subject and description.
            // Community types use the thread subject plus a fixed string. Fans uses a fixed title.
            // The caret is shown only for the first four groups; fans, invite, heartCoin and
            // coupon keep it hidden from resetAll.
            switch (item.getMessageType()) {
                case admin:
                case journal:
                case kick:
                case heartbeat:
                case post:
                case web:
                case promotion:
                    messageTypeIcon.setImageResource(R.drawable.kaishi_logo_no_text);
                    messageTitle.setText(item.getData().getSubject());
                    messageDescription.setText(Util.formatTextMaxLineEnd(item.getData().getDescription()));
                    messageCaret.setVisibility(View.VISIBLE);
                    break;
                case text:
                    messageTypeIcon.setImageResource(R.drawable.kaishi_logo_no_text);
                    messageTitle.setText(item.getData().getTitle());
                    messageDescription.setText(Util.formatTextMaxLineEnd(item.getData().getContent()));
                    messageCaret.setVisibility(View.VISIBLE);
                    break;
                case community:
                    messageTypeIcon.setImageResource(R.drawable.button_community);
                    messageTitle.setText(item.getThread().getSubject());
                    messageDescription.setText(Util.formatTextMaxLineEnd(context.getString(R.string.inbox_msg_thread)));
                    messageCaret.setVisibility(View.VISIBLE);
                    break;
                case community_comment:
                    messageTypeIcon.setImageResource(R.drawable.button_community);
                    messageTitle.setText(item.getThread().getSubject());
                    messageDescription.setText(Util.formatTextMaxLineEnd(context.getString(R.string.inbox_msg_comment)));
                    messageCaret.setVisibility(View.VISIBLE);
                    break;
                case fans:
                    messageTypeIcon.setImageResource(R.drawable.icon_inbox_fans);
                    messageTitle.setText(R.string.inbox_msg_fans);
                    messageDescription.setText(Util.formatTextMaxLineEnd(item.getData().getDescription()));
                    break;
                case invite:
                    messageTypeIcon.setImageResource(R.drawable.icon_inbox_fans);
                    messageTitle.setText(item.getData().getAlert());
                    messageDescription.setText(Util.formatTextMaxLineEnd(item.getData().getDescription()));
                    break;
                case heartCoin:
                    messageTypeIcon.setImageResource(R.drawable.icon_inbox_fans);
                    messageTitle.setText(item.getData().getTitle());
                    messageDescription.setText(Util.formatTextMaxLineEnd(item.getData().getSubject()));
                    break;
                case coupon:
                    messageTypeIcon.setImageResource(R.drawable.icon_inbox_fans);
                    messageTitle.setText(item.getData().getTitle());
                    messageDescription.setText(Util.formatTextMaxLineEnd(item.getData().getSubject()));
                    break;
                // A type that reaches this branch hides the whole row; resetAll shows it again
                // when a recycled holder is rebound.
                default:
                    container.setVisibility(View.GONE);
                    swipeBelow.setVisibility(View.GONE);
                    break;
            }
            // Unread messages get bold text on all three text views, read ones normal. For
            // example, isRead() false gives UNREAD_STYLE, which is Typeface.BOLD.
            messageTitle.setTypeface(Typeface.create(messageTitle.getTypeface(), Typeface.NORMAL), item.isRead() ? READ_STYLE : UNREAD_STYLE);
            messageDescription.setTypeface(Typeface.create(messageDescription.getTypeface(), Typeface.NORMAL), item.isRead() ? READ_STYLE : UNREAD_STYLE);
            messageTimeStamp.setTypeface(Typeface.create(messageTimeStamp.getTypeface(), Typeface.NORMAL), !item.isRead() ? UNREAD_STYLE : READ_STYLE);

            // The timestamp is set for every type, including hidden rows.
            messageTimeStamp.setText(DateUtil.formatTime(context, item.getMessageSentTime()));

            // LayDown keeps the delete view fixed underneath while the surface slides away over
            // it.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // When the row is fully swiped open, the delete button plays a Tada animation lasting
            // 500 ms, starting after a 100 ms delay.
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .delay(100)
                            .playOn(layout.findViewById(R.id.delete));
                }
            });

            // The deletion is local first: the row is removed from dataSet and the adapter is
            // notified, then the listener is told so it can send the server delete.
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The swipe layout is removed from mItemManger's shown set before the data
                    // changes, so an open state is not carried over to another position.
                    mItemManger.removeShownLayouts(swipeLayout);
                    dataSet.remove(position);
                    notifyItemRemoved(position);
                    // Rebinding from position to the end gives the following rows their new
                    // positions. For example, deleting row 2 of 5 leaves 4 items, and rows 2
                    // onward bind again with shifted indexes.
                    notifyItemRangeChanged(position, dataSet.size());
                    mItemManger.closeAllItems();
                    if (itemActionListener != null) {
                        itemActionListener.onItemDelete(item.getId());
                    }
                }
            });
            // Registers this row's swipe layout with mItemManger under the current position, so
            // its open or closed state follows the position.
            mItemManger.bindView(itemView, position);
        }

        /**
         * Undoes anything a previous bind may have set: it shows a row that the default branch
         * hid, clears icon and text, and hides the caret.
         */
        private void resetAll() {
            container.setVisibility(View.VISIBLE);
            swipeBelow.setVisibility(View.VISIBLE);
            messageTypeIcon.setImageDrawable(null);
            messageTitle.setText("");
            messageDescription.setText("");
            messageTimeStamp.setText("");
            messageCaret.setVisibility(View.GONE);
        }
    }


}
