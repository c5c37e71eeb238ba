/*
 * Shows the community screen: a horizontal strip of category tabs above a pager with one thread
 * page per category, plus a leading "All" tab and page, so tab i and page i always refer to the
 * same category. Each onResume fetches the categories through the activity's API service. On
 * success the tabs and pages are rebuilt; on failure only the pages are rebuilt, from the
 * categories stored in Global. The three filter toggles, keyword search and the cancel button each
 * act on whichever CommunityThreadsFragment is currently visible. The tab position and filter are
 * saved to Global in onPause and restored in setupFragments, and passive location updates are
 * registered once permission is held.
 */
package com.solvonor.xinkaishi.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.adapter.KaishiStatePagerAdapter;
import com.solvonor.xinkaishi.bean.CommunityCategory;
import com.solvonor.xinkaishi.bean.CommunityCategoryAll;
import com.solvonor.xinkaishi.bean.CommunityCategoryList;
import com.solvonor.xinkaishi.bean.CommunityCategoryNone;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.view.CategoryView;

import java.util.HashMap;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Maps;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Implementing LocationListener lets the fragment pass itself to requestLocationUpdates and later
 * to removeUpdates in onDestroyView.
 */
public class CommunityFragment extends RoboFragment implements LocationListener {
    public static CommunityFragment newInstance() {
        return new CommunityFragment();
    }

    /**
     * RoboGuice fills these view fields during super.onViewCreated, so they can be used only from
     * that point until the view is destroyed.
     */
    @InjectView(R.id.community_view_pager) ViewPager mViewPager;
    @InjectView(R.id.community_categories) LinearLayout mCategoriesList;
    @InjectView(R.id.community_categories_scrollview) HorizontalScrollView mCategoriesScrollView;
    @InjectView(R.id.community_search) ImageView mSearchButton;
    @InjectView(R.id.community_new) ImageView mNewJournal;
    @InjectView(R.id.community_title_bar) View mTitleBar;
    @InjectView(R.id.community_search_title_bar) View mSearchTitleBar;
    @InjectView(R.id.community_threads_filter_all) View mFilterAll;
    @InjectView(R.id.community_threads_filter_near_me) View mFilterNearMe;
    @InjectView(R.id.community_threads_filter_like_me) View mFilterLikeMe;
    @InjectView(R.id.community_search_cancel) TextView headerBackButton;
    @InjectView(R.id.community_search_edit) EditText searchEdit;
    @InjectView(R.id.community_search_clear) View searchClear;
    /**
     * Builds a CategoryView for a given parent; setupTabs uses it for every tab in the strip.
     */
    @Inject CategoryView.Provider categoryViewProvider;

    /**
     * Set in onAttach and cleared in onDetach; the new-thread handler checks it for null before
     * calling back.
     */
    private OnFragmentInteractionListener mListener;
    private KaishiStatePagerAdapter mAdapter;
    /**
     * Kept in a field so onDestroyView can cancel a category request that is still pending.
     */
    private CancelableCallback<CommunityCategoryList> callback;
    /**
     * The active thread filter, exposed through getFilter. setupFragments overwrites it from
     * Global and onPause writes it back.
     */
    private Filter mFilter = Filter.ALL;
    /**
     * Holds the last trimmed search text. Because the field outlives the view, onViewCreated puts
     * it back into the search box when the view is recreated.
     */
    private String keywords;

    public CommunityFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call must come first because it performs the view injection that every
        // listener below relies on.
        super.onViewCreated(view, savedInstanceState);

