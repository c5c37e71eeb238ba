/*
 * Builds the community screen: a two-page ViewPager holding a thread list (page 0) and a recommend
 * layout (page 1), with tabs bound to the pager, a title bar that swaps with a search bar, and a
 * floating create button that slides away while either page scrolls. The root view is inflated
 * once and reused when the view is recreated. Search, category changes and post results all go to
 * the thread list, fetched by index from viewList, so initViews must have run before any of those
 * paths. Create clicks go to the host, which must implement OnFragmentInteractionListener, and
 * onResume applies a pending sub-screen request at most once.
 */
package com.solvonor.xinkaishi.activity.community.thread.main;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.KaishiViewPageAdapter;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TabTitleBar;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CategorySelector;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsView;
import com.solvonor.xinkaishi.activity.community.thread.main.recommend.RecommendLayout;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.TutorialUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.RectLightShape;

/**
 * {@link Fragment} subclass.
 * <p/>
 * Use the {@link CommunityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CommunityFragment extends Fragment {

    public final static String KEY_SUB_SCREEN_NAME = "KEY_SUB_SCREEN_NAME";
    /**
     * Value for setSubScreen that makes the next onResume select tab 1, the recommend page.
     */
    public final static String PAGE_RECOMMEND = "PAGE_RECOMMEND";

    private static final String TAG = "CommunityFragment";

    /**
     * Tab labels in page order; the length sizes viewList, and entries are listed in the same
     * order the pages are added in initViews.
     */
    private static final int[] tabTitles = new int[] {
            R.string.community_all,
            R.string.community_my_follow,
    };

    /**
     * Pending page request from setSubScreen; the next onResume reads it and resets it to null,
     * and only PAGE_RECOMMEND has an effect.
     */
    private String subScreen;
    // Views

    private View rootView;
    private ImageView mSearchButton;
    private FloatingActionButton mCreateButton;
    private ViewPager viewPager;
    private TabTitleBar mTabTitleBar;

    private View mTitleBar;
    private View mSearchTitleBar;
    /**
     * Pager pages: index 0 is the CommunityThreadsView and index 1 the RecommendLayout, which
     * getCommunityThreadsView and recommendChanged cast by position.
     */
    private ArrayList<View> viewList;

    private KaishiViewPageAdapter adapter;

    private TextView headerBackButton;
    private EditText searchEdit;
    /**
     * Last trimmed text from the search box, written on every editor action and put back into the
     * box when the view is recreated.
     */
    private String keywords;

    /**
     * One listener shared by both pages, so scrolling either page hides and shows the same create
     * button.
     */
    private NewPostBtnAnimController newPostBtnAnimController;

    private OnFragmentInteractionListener mListener;

    public CommunityFragment() {
        // Required empty public constructor
    }

    public static CommunityFragment newInstance() {
        return new CommunityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and wiring happen only the first time, so a recreated view reuses the same
        // pages and whatever they have already loaded.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_community, container, false);
            findViews(rootView);
            initViews();
        }
        // A cached rootView can still belong to the previous container, and adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Uses mCreateButton, viewPager and mTabTitleBar, so it must run after findViews.
     */
    private void initViews() {
        TabLayout threadTab = mTabTitleBar.getTab();

        viewList = new ArrayList<>(tabTitles.length);
        newPostBtnAnimController = new NewPostBtnAnimController(mCreateButton);

        CommunityThreadsView communityThreadsView = new CommunityThreadsView(getContext());
        communityThreadsView.addOnScrollListener(newPostBtnAnimController);

        // When the category selector finishes expanding, the second tutorial is offered over its
        // grid.
        communityThreadsView.categorySelector.setCallbackListener(new CategorySelector.CategorySelectorCallback() {
            @Override
            public void onCompleteExpand() {
                showToolTips2();
            }
        });

        RecommendLayout recommendLayout = new RecommendLayout(getContext());
        recommendLayout.addOnScrollListener(newPostBtnAnimController);

        viewList.add(communityThreadsView);
        viewList.add(recommendLayout);

        adapter = new KaishiViewPageAdapter(getContext(), viewList, tabTitles);
        viewPager.setAdapter(adapter);
        mTabTitleBar.getTab().setupWithViewPager(viewPager);
        // The font is applied after setupWithViewPager because that call rebuilds the tabs from
        // the adapter's titles.
        Util.changeTabFont(threadTab, "fonts/SYFZLTKHJW.TTF");
        // Cross-fades pages by their offset from the current page, in page widths; for example, at
        // offset 0.3 or -0.3 a page's alpha is 0.7, and at exactly 1 or -1 it is 0.
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {

                if (position > 1) {
                    page.setAlpha(1);
                } else if (position >= 0) {
                    page.setAlpha(1 - position);
                } else if (position > -1) {
                    page.setAlpha(1 + position);
                } else {
                    page.setAlpha(0);
                }
            }
        });
    }

    private void findViews(View view) {
        mTitleBar = view.findViewById(R.id.community_title_bar);
        mSearchTitleBar = view.findViewById(R.id.community_search_title_bar);
        mSearchButton = (ImageView) view.findViewById(R.id.community_search);
        mCreateButton = (FloatingActionButton) view.findViewById(R.id.community_new);

        headerBackButton = (TextView) view.findViewById(R.id.search_cancel);
        searchEdit = (EditText) view.findViewById(R.id.search_edit);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabTitleBar = (TabTitleBar) view.findViewById(R.id.community_layout_header);
        // INVISIBLE hides the left icon but keeps its space in the title bar layout.
        mTabTitleBar.getLeftImageView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logs the current tab's event key, then replaces the title bar with the search bar and
        // opens the keyboard.
        mSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap kaishimap = MPHashMap.buildHashMap(
                        new MPEntry<>("currentCategory", Global.getCommunityTabPosition().eventKey));
                KaishiApp.TrackerAllMixpanelEvent("Community: Search", null, "Community: Search", kaishimap);
                mTitleBar.setVisibility(View.GONE);
                mSearchTitleBar.setVisibility(View.VISIBLE);
                Util.showKeyboard(v.getContext());
            }
        });

        // A category with an empty id is passed to the host as null, so the host gets no preset
        // category.
        mCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    CommunityCategory category = getCommunityThreadsView().getCategory();
                    if (TextUtils.isEmpty(category.id)) {
                        mListener.onNewThreadClicked(null);
                    } else {
                        mListener.onNewThreadClicked(category);
                    }
                }
            }
        });
        // Leaves search mode: restores the title bar, empties the box and re-fetches threads with
        // null in place of a keyword.
        headerBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                mTitleBar.setVisibility(View.VISIBLE);
                mSearchTitleBar.setVisibility(View.GONE);
                searchEdit.setText("");
                getCommunityThreadsView().getCommunityThreads(null);
            }
        });
        // Puts back the last search text after the view is recreated; the search bar itself stays
        // hidden until reopened.
        searchEdit.setText(keywords);
        searchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Stored before the action check, so non-search actions also update keywords.
                keywords = searchEdit.getText().toString().trim();
                // Only the IME search action is handled: it logs the term, fetches matching
                // threads and hides the keyboard, then returns true; other actions return false
                // and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("keywords", keywords);
                    KaishiApp.getEventTracker().trackEvent("communitySearch", map);

                    // The first map carries only the term; the second adds the current tab's event
                    // key.
                    HashMap mixpanlMap = MPHashMap.buildHashMap(
                            new MPEntry<>("Search Term", keywords));
                    String eventKey = Global.getCommunityTabPosition().eventKey;
                    HashMap kaishiMixpanelMap = MPHashMap.buildHashMap(
                            new MPEntry<>("Search Term", keywords),
                            new MPEntry<>("currentCategory", eventKey));
                    KaishiApp.TrackerAllMixpanelEvent("Community: Search: Results", mixpanlMap,
                            "Community: Search: Results", kaishiMixpanelMap);

                    getCommunityThreadsView().getCommunityThreads(keywords);
                    searchEdit.clearFocus();
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // Starts every created view in title mode, even when an earlier view was left in search
        // mode.
        mTitleBar.setVisibility(View.VISIBLE);
        mSearchTitleBar.setVisibility(View.GONE);
    }

    /**
     * Always forwarded to the thread list, whichever page is showing.
     */
    public void onScroll(int scrollY, int mLastScrollY) {
        getCommunityThreadsView().onScroll(scrollY, mLastScrollY);
    }

    /**
     * newPostBtnAnimController is created in initViews, so this must not be called before the
     * first onCreateView.
     */
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        newPostBtnAnimController.onScrollStateChanged(recyclerView, newState);
    }

    public void onCategorySelected(CommunityCategory category) {
        getCommunityThreadsView().loadData(category);
    }

    /**
     * Refreshes recommendations only while page 1 is showing; otherwise nothing happens.
     */
    public void recommendChanged() {
        if (viewPager.getCurrentItem() == 1) {
            RecommendLayout recommendLayout = (RecommendLayout) viewList.get(1);
            if (recommendLayout != null) {
                recommendLayout.getRecommends();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // deal with inner nav
        ((MainActivity) getActivity()).setNavActive(4);
        // The request is cleared before it is acted on, so later resumes do not select the tab
        // again.
        if (subScreen != null) {
            String screen = subScreen;
            subScreen = null;
            if (PAGE_RECOMMEND.equals(screen)) {
                TabLayout.Tab tab = mTabTitleBar.getTab().getTabAt(1);
                if (tab != null) {
                    tab.select();
                }
            }
        }
        // Runs on every resume; the tutorial key is marked shown right after the first call, so
        // later calls pass false.
        showToolTips1();
    }

    /**
     * Highlights the category selector; the keys built from the class name plus "1" or "2" track
     * the two tutorials separately.
     */
    private void showToolTips1() {
        if (getContext() instanceof MainActivity) {
            final MainActivity activity = (MainActivity) this.getContext();
            TutorialUtil.show(activity, !Global.hasShownTutorial(CommunityThreadsView.class.getSimpleName() + "1"), new TutorialUtil.GetHighLightListener() {
                @Override
                public HighLight getHighLight() {
                    return new HighLight(activity)
                            .addHighLight(getCommunityThreadsView().findViewById(R.id.community_category_selector),
                                    R.layout.tutorial_community_category_selector,
                                    new OnBottomPosCallback(10.0F), new RectLightShape())
                            .maskColor(ContextCompat.getColor(getContext(), R.color.black_transparent_75));
                }
            });
            Global.setShownTutorial(CommunityThreadsView.class.getSimpleName() + "1", true);
        }
    }

    /**
     * Same pattern as showToolTips1, over the expanded selector's grid; it is reached through the
     * selector's onCompleteExpand callback.
     */
    private void showToolTips2() {
        if (getContext() instanceof MainActivity) {
            final MainActivity activity = (MainActivity) this.getContext();
            TutorialUtil.show(activity, !Global.hasShownTutorial(CommunityThreadsView.class.getSimpleName() + "2"), new TutorialUtil.GetHighLightListener() {
                @Override
                public HighLight getHighLight() {
                    return new HighLight(activity)
                            .addHighLight(getCommunityThreadsView().findViewById(R.id.grid_container),
                                    R.layout.tutorial_community_category_selector_expanded,
                                    new OnBottomPosCallback(10.0F), new RectLightShape())
                            .maskColor(ContextCompat.getColor(getContext(), R.color.black_transparent_75));
                }
            });
            Global.setShownTutorial(CommunityThreadsView.class.getSimpleName() + "2", true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any failed cast is rethrown as a ClassCastException that names the host context.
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
        // Clearing the listener makes create clicks after detach do nothing, through the null
        // check in the click handler.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Requires viewList to be built; before the first onCreateView, viewList is null.
     */
    public CommunityThreadsView getCommunityThreadsView() {
        return (CommunityThreadsView) viewList.get(0);
    }

    /**
     * Takes effect only if it is called before the next onResume.
     */
    public void setSubScreen(String driveInto) {
        subScreen = driveInto;
    }

    /**
     * A null category does nothing; otherwise the pager jumps to the thread list, which is told
     * about the post and reloaded for that category.
     */
    public void newThreadPostResult(CommunityCategory category) {
        if (category != null) {
            viewPager.setCurrentItem(0);
            getCommunityThreadsView().newThreadPosted();
            getCommunityThreadsView().loadData(category);
        }
    }

    /**
     * The host implements this; the fragment calls only onNewThreadClicked, passing null when the
     * selected category has no id.
     */
    public interface OnFragmentInteractionListener {

        void onNewThreadClicked(CommunityCategory category);

        void onCategorySelected(CommunityCategory category);
    }

}
