/*
 * Hosts three nutrition pages (recommendations, nutrients, advice) in a ViewPager driven by three
 * tab labels, plus a header with a search button. Tapping a tab and swiping a page both set
 * selectedTabPos and call setupTabs, which highlights one tab, records an analytics event and
 * moves the pager. The chosen page is kept across pauses through Global: onPause stores the
 * pager's current item and onResume reads it back and applies it. The host must implement
 * OnFragmentInteractionListener and be a MainActivity, which is also cast to KaishiActivity.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.adapter.KaishiStatePagerAdapter;
import com.solvonor.xinkaishi.util.Global;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class NutritionFragment extends RoboFragment {
    /**
     * These values are used directly as pager indexes, so they must match the order in which pages
     * are added below.
     */
    private static final int TAB_RECOMMENDATIONS = 0;
    private static final int TAB_NUTRIENTS = 1;
    private static final int TAB_ADVICE = 2;

    @InjectView(R.id.main_title)
    TextView mHeaderTitle;
    @InjectView(R.id.header_left_image)
    ImageView mSearchButton;
    @InjectView(R.id.nutrient_view_pager)
    ViewPager mViewPager;
    @InjectView(R.id.nutrient_tab_recommendations)
    TextView mTabRecommendations;
    @InjectView(R.id.nutrient_tab_nutrients)
    TextView mTabNutrients;
    @InjectView(R.id.nutrient_tab_advice)
    TextView mTabAdvice;

    private OnFragmentInteractionListener mListener;
    /**
     * Overwritten in onResume from Global, so this initial value matters only until the first
     * resume.
     */
    private int selectedTabPos = TAB_RECOMMENDATIONS;


    public static NutritionFragment newInstance() {
        return new NutritionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nutrition, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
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
        mHeaderTitle.setText(R.string.nutrition);
        mSearchButton.setImageResource(R.drawable.button_search);
        mSearchButton.setVisibility(View.VISIBLE);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is cleared in onDetach, so a click arriving after detach is
                // ignored.
                if (mListener != null) mListener.onSearchClicked();
            }
        });

        // Using the child fragment manager ties the three pages to this fragment's lifecycle
        // instead of the activity's.
        KaishiStatePagerAdapter mAdapter = new KaishiStatePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // The order of arguments fixes the page indexes at 0, 1 and 2, matching the TAB_
        // constants.
        mAdapter.add(NutritionRecommendationFragment.newInstance(),
                NutritionNutrientFragment.newInstance(), NutritionAdviceFragment.newInstance());
        // A swipe updates the tab highlight and analytics by the same path as a tab tap.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedTabPos = position;
                setupTabs();
            }
        });

        mTabRecommendations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTabPos = TAB_RECOMMENDATIONS;
                setupTabs();
            }
        });
        mTabNutrients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTabPos = TAB_NUTRIENTS;
                setupTabs();
            }
        });
        mTabAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTabPos = TAB_ADVICE;
                setupTabs();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavActive(2);

        // Each resume restores the saved tab and, through setupTabs, records its analytics event
        // again.
        selectedTabPos = Global.getSelectedNutrientTabPosition();
        setupTabs();
    }

    /**
     * For example, with selectedTabPos 1 only the Nutrients tab is selected,
     * "nutritionNutrientsView" is tracked and the pager moves to page 1. A value outside 0 to 2
     * matches no case, so no tab changes, but it is still passed to setCurrentItem.
     */
    private void setupTabs() {
        switch (selectedTabPos) {
            case TAB_RECOMMENDATIONS:
                mTabRecommendations.setSelected(true);
                mTabNutrients.setSelected(false);
                mTabAdvice.setSelected(false);
                ((KaishiActivity) getActivity()).getEventTracker().trackEvent("nutritionWeeklyRecommendation");
                break;
            case TAB_NUTRIENTS:
                mTabRecommendations.setSelected(false);
                mTabNutrients.setSelected(true);
                mTabAdvice.setSelected(false);
                ((KaishiActivity) getActivity()).getEventTracker().trackEvent("nutritionNutrientsView");
                break;
            case TAB_ADVICE:
                mTabRecommendations.setSelected(false);
                mTabNutrients.setSelected(false);
                mTabAdvice.setSelected(true);
                ((KaishiActivity) getActivity()).getEventTracker().trackEvent("nutritionIngredientsView");
                break;
        }
        mViewPager.setCurrentItem(selectedTabPos);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the pager's actual page rather than selectedTabPos; onResume reads this value
        // back.
        Global.setSelectedNutrientTabPosition(mViewPager.getCurrentItem());
    }

    /**
     * Implemented by the host activity; it receives taps on the header search button.
     */
    public interface OnFragmentInteractionListener {
        void onSearchClicked();
    }
}
