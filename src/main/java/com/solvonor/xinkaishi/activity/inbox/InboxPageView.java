/*
 * Runs one inbox tab, public or private, as a self-contained view that pages messages from the API
 * into an InboxMessagesAdapter. init must be called after construction: it picks the load type,
 * wires the list and an endless-scroll listener, and starts the first fetch. fetchMessages
 * restarts from offset zero and replaces the list, while fetchMoreMessages continues from mOffset
 * and appends. Both share mOffset and mNoMoreItems, which decide where the next page starts and
 * whether loading stops. Every request is recorded in callsList so that detaching the view cancels
 * it.
 */
package com.solvonor.xinkaishi.activity.inbox;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.SimpleDividerItemDecoration;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.activity.base.view.listener.ItemActionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.InboxMessage;
import com.solvonor.xinkaishi.bean.InboxMessageList;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxPageView extends FrameLayout implements ItemActionListener {
    private static final String TAG = "InboxPageView";

    /**
     * Sent as the type argument of the inbox request and used to pick the empty-view text.
     */
    public static final int TYPE_PUBLIC = 0;
    public static final int TYPE_PRIVATE = 1;

    /**
     * The page size requested on every fetch.
     */
    private static final int SIZE = 20;

    protected int loadType = TYPE_PUBLIC;
    /**
     * Holds every request this view has started, both fetches and deletes, so onDetachedFromWindow
     * can cancel them all.
     */
    private List<Call> callsList = new ArrayList<>();
    private RecyclerView mMessageList;
    private InboxMessagesAdapter mAdapter;
    private TextView mMessageStatus;
    /**
     * Set when a page comes back empty. onLoadMore then returns without requesting. fetchMessages
     * clears it.
     */
    private boolean mNoMoreItems;
    /**
     * The number of messages received so far in the current fetch sequence. It is sent as the
     * offset of the next page.
     */
    private int mOffset = 0;
    private EmptyView emptyView;

    public InboxPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.view_inbox_page, this);
    }

    public InboxPageView(Context context) {
        this(context, null);
    }

    public InboxPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Must be called once before use and returns this for chaining. It builds the list and
     * adapter, attaches paging, and starts the first fetch.
     */
    public InboxPageView init(int type) {
        // Any other value leaves loadType unchanged, so the default is TYPE_PUBLIC.
        if (type == TYPE_PRIVATE || type == TYPE_PUBLIC) {
            loadType = type;
        }

        OnFragmentInteractionListener mListener;
        try {
            // The hosting Context must implement OnFragmentInteractionListener. Otherwise init
            // fails with a ClassCastException naming that context.
            mListener = (OnFragmentInteractionListener) getContext();
        } catch (Exception e) {
            throw new ClassCastException((getContext().toString()
                    + " must implement OnFragmentInteractionListener"));
        }


        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mMessageList = (RecyclerView) findViewById(R.id.message_list);
        mMessageStatus = (TextView) findViewById(R.id.inbox_status);
        // This view is passed in as the ItemActionListener, so deletions made in the adapter
        // arrive at onItemDelete.
        mAdapter = new InboxMessagesAdapter(new ArrayList<InboxMessage>(), mListener, this);

        mMessageList.setLayoutManager(layoutManager);
        mMessageList.addItemDecoration(new SimpleDividerItemDecoration(getContext(), 0));
        mMessageList.setAdapter(mAdapter);

        emptyView = (EmptyView) findViewById(R.id.inbox_empty_view);
        // Uses the raw argument, so any value other than TYPE_PRIVATE gets the system-message
        // text.
        if (type == TYPE_PRIVATE) {
            emptyView.setText(R.string.inbox_no_private_messages_yet);
        } else {
            emptyView.setText(R.string.inbox_no_system_messages_yet);
        }

        // onLoadMore triggers the next page request unless an earlier empty page has set
        // mNoMoreItems.
        EndlessRecyclerOnScrollListener endlessScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, 2) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                Logging.d(TAG, "onLoadMore");
                if (mNoMoreItems) return;

                fetchMoreMessages();
            }
        };

        mMessageList.addOnScrollListener(endlessScrollListener);

        fetchMessages();

        return this;
    }

    /**
     * Resets paging and loads the first page, then replaces the adapter's contents.
     */
    public void fetchMessages() {
        Logging.d(TAG, "loadType = " + String.valueOf(loadType));
        mNoMoreItems = false;
        mOffset = 0;

        Call<InboxMessageList> getInboxMessagesCall = KaishiApp.getApiService()
                .getInboxMessages(Global.getMe().getId(), loadType, mOffset, SIZE);
        getInboxMessagesCall.enqueue(new Callback<InboxMessageList>() {
            @Override
            public void onResponse(Call<InboxMessageList> call, Response<InboxMessageList> response) {
                if (response.isSuccessful()) {
                    mMessageStatus.setVisibility(View.GONE);

                    InboxMessageList messages = response.body();
                    // show empty view if there aren't any inbox messages
                    if (messages.getMessageList().isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        mNoMoreItems = true;
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                    // For example, a first page of 20 sets mOffset to 20, so the next request
                    // starts at 20.
                    mOffset += messages.getMessageList().size();

                    // The adapter's contents are replaced rather than appended, because this is
                    // the first page.
                    mAdapter.replaceAll(messages.getMessageList());
                } else {
                    // A non-success response keeps the old list and shows the error status line.
                    mMessageStatus.setText(R.string.error_fetching_inbox_messages);
                    mMessageStatus.setVisibility(View.VISIBLE);

                    // TODO should allow user to retry fetching?
                    // TODO show more accurate server error?
                    ApiGateway.handleError(getContext(), response.raw(), R.string.error_fetching_inbox_messages);
                }
            }

            @Override
            public void onFailure(Call<InboxMessageList> call, Throwable t) {
                mMessageStatus.setText(R.string.error_fetching_inbox_messages);
                mMessageStatus.setVisibility(View.VISIBLE);

                ApiGateway.handleFailure(getContext(), t, R.string.error_fetching_inbox_messages);
            }
        });
        callsList.add(getInboxMessagesCall);
    }

    /**
     * Appends the page starting at mOffset. For example, after 20 then 7 messages mOffset is 27.
     * An empty page sets mNoMoreItems and stops further loading.
     */
    private void fetchMoreMessages() {
        Logging.d("TAG,onLoadMore");
        Call<InboxMessageList> getInboxMessagesCall = KaishiApp.getApiService()
                .getInboxMessages(Global.getMe().getId(), loadType, mOffset, SIZE);
        getInboxMessagesCall.enqueue(new Callback<InboxMessageList>() {
            @Override
            public void onResponse(Call<InboxMessageList> call, Response<InboxMessageList> response) {
                if (response.isSuccessful()) {
                    InboxMessageList messages = response.body();
                    // On an empty page mOffset is left unchanged.
                    if (messages.getMessageList().isEmpty()) {
                        mNoMoreItems = true;
                    } else {
                        mOffset += messages.getMessageList().size();

                        mAdapter.addAll(messages.getMessageList());
                    }
                } else {
                    // TODO should allow user to retry fetching?
                    // TODO show more accurate server error?
                    ApiGateway.handleError(getContext(), response.raw(), R.string.error_fetching_inbox_messages);
                }
            }

            @Override
            public void onFailure(Call<InboxMessageList> call, Throwable t) {
                // Canceled calls, such as those stopped in onDetachedFromWindow, produce no error
                // handling.
                if (!call.isCanceled()) {
                    ApiGateway.handleFailure(getContext(), t, R.string.error_fetching_inbox_messages);
                }
            }
        });
        callsList.add(getInboxMessagesCall);
    }
    /**
     * Called by the adapter after the row has already been removed locally. It sends the delete
     * request and shows a toast if the request fails; the row is not restored.
     */
    @Override
    public void onItemDelete(String itemId) {
        Call<EmptyEntity> deleteInboxMessageCall = KaishiApp.getApiService().deleteInboxMessage(itemId);
        deleteInboxMessageCall.enqueue(new Callback<EmptyEntity>() {
            @Override
            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getContext(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                if (!call.isCanceled()) {
                    Toast.makeText(getContext(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        callsList.add(deleteInboxMessageCall);

        // Because the adapter drops the row before calling here, deleting the last message shows
        // the empty view right away.
        if (mAdapter.getItems().isEmpty()) emptyView.setVisibility(VISIBLE);
    }

    /**
     * Cancels every recorded request so that no callback runs after the view has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        for (Call call : callsList) {
            call.cancel();
        }
    }

    /**
     * The host context implements this to open a tapped message. init casts getContext() to it.
     */
    public interface OnFragmentInteractionListener {
        void onMessageClicked(InboxMessage message);
    }
}
