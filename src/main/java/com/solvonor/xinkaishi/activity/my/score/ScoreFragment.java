/*
 * Hosts the score screen: a header with back and rules buttons, a summary of the score totals, and
 * a two-page pager holding the task list and the score detail list. initView builds the header,
 * fills the segment tabs and the pager, and links them so a tab tap moves the pager and a page
 * swipe moves the tab, with selectedTabPos tracking the current position. updateTotalScore fills
 * in the summary numbers and makes their fields visible.
 */
package com.solvonor.xinkaishi.activity.my.score;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiStatePagerAdapter;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.net.ApiGateway;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ScoreFragment extends Fragment {

  /**
   * Tab indexes line up with the order in which pages are added to the pager adapter in initView:
   * task page first, details page second.
   */
  private static final int TAB_MY_TASK = 0;
  private static final int TAB_SCORE_DETAILS = 1;

  //actionbar
  private ImageView mHeadLeftImage;
  private TextView mHeadRightText;
  private TextView mMainTitle;

  private TextView mScoreTotalGrand;
  private ImageView mScoreTotalGrandIcon;
  private TextView mScoreTotalAlreadyGet;
  private TextView mScoreTotalRemaining;

  private SegmentTabLayout tabLayout;
  private int selectedTabPos = TAB_MY_TASK;

  private ViewPager mViewPager;
  private KaishiStatePagerAdapter mAdapter;

  private List<Call> callsList = new ArrayList<>();

  public static ScoreFragment newInstance() {
    return new ScoreFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_score, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    findViews(view);

    initView();

    // Records an analytics event each time the view is created.
    KaishiApp.TrackerAllMixpanelEvent("Profile: My Hearts", "Profile: My Hearts");
  }

  private void findViews(View view) {
    mHeadLeftImage = (ImageView) view.findViewById(R.id.header_left_image);
    mHeadRightText = (TextView) view.findViewById(R.id.header_right_text);
    mMainTitle = (TextView) view.findViewById(R.id.header_center_text);

    mScoreTotalGrand = (TextView) view.findViewById(R.id.score_total_grand);
    mScoreTotalAlreadyGet = (TextView) view.findViewById(R.id.score_total_already_get);
    mScoreTotalRemaining = (TextView) view.findViewById(R.id.score_total_remaining);
    mScoreTotalGrandIcon = (ImageView) view.findViewById(R.id.score_total_grand_icon);

    mViewPager = (ViewPager) view.findViewById(R.id.score_view_pager);
    tabLayout = (SegmentTabLayout) view.findViewById(R.id.score_tab);
  }

  private void initView() {
    mHeadLeftImage.setVisibility(View.VISIBLE);
    mHeadLeftImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The back arrow behaves like the host activity's back button.
        getActivity().onBackPressed();
      }
    });

    mHeadRightText.setVisibility(View.VISIBLE);
    mHeadRightText.setText(R.string.fragment_score_actionbar_right_txt);
    mHeadRightText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent gotoScoreRule = new Intent(getActivity(), WebViewActivity.class);
        // The rules page URL is the selected endpoint's oss base with the rules path string
        // appended; the extra flag turns off sharing in the web view.
        gotoScoreRule.putExtra("url_extra", ApiGateway.getSelectedEndpoint().oss + getString(R.string.score_rule_url));
        gotoScoreRule.putExtra("extra_is_disable_share", true);
        startActivity(gotoScoreRule);
      }
    });

    // Tab labels are given in the same order as the pages added to the pager below, so tab index
    // and page index match.
    tabLayout.setTabData(new String[]{getString(R.string.fragment_score_tab_my_task), getString(R.string.fragment_score_tab_score_details)});
    tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
      @Override
      public void onTabSelect(int position) {
        selectedTabPos = position;
        // The tab listener and the page listener each update the other widget; selectedTabPos
        // keeps the last position from either side.
        mViewPager.setCurrentItem(selectedTabPos);
      }

      @Override
      public void onTabReselect(int position) {

      }
    });

    mAdapter = new KaishiStatePagerAdapter(getChildFragmentManager());
    mViewPager.setAdapter(mAdapter);
    mAdapter.add(ScoreTaskFragment.newInstance(), ScoreDetailsFragment.newInstance());
    mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        selectedTabPos = position;
        tabLayout.setCurrentTab(selectedTabPos);
      }
    });
  }

  /**
   * Shows the score total and progress: score is displayed as is, get and max go into the
   * already-earned text, and the remaining text shows max minus get, so get 30 and max 100 gives
   * 70. The icon and the two progress fields become visible only here.
   */
  public void updateTotalScore(int score, int get, int max) {
    mScoreTotalGrandIcon.setVisibility(View.VISIBLE);

    mScoreTotalGrand.setText(score + "");

    mScoreTotalAlreadyGet.setVisibility(View.VISIBLE);
    mScoreTotalAlreadyGet.setText(getString(R.string.fragment_score_already_get, get, max));

    mScoreTotalRemaining.setVisibility(View.VISIBLE);
    mScoreTotalRemaining.setText(getString(R.string.fragment_score_remaining, max - get));
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Cancels any calls held in callsList when the view is destroyed.
    for (Call call : callsList) {
      call.cancel();
    }
  }
}