        // The adapter works on the child fragment manager, so the thread pages belong to this
        // fragment rather than to the activity.
        mAdapter = new KaishiStatePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Keeps the tab strip in step with swipes. The page index is used directly as the strip
        // child index, which works because both lists start with the "All" entry.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Deselect all tab buttons & select appropriate one
                clearCategorySelections();
                final View childAt = mCategoriesList.getChildAt(position);
                if (childAt != null && childAt instanceof CategoryView) {
                    childAt.setSelected(true);
                    // Posted so the scroll runs after layout, once the tab has a measured position
                    // inside the scroll view.
                    childAt.post(new Runnable() {
                        @Override
                        public void run() {
                            ((CategoryView)childAt).scrollToCenter(childAt, mCategoriesScrollView);
                        }
                    });
                }

            }
        });
        
        // Each of the three filter handlers ignores a click on the toggle that is already selected
        // and highlights exactly one toggle. mFilter changes only when a visible threads page is
        // found, and it is set before that page reloads.
        mFilterAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    mFilterAll.setSelected(true);
                    mFilterNearMe.setSelected(false);
                    mFilterLikeMe.setSelected(false);
                    for (Fragment fragment : mAdapter.getRegisteredFragment()) {
                        if (fragment instanceof CommunityThreadsFragment && fragment.isVisible()) {
                            mFilter = Filter.ALL;
                            ((CommunityThreadsFragment) fragment).getCommunityThreads();
                        }
                    }
                }
            }
        });

        mFilterNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    mFilterAll.setSelected(false);
                    mFilterNearMe.setSelected(true);
                    mFilterLikeMe.setSelected(false);
                    for (Fragment fragment : mAdapter.getRegisteredFragment()) {
                        if (fragment instanceof CommunityThreadsFragment && fragment.isVisible()) {
                            mFilter = Filter.NEAR_ME;
                            ((CommunityThreadsFragment) fragment).getCommunityThreads();
                        }
                    }
                }
            }
        });

        mFilterLikeMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    mFilterAll.setSelected(false);
                    mFilterNearMe.setSelected(false);
                    mFilterLikeMe.setSelected(true);
                    for (Fragment fragment : mAdapter.getRegisteredFragment()) {
                        if (fragment instanceof CommunityThreadsFragment && fragment.isVisible()) {
                            mFilter = Filter.LIKE_ME;
                            ((CommunityThreadsFragment) fragment).getCommunityThreads();
                        }
                    }
                }
            }
        });

        // Default highlight for a new view. setupFragments later replaces it with the filter saved
        // in Global.
        mFilterAll.setSelected(true);
        mFilterNearMe.setSelected(false);
        mFilterLikeMe.setSelected(false);

        // Swaps the normal title bar for the search bar, focuses the input and forces the soft
        // keyboard open.
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleBar.setVisibility(View.GONE);
                mSearchTitleBar.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            }
        });

        mNewJournal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    List<CommunityCategory> communityCategories = Global.getCommunityCategories();
                    // The pager holds one page per category plus "All", so when the sizes agree,
                    // inserting at index 0 lines the list up with the pages. For example, with 3
                    // categories and 4 pages, current item 2 selects the second category. If the
                    // pages have not been built yet (0 pages, and 0 - 1 = -1), or the two are out
                    // of step, the listener gets null.
                    if (communityCategories.size() == mAdapter.getItems().size() - 1) {          // Prepend "No Category" so indices line up with the pager pages
                        // Inserting at index 0 shifts every category up by one, so the pager's
                        // current item indexes it directly: page 0 ("All") maps to the "No
                        // Category" entry. Global returns a new list on each call, so the stored
                        // categories stay as they are.
                        communityCategories.add(0, new CommunityCategoryNone());
                        mListener.onNewThreadClicked(communityCategories.get(mViewPager.getCurrentItem()));
                    } else {
                        mListener.onNewThreadClicked(null);
                    }

                }
            }
        });

        // Leaves search mode: hides the keyboard, restores the title bar, empties the input and
        // reloads the visible page with null keywords. The keywords field itself keeps its last
        // value.
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                mTitleBar.setVisibility(View.VISIBLE);
                mSearchTitleBar.setVisibility(View.GONE);
                searchEdit.setText("");
                for (Fragment fragment : mAdapter.getRegisteredFragment()) {
                    if (fragment instanceof CommunityThreadsFragment && fragment.isVisible()) {
                        ((CommunityThreadsFragment) fragment).getCommunityThreads(null);
                    }
                }
            }
        });

        searchEdit.setText(keywords);
        // keywords is refreshed on every editor action, but only IME_ACTION_SEARCH tracks the
        // event, reloads the visible page and hides the keyboard. Only that action returns true so
        // the default handling is skipped; any other action returns false.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                keywords = searchEdit.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HashMap<String, Object> properties = Maps.newHashMap();
                    properties.put("keywords", keywords);
                    ((KaishiActivity) getActivity()).getEventTracker().trackEvent("communitySearch", properties);

                    for (Fragment fragment : mAdapter.getRegisteredFragment()) {
                        if (fragment instanceof CommunityThreadsFragment && fragment.isVisible()) {
                            ((CommunityThreadsFragment)fragment).getCommunityThreads(keywords);
                        }
                    }
                    searchEdit.clearFocus();
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                    handled = true;
                }
                return handled;
            }
        });

        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        mTitleBar.setVisibility(View.VISIBLE);
        mSearchTitleBar.setVisibility(View.GONE);

        // Either permission is enough to register. The passive provider is asked for updates at
        // most once an hour (1000*60*60 = 3,600,000 ms) with no minimum distance. Otherwise both
        // permissions are requested under code 201, and onRequestPermissionsResult handles the
        // answer.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000*60*60, 0.0f, this);
        } else {
            // we will request and handle the permissions for location
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            }, 201);
        }
    }

    /**
     * Only request code 201 is handled. grantResults[0] is the result for fine location because it
     * was listed first. The permission check is repeated before registering with the same
     * parameters used in onViewCreated.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 201:
                // location permission request
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000 * 60 * 60, 0.0f, this);
                    }
                }
        }
    }

    /**
     * Selects the first tab whose category id matches, centres it straight away without posting,
     * and moves the pager to the same index. If nothing matches, every tab is left deselected and
     * the page does not change.
     */
    public void onCategorySelected(String categoryId) {
        clearCategorySelections();
        View child;
        for (int i = 0; i < mCategoriesList.getChildCount(); i++) {
            child = mCategoriesList.getChildAt(i);
            if (child != null && child instanceof CategoryView) {
                if (categoriesMatch(categoryId, (CategoryView)child)) {
                    child.setSelected(true);
                    ((CategoryView)child).scrollToCenter(child, mCategoriesScrollView);
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Compares ids with nulls allowed: a null id matches only a tab whose id is also null, and a
     * non-null id is compared with equals.
     */
    private boolean categoriesMatch(String categoryId, CategoryView child) {
        if (categoryId == null) {
            return child.getCategoryId() == null;
        } else {
            return child.getCategoryId() != null && child.getCategoryId().equals(categoryId);
        }
    }

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Clears the selection from every CategoryView in the strip and skips any other kind of child
     * view.
     */
    private void clearCategorySelections() {
        View child;
        for (int i = 0; i < mCategoriesList.getChildCount(); i++) {
            child = mCategoriesList.getChildAt(i);
            if (child != null && child instanceof CategoryView) {
                child.setSelected(false);
            }
        }
    }

    /**
     * Highlights navigation item 4 in MainActivity and fetches the categories again each time the
     * fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setNavActive(4);
        setupTabs();
    }

    private void setupTabs() {
        // The CancelableCallback wrapper lets onDestroyView cancel the request so that a late
        // response does not reach this anonymous callback.
        callback = new CancelableCallback<>(new Callback<CommunityCategoryList>() {
            @Override
            public void success(CommunityCategoryList communityCategoryList, Response response) {
                // Skips all work when the fragment is no longer attached by the time the response
                // arrives.
                if (getActivity() != null) {
                    // Clears both lists before rebuilding, so repeated resumes do not pile up
                    // duplicate tabs and pages.
                    mCategoriesList.removeAllViews();
                    mAdapter.clearWithoutNotify();

                    // Stores the fresh list so the failure path and the new-thread button can use
                    // it later.
                    Global.setCommunityCategories(communityCategoryList.getCategoryList());

                    // Add an "All" tab for all categories
                    CategoryView categoryAll = categoryViewProvider.get(mCategoriesList);
                    categoryAll.init(new CommunityCategoryAll(), mListener, mCategoriesScrollView);
                    // "All" starts selected; setupFragments then moves the selection to the saved
                    // tab position.
                    categoryAll.setSelected(true);
                    mCategoriesList.addView(categoryAll);
                    CategoryView categoryView;
                    for (CommunityCategory communityCategory : communityCategoryList.getCategoryList()) {
                        categoryView = categoryViewProvider.get(mCategoriesList);
                        categoryView.init(communityCategory, mListener, mCategoriesScrollView);
                        mCategoriesList.addView(categoryView);
                    }
                    // The pages are built from the list that includes "All", which keeps their
                    // indices matched to the tabs added above.
                    setupFragments(communityCategoryList.getCategoryListWithAll());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The error is reported before the attachment check, so it is reported even if the
                // fragment has since been detached.
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_community_categories);

                // If we weren't able to fetch categories, fall back to the stored global categories
                if (getActivity() != null) {
                    // In this path the tab strip is not rebuilt; the pages are, from the stored
                    // list with the "All" entry added as in the success path.
                    mAdapter.clearWithoutNotify();
                    setupFragments(new CommunityCategoryList().setCategoryList(Global.getCommunityCategories()).getCategoryListWithAll());
                }
            }
        });
        ((KaishiActivity)getActivity()).getApiService().getCommunityCategories(callback);
    }

    /**
     * Restores the filter and its highlight from Global, adds one page per category, and then
     * returns to the saved tab. ViewPager clamps an out-of-range position, and in that case
     * getChildAt returns null, so no tab is selected.
     */
    private void setupFragments(List<CommunityCategory> communityCategoryListWithAll) {
        mFilter = Global.getCommunityFilter();
        switch (mFilter) {
            case ALL:
                mFilterAll.setSelected(true);
                mFilterNearMe.setSelected(false);
                mFilterLikeMe.setSelected(false);
                break;
            case NEAR_ME:
                mFilterAll.setSelected(false);
                mFilterNearMe.setSelected(true);
                mFilterLikeMe.setSelected(false);
                break;
            case LIKE_ME:
                mFilterAll.setSelected(false);
                mFilterNearMe.setSelected(false);
                mFilterLikeMe.setSelected(true);
                break;
        }

        for (CommunityCategory category : communityCategoryListWithAll) {
            mAdapter.addWithoutNotify(CommunityThreadsFragment.newInstance(category));
        }
        mAdapter.notifyDataSetChanged();        // Notify once after all items are added

        // This is the position saved in onPause, so after the rebuild the user lands on the page
        // they left.
        int currentTab = Global.getCommunityTabPosition();
        mViewPager.setCurrentItem(currentTab);

        clearCategorySelections();
        final View childAt = mCategoriesList.getChildAt(currentTab);
        if (childAt != null && childAt instanceof CategoryView) {
            childAt.setSelected(true);
            // Posted for the same reason as in onPageSelected: the new tabs have not been laid out
            // yet.
            childAt.post(new Runnable() {
                @Override
                public void run() {
                    ((CategoryView)childAt).scrollToCenter(childAt, mCategoriesScrollView);
                }
            });
        }
    }

    /**
     * Saves the state that setupFragments reads on the next rebuild, whether that follows a resume
     * or a recreated view.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Save tab position & mFilter
        Global.setCommunityTabPosition(mViewPager.getCurrentItem());
        Global.setCommunityFilter(mFilter);
    }

    /**
     * Fails immediately with ClassCastException if the host context does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e){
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
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending category request so its callbacks do not touch destroyed views, and
        // stops the location updates registered for this view.
        if (callback != null) callback.cancel();
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * These location callbacks have empty bodies, so updates delivered here change no state in
     * this class.
     */
    @Override public void onLocationChanged(Location location) { }
    @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
    @Override public void onProviderEnabled(String provider) { }
    @Override public void onProviderDisabled(String provider) { }

    /**
     * The contract the host must implement. onNewThreadClicked receives the category of the
     * current page, or null as described above.
     */
    public interface OnFragmentInteractionListener {
        void onCategorySelected(String categoryId);
        void onNewThreadClicked(CommunityCategory communityCategory);
    }

    /**
     * One value for each filter toggle. It is saved through Global between pauses and read by
     * pages through getFilter.
     */
    public enum Filter {
        ALL, NEAR_ME, LIKE_ME
    }
}
