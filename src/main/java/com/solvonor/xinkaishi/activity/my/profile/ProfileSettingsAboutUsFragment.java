/*
 * Shows the about-us text fetched from the server, with a fallback string resource. The request
 * starts in onViewCreated after the views are found and is cancelled in onDestroyView. A
 * non-successful response or a network failure shows the same fallback text. The header gets a
 * visible back button and the about-us title, and onResume marks the host's navigation state,
 * which requires the host to be MainActivity.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.AboutUs;
import com.solvonor.xinkaishi.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileSettingsAboutUsFragment extends Fragment {
    private TextView mAboutUsText;
    private ImageView headerBackButton;
    /**
     * Kept in a field so onDestroyView can cancel a request that is still pending.
     */
    private Call<AboutUs> aboutUsCall;
    private TextView txtTitle;

    public ProfileSettingsAboutUsFragment() {
        // Required empty public constructor
    }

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

        // Views have to be found before the request is sent, because both callbacks write to
        // mAboutUsText.
        findViews(view);

        aboutUsCall = KaishiApp.getApiService().getAboutUs();
        aboutUsCall.enqueue(new Callback<AboutUs>() {
            @Override
            public void onResponse(Call<AboutUs> call, Response<AboutUs> response) {
                // Any non-2xx response falls back to the about_us_backup string, the same text
                // shown on network failure.
                if(response.isSuccessful()){
                    mAboutUsText.setText(response.body().getText());
                }else{
                    mAboutUsText.setText(R.string.about_us_backup);
                }
            }

            @Override
            public void onFailure(Call<AboutUs> call, Throwable t) {
                mAboutUsText.setText(R.string.about_us_backup);
            }
        });


        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before back is delegated to the host activity.
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });
        txtTitle.setText(R.string.about_us);
    }

    private void findViews(View view) {
        mAboutUsText = (TextView) view.findViewById(R.id.profile_settings_about_us_text);
        headerBackButton = (ImageView) view.findViewById(R.id.header_left_image);
        txtTitle = (TextView) view.findViewById(R.id.main_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setNavActive(5);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before onViewCreated assigned the call.
        if(aboutUsCall != null) aboutUsCall.cancel();
    }
}
