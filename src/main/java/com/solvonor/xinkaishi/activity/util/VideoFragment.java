/*
 * Shows one video full screen inside the host activity. newInstance packs the path and the delete
 * permission into arguments, and onViewCreated reads them back, wires the close and delete
 * buttons, and starts playback. The host must implement OnFragmentInteractionListener: onAttach
 * checks this and onDetach clears it. A confirmed delete calls onContentDeleted and then pops the
 * back stack. While resumed the screen may rotate; pausing locks it to portrait again and pauses
 * the video, and destroying the view stops playback.
 */
package com.solvonor.xinkaishi.activity.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solvonor.xinkaishi.R;

/**
 * Plays one journal video (a local file or a URL). Opened from the journal editor it also offers a
 * delete button, which removes the video from the draft.
 */
public class VideoFragment extends Fragment {

    /**
     * Argument keys: newInstance writes them and onViewCreated reads them, so both sides must use
     * the same names.
     */
    private static final String KEY_VIDEO_URL = "key_video_url";
    private static final String KEY_DELETE_FLAG = "key_delete_flag";

    /**
     * Set in onAttach and null after onDetach, hence the null check before onContentDeleted.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Kept as a field so onPause and onDestroyView act on the same view; it stays null until
     * onViewCreated runs, which both of them check.
     */
    private VideoView videoView;

    /**
     * The values go into a Bundle rather than fields because arguments are kept when the framework
     * recreates the fragment.
     */
    public static VideoFragment newInstance(String videoUrl, boolean deleteFlag) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(KEY_VIDEO_URL, videoUrl);
        args.putBoolean(KEY_DELETE_FLAG, deleteFlag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, needed by the framework to recreate the fragment, which then gets
     * its values from the arguments.
     */
    public VideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_screens1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = (VideoView) view.findViewById(R.id.video_view);
        View deleteButton = view.findViewById(R.id.video_delete);

        // Defaults for a fragment built without arguments: no video is played and the delete
        // button stays hidden.
        String videoUrl = null;
        boolean deleteFlag = false;
        if (getArguments() != null) {
            videoUrl = getArguments().getString(KEY_VIDEO_URL);
            deleteFlag = getArguments().getBoolean(KEY_DELETE_FLAG);
        }

        view.findViewById(R.id.video_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through the activity's back handling instead of popping this fragment
                // directly.
                getActivity().onBackPressed();
            }
        });

        deleteButton.setVisibility(deleteFlag ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting asks first: only the positive button removes the video, and the
                // negative one just dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.video_delete_message)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mListener != null) {
                                    mListener.onContentDeleted();
                                }
                                // The listener is told before this fragment is popped, so the host
                                // drops the video from the draft before the viewer goes away.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        })
                        .setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // With a null or empty path nothing is prepared, leaving an empty video view whose close
        // and delete buttons still work.
        if (!TextUtils.isEmpty(videoUrl)) {
            MediaController controller = new MediaController(getActivity());
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.setVideoPath(videoUrl);
            videoView.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Like the image viewer, the video may be turned to landscape while it is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes onResume by locking the activity to portrait whenever this fragment leaves the
        // foreground.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails this cast, and any failure is rethrown as a
            // ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoView != null) {
            // Releases the player when the view goes; a new onViewCreated sets up playback again
            // from the arguments.
            videoView.stopPlayback();
        }
    }

    public interface OnFragmentInteractionListener {
        void onContentDeleted();
    }
}
