/*
 * Shows one image from the path passed to newInstance, loaded through the host KaishiActivity's
 * Picasso instance. The screen may rotate only while this fragment is resumed, and is forced back
 * to portrait on pause.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class ThreadImageFragment extends RoboFragment {

    /**
     * Argument key under which newInstance stores the image path that onViewCreated reads.
     */
    private static final String KEY_IMG_URL = "key_img_url";
    private String mFilePath;

    @InjectView(R.id.thread_image_view)
    ImageView mImageView;

    public static ThreadImageFragment newInstance(String filePath) {

        ThreadImageFragment fragment = new ThreadImageFragment();

        Bundle args = new Bundle();
        args.putString(KEY_IMG_URL, filePath);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_thread, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // The path is read only when arguments exist, so a fragment built without newInstance
            // stays blank.
            mFilePath = getArguments().getString(KEY_IMG_URL);
        }

        // A null or empty path skips the load and leaves the ImageView as the layout defines it.
        if (!Strings.isEmpty(mFilePath)) {
            ((KaishiActivity) getActivity()).getPicasso()
                    .load(mFilePath).into(mImageView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allow rotation following the user's preference
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lock back to portrait mode
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
