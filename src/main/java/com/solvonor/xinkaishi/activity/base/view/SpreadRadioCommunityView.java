/*
 * Provides a two-tab dropdown filter bar, one tab choosing a community category and one choosing a
 * filter, with a single shared list that opens under whichever tab is tapped. A tap on a tab goes
 * to headSelect, which toggles that tab, closes the other, loads the tab's items and callback into
 * ChoiceAdapter and expands the list. A list tap runs the stored callback, which marks the chosen
 * item, closes the tab and then reports the choice. Category choices go to the fragment listener,
 * and filter choices go to the click listener at the same index. init must be called after
 * inflation has finished, because it writes into the tab views found in onFinishInflate.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.AnimationListenerImpl;
import com.solvonor.xinkaishi.activity.community.thread.main.CommunityFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class SpreadRadioCommunityView extends FrameLayout {
    /**
     * Tab for the category list; it is found in onFinishInflate, so it is null before inflation
     * completes.
     */
    private SpreadRadioHeadView mCategoryChoice;
    private SpreadRadioHeadView mFilterChoice;
    private ViewGroup mSpreadSelectListContainer;
    private ListView mSpreadSelectListview;
    private ChoiceAdapter mChoiceAdapter;

    private Animation mShowAnimation;
    private Animation mHiddenAnimation;
    private Animation mExpandAnimation;
    private Animation mCollapseAnimation;
    private CommunityFragment.OnFragmentInteractionListener mListener;
    /**
     * Indexed by filter position: the listener at index i runs when the i-th filter item is
     * chosen.
     */
    private List<OnClickListener> mOnclickList = new ArrayList<>();
    /**
     * Holds both tabs so that headSelect can keep at most one of them spread at a time.
     */
    private ArrayList<SpreadRadioHeadView> mHeadList = new ArrayList<>();

    /**
     * Natural height of the bar, measured once at the end of onFinishInflate.
     */
    private int height;

    public SpreadRadioCommunityView(Context context) {
        this(context, null);
    }

    public SpreadRadioCommunityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadRadioCommunityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Child views are only looked up in onFinishInflate, so the fields stay null until the
        // inflated content is finished.
        LayoutInflater.from(getContext()).inflate(R.layout.view_spread_radio_community, this);
    }

    /**
     * Sets the category list before the current category, because setCommunityCategory marks the
     * item with the matching id in the list that was just set. communityCategory must be non-null
     * and have a non-null id. onclickList replaces the default empty list and may be null;
     * headSelect checks for that.
     */
    public void init(List<CommunityCategory> communityCategoryList, CommunityCategory communityCategory, CommunityFragment.OnFragmentInteractionListener listener, List<CommunityCategory> filterCommunityCategory, List<OnClickListener> onclickList) {
        mCategoryChoice.setCommunityCategoryList(communityCategoryList);
        mCategoryChoice.setCommunityCategory(communityCategory);
        mFilterChoice.setCommunityCategoryList(filterCommunityCategory);
        mListener = listener;
        mOnclickList = onclickList;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCategoryChoice = (SpreadRadioHeadView) findViewById(R.id.category_choice);
        mCategoryChoice.setType(SpreadRadioHeadView.Type.CATEGORY);

        mFilterChoice = (SpreadRadioHeadView) findViewById(R.id.filter_choice);
        mFilterChoice.setType(SpreadRadioHeadView.Type.FILTER);

        mHeadList.add(mCategoryChoice);
        mHeadList.add(mFilterChoice);

        mSpreadSelectListContainer = (ViewGroup) findViewById(R.id.spread_select_listview_container);
        // A tap on the container area outside the list closes whichever tab is open, because
        // headSelect toggles a spread tab back off.
        mSpreadSelectListContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (SpreadRadioHeadView headView : mHeadList) {
                    if (headView.getSpread()) {
                        headSelect(headView);
                    }
                }

            }
        });

        mSpreadSelectListview = (ListView) findViewById(R.id.spread_select_listview);

        mCategoryChoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                headSelect(mCategoryChoice);
            }
        });

        mFilterChoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                headSelect(mFilterChoice);
            }
        });

        mChoiceAdapter = new ChoiceAdapter();

        mSpreadSelectListview.setAdapter(mChoiceAdapter);
        // Forwards the tapped row to the callback from the last setSelect; before any tab has been
        // opened the callback is null and taps are ignored.
        mSpreadSelectListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mChoiceAdapter.mItemChoiceInterface != null) {
                    mChoiceAdapter.mItemChoiceInterface.itemChoice(position);
                }
            }
        });

        // The show and hide animations move the whole bar; visibility is only switched when they
        // end.
        mShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_up);
        mShowAnimation.setAnimationListener(new AnimationListenerImpl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                SpreadRadioCommunityView.this.setVisibility(View.VISIBLE);
            }
        });

        mHiddenAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_up);
        mHiddenAnimation.setAnimationListener(new AnimationListenerImpl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                SpreadRadioCommunityView.this.setVisibility(View.GONE);
            }
        });

        // Expand and collapse run on the list alone; the list becomes VISIBLE once the expand
        // ends, and collapsing hides both the list and its container.
        mExpandAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.expand);
        mExpandAnimation.setAnimationListener(new AnimationListenerImpl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mSpreadSelectListview.setVisibility(View.VISIBLE);
            }
        });

        mCollapseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.collapse);
        mCollapseAnimation.setAnimationListener(new AnimationListenerImpl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mSpreadSelectListContainer.setVisibility(View.GONE);
                mSpreadSelectListview.setVisibility(View.GONE);
            }
        });

        // Measures with UNSPECIFIED in both directions to get the bar's natural size. The height
        // therefore reflects the content at inflation time, not data added later through init.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        measure(w, h);
        height = getMeasuredHeight();
    }

    /**
     * Toggles the given tab and forces every other tab closed. For example, with the category tab
     * open, a tap on the filter tab closes the category tab, opens the filter tab, reloads the
     * adapter with the filter items and plays the expand animation. A second tap on the same tab
     * only hides the container, with no collapse animation.
     */
    private void headSelect(SpreadRadioHeadView headView) {
        for (SpreadRadioHeadView head : mHeadList) {
            if (head == headView) {
                head.setSpread(!head.getSpread());
                if (head.getSpread()) {
                    // The callback captures this particular tab, so a row tap always applies to
                    // the tab that was open when the list was filled.
                    mChoiceAdapter.setSelect(headView.getCommunityCategoryList(), new SpreadRadioHeadView.ItemChoiceInterface() {
                        @Override
                        public void itemChoice(int position) {
                            // Marks the item before headSelect closes the tab, because
                            // setSpread(false) refreshes the title from the select flags.
                            headView.setSelect(position);
                            SpreadRadioCommunityView.this.headSelect(headView);

                            if (SpreadRadioHeadView.Type.CATEGORY == headView.getType()) {
                                CommunityCategory communityCategory =  headView.getCommunityCategoryList().get(position);
                                KaishiApp.trackUserDomain.trackCommunityFilterTopic(communityCategory);
                                if (mListener != null) {
                                    mListener.onCategorySelected(communityCategory);
                                }
                            } else if (SpreadRadioHeadView.Type.FILTER == headView.getType()) {
                                // Positions past the end of the listener list, or a null list, are
                                // ignored rather than throwing.
                                if (mOnclickList != null && position < mOnclickList.size()) {
                                    OnClickListener listener = mOnclickList.get(position);
                                    if (listener != null) {
                                        listener.onClick(null);
                                    }
                                }
                            }
                        }
                    });
                    // setSelect does not notify the list itself, so the rows are refreshed here
                    // before the expand starts.
                    mChoiceAdapter.notifyDataSetChanged();
                    startAnimation(VISIBLE);
                } else {
                    mSpreadSelectListContainer.setVisibility(View.GONE);
                }
            } else {
                head.setSpread(false);
            }
        }
    }

    /**
     * Only VISIBLE and GONE are handled; any other value does nothing. Both list animations are
     * cancelled first so that a new one never overlaps one still running.
     */
    private void startAnimation(int visible) {
        if (visible == View.VISIBLE) {
            mSpreadSelectListContainer.setVisibility(visible);
            mExpandAnimation.cancel();
            mCollapseAnimation.cancel();
            mSpreadSelectListview.startAnimation(mExpandAnimation);
        } else if (View.GONE == visible) {
            mExpandAnimation.cancel();
            mCollapseAnimation.cancel();
            mSpreadSelectListview.startAnimation(mCollapseAnimation);
        }
    }

    /**
     * Runs only when the bar is GONE; this calls View.startAnimation(Animation), not the private
     * int overload, and the bar becomes VISIBLE when the animation ends.
     */
    public void show() {
        mShowAnimation.cancel();
        mHiddenAnimation.cancel();

        if (this.getVisibility() == View.GONE) {
            startAnimation(mShowAnimation);
        }
    }

    /**
     * Runs only when the bar is VISIBLE, and sets it to GONE once the hide animation ends.
     */
    public void hidden() {
        canAnimate();
        mShowAnimation.cancel();
        mHiddenAnimation.cancel();

        if (this.getVisibility() == View.VISIBLE) {
            startAnimation(mHiddenAnimation);
        }
    }

    /**
     * Returns the height taken in onFinishInflate; it is 0 if measuring gave no size.
     */
    public int getViewHeight() {
        return height;
    }

    /**
     * Lists the items of whichever tab is open and holds that tab's row-tap callback.
     */
    public class ChoiceAdapter extends BaseAdapter {
        private List<CommunityCategory> mChoiceList = new ArrayList<>();
        public SpreadRadioHeadView.ItemChoiceInterface mItemChoiceInterface;

        /**
         * Copies the item references into its own list, so the select flags stay shared with the
         * tab's list while later changes to the tab's list itself do not show here.
         */
        public void setSelect(List<CommunityCategory> choiceList, SpreadRadioHeadView.ItemChoiceInterface itemChoiceInterface) {
            mChoiceList.clear();
            mChoiceList.addAll(choiceList);
            mItemChoiceInterface = itemChoiceInterface;
        }

        @Override
        public int getCount() {
            return mChoiceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mChoiceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions themselves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemChoiceHolder viewHolder;
            // Inflates and caches the row's child views only for a new row; recycled rows reuse
            // the holder kept in the tag.
            if (convertView == null) {
                viewHolder = new ItemChoiceHolder();

                convertView = LayoutInflater.from(SpreadRadioCommunityView.this.getContext()).inflate(R.layout.listitem_community_spread, null);

                viewHolder.textView = (TextView) convertView.findViewById(R.id.spread_item_text);
                viewHolder.imageview = (ImageView) convertView.findViewById(R.id.spread_diliver);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemChoiceHolder) convertView.getTag();
            }

            viewHolder.textView.setText(mChoiceList.get(position).getName());

            CommunityCategory communityCategory = (CommunityCategory) getItem(position);

            // Selected rows use the default highlight colour for both text and divider; all others
            // use black text and the plain divider colour.
            if (communityCategory.select) {

                viewHolder.textView.setTextColor(ColorUtil.getDefault(getContext()));
                viewHolder.imageview.setBackgroundColor(ColorUtil.getDefault(getContext()));

            } else {

                viewHolder.textView.setTextColor(getResources().getColor(R.color.black));
                viewHolder.imageview.setBackgroundColor(getResources().getColor(R.color.default_divider_color));

            }


            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();

            // Invalidation also expands the list again through the outer view's private
            // startAnimation.
            SpreadRadioCommunityView.this.startAnimation(VISIBLE);

        }
    }

    /**
     * Caches one row's text and divider views for reuse.
     */
    public static class ItemChoiceHolder {
        public TextView textView;
        public ImageView imageview;

    }

}
