/*
 * Hosts the three nutrition pages (recommendations, nutrients, advice) in a ViewPager and keeps
 * its position in step with the title bar's tabs. The selected index lives in selectedTabPos and
 * also in the shared Global store: newInstance(Intent) writes the requested tab there,
 * onViewCreated reads it back, and onPause writes the pager's current page so the choice carries
 * over to the next instance. A tab click and a page swipe both end in setupTabs, which records a
 * view event for the page and moves the pager to it. Creating the fragment cancels one
 * notification by id and stamps the access time, and destroying it schedules a reminder.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.KaishiStatePagerAdapter;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TabTitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.TutorialUtil;
import com.solvonor.xinkaishi.util.Util;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.RectLightShape;

public class NutritionFragment extends Fragment {

    /**
     * Tab indices, which also serve as page indices because the tabs and the pager pages are added
     * in this same order.
     */
    public static final int TAB_RECOMMENDATIONS = 0;
    public static final int TAB_NUTRIENTS = 1;
    public static final int TAB_ADVICE = 2;

    private OnFragmentInteractionListener mListener;
    private ViewPager mViewPager;
    private KaishiStatePagerAdapter mAdapter;
    private TabTitleBar tabTitleBar;

    /**
     * Index of the shown tab and page; onPageSelected compares against it so a page that is
     * already recorded is not handled twice.
     */
    private int selectedTabPos = TAB_RECOMMENDATIONS;

    public NutritionFragment() {
        // Required empty public constructor
    }

    public static NutritionFragment newInstance() {
        NutritionFragment fragment = new NutritionFragment();
        return fragment;
    }

    public static NutritionFragment newInstance(Intent intent) {
        NutritionFragment fragment = new NutritionFragment();
        // Stored in Global rather than in fragment arguments; onViewCreated reads it back. A
        // missing extra falls back to the recommendations tab.
        Global.setSelectedNutrientTabPosition(intent.getIntExtra("tab_pos", TAB_RECOMMENDATIONS));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.cancelNotification(KaishiApp.context, 606);
        Global.setNutritionLastAccessedTime(System.currentTimeMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nutrition, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnFragmentInteractionListener; any cast failure is rethrown
            // as a ClassCastException that names the host.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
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

        findViews(view);

        tabTitleBar.setLeftSectionOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                // mListener is null after onDetach, so a click arriving then does nothing.
                if (null != mListener) {
                    mListener.onSearchClicked();
                }
            }
        });

        final TabLayout tabLayout = tabTitleBar.getTab();
        final TabLayout.Tab tabRecommend = tabLayout.newTab().setText(R.string.tab_recommendations);
        final TabLayout.Tab tabNutrients = tabLayout.newTab().setText(R.string.tab_nutrients);
        final TabLayout.Tab tabAdvice = tabLayout.newTab().setText(R.string.tab_advice);

        tabLayout.addTab(tabRecommend);
        tabLayout.addTab(tabNutrients);
        tabLayout.addTab(tabAdvice);

        // Selecting a tab stores its index and, through setupTabs, moves the pager. This is also
        // the path taken when onPageSelected selects a tab after a swipe.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabPos = tabLayout.getSelectedTabPosition();
                setupTabs();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        Util.changeTabFont(tabLayout, "fonts/SYFZLTKHJW.TTF");
        ((MainActivity) getActivity()).setNavActive(2);
        selectedTabPos = Global.getSelectedNutrientTabPosition();
        // getTabAt returns null for an index outside the three tabs, so the stored position must
        // be one of the TAB_ constants.
        tabLayout.getTabAt(selectedTabPos).select();

        mAdapter = new KaishiStatePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        // The order must match the TAB_ constants, because updateCommentLikeCount casts item
        // TAB_RECOMMENDATIONS to NutritionRecommendationFragment.
        mAdapter.add(NutritionRecommendationFragment.newInstance(),
                NutritionNutrientFragment.newInstance(),
                NutritionAdviceFragment.newInstance());

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skips pages already recorded, such as the one just set by setupTabs after a tab
                // click. Otherwise the swipe selects the matching tab, and the tab listener then
                // tracks the page.
                if (selectedTabPos != position) {
                    selectedTabPos = position;
                    TabLayout.Tab tab = tabTitleBar.getTab().getTabAt(selectedTabPos);
                    if (tab != null) {
                        tab.select();
                    } else {
                        // Fallback when the tab bar has no tab at this index, so the page is still
                        // tracked and shown.
                        setupTabs();
                    }
                }
            }
        });

        // Runs after the pages are added, so the pager shows the restored tab and a view event is
        // recorded for it.
        setupTabs();
    }

    private void findViews(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.nutrient_view_pager);
        tabTitleBar = (TabTitleBar) view.findViewById(R.id.layout_header);
    }

    /**
     * Records one pair of analytics events for the selected page, then points the pager at that
     * index. An index outside the three constants skips tracking but is still passed to the pager.
     */
    private void setupTabs() {
        switch (selectedTabPos) {
            case TAB_RECOMMENDATIONS:
                KaishiApp.TrackerAllMixpanelEvent("Nutrition: Recommendations", "Nutrition: Recommendations");
                KaishiApp.getEventTracker().trackEvent("nutritionWeeklyRecommendation");
                break;
            case TAB_NUTRIENTS:
                KaishiApp.TrackerAllMixpanelEvent("Nutrition: Nutrients", "Nutrition: Nutrients");
                KaishiApp.getEventTracker().trackEvent("nutritionNutrientsView");
                break;
            case TAB_ADVICE:
                KaishiApp.TrackerAllMixpanelEvent("Nutrition: Can Cannot Eat", "Nutrition: Can Cannot Eat");
                KaishiApp.getEventTracker().trackEvent("nutritionIngredientsView");
                break;
            default:
                break;
        }

        mViewPager.setCurrentItem(selectedTabPos);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the pager's current page rather than selectedTabPos, so the next instance restores
        // the page last seen.
        Global.setSelectedNutrientTabPosition(mViewPager.getCurrentItem());
    }

    public void updateCommentLikeCount(Recipe updatedRecipe) {
        // The update is forwarded only when the recommendations page is shown and its fragment is
        // added; otherwise it is dropped.
        if (selectedTabPos == TAB_RECOMMENDATIONS) {
            NutritionRecommendationFragment fragment = (NutritionRecommendationFragment) mAdapter.getItem(TAB_RECOMMENDATIONS);
            if (fragment.isAdded()) {
                fragment.updateCommentLikeCount(updatedRecipe);
            }
        }
    }

    public void selectTab(int tabPos) {
        final TabLayout tabLayout = tabTitleBar.getTab();
        // Selecting the tab fires the tab listener, which tracks the page and moves the pager.
        tabLayout.getTabAt(tabPos).select();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Schedules the reminder five days out: 5 × 86,400,000 ms = 432,000,000 ms after the
        // fragment is destroyed.
        Util.scheduleNutritionNotification(KaishiApp.context, 5 * DateUtils.DAY_IN_MILLIS);
    }

    @Override
    public void onResume() {
        super.onResume();
        showTooltips();
    }

    private void showTooltips() {
        // True until the tutorial is marked shown. The flag is set right after the call, so only
        // the first resume passes true.
        boolean showTemp = !Global.hasShownTutorial(NutritionFragment.class.getSimpleName());
        TutorialUtil.show(getActivity(), showTemp,
                new TutorialUtil.GetHighLightListener() {
                    @Override
                    public HighLight getHighLight() {
                        // Highlights the title bar with a rectangular cut-out and places the
                        // tutorial layout below it, over a translucent black mask.
                        return new HighLight(getActivity())
                                .addHighLight(tabTitleBar, R.layout.tutorial_nutrition_main,
                                        new OnBottomPosCallback(10.0F),
                                        new RectLightShape())
                                .maskColor(ContextCompat.getColor(getContext(), R.color.black_transparent_75));
                    }
                });
        Global.setShownTutorial(NutritionFragment.class.getSimpleName(), true);
    }

    public interface OnFragmentInteractionListener {
        void onSearchClicked();
    }

}
