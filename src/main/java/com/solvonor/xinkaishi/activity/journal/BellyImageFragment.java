/*
 * Shows one belly-photo journal entry full screen, loaded from the URL argument, with share and
 * delete controls. newInstance packs the URL and entry ID into the arguments, and onViewCreated
 * reads them back before it wires the listeners. Share logs a tracking event, then sends a
 * plain-text intent holding a link to the entry. Delete asks for confirmation, then enqueues a
 * request whose call is kept so onDestroyView can cancel it. While resumed the fragment lets the
 * user rotate the screen, and on pause it locks the activity back to portrait.
 */
package com.solvonor.xinkaishi.activity.journal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.net.ApiGateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BellyImageFragment extends Fragment {

    /**
     * Argument keys; newInstance writes them and onViewCreated reads them, so both sides must use
     * the same constants.
     */
    private static final String KEY_IMG_URL = "key_img_url";
    private static final String KEY_ENTRY_ID = "key_entry_id";

    /**
     * Image URL from the arguments; when null or empty nothing is loaded into the image view.
     */
    private String mFilePath;
    /**
     * Entry ID used in three places: the delete request, the share link and the onDeleteEntry
     * notification.
     */
    private String mEntryId;

    /**
     * The delete call, kept so that onDestroyView() can cancel it.
     */
    private List<Call> callsList = new ArrayList<>();

    ImageView mImageView;

    View mImageDelete;

    View mImageShare;

    /**
     * The values go in the arguments Bundle so they are still there when the framework recreates
     * the fragment through the public no-argument constructor below.
     */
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
        mImageView = (ImageView) view.findViewById(R.id.header_right_image);
        mImageDelete = view.findViewById(R.id.image_delete);
        mImageShare = view.findViewById(R.id.image_share);
        if (getArguments() != null) {
            mFilePath = getArguments().getString(KEY_IMG_URL);
            mEntryId = getArguments().getString(KEY_ENTRY_ID);
        }

        // A single callback instance serves every delete request started from this view.
        final Callback<EmptyEntity> callback = new Callback<EmptyEntity>() {
            @Override
            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                if (response.isSuccessful()) {
                    // After a successful delete the fragment leaves the back stack, because its
                    // entry no longer exists; a journal host also drops the entry from its list.
                    if (getActivity() instanceof NewJournalFragment.OnFragmentInteractionListener) {
                        ((NewJournalFragment.OnFragmentInteractionListener) getActivity()).onDeleteEntry(mEntryId);
                    } else {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_deleting_belly_photo);
                }
            }

            @Override
            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                // Calls cancelled in onDestroyView also arrive here, and skipping them keeps an
                // error from being shown for a view that is already gone.
                if (!call.isCanceled()) {
                    ApiGateway.handleFailure(getActivity(), t, R.string.error_deleting_belly_photo);
                }
            }
        };

        mImageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("contentType", JournalEntry.ContentType.BELLY_PICTURE.name());
                KaishiApp.getEventTracker().trackEvent("babyJournalShareEntry", map);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The text is the pretext, a blank line, the selected endpoint's share base joined
                // to journal_share_url filled with the entry ID, and a trailing space.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.belly_photo_share_pretext) + '\n' + '\n' +
                        ApiGateway.getSelectedEndpoint().share + getString(R.string.journal_share_url, mEntryId) + ' ');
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
                                // The request is sent only from the positive button; the negative
                                // button just dismisses the dialog.
                                Call<EmptyEntity> deleteEntryCall = KaishiApp.getApiService().deleteEntry(mEntryId);
                                deleteEntryCall.enqueue(callback);
                                // Each confirmed delete adds its call, so the list can hold more
                                // than one call if the user confirms repeatedly.
                                callsList.add(deleteEntryCall);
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

        if (!TextUtils.isEmpty(mFilePath)) {
            KaishiApp.getPicasso().load(mFilePath).into(mImageView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation is allowed only while this fragment is in front, and onPause restores portrait.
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
        // Cancelling makes pending deletes report to onFailure as cancelled, which the callback
        // ignores.
        for (Call call : callsList) {
            call.cancel();
        }
    }
}
