/*
 * Shows the user's saved items as two swipeable tabs, threads then recipes, under a header with a
 * back button. onViewCreated finds the views and builds one ProfileSavesThreadsView and one
 * ProfileSavesRecipesView. It passes them with tabTitles to KaishiViewPageAdapter and links the
 * TabLayout to the pager. onResume marks nav item 5 as active in MainActivity.
 */
package com.solvonor.xinkaishi.activity.my.save;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.KaishiViewPageAdapter;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;

public class ProfileSavesFragment extends Fragment {

  /**
   * Public, and replaced with fresh instances each time onViewCreated runs.
   */
  public ProfileSavesThreadsView profileSavesThreadsView;
  public ProfileSavesRecipesView profileSavesRecipesView;

  private ImageView mHeaderBackButton;
  private TextView mTxtTitle;
  private TabLayout mTabLayout;
  private ViewPager mViewPager;
  /**
   * Listed in the same order as the pages added to viewList below.
   */
  private final int[] tabTitles = {R.string.thread, R.string.recipe};

  public static ProfileSavesFragment newInstance() {
    return new ProfileSavesFragment();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_profile_saves, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    findViews(view);

    mHeaderBackButton.setVisibility(View.VISIBLE);
    mHeaderBackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The keyboard is hidden before leaving so it does not stay open on the previous screen.
        Util.hideKeyboard(getActivity(), v);
        getActivity().onBackPressed();
      }
    });

    mTxtTitle.setText(R.string.profile_saves);

    final ArrayList<View> viewList = new ArrayList<>(tabTitles.length);
    profileSavesThreadsView = new ProfileSavesThreadsView(getContext());
    profileSavesRecipesView = new ProfileSavesRecipesView(getContext());

    viewList.add(profileSavesThreadsView);
    viewList.add(profileSavesRecipesView);

    final KaishiViewPageAdapter adapter = new KaishiViewPageAdapter(getContext(), viewList,
        tabTitles);
    mViewPager.setAdapter(adapter);

    mTabLayout.setupWithViewPager(mViewPager);
    Util.changeTabFont(mTabLayout, "fonts/SYFZLTKHJW.TTF");

    // Fades pages by offset: the centred page (0) is opaque, and a page half a width away (±0.5)
    // gets alpha 0.5. Pages exactly one width away, or further left, get 0, while pages beyond one
    // width to the right are set back to 1.
    mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
      @Override
      public void transformPage(View page, float position) {
        // over 1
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
    mHeaderBackButton = (ImageView) view.findViewById(R.id.header_left_image);
    mTxtTitle = (TextView) view.findViewById(R.id.main_title);
    mTabLayout = (TabLayout) view.findViewById(R.id.profile_save_tablayout);
    mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
  }

  @Override
  public void onResume() {
    // The cast needs MainActivity as the host; any other activity throws ClassCastException here.
    super.onResume();
    ((MainActivity) getActivity()).setNavActive(5);
  }
}
