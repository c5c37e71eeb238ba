/*
 * A category picker view that shows categories as a one-row horizontal list that can expand into a
 * drag-sortable grid, with both lists backed by separate adapters over the same categories.
 * Selection is kept per adapter and copied across when the grid opens (list to grid) and when it
 * closes (grid to list, including the new order). The owner must call init before select, because
 * select and the close path notify the fragment listener that init installs on the list adapter.
 * Closing the grid after a drag posts the new order to the API and, on any response, stores it
 * globally; the whole view also slides in and out through show and hidden.
 */
package com.solvonor.xinkaishi.activity.community.thread.main.list;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.listener.AnimationListenerImpl;
import com.solvonor.xinkaishi.activity.base.view.listener.CustomAnimationListener;
import com.solvonor.xinkaishi.activity.community.thread.main.CommunityFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.util.picasso.BorderedCircleTransform;
import com.solvonor.xinkaishi.util.picasso.CircleTransform;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategorySelector extends FrameLayout {

    //views
    protected RecyclerView categoryList;
    private View expandView;
    private RecyclerView categoryGrid;
    private View closeButton;
    private View shadowSpace;
    private View gridContainer;
    private View listContainer;
    /**
     * Strip that is scaled vertically to animate the expand and collapse; kept GONE while
     * collapsed.
     */
    private View animView;
    //models
    private Animation mShowAnimation;
    private Animation mHiddenAnimation;
    private CategoryAdapter listAdapter;
    private CategoryAdapter gridAdapter;
    /**
     * Set by a successful drag in the grid and cleared when the close button saves the order, so
     * the API is called at most once per close.
     */
    private boolean orderChanged;
    private LinearLayoutManager linearLayoutMgr;
    private CategorySelectorCallback listener;
    /**
     * Height measured once in the constructor with the layout as inflated, and returned by
     * getViewHeight.
     */
    private final int linearViewHeight;

    public CategorySelector(Context context) {
        this(context, null);
    }

    public CategorySelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategorySelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Views must be inflated and found before initViews, which reads them.
        LayoutInflater.from(context).inflate(R.layout.view_category_selector, this, true);
        findViews();
        initViews();

        // Both specs are UNSPECIFIED, so the measured height is the content's natural height
        // rather than one set by a parent.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, heightSpec);
        linearViewHeight = getMeasuredHeight();
    }

    private void initViews() {
        //figure out how many items can fit in current screen
        float optionWidth = Util.getPixelFromDp(getContext(), 63);
        float screenWidth = new DisplayUtil(getContext()).getScreenWidth();
        // Number of grid columns: whole 63dp slots that fit the screen, e.g. a 1080px screen at
        // density 3 gives 1080 / 189 = 5.71, truncated to 5.
        int count = (int) (screenWidth / optionWidth);

        //set layout Manager
        linearLayoutMgr = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        GridLayoutManager gridLayoutMgr = new GridLayoutManager(getContext(), count);
        categoryList.setLayoutManager(linearLayoutMgr);
        categoryGrid.setLayoutManager(gridLayoutMgr);

        //set adapter
        listAdapter = new CategoryAdapter(getContext());
        gridAdapter = new CategoryAdapter(getContext());
        categoryList.setAdapter(listAdapter);
        categoryGrid.setAdapter(gridAdapter);

        //set drag helper
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(gridAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(categoryGrid);

        //set hidden and show animation
        mShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_up);
        mShowAnimation.setAnimationListener(new AnimationListenerImpl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(VISIBLE);
            }
        });

        mHiddenAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_up);
        mHiddenAnimation.setAnimationListener(new AnimationListenerImpl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });

        //set spaces between each item in grid/list view
        float itemWidth = Util.getPixelFromDp(getContext(), 55);
        float minSpace = Util.getPixelFromDp(getContext(), 4);
        float resultSpace = calculateSpaceBetweenItems(screenWidth, itemWidth, minSpace);
        listAdapter.setSpaceBetweenItems(resultSpace);
        gridAdapter.setSpaceBetweenItems(resultSpace);
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 25.5 becomes 26.
        int intResultSpace = (int) (resultSpace + 0.5);
        // The expand button gets the same side spaces as each item so it lines up with them.
        expandView.findViewById(R.id.left_margin).getLayoutParams().width = intResultSpace;
        expandView.findViewById(R.id.right_margin).getLayoutParams().width = intResultSpace;

        //set listeners
        expandView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid may hold an older selection, so it takes the list's before it becomes
                // visible.
                gridAdapter.selected = listAdapter.selected;
                gridAdapter.selectedIndex = listAdapter.selectedIndex;
                gridAdapter.notifyDataSetChanged();
                startExpandAnimation();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid's possibly reordered data becomes the list's data.
                listAdapter.replaceAll(gridAdapter.getDataSet());
                //make sure category change and notify fragment to refresh list
                if (gridAdapter.selected != null && !gridAdapter.selected.equals(listAdapter.selected)) {
                    listAdapter.communityFragmentListener.onCategorySelected(gridAdapter.selected);
                }
                listAdapter.selected = gridAdapter.selected;
                listAdapter.selectedIndex = gridAdapter.selectedIndex;
                listAdapter.notifyDataSetChanged();

                //save order if changed
                if (orderChanged) {
                    orderChanged = false;
                    saveCategories();
                }
                //start close animation
                startCloseAnimation();
                // The one-second delay lets the 200 ms collapse finish and the list take its new
                // data before scrolling the selection to the left edge.
                categoryList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linearLayoutMgr.scrollToPositionWithOffset(listAdapter.selectedIndex, 0);
                    }
                }, 1000);

            }
        });

        shadowSpace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the shaded area outside the grid closes it just like the close button.
                closeButton.performClick();
            }
        });
    }

    /**
     * Switches between the expanded state (shadow and grid shown, list hidden) and the collapsed
     * one.
     */
    public void showUI(boolean isExpanded) {
        Util.displayView(shadowSpace, isExpanded);
        Util.displayView(gridContainer, isExpanded);
        Util.displayView(listContainer, !isExpanded);
    }

    private void startCloseAnimation() {
        // The grid and shadow are hidden first, so only the animation strip shrinks.
        showUI(false);

        // Scales height from full to zero while keeping the width.
        ScaleAnimation close = new ScaleAnimation(1, 1, 1, 0);
        close.setDuration(200);
        close.setFillBefore(true);

        close.setAnimationListener(new CustomAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animView.setVisibility(View.GONE);
            }
        });
        animView.startAnimation(close);
    }

    /**
     * The strip grows from zero height; fillAfter keeps it at full size once done, and only then
     * are the grid and shadow shown and the callback told.
     */
    private void startExpandAnimation() {
        animView.setVisibility(View.VISIBLE);

        ScaleAnimation expand = new ScaleAnimation(1, 1, 0, 1);
        expand.setDuration(200);
        expand.setFillAfter(true);
        expand.setAnimationListener(new CustomAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onCompleteExpand();
                }
                showUI(true);
            }
        });
        animView.startAnimation(expand);
    }

    public interface ItemTouchHelperViewHolder {
        void onItemSelected();

        void onItemClear();
    }

    /**
     * Lets grid items be long-pressed and dragged in any direction, but never swiped; items whose
     * label is one of the fixed names cannot be picked up or dropped onto.
     */
    private class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private final CategoryAdapter adapter;

        public ItemTouchHelperCallback(CategoryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            CategoryAdapter.ViewHolder categoryHolder = (CategoryAdapter.ViewHolder) viewHolder;
            // The category is found by the label shown in the holder, not by the bound item.
            String viewHolderName = categoryHolder.text.getText().toString();
            int dragFlags = 0;
            int swipeFlags = 0;
            if (isValidCategory(viewHolderName)) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            boolean canMove;
            CategoryAdapter.ViewHolder targetHolder = (CategoryAdapter.ViewHolder) target;
            String targetName = targetHolder.text.getText().toString();
            // A move onto a fixed item is refused, so the dragged item cannot take its slot
            // directly.
            if (isValidCategory(targetName)) {
                adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                orderChanged = true;
                canMove = true;
            } else {
                canMove = false;
            }
            return canMove;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Only the start of a drag or swipe enlarges the item; the return to idle is handled
            // by clearView.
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
            // Runs when the drag ends, restoring the item's size.
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder =
                        (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
            }
        }
    }

    /**
     * Holds one category list plus its own selection; one instance feeds the horizontal list and
     * another the grid.
     */
    private class CategoryAdapter extends KaishiRecyclerAdapter<CommunityCategory> {

        /**
         * Set only on the list adapter by init, so grid taps reach the fragment through the close
         * button instead.
         */
        public CommunityFragment.OnFragmentInteractionListener communityFragmentListener;
        /**
         * A null selection means the item at position 0 is drawn as selected.
         */
        private CommunityCategory selected;
        private int selectedIndex;
        private final Context context;
        /**
         * -1 means no spacing was set, and bind then leaves the item margins unchanged.
         */
        private float spaceBetweenItems = -1;

        public CategoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .listitem_community_category, parent, false);
            return new ViewHolder(view, this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bind(getItem(position), position);
        }

        public void setSpaceBetweenItems(float resultSpace) {
            this.spaceBetweenItems = resultSpace;
        }

        /**
         * Moves one item by swapping it step by step with each neighbour, e.g. [A,B,C,D] moving 1
         * to 3 becomes [A,C,B,D] then [A,C,D,B].
         */
        public void onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(dataSet, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(dataSet, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);

            // The selected item may have shifted, so its index is found again by equality; with no
            // selection the index is left as it was.
            int index = 0;
            for (CommunityCategory communityCategory : dataSet) {
                if (selected != null && selected.equals(communityCategory)) {
                    selectedIndex = index;
                    break;
                }
                index++;
            }
        }


        class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

            public ViewHolder(View itemView, CategoryAdapter categoryAdapter) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.category_icon);
                text = (TextView) itemView.findViewById(R.id.category_text);
                leftMargin = (Space) itemView.findViewById(R.id.left_margin);
                rightMargin = (Space) itemView.findViewById(R.id.right_margin);
                this.adapter = categoryAdapter;
            }

            private final CategoryAdapter adapter;
            private ImageView icon;
            private TextView text;
            private Space leftMargin;
            private Space rightMargin;

            public void bind(final CommunityCategory item, int position) {
                text.setText(item.getName());
                boolean isSelected = false;
                // When nothing is selected yet, the first item is highlighted.
                if (selected == null && 0 == position) {
                    isSelected = true;
                } else if (selected != null && item.equals(selected)) {
                    isSelected = true;
                }
                // Categories with an id load a remote image; those without one load a local
                // resource.
                if (!TextUtils.isEmpty(item.id)) {
                    loadIconAndText(KaishiApp.getPicasso().load(item.img), isSelected);
                } else {
                    loadIconAndText(KaishiApp.getPicasso().load(item.imgRes), isSelected);
                }

                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the already selected item does nothing.
                        if (!item.equals(selected)) {
                            if (communityFragmentListener != null) {
                                communityFragmentListener.onCategorySelected(item);
                            }
                            // The old index is kept so that both the old and the new rows are
                            // redrawn.
                            int deselectedIndex = selectedIndex;
                            selectedIndex = ViewHolder.this.getAdapterPosition();
                            selected = item;
                            adapter.notifyItemChanged(deselectedIndex);
                            adapter.notifyItemChanged(selectedIndex);
                            KaishiApp.trackUserDomain.trackCommunityFilterTopic(item);
                            // A GONE list means this tap came from the grid, so the grid is
                            // closed, which also copies the selection and order back to the list.
                            if (listContainer.getVisibility() == GONE) {
                                closeButton.performClick();
                            } else {
                                categoryList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        linearLayoutMgr.scrollToPositionWithOffset(listAdapter.selectedIndex, 0);
                                    }
                                }, 1000);
                            }
                        }
                    }
                });
                // Each item gets the same space on both sides, so neighbouring items are two
                // spaces apart and the row edges one space.
                boolean hasSpace = spaceBetweenItems != -1;

                if (hasSpace) {
                    int spaceBetween = (int) (spaceBetweenItems + 0.5);
                    leftMargin.getLayoutParams().width = spaceBetween;
                    rightMargin.getLayoutParams().width = spaceBetween;
                }
            }

            /**
             * Selected items get a pink bordered circular icon and pink text; others a plain
             * circle and body-colored text.
             */
            private void loadIconAndText(RequestCreator requestCreator, boolean isSelected) {
                if (isSelected) {
                    requestCreator.transform(new BorderedCircleTransform(ContextCompat
                            .getColor(getContext(), R.color.default_theme_pink), 5)).into
                            (icon);
                    text.setTextColor(ContextCompat.getColor(context, R.color
                            .default_theme_pink));
                } else {
                    requestCreator.transform(new CircleTransform()).into(icon);
                    text.setTextColor(ContextCompat.getColor(context, R.color
                            .default_body_color));
                }
            }

            @Override
            public void onItemSelected() {
                // Enlarges the picked-up item by 20 percent and holds that size while dragged.
                Animation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f);
                scaleAnimation.setDuration(100);
                scaleAnimation.setFillAfter(true);
                itemView.startAnimation(scaleAnimation);
            }

            @Override
            public void onItemClear() {
                // Returns the dropped item from 120 percent to its normal size.
                Animation scaleAnimation = new ScaleAnimation(1.2f, 1, 1.2f, 1);
                scaleAnimation.setDuration(100);
                scaleAnimation.setFillBefore(true);
                itemView.startAnimation(scaleAnimation);

            }
        }
    }

    /**
     * Starts with as many whole items as fit the screen and drops one at a time until the side
     * space reaches the minimum. Example: 1080px, 165px items, 12px minimum gives 6 items, (1080 -
     * 990) / 12 = 7.5 too small, then 5 items, (1080 - 825) / 10 = 25.5.
     */
    private float calculateSpaceBetweenItems(float screenWidth, float itemWidth, float minSpace) {
        int count = (int) (screenWidth / itemWidth);
        float space = getSpace(screenWidth, itemWidth, count);
        while (space < minSpace) {
            count--;
            space = getSpace(screenWidth, itemWidth, count);
        }
        return space;
    }

    /**
     * The leftover width is split into two equal spaces per item, one on each side.
     */
    private float getSpace(float screenWidth, float itemWidth, int count) {
        float spaceRemain = screenWidth - count * itemWidth;
        float space = spaceRemain / (count * 2);
        return space;
    }

    private void saveCategories() {
        // Uses the grid's data, since it holds the order the user dragged into.
        final List<CommunityCategory> data = gridAdapter.getDataSet();
        ArrayList<HashMap<String, String>> request = new ArrayList<>(data.size());
        for (CommunityCategory category : data) {
            // Only categories with a non-empty id are sent, each as a map with a single "id" key,
            // in display order.
            if (!TextUtils.isEmpty(category.id)) {
                HashMap<String, String> entry = new HashMap<>(1);
                entry.put("id", category.id);
                request.add(entry);
            }
        }

        Call<EmptyEntity> saveCall = KaishiApp.getApiService().saveCategories(request);
        saveCall.enqueue(new Callback<EmptyEntity>() {
            @Override
            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                // Retrofit calls onResponse for any HTTP response, so the same filtered order is
                // stored globally whatever the status; on failure nothing is stored and
                // orderChanged is already cleared.
                ArrayList<CommunityCategory> toSave = new ArrayList<>();
                for (CommunityCategory category : data) {
                    if (!TextUtils.isEmpty(category.id)) {
                        toSave.add(category);
                    }
                }
                Global.setCommunityCategories(toSave);
            }

            @Override
            public void onFailure(Call<EmptyEntity> call, Throwable t) {

            }
        });
    }

    private void findViews() {
        categoryList = (RecyclerView) findViewById(R.id.category_list);
        categoryGrid = (RecyclerView) findViewById(R.id.category_grid);
        expandView = findViewById(R.id.expand_view);
        closeButton = findViewById(R.id.close_button);
        shadowSpace = findViewById(R.id.shadow_space);
        gridContainer = findViewById(R.id.grid_container);
        listContainer = findViewById(R.id.list_container);
        animView = findViewById(R.id.anim_view);
    }

    /**
     * Both adapters receive the same categories, but only the list adapter gets the fragment
     * listener.
     */
    public void init(List<CommunityCategory> categoriesList, CommunityFragment
            .OnFragmentInteractionListener communityFragmentListener) {
        listAdapter.replaceAll(categoriesList);
        gridAdapter.replaceAll(categoriesList);
        listAdapter.communityFragmentListener = communityFragmentListener;
    }


    public interface CategorySelectorCallback {
        void onCompleteExpand();
    }

    /**
     * Selects a category from outside the view: both adapters take it, and their indices are set
     * to its position in the list's data, or left as they were if it is absent.
     */
    public void select(CommunityCategory category) {
        int originSelectedIndex = listAdapter.selectedIndex;
        listAdapter.selected = category;
        gridAdapter.selected = category;
        int index = 0;
        for (CommunityCategory communityCategory : listAdapter.getDataSet()) {
            if (communityCategory.equals(category)) {
                listAdapter.selectedIndex = index;
                gridAdapter.selectedIndex = index;
                break;
            }
            index++;
        }

        // The fragment is notified even when the category was already selected; the listener must
        // have been set through init.
        listAdapter.communityFragmentListener.onCategorySelected(category);
        // Only the list rows are redrawn here; the grid picks up the selection when expanded,
        // since the expand click copies it and refreshes the grid.
        listAdapter.notifyItemChanged(originSelectedIndex);
        listAdapter.notifyItemChanged(listAdapter.selectedIndex);
        categoryList.scrollToPosition(listAdapter.selectedIndex);
    }

    /**
     * Both animations are cancelled first so that a pending show cannot end after the hide; the
     * slide-out runs only from VISIBLE and ends by setting GONE.
     */
    public void hidden() {
        mShowAnimation.cancel();
        mHiddenAnimation.cancel();
        if (getVisibility() == View.VISIBLE) {
            startAnimation(mHiddenAnimation);
        }
    }

    public void show() {
        mShowAnimation.cancel();
        mHiddenAnimation.cancel();
        // Shows only from GONE. The view is made VISIBLE before the slide-in starts, since an
        // animation on a GONE view never runs.
        if (getVisibility() == View.GONE) {
            setVisibility(VISIBLE);
            startAnimation(mShowAnimation);
        }
    }

    /**
     * Height from the constructor's measurement, not the current layout height.
     */
    public int getViewHeight() {
        return linearViewHeight;
    }

    /**
     * Returns false only for the two fixed category names, which stay in place in the grid.
     */
    public boolean isValidCategory(String viewHolderName) {
        return !"热门精华".equals(viewHolderName) && !"相同孕龄".equals(viewHolderName);
    }

    /**
     * Told when the expand animation ends; may be null, in which case nothing is called.
     */
    public void setCallbackListener(CategorySelectorCallback listener) {
        this.listener = listener;
    }
}
