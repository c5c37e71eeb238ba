/*
 * Lists the signed-in user's inbox messages in a RecyclerView and lets them be deleted.
 * onViewCreated builds an InboxMessagesAdapter over dataSet. It passes the host activity's
 * listener for message clicks and this fragment as the ItemActionListener for deletions, then
 * calls fetchMessages. A successful fetch swaps the list into the adapter, toggles the empty-state
 * text and records the fetch time in Global. Both network callbacks are wrapped in
 * CancelableCallback and kept in fields so onDestroyView can cancel them.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.adapter.InboxMessagesAdapter;
import com.solvonor.xinkaishi.bean.CommunityThread;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.InboxMessage;
import com.solvonor.xinkaishi.bean.InboxMessageList;
import com.solvonor.xinkaishi.listener.ItemActionListener;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.view.SimpleDividerItemDecoration;

import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Implements ItemActionListener so the adapter can route a row's delete action back to
 * onItemDelete.
 */
public class InboxFragment extends RoboFragment implements ItemActionListener {

    @InjectView(R.id.message_list)
    RecyclerView mMessageList;
    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;
    @InjectView(R.id.main_title)
    TextView txtTitle;
    @InjectView(R.id.inbox_status)
    TextView mMessageStatus;
    private InboxMessagesAdapter mAdapter;
    /**
     * Starts as an empty list so the adapter has data before the first fetch completes. success
     * later replaces the reference with the fetched list.
     */
    private List<InboxMessage> dataSet = Lists.newArrayList();
    private OnFragmentInteractionListener mListener;

    /**
     * Assigned on every fetch; onDestroyView cancels it without a null check because onViewCreated
     * always calls fetchMessages first.
     */
    private CancelableCallback<InboxMessageList> callback;
    /**
     * Holds only the most recent delete request; it stays null until the first delete, so
     * onDestroyView checks it.
     */
    private CancelableCallback<EmptyEntity> deleteCallback;

    public static InboxFragment newInstance() {
        return new InboxFragment();
    }

    public InboxFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inbox, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement OnFragmentInteractionListener makes attach fail with
            // a ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTitle.setText(R.string.inbox);

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before going back so it does not stay open over the
                // previous screen.
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });

        // mListener must already be set by onAttach here, because the adapter receives it for
        // message clicks.
        mAdapter = new InboxMessagesAdapter(dataSet, mListener, this);
        mMessageList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Adds a divider between rows, using 0 as the decoration's second argument.
        mMessageList.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), 0));
        mMessageList.setAdapter(mAdapter);

        fetchMessages();
    }

    private void fetchMessages() {
        // The callback is kept in a field before the request is sent so onDestroyView can cancel
        // it if the view goes away first.
        callback = new CancelableCallback<>(new Callback<InboxMessageList>() {
            @Override
            public void success(InboxMessageList messages, Response response) {
                // On an empty result the status text is shown; either way dataSet becomes the
                // fetched list, which is then passed to replaceAll.
                if (messages.getMessageList().isEmpty()) {
                    mMessageStatus.setText(R.string.no_inbox_messages_yet);
                    mMessageStatus.setVisibility(View.VISIBLE);
                } else {
                    mMessageStatus.setVisibility(View.GONE);
                }
                // The field is pointed at the fetched list so later checks in onItemDelete read
                // the current data.
                dataSet = messages.getMessageList();
                mAdapter.replaceAll(dataSet);
                // The last-inbox time is stored only on success, as the current wall-clock
                // milliseconds; a failed fetch leaves it unchanged.
                Global.setLastInboxTime(System.currentTimeMillis());
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the status text shows the error in place of the list, and
                // ApiGateway.handleError also reports it using the same message resource.
                mMessageStatus.setText(R.string.error_fetching_inbox_messages);
                mMessageStatus.setVisibility(View.VISIBLE);
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_inbox_messages);
            }
        });
        ((KaishiActivity) getActivity()).getApiService()
                .getInboxMessages(Global.getMe().getId(), callback);
    }

    @Override
    public void onItemDelete(String messageId) {
        // A successful delete does nothing here; only a failure is surfaced, as a short toast.
        deleteCallback = new CancelableCallback<EmptyEntity>(new Callback<EmptyEntity>() {

            @Override
            public void success(EmptyEntity emptyEntity, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getActivity(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
            }
        });
        ((KaishiActivity) getActivity()).getApiService()
                .deleteInboxMessage(messageId, deleteCallback);

        // This check runs right after the request is sent, not after its result. It shows the
        // empty-state text when dataSet holds no items at that point.
        if (dataSet.isEmpty()) {
            mMessageStatus.setText(R.string.no_inbox_messages_yet);
            mMessageStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the pending fetch and, if one was made, the latest delete callback.
        callback.cancel();
        if (deleteCallback != null) {
            deleteCallback.cancel();
        }
    }

    /**
     * Implemented by the host activity; the adapter calls it with the message type, id, thread and
     * post text of a clicked message.
     */
    public interface OnFragmentInteractionListener {
        void onMessageClicked(InboxMessage.MessageType messageType, String messageId,
                              CommunityThread thread, String postText);
    }

}
