/*
 * Shows the signed-in user's profile summary: a round avatar, a blurred copy of the same image as
 * background, the nickname, and a city-and-age line. Five menu rows pass their taps to the host
 * activity through OnFragmentInteractionListener. All data comes from the user held in Global when
 * the view is created. A notice on the details row stays visible until the details screen records
 * that the email field was viewed.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v8.renderscript.RenderScript;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.bean.User;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.StringUtil;
import com.solvonor.xinkaishi.util.picasso.BlurTransform;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import de.hdodenhof.circleimageview.CircleImageView;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ProfileFragment extends RoboFragment {

    /**
     * The argument key under which newInstance stores the goToThemes flag.
     */
    private static final String GO_TO_THEMES = "key_go_to_themes";

    private OnFragmentInteractionListener mListener;

    @InjectView(R.id.profile_background)
    ImageView mProfileBackground;
    @InjectView(R.id.profile_image)
    CircleImageView mProfileImage;
    @InjectView(R.id.profile_nickname)
    TextView mProfileNickname;
    @InjectView(R.id.profile_info)
    TextView mProfileInfo;

    @InjectView(R.id.profile_details)
    View mProfileDetails;
    @InjectView(R.id.profile_details_icon)
    ImageView mProfileDetailsIcon;
    @InjectView(R.id.profile_details_notice)
    View mProfileDetailsNotice;

    @InjectView(R.id.profile_baby)
    View mProfileBaby;
    @InjectView(R.id.profile_baby_icon)
    ImageView mProfileBabyIcon;

    @InjectView(R.id.profile_saves)
    View mProfileSaves;
    @InjectView(R.id.profile_saves_icon)
    ImageView mProfileSavesIcon;

    @InjectView(R.id.profile_themes)
    View mProfileThemes;
    @InjectView(R.id.profile_themes_icon)
    ImageView mProfileThemesIcon;

    @InjectView(R.id.profile_settings)
    View mProfileSettings;
    @InjectView(R.id.profile_settings_icon)
    ImageView mProfileSettingsIcon;

    @InjectView(R.id.main_title)
    TextView txtTitle;

    /**
     * Stores the flag in the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static ProfileFragment newInstance(boolean goToThemes) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean(GO_TO_THEMES, goToThemes);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        User me = Global.getMe();

        // Both loads use this URL with caches bypassed, so a changed avatar at the same address is
        // downloaded again. The round image falls back to the default icon on error.
        String imgUrl = me.getUserInfo().getImgUrl();
        ((MainActivity) getActivity()).getPicasso().load(imgUrl).resize(200, 200).centerCrop()
                .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.icon_default_profile)
                .error(R.drawable.icon_default_profile)
                .into(mProfileImage);
        // If building the blur with RenderScript throws, the same image is loaded unblurred. Both
        // versions fall back to the default background drawable.
        try {
            ((MainActivity) getActivity()).getPicasso().load(imgUrl).resize(350, 350).centerCrop()
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                    .transform(new BlurTransform(RenderScript.create(getActivity()), 25))
                    .error(R.drawable.background_default_profile)
                    .into(mProfileBackground);
        } catch (Exception e) {
            ((MainActivity) getActivity()).getPicasso().load(imgUrl).resize(350, 350).centerCrop()
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                    .error(R.drawable.background_default_profile)
                    .into(mProfileBackground);
        }

        mProfileNickname.setText(me.getUserInfo().getNickname());

        // getAgeString returns null for an unset birthday (0), so StringUtil.join gets a null age
        // in that case.
        mProfileInfo.setText(StringUtil.join(" • ", me.getUserInfo().getCity(), getAgeString(me.getUserInfo().getBirthday())));

        // Each of the five row icons gets the same default tint from ColorUtil.
        ColorUtil.highlightDefault(mProfileDetailsIcon.getDrawable(), getActivity());
        ColorUtil.highlightDefault(mProfileBabyIcon.getDrawable(), getActivity());
        ColorUtil.highlightDefault(mProfileSavesIcon.getDrawable(), getActivity());
        ColorUtil.highlightDefault(mProfileThemesIcon.getDrawable(), getActivity());
        ColorUtil.highlightDefault(mProfileSettingsIcon.getDrawable(), getActivity());

        // Each row only forwards its tap. Taps made after onDetach are ignored because mListener
        // is then null.
        mProfileDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDetailsClicked();
                }
            }
        });

        mProfileBaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBabyClicked();
                }
            }
        });

        mProfileSaves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSavesClicked();
                }
            }
        });

        mProfileThemes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onThemesClicked();
                }
            }
        });

        mProfileSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSettingsClicked();
                }
            }
        });

        // Uses the flag that ProfileDetailsFragment sets the first time its email field gets
        // focus.
        mProfileDetailsNotice.setVisibility(Global.hasViewedProfileEmail() ? View.GONE : View.VISIBLE);

        txtTitle.setText(R.string.profile);
    }

    /**
     * Returns null for 0, otherwise the whole years from the timestamp to now, as computed by
     * DateUtil.getYearsBetween.
     */
    public String getAgeString(long time) {
        return time == 0 ? null : String.valueOf(DateUtil.getYearsBetween(time, System.currentTimeMillis()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails when attached, with a
        // ClassCastException.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the row taps stop reaching a detached host.
        mListener = null;
    }

    /**
     * The host handles the five menu rows, one method per row.
     */
    public interface OnFragmentInteractionListener {
        void onDetailsClicked();
        void onBabyClicked();
        void onSavesClicked();
        void onThemesClicked();
        void onSettingsClicked();
    }
}
