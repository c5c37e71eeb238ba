/*
 * Renders one tutorial step: the step index from the arguments picks an image and a message. Steps
 * 1 and 4 also prepare a frame animation from the GifFramesStore arrays. The animation is only
 * prepared during view creation and starts when the parent pager calls startAnimation. When the
 * view is destroyed, the animation is stopped and the image is cleared.
 */
package com.solvonor.xinkaishi.activity.heartbeat.tutorials;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.FasterAnimationsContainer;
import com.solvonor.xinkaishi.util.GifFramesStore;

public class HeartbeatTutorialPageFragment extends Fragment {

    /**
     * Bundle key for the step index; newInstance writes it and onViewCreated reads it.
     */
    private static final String KEY_TUTORIAL_STEP = "key_tutorial_step";

    private ImageView mHeartbeatTutorialImage;
    private TextView mHeartbeatTutorialMessage;

    /**
     * Expected to be 0..7. It stays 0 when there are no arguments and becomes -1 when the key is
     * absent, which matches no case below.
     */
    private int mStep;

    /**
     * Set only for steps 1 and 4, so startAnimation and onDestroyView must check it for null.
     */
    private FasterAnimationsContainer mFasterAnimationsContainer;

    /**
     * Putting the step in the arguments, not in a field, lets it survive when the framework
     * recreates the fragment and restores its arguments.
     */
    public static HeartbeatTutorialPageFragment newInstance(int step) {
        HeartbeatTutorialPageFragment fragment = new HeartbeatTutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TUTORIAL_STEP, step);
        fragment.setArguments(args);
        return fragment;
    }

    public HeartbeatTutorialPageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heartbeat_tutorial_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        if (getArguments() != null) {
            mStep = getArguments().getInt(KEY_TUTORIAL_STEP, -1);
        }
        // Any value outside 0..7 matches no case and leaves the layout's default image and text in
        // place.
        switch (mStep) {
            case 0:
                mHeartbeatTutorialImage.setImageResource(R.drawable.icon_tutorial_heartbeat_step0);
                mHeartbeatTutorialMessage.setText(R.string.heartbeat_tutorial_step_0);
                break;
            case 1:
                // Frame 0 is shown as a still image until startAnimation plays the sequence.
                mHeartbeatTutorialImage.setImageResource(GifFramesStore.HEARTBEAT_TUTORIAL_STEP_1_FRAMES[0]);
                mFasterAnimationsContainer = FasterAnimationsContainer.getInstance(mHeartbeatTutorialImage);
                // The frames are only loaded here; nothing plays until the parent calls
                // startAnimation on page selection.
                mFasterAnimationsContainer.addAllFrames(GifFramesStore.HEARTBEAT_TUTORIAL_STEP_1_FRAMES, 80);
                mHeartbeatTutorialMessage.setText(R.string.heartbeat_tutorial_step_1);
                break;
            case 2:
                mHeartbeatTutorialImage.setImageResource(R.drawable.icon_tutorial_heartbeat_step2);
                mHeartbeatTutorialMessage.setText(R.string.heartbeat_tutorial_step_2);
                break;
            case 3:
                mHeartbeatTutorialImage.setImageResource(R.drawable.icon_tutorial_heartbeat_step3);
                mHeartbeatTutorialMessage.setText(R.string.heartbeat_tutorial_step_3);
                break;
            case 4:
                // Same setup as step 1, using the step 4 frame array.
                mHeartbeatTutorialImage.setImageResource(GifFramesStore.HEARTBEAT_TUTORIAL_STEP_4_FRAMES[0]);
                mFasterAnimationsContainer = FasterAnimationsContainer.getInstance(mHeartbeatTutorialImage);
                mFasterAnimationsContainer.addAllFrames(GifFramesStore.HEARTBEAT_TUTORIAL_STEP_4_FRAMES, 80);
                mHeartbeatTutorialMessage.setText(R.string.heartbeat_tutorial_step_4);
                break;
            case 5:
                mHeartbeatTutorialImage.setImageResource(R.drawable.icon_tutorial_heartbeat_step5);
                mHeartbeatTutorialMessage.setText(R.string.heartbeat_tutorial_step_5);
                break;
            case 6:
                mHeartbeatTutorialImage.setImageResource(R.drawable.icon_tutorial_heartbeat_step6);
                mHeartbeatTutorialMessage.setText(R.string.heartbeat_tutorial_step_6);
                break;
            case 7:
                mHeartbeatTutorialImage.setImageResource(R.drawable.icon_tutorial_heartbeat_step7);
                mHeartbeatTutorialMessage.setText(R.string.heartbeat_tutorial_step_7);
                break;
        }
    }

    private void findViews(View view) {
        mHeartbeatTutorialImage = (ImageView) view.findViewById(R.id.heartbeat_tutorial_image);
        mHeartbeatTutorialMessage = (TextView) view.findViewById(R.id.heartbeat_tutorial_message);
    }

    /**
     * Called by HeartbeatTutorialFragment when this page is selected; it has no effect for steps
     * that have no frames.
     */
    public void startAnimation() {
        if (mFasterAnimationsContainer != null)
            mFasterAnimationsContainer.startInfinite();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animation is stopped first, then the drawable is detached, so the discarded view no
        // longer references the step's image.
        if (mFasterAnimationsContainer != null)
            mFasterAnimationsContainer.stopForInfinite();
        mHeartbeatTutorialImage.setImageDrawable(null);
    }
}
