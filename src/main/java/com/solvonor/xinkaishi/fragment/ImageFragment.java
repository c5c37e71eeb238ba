/*
 * Shows one image full-screen with either a Share or a Delete action, configured entirely through
 * the argument bundle built by newInstance. onViewCreated reads those arguments, wires the two
 * actions and loads the image through the host activity's Picasso instance. Share sends a
 * plain-text link built from the journal id. Delete asks for confirmation, tells the host activity
 * through OnFragmentInteractionListener, then pops the back stack. While the fragment is resumed
 * the screen may rotate freely; onPause locks it back to portrait.
 */
package com.solvonor.xinkaishi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.util.Global;

import java.io.File;
import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Maps;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * The host must be a KaishiActivity, because Picasso, the event tracker and the fragment manager
 * are all reached through that cast. The host must also implement OnFragmentInteractionListener,
 * or onAttach throws.
 */
public class ImageFragment extends RoboFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onViewCreated, which reads them
     * back.
     */
    private static final String KEY_JOURNAL_ID = "key_journal_id";
    private static final String KEY_IMG_URL = "key_img_url";
    private static final String KEY_SHAREABLE = "key_shareable";
    private static final String KEY_LOCAL = "key_local";
    @InjectView(R.id.layout_fragment_image)
    View parentLayout;
    @InjectView(R.id.header_right_image)
    ImageView mImageView;
    @InjectView(R.id.image_share)
    View mImageShare;
    @InjectView(R.id.image_delete)
    View mImageDelete;

    private String mJournalId;
    /**
     * Treated as a File path when mIsLocal is true and as a URL string otherwise.
     */
    private String mFilePath; // Image URL or local file path
    /**
     * Chooses which single action is shown: Share when true, Delete when false.
     */
    private boolean mIsShare;
    private boolean mIsLocal;
    private OnFragmentInteractionListener mListener;

    /**
     * Arguments go into a Bundle rather than fields so the framework can restore them when it
     * recreates the fragment with the empty constructor.
     */
    public static ImageFragment newInstance(String journalId, String imgUrl, boolean isShareable, boolean isLocal) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_JOURNAL_ID, journalId);
        args.putString(KEY_IMG_URL, imgUrl);
        args.putBoolean(KEY_SHAREABLE, isShareable);
        args.putBoolean(KEY_LOCAL, isLocal);
        fragment.setArguments(args);
        return fragment;
    }

    public ImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the fields keep their defaults: null id and path, and both flags
        // false. That state shows Delete and loads no image.
        if (getArguments() != null) {
            mJournalId = getArguments().getString(KEY_JOURNAL_ID);
            mFilePath = getArguments().getString(KEY_IMG_URL);
            mIsShare = getArguments().getBoolean(KEY_SHAREABLE, false);
            mIsLocal = getArguments().getBoolean(KEY_LOCAL, false);
        }

        // Swallow clicks on the background
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Share is shown for shareable images, Delete otherwise
        mImageShare.setVisibility(mIsShare ? View.VISIBLE : View.GONE);
        // Exactly one of the two actions is visible, so a shareable image can never be deleted
        // from this screen.
        mImageDelete.setVisibility(mIsShare ? View.GONE : View.VISIBLE);

        // No share listener is attached when the journal id is null, so the visible Share view
        // does nothing in that case.
        if (mIsShare && mJournalId != null) {
            mImageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> map = Maps.newHashMap();
                    map.put("contentType", JournalEntry.ContentType.IMAGE.name());

                    ((KaishiActivity) getActivity()).getEventTracker().trackEvent("babyJournalShareEntry");

                    // The text is the pretext, a blank line, the share endpoint, the journal URL
                    // formatted with mJournalId, and a trailing space. For id "42" that is pretext
                    // + "\n\n" + endpoint + the url resource filled with "42" + " ".
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.journal_share_pretext) + "\n\n" +
                                    Global.getShareEndpoint() + getString(R.string.journal_share_url, mJournalId) + " ");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));

                }
            });
        }

        // Delete only takes effect after the user confirms; the negative button just dismisses the
        // dialog.
        mImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getResources().getString(R.string.delete_image))
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener is told first, then the back stack is popped, so
                                // the host handles the deletion before this fragment is removed.
                                if (mListener != null) {
                                    mListener.onContentDeleted();
                                }
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        })
                        .setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
            }
        });

        // A null or empty path skips loading, leaving the ImageView with its layout content.
        if (!Strings.isEmpty(mFilePath)) {
            if (mIsLocal) {
                ((KaishiActivity) getActivity()).getPicasso().load(new File(mFilePath)).into(mImageView);
            } else {
                ((KaishiActivity) getActivity()).getPicasso().load(mFilePath).into(mImageView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // User-controlled rotation applies only while this fragment is in the resumed state.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Locks the activity back to portrait so screens shown after this one stay in portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any cast failure is rethrown as a ClassCastException naming the context, so
            // attaching to a host without the interface fails immediately.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a confirmation that arrives after detach skips the callback through the null
        // check.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onContentDeleted();
    }
}
