package com.solvonor.xinkaishi.fragment;

import android.app.AlertDialog;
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
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.Global;

import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Maps;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Shows one belly photo with share and delete actions. Both actions need the entry id passed in
 * newInstance.
 */
public class BellyImageFragment extends RoboFragment {

    private static final String KEY_IMG_URL = "key_img_url";
    private static final String KEY_ENTRY_ID = "key_entry_id";

    private String mFilePath;
    private String mEntryId;

    private CancelableCallback<EmptyEntity> callback;

    @InjectView(R.id.header_right_image)
    ImageView mImageView;

    @InjectView(R.id.image_delete)
    View mImageDelete;

    @InjectView(R.id.image_share)
    View mImageShare;

    public static BellyImageFragment newInstance(String imgUrl, String entryId) {
        BellyImageFragment fragment = new BellyImageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_IMG_URL, imgUrl);
        args.putString(KEY_ENTRY_ID, entryId);
        fragment.setArguments(args);
        return fragment;
    }

    public BellyImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_belly, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments both fields stay null. The image is then not loaded, and share and
        // delete use a null id.
        if (getArguments() != null) {
            mFilePath = getArguments().getString(KEY_IMG_URL);
            mEntryId = getArguments().getString(KEY_ENTRY_ID);
        }

        callback = new CancelableCallback<>(new Callback<EmptyEntity>() {
            @Override
            public void success(EmptyEntity emptyEntity, Response response) {
                // After a successful delete the fragment leaves the back stack, because its entry
                // no longer exists.
                getActivity().getSupportFragmentManager().popBackStack();
            }
            @Override
            public void failure(RetrofitError error) {
                ApiGateway.handleError(getActivity(), error, R.string.error_deleting_belly_photo);
            }
        });

        mImageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This map is filled but never passed to the tracker call below.
                HashMap<String, Object> map = Maps.newHashMap();
                map.put("contentType", JournalEntry.ContentType.BELLY_PICTURE.name());
                ((KaishiActivity)getActivity()).getEventTracker().trackEvent("babyJournalShareEntry");

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text is the pretext, a blank line, then the share endpoint plus the
                // entry's share path.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.belly_photo_share_pretext) + '\n' + '\n' +
                        Global.getShareEndpoint() + getString(R.string.journal_share_url, mEntryId) + ' ');
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,getResources().getText(R.string.share)));
            }
        });

        mImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getResources().getString(R.string.delete_entry_message))
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((KaishiActivity)getActivity()).getApiService().deleteEntry(mEntryId, callback);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
            }
        });

        if (!Strings.isEmpty(mFilePath)) {
            ((KaishiActivity)getActivity()).getPicasso().load(mFilePath).into(mImageView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This screen allows rotation while it is visible. Portrait is restored on pause, so other
        // screens stay portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending delete so its callback does not pop the back stack or show an error
        // after the view is gone.
        callback.cancel();
    }
}
