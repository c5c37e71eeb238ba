/*
 * Lets the user pick one of five color themes. On creation, the theme saved in Global decides
 * which selection indicator is shown. Tapping a swatch calls changeColorTo, which, if the theme
 * actually changes, sends an analytics event, saves the new style id, sets MainActivity's
 * callRecreate flag and recreates the activity. The handler then marks only that swatch's
 * indicator as selected. onResume and changeColorTo cast the host to MainActivity, so it must be
 * one.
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
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Maps;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * The swatch views take the clicks. The matching *_selection images only show which theme is
 * active.
 */
public class ProfileThemesFragment extends RoboFragment {
    @InjectView(R.id.profile_themes_blue)   View mThemeBlue;
    @InjectView(R.id.profile_themes_green)  View mThemeGreen;
    @InjectView(R.id.profile_themes_orange) View mThemeOrange;
    @InjectView(R.id.profile_themes_pink)   View mThemePink;
    @InjectView(R.id.profile_themes_purple) View mThemePurple;
    @InjectView(R.id.profile_themes_blue_selection)   ImageView mThemeBlueSelection;
    @InjectView(R.id.profile_themes_green_selection)  ImageView mThemeGreenSelection;
    @InjectView(R.id.profile_themes_orange_selection) ImageView mThemeOrangeSelection;
    @InjectView(R.id.profile_themes_pink_selection)   ImageView mThemePinkSelection;
    @InjectView(R.id.profile_themes_purple_selection) ImageView mThemePurpleSelection;
    @InjectView(R.id.header_left_image) ImageView headerBackButton;
    @InjectView(R.id.main_title)    TextView txtTitle;

    public static ProfileThemesFragment newInstance() {
        ProfileThemesFragment fragment = new ProfileThemesFragment();
        return fragment;
    }

    public ProfileThemesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_themes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the listeners are attached, so the indicators reflect the saved theme from
        // the start.
        setUpCurrentlySelected();
        // All five handlers share one shape: apply the theme, then select their own indicator and
        // clear the other four, so exactly one is selected.
        mThemePink.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColorTo(R.style.AppTheme_Pink);
                mThemeOrangeSelection.setSelected(false);
                mThemeGreenSelection.setSelected(false);
                mThemePinkSelection.setSelected(true);
                mThemePurpleSelection.setSelected(false);
                mThemeBlueSelection.setSelected(false);
            }
        });
        mThemeBlue.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColorTo(R.style.AppTheme_Blue);
                mThemeOrangeSelection.setSelected(false);
                mThemeGreenSelection.setSelected(false);
                mThemePinkSelection.setSelected(false);
                mThemePurpleSelection.setSelected(false);
                mThemeBlueSelection.setSelected(true);
            }
        });
        mThemeGreen.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColorTo(R.style.AppTheme_Green);
                mThemeOrangeSelection.setSelected(false);
                mThemeGreenSelection.setSelected(true);
                mThemePinkSelection.setSelected(false);
                mThemePurpleSelection.setSelected(false);
                mThemeBlueSelection.setSelected(false);
            }
        });
        mThemeOrange.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColorTo(R.style.AppTheme_Orange);
                mThemeOrangeSelection.setSelected(true);
                mThemeGreenSelection.setSelected(false);
                mThemePinkSelection.setSelected(false);
                mThemePurpleSelection.setSelected(false);
                mThemeBlueSelection.setSelected(false);
            }
        });
        mThemePurple.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColorTo(R.style.AppTheme_Purple);
                mThemeOrangeSelection.setSelected(false);
                mThemeGreenSelection.setSelected(false);
                mThemePinkSelection.setSelected(false);
                mThemePurpleSelection.setSelected(true);
                mThemeBlueSelection.setSelected(false);
            }
        });

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard( getActivity(),v);
                getActivity().onBackPressed();
            }
        });
        txtTitle.setText(R.string.profile_themes);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavActive(5);
    }

    /**
     * Compares the saved style id with each of the five styles. If it matches none, no indicator
     * is selected.
     */
    private void setUpCurrentlySelected() {
        int currentlySaved = Global.getTheme();
        mThemePinkSelection.setSelected(currentlySaved == R.style.AppTheme_Pink);
        mThemeBlueSelection.setSelected(currentlySaved == R.style.AppTheme_Blue);
        mThemeGreenSelection.setSelected(currentlySaved == R.style.AppTheme_Green);
        mThemeOrangeSelection.setSelected(currentlySaved == R.style.AppTheme_Orange);
        mThemePurpleSelection.setSelected(currentlySaved == R.style.AppTheme_Purple);
    }

    private void changeColorTo(int newTheme) {
        // Re-picking the active theme returns here, so no event is sent and the activity is not
        // recreated.
        if (newTheme == Global.getTheme()) {
            return;
        }
        HashMap<String,Object> event = Maps.newHashMap();
        // Maps the style id to a plain name for analytics. A style id outside the five matches no
        // case, and the event goes out with an empty map.
        switch (newTheme) {
            case R.style.AppTheme_Orange:
                event.put("theme","orange");
                break;
            case R.style.AppTheme_Green:
                event.put("theme","green");
                break;
            case R.style.AppTheme_Blue:
                event.put("theme","blue");
                break;
            case R.style.AppTheme_Purple:
                event.put("theme","purple");
                break;
            case R.style.AppTheme_Pink:
                event.put("theme","pink");
                break;
        }
        ((MainActivity) getActivity()).getEventTracker().trackEvent("profileThemesChanged", event);
        // The new style id is stored before recreate() is called, so it is already saved when the
        // activity is rebuilt.
        Global.setTheme(newTheme);
        ((MainActivity) getActivity()).callRecreate = true;
        getActivity().recreate();
    }
}
