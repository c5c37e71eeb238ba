/*
 * Edits a poll made of a title plus option texts, shown in a RecyclerView whose rows are reordered
 * by dragging a handle. Each option's text lives in an ItemResource in mInvestigationList. Each
 * ItemResource is paired in mTextWatcherImplList with a TextWatcherImpl that writes edits back and
 * refreshes the remaining-character count. RecyclerListAdapter renders the list and applies moves
 * to it through ItemTouchHelperAdapter, driven by SimpleItemTouchHelperCallback. Save requires a
 * title and at least MIN_INVESTIGATIION non-empty options and returns them as a RESULT_OK intent.
 * Title and options are restored either from the saved bundle or from the launching intent.
 */
package com.solvonor.xinkaishi.activity.community.thread.newpost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.investigation.OnStartDragListener;
import com.solvonor.xinkaishi.activity.base.view.listener.investigation.TextWatcherImpl;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InvestigationFragment extends Fragment implements OnStartDragListener {

    public static final String TITLE_EXTRA = "title_extra";
    private static final String KEY_CATEGORY = "key_category";

    private ItemTouchHelper mItemTouchHelper;

    private RecyclerListAdapter mAdapter;

    /**
     * Extra names shared by the launching intent, which init reads, and the result intent, which
     * setResultInfo writes.
     */
    public static final String INVESTIGATION_TITLE_EXTRA = "investigation_title_extra";
    public static final String INVESTIGATION_BODY_EXTRA = "investigation_body_extra";
    public static final String INVESTIGATION_FOOT_BODY_EXTRA = "investigation_foot_body_extra";

    /**
     * Bundle keys written in onSaveInstanceState and read back in init; they are separate from the
     * intent extra names.
     */
    public static final String KEY_INVESTIGATION_TITLE = "key_investgation_title";
    public static final String KEY_INVESTIGATION_BODY = "key_investgation_body";
    public static final String KEY_INVESTIGATION_FOOT_BODY = "key_investgation_foot_body";

    /**
     * MAX_INVESTIGATIION is the number of blank rows a new poll starts with. MIN_INVESTIGATIION is
     * the number of non-empty options Save requires.
     */
    public static final int MAX_INVESTIGATIION = 5;
    public static final int MIN_INVESTIGATIION = 2;

    /**
     * text watcher so that we can update count.
     */
    private HashMap<ItemResource, TextWatcherImpl> mTextWatcherImplList = new HashMap<>(MAX_INVESTIGATIION);
    /**
     * The model behind the adapter. Its order is the order options are saved in, and drag swaps
     * change it in place.
     */
    private ArrayList<ItemResource> mInvestigationList = new ArrayList<>(MAX_INVESTIGATIION);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_investigation, container, false);
    }

    public static InvestigationFragment newInstance() {
        InvestigationFragment investigationFragment = new InvestigationFragment();
        return investigationFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because init dereferences every view field it fills.
        findViews(view);
        init(savedInstanceState);
    }

    private void findViews(View view) {
        mInvestigationTitleEdit = (EditText) view.findViewById(R.id.investigation_title_edit);
        mInvestigationTitle = (TextView) view.findViewById(R.id.investigation_title);
        mInvestigationTitleCount = (TextView) view.findViewById(R.id.investigation_title_count);
        txtTitle = (TextView)view.findViewById(R.id.main_title);
        mInvestgationRecycleview = (RecyclerView) view.findViewById(R.id.investigation_recyclerview);
        mHeadLeftImage = (ImageView) view.findViewById(R.id.header_left_image);
        mHeadRightText = (TextView) view.findViewById(R.id.header_right_text);

    }

    TextView mInvestigationTitle;
    TextView mInvestigationTitleCount;
    EditText mInvestigationTitleEdit;
    ImageView mHeadLeftImage;
    TextView mHeadRightText;
    RecyclerView mInvestgationRecycleview;
    TextView txtTitle;

    /**
     * Loads the title and options from the saved bundle when there is one, otherwise from the
     * launching intent. It then builds one watcher per option and wires the header buttons, the
     * title counter, the adapter and the drag helper. Both branches take the title string's length
     * to put the cursor at its end, so that string must be present.
     */
    public void init(Bundle savedInstanceState) {

        ArrayList<String> bodyList;
        if (savedInstanceState != null) {
            bodyList = savedInstanceState.getStringArrayList(KEY_INVESTIGATION_BODY);
            mInvestigationTitleEdit.setText(savedInstanceState.getString(KEY_INVESTIGATION_TITLE));
            mInvestigationTitleEdit.setSelection(savedInstanceState.getString(KEY_INVESTIGATION_TITLE).length());
        } else {
            mInvestigationTitleEdit.setText(getActivity().getIntent().getStringExtra(INVESTIGATION_TITLE_EXTRA));
            bodyList = getActivity().getIntent().getStringArrayListExtra(INVESTIGATION_BODY_EXTRA);
            mInvestigationTitleEdit.setSelection(getActivity().getIntent().getStringExtra(INVESTIGATION_TITLE_EXTRA).length());
        }

        // A missing or empty option list starts a fresh poll with MAX_INVESTIGATIION blank rows.
        // Otherwise each stored string becomes one row, including blank ones.
        if (bodyList != null && !bodyList.isEmpty()) {
            for (int i = 0; i < bodyList.size(); ++i) {
                mInvestigationList.add(new ItemResource(bodyList.get(i)));
            }
        } else {
            for (int i = 0; i < MAX_INVESTIGATIION; ++i) {
                mInvestigationList.add(new ItemResource());
            }
        }

        // ItemResource does not override equals or hashCode, so watchers are keyed by instance
        // identity and stay with their option when rows are reordered.
        for (int i = 0; i < mInvestigationList.size(); ++i) {
            final ItemResource item = mInvestigationList.get(i);
            mTextWatcherImplList.put(item, new TextWatcherImpl() {
                @Override
                public void onChanged(CharSequence charSequence, EditText editText, TextView textView, int index) {
                    // Writing back into item keeps the model current. Save and state saving read
                    // only the list, never the EditText.
                    item.text = charSequence.toString();
                    // The count is investigation_item_max minus the current length. If that limit
                    // were 50, twelve typed characters would show 38.
                    textView.setText(String.valueOf(getResources().getInteger(R.integer.investigation_item_max) -
                            editText.getText().toString().length()));
                }
            });
        }

        mHeadLeftImage.setVisibility(View.VISIBLE);
        mHeadLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboard(getActivity(), view);
                // Routes through the activity's onBackPressed so the discard dialog also applies
                // to the header's back image.
                getActivity().onBackPressed();
            }
        });

        mHeadRightText.setVisibility(View.VISIBLE);
        mHeadRightText.setText(R.string.save);
        mHeadRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboard(getActivity(), view);
                // Needs a non-empty title and at least MIN_INVESTIGATIION options with text.
                // Otherwise a toast is shown and the screen stays open.
                if (hasTitle() && validContent()) {
                    // Every option goes into the result in the list's current order, blank ones
                    // included.
                    setResultInfo(mInvestigationTitleEdit.getText().toString(), getArryContent());
                    getActivity().finish();
                } else
                    Toast.makeText(getContext(), R.string.investigation_save_toast, Toast.LENGTH_LONG).show();
            }
        });

        // Same counting as the option watchers, but measured against investigation_title_max.
        TextWatcherImpl textWatcherImpl = new TextWatcherImpl(mInvestigationTitleEdit, mInvestigationTitleCount) {
            @Override
            public void onChanged(CharSequence charSequence, EditText editText, TextView textView, int index) {
                textView.setText(String.valueOf(getResources().getInteger(R.integer.investigation_title_max) -
                        editText.getText().toString().length()));
            }
        };
        mInvestigationTitleEdit.addTextChangedListener(textWatcherImpl);

        mAdapter = new RecyclerListAdapter(getActivity(), this);

        RecyclerView recyclerView = mInvestgationRecycleview;
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The callback receives the same adapter, so drags edit mInvestigationList directly
        // through onItemMove.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Any character counts, whitespace included.
     */
    public boolean hasTitle() {
        return mInvestigationTitleEdit.getText().toString().length() > 0;
    }

    /**
     * Copies option texts in list order, blanks included. Both the save result and the saved state
     * use this list.
     */
    private ArrayList<String> getArryContent() {
        ArrayList<String> TRESList = new ArrayList<>();
        for (ItemResource item : mInvestigationList) {
            TRESList.add(item.text);
        }
        return TRESList;
    }

    /**
     * Counts options with text. For example, three options where two have text give 2, which meets
     * a MIN_INVESTIGATIION of 2.
     */
    private boolean validContent() {
        int count = 0;
        for (ItemResource item : mInvestigationList) {
            if (item.text.length() > 0) {
                ++count;
            }
        }
        return count >= MIN_INVESTIGATIION;
    }

    /**
     * Uses the same count as validContent, but one non-empty option is enough. The activity
     * combines it with hasTitle to decide whether leaving needs confirmation.
     */
    public boolean hasContent() {
        int count = 0;
        for (ItemResource item : mInvestigationList) {
            if (item.text.length() > 0) {
                ++count;
            }
        }
        return count > 0;
    }

    /**
     * Mutable holder for one option's text. Because it keeps identity equality, each instance is a
     * stable key into mTextWatcherImplList.
     */
    class ItemResource {
        public String text = "";

        public ItemResource() {
        }

        public ItemResource(String remember) {
            this.text = remember;
        }
    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Drag and swipe callback: dragging is started from an item's handle view via
     * {@link ItemTouchHelper#startDrag(RecyclerView.ViewHolder)}; moves and swipes
     * are forwarded to the {@link ItemTouchHelperAdapter}.
     */
    class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

        public static final float ALPHA_FULL = 1.0f;

        private final ItemTouchHelperAdapter mAdapter;


        public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Dragging starts only from the handle view
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.DOWN | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            // Swipe directions are 0, so ItemTouchHelper starts no swipe for these rows even
            // though isItemViewSwipeEnabled returns true. The fragment uses a LinearLayoutManager,
            // so only up and down drags apply.
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Rows of different view types are never swapped. This adapter has a single type, so
            // every move goes ahead.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            // Positions are read at move time. ItemTouchHelper calls onMove each time the dragged
            // row passes another, so a long drag becomes a series of neighbouring swaps.
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                                float dY, int actionState, boolean isCurrentlyActive) {
            // In the swipe state the row only follows the finger horizontally. Every other state
            // keeps ItemTouchHelper's default drawing.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                viewHolder.itemView.setTranslationX(dX);
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // We only want the active item to change
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ItemTouchHelperViewHolder itemViewHolder =
                            (ItemTouchHelperViewHolder) viewHolder;
                    itemViewHolder.onItemSelected();
                }
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // Restores full opacity before the holder resets its own background, so a row never
            // stays faded after an interaction.
            viewHolder.itemView.setAlpha(ALPHA_FULL);

            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder =
                        (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
            }
        }
    }

    public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>
            implements ItemTouchHelperAdapter {

        private final OnStartDragListener mDragStartListener;

        public RecyclerListAdapter(Context context, OnStartDragListener dragListener) {
            mDragStartListener = dragListener;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.listitem_investigation, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);

            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            // Positions index straight into mInvestigationList, so the list and the adapter always
            // agree on order.
            final ItemResource item = mInvestigationList.get(position);
            holder.handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });

            // A recycled EditText may still carry the watcher of the option it showed before.
            // Removing every known watcher first stops the setText below from writing this text
            // into that other option.
            for (Map.Entry<ItemResource, TextWatcherImpl> entry: mTextWatcherImplList.entrySet()) {
                holder.mBody.removeTextChangedListener(entry.getValue());
            }
            // The text is set while no watcher is attached, so binding itself never counts as an
            // edit.
            holder.mBody.setText(item.text);

            // The count is computed here because the watcher only updates it when the text
            // changes.
            holder.mBodySize.setText(String.valueOf(getResources().getInteger(R.integer.investigation_item_max) -
                    item.text.length()));

            TextWatcherImpl textWatcherImpl = mTextWatcherImplList.get(item);
            // Hands this row's EditText, count view and position to the option's own watcher, then
            // attaches that watcher.
            textWatcherImpl.setView(holder.mBody, holder.mBodySize, position);
            holder.mBody.addTextChangedListener(textWatcherImpl);
        }

        @Override
        public void onItemDismiss(int position) {
            mInvestigationList.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // For example, dragging row 0 down past row 1 swaps entries 0 and 1, and the following
            // call then swaps 1 and 2.
            Collections.swap(mInvestigationList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        @Override
        public int getItemCount() {
            return mInvestigationList.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

            public final EditText mBody;
            public final ImageView handleView;
            public final TextView mBodySize;

            public ItemViewHolder(View itemView) {
                super(itemView);
                mBody = (EditText) itemView.findViewById(R.id.investigation_item_body);
                handleView = (ImageView) itemView.findViewById(R.id.investigation_drag_view);
                mBodySize = (TextView) itemView.findViewById(R.id.investigation_item_count);
            }

            @Override
            public void onItemSelected() {
                // Grey marks the row while it is being dragged. onItemClear turns it back to
                // white.
                itemView.setBackgroundColor(Color.LTGRAY);
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            }
        }

    }

    /**
     * Only sets the result and leaves finishing to the caller. Save then calls finish, and the
     * activity's Delete goes back.
     */
    public void setResultInfo(String title, ArrayList<String> string) {
        getActivity().setResult(Activity.RESULT_OK, new Intent()
                .putExtra(INVESTIGATION_TITLE_EXTRA, title)
                .putStringArrayListExtra(INVESTIGATION_BODY_EXTRA, string));
    }

    /**
     * Stores the title and all option texts, blanks included, under the keys init reads. The row
     * count and order come back exactly, because blanks are restored as rows too.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_INVESTIGATION_TITLE, mInvestigationTitleEdit.getText().toString());
        outState.putStringArrayList(KEY_INVESTIGATION_BODY, getArryContent());
    }

    /**
     * Lets the touch callback change the list without depending on the adapter class.
     */
    interface ItemTouchHelperAdapter {

        boolean onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);

    }

    /**
     * Implemented by row holders so the callback can toggle their highlight when a drag starts and
     * ends.
     */
    interface ItemTouchHelperViewHolder {

        void onItemSelected();

        void onItemClear();

    }

}
