/*
 * Displays an about-us text fetched from the API service, with a bundled string resource shown
 * when the request fails. onViewCreated starts the request first, then shows the header back
 * button and sets the title. onResume updates the activity's navigation state, and onDestroyView
 * cancels the request.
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
import com.solvonor.xinkaishi.bean.AboutUs;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ProfileSettingsAboutUsFragment extends RoboFragment {
    
    /**
     * The callback is created in every onViewCreated, so onDestroyView can call cancel without a
     * null check.
     */
    private CancelableCallback<AboutUs> callback;
    
    @InjectView(R.id.profile_settings_about_us_text)
    TextView mAboutUsText;
    
    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;
    @InjectView(R.id.main_title)
    TextView txtTitle;

    public static ProfileSettingsAboutUsFragment newInstance() {
        return new ProfileSettingsAboutUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_settings_about_us, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        callback = new CancelableCallback<AboutUs>(new Callback<AboutUs>() {
            
            @Override
            public void success(AboutUs aboutUs, Response response) {
                // The text arrives asynchronously, usually after the title and back button below
                // have already been set.
                mAboutUsText.setText(aboutUs.getText());
            }
            
            @Override
            public void failure(RetrofitError error) {
                // Every failure shows the same local text, and the error itself is not reported to
                // the user.
                mAboutUsText.setText(R.string.about_us_backup);
            }
        });
        
        ((MainActivity)getActivity()).getApiService().getAboutUs(callback);
        
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The keyboard is hidden before leaving, using the tapped view.
			    Util.hideKeyboard(getActivity(), v);
				getActivity().onBackPressed();
			}
		});
        txtTitle.setText(R.string.about_us);
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setNavActive(5);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callback is cancelled along with the view, because both of its branches write to
        // mAboutUsText.
        callback.cancel();
    }
}
