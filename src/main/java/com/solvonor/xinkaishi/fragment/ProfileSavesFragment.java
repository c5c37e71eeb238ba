/*
 * Shows a two-tab screen that puts either the saved-threads list or the saved-recipes list into
 * the profile_saves_layout container as a child fragment. onViewCreated sets up both tab views,
 * the header back button and the title, then selects the threads tab and shows its list. A tab
 * click updates the selected state of both tab views. It replaces the child only when no added
 * fragment carries that class's simple-name tag, so tapping the tab already shown keeps its list
 * and its pending load.
 */
package com.solvonor.xinkaishi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.util.Util;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ProfileSavesFragment extends RoboFragment {
    @InjectView(R.id.profile_saves_threads)
    View mProfileSavesThreads;

    @InjectView(R.id.profile_saves_recipes)
    View mProfileSavesRecipes;
    
    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;
    @InjectView(R.id.main_title)
    TextView txtTitle;

    public static ProfileSavesFragment newInstance() {
        return new ProfileSavesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_saves, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProfileSavesThreads.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProfileSavesThreads.setSelected(true);
				mProfileSavesRecipes.setSelected(false);
				// The lookup tag is the same simple-name string that showThreadSaves passes to
				// replace. If the two strings ever differed, every tap would rebuild the list and
				// start a new network load.
				ProfileSavesThreadsFragment fragment = (ProfileSavesThreadsFragment) getChildFragmentManager().findFragmentByTag(ProfileSavesThreadsFragment.class.getSimpleName());
                if (fragment == null || !fragment.isAdded()) showThreadSaves();
			}
		});
        
        mProfileSavesRecipes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProfileSavesThreads.setSelected(false);
				mProfileSavesRecipes.setSelected(true);
				// The same tag rule applies here: if a recipes child is already added, the tap
				// only changes which tab view is highlighted.
				ProfileSavesRecipesFragment fragment = (ProfileSavesRecipesFragment) getChildFragmentManager().findFragmentByTag(ProfileSavesRecipesFragment.class.getSimpleName());
                if (fragment == null || !fragment.isAdded()) showRecipeSaves();
			}
		});
        
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The keyboard is hidden using the clicked view before going back, so it does not
			    // stay open over the previous screen.
			    Util.hideKeyboard(getActivity(), v);
				getActivity().onBackPressed();
			}
		});
        txtTitle.setText(R.string.profile_saves);

        // The starting state matches a tap on the threads tab. Both views are set, so exactly one
        // tab is highlighted.
        mProfileSavesThreads.setSelected(true);
        mProfileSavesRecipes.setSelected(false);
        
        showThreadSaves();
    }
    
    private void showThreadSaves() {
      // replace removes whatever child is in profile_saves_layout, so only one of the two lists is
      // attached at a time. The tag given here is the one the click handlers search for.
      getChildFragmentManager()
          .beginTransaction()
          .setTransitionStyle(4097)
          .replace(R.id.profile_saves_layout, ProfileSavesThreadsFragment.newInstance(), ProfileSavesThreadsFragment.class.getSimpleName())
          .commit();
}

    private void showRecipeSaves() {
        getChildFragmentManager()
                    .beginTransaction()
                    .setTransitionStyle(4097)
                    .replace(R.id.profile_saves_layout, ProfileSavesRecipesFragment.newInstance(), ProfileSavesRecipesFragment.class.getSimpleName())
                    .commit();
}

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setNavActive(5);
    }
}
