/*
 * Runs a compose screen for a new community thread, where the user picks a category, enters a
 * title and content, attaches up to three photos and one link preview, and publishes it all in one
 * multipart request. onViewCreated wires the click handlers. Photos come in through the public
 * updateImagePreviews and leave through removeContent, and setLinkDetails copies fetched link
 * metadata into the shared mThread. The publish handler validates the input, fills mThread with
 * text, category, location and user info, serializes it with Gson and posts it with the photo
 * files. Each request callback is kept in callbacksList so onDestroyView can cancel it. The host
 * must implement OnFragmentInteractionListener and be castable to NewThreadActivity and
 * KaishiActivity.
 */
package com.solvonor.xinkaishi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.activity.NewThreadActivity;
import com.solvonor.xinkaishi.activity.PhotoActivity;
import com.solvonor.xinkaishi.activity.ThreadActivity;
import com.solvonor.xinkaishi.bean.CommunityCategory;
import com.solvonor.xinkaishi.bean.CommunityCategoryNone;
import com.solvonor.xinkaishi.bean.CommunityThread;
import com.solvonor.xinkaishi.bean.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.LinkDetails;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.ApiService;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class NewThreadFragment extends RoboFragment {

    /**
     * Bundle key under which newInstance stores the starting category and onViewCreated reads it
     * back.
     */
    private static final String KEY_CATEGORY = "key_category";

    //region Views

    @InjectView(R.id.header_right_text)
    TextView headerAction;
    @InjectView(R.id.main_title)
    TextView txtTitle;
    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;

    @InjectView(R.id.new_thread_category_text)
    TextView mNewThreadCategoryText;

    @InjectView(R.id.new_thread_choose_category)
    View mNewThreadChooseCategory;
    @InjectView(R.id.new_thread_title_edit)
    EditText mNewThreadTitle;
    @InjectView(R.id.new_thread_content_edit)
    EditText mNewThreadContent;
    @InjectView(R.id.new_thread_add_picture)
    View mNewThreadAddImage;
    @InjectView(R.id.new_thread_add_link)
    View mNewThreadAddLink;
    @InjectView(R.id.new_thread_adding_link_edit)
    EditText mNewThreadAddingLinkEdit;
    @InjectView(R.id.new_thread_adding_link_enter)
    View mNewThreadAddingLinkEnter;
    @InjectView(R.id.new_thread_adding_link_delete)
    View mNewThreadAddingLinkDelete;
    @InjectView(R.id.new_thread_add_link_preview)
    View mNewThreadAddLinkPreview;
    @InjectView(R.id.new_thread_add_link_preview_title)
    TextView mNewThreadAddLinkPreviewTitle;
    @InjectView(R.id.new_thread_add_link_preview_url)
    TextView mNewThreadAddLinkPreviewUrl;

    @InjectView(R.id.new_thread_adding_link)
    View mNewThreadAddingLinkContainer;
    @InjectView(R.id.new_thread_added_picture_1)
    ImageView mNewThreadImage1;
    @InjectView(R.id.new_thread_added_picture_2)
    ImageView mNewThreadImage2;
    @InjectView(R.id.new_thread_added_picture_3)
    ImageView mNewThreadImage3;

    //endregion

    private OnFragmentInteractionListener mListener;
    /**
     * Request body built up in steps: setLinkDetails sets the link fields, the publish handler
     * sets everything else, and then the whole object is serialized to JSON for postThread.
     */
    private CommunityThread mThread = new CommunityThread();

    /**
     * Placeholder category. The publish handler compares mCategory with a fresh
     * CommunityCategoryNone through equals, so keeping this value blocks publishing with the
     * no-category alert.
     */
    private CommunityCategory mCategory = new CommunityCategoryNone();

    /**
     * Local file paths for the three photo slots, where slot N is shown by mNewThreadImageN. The
     * publish handler attaches a slot only when its path is non-empty and its ImageView is
     * visible.
     */
    private String mPhotoPath1;
    private String mPhotoPath2;
    private String mPhotoPath3;

    /**
     * Callbacks of every request this fragment starts, held so onDestroyView can cancel them.
     */
    private List<CancelableCallback> callbacksList = Lists.newArrayList();

    /**
     * Set once publishing passes validation and cleared in the success or failure callback. While
     * it is true, further taps on the publish action return at once.
     */
    private boolean mUploading;

    /**
     * True only after link details load successfully. The delete button clears it, and hasContent
     * counts it as content.
     */
    private boolean mHasLink;

    public NewThreadFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the category as a Serializable argument. If the category is null, onViewCreated finds
     * no value and keeps the placeholder.
     */
    public static NewThreadFragment newInstance(CommunityCategory category) {
        NewThreadFragment fragment = new NewThreadFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_thread, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both checks are needed because a fragment built through the empty constructor has no
        // arguments, and a null category must not replace the CommunityCategoryNone default.
        if (getArguments() != null && getArguments().getSerializable(KEY_CATEGORY) != null) {
            mCategory = (CommunityCategory) getArguments().getSerializable(KEY_CATEGORY);
        }

        mNewThreadAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity with request code 100, so the result goes to the
                // activity's onActivityResult, not to this fragment. The chosen photo has to come
                // back through updateImagePreviews.
                getActivity().startActivityForResult(new Intent(getActivity(),
                                PhotoActivity.class)
                                .putExtra("title_extra", getString(R.string.new_thread)),
                        100);
            }
        });

        mNewThreadAddLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to editing mode by hiding the add-link button and any preview, then
                // showing the URL editor.
                mNewThreadAddLink.setVisibility(View.GONE);
                mNewThreadAddingLinkContainer.setVisibility(View.VISIBLE);
                mNewThreadAddLinkPreview.setVisibility(View.GONE);
            }
        });

        mNewThreadAddingLinkEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is empty after trimming is ignored. Otherwise the keyboard is hidden
                // before the lookup request starts.
                String url = mNewThreadAddingLinkEdit.getText().toString().trim();
                if (!Strings.isEmpty(url)) {
                    Util.hideKeyboard(getActivity(), mNewThreadAddingLinkEdit);
                    setLinkDetails(url);
                }
            }
        });

        mNewThreadAddingLinkDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewThreadAddLink.setVisibility(View.VISIBLE);
                mNewThreadAddingLinkContainer.setVisibility(View.GONE);
                mNewThreadAddLinkPreview.setVisibility(View.GONE);
                mNewThreadAddingLinkEdit.setText("");
                // Hides the link editor and clears the flag and the link fields copied into
                // mThread, so they are not serialized on publish.
                mHasLink = false;
                mThread.setLink(null);
                mThread.setLinkTitle(null);
                mThread.setLinkImgUrl(null);
                mThread.setLinkDesc(null);
            }
        });

        // Tapping a loaded preview reopens the editor. The link fields already in mThread and
        // mHasLink stay as they are until a new lookup succeeds or delete is pressed.
        mNewThreadAddLinkPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewThreadAddLink.setVisibility(View.GONE);
                mNewThreadAddingLinkContainer.setVisibility(View.VISIBLE);
                mNewThreadAddLinkPreview.setVisibility(View.GONE);
            }
        });

        // The dialog items are built once, when the view is created, from the global category
        // list. The index of each name matches its position in that list.
        final List<CommunityCategory> categories = Global.getCommunityCategories();
        final CharSequence[] categoryStrings = new CharSequence[categories.size()];
        for (int i = 0; i < categoryStrings.length; i++) {
            categoryStrings[i] = categories.get(i).getName();
        }
        // Shows the starting category's name, which is the placeholder's name when no category was
        // passed in.
        mNewThreadCategoryText.setText(mCategory.getName());

        mNewThreadChooseCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.choose_category_hint)
                        .setItems(categoryStrings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen string is matched back to a category by name, and the
                                // first match wins. If two categories share a name, the earlier
                                // one in the list is always the one selected.
                                mNewThreadCategoryText.setText(categoryStrings[which]);
                                for (CommunityCategory category : categories) {
                                    if (categoryStrings[which].equals(category.getName())) {
                                        mCategory = category;
                                        break;
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        // Must run after view injection, because it sets a listener on headerAction and builds its
        // dialogs with getActivity().
        setupHeaderAction();

        txtTitle.setText(R.string.new_thread);
        headerAction.setText(R.string.publish);
        headerBackButton.setVisibility(View.VISIBLE);

        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });
    }

    private void setupHeaderAction() {
        // These three alerts are built once for each view and reused on every tap. The
        // empty-thread alert below is built fresh on each tap.
        final AlertDialog noTitleAlert =
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.cannot_publish_thread_with_no_title)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        final AlertDialog noContentAlert =
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.cannot_publish_thread_with_no_content)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        final AlertDialog noCategoryAlert =
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.cannot_publish_thread_with_no_category)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();

        headerAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents a second submission while a post is in flight.
                if (mUploading) {
                    return;
                }

                // The checks run in order: nothing at all, then title, then content, then
                // category. For example, a title of "Hi" with only a photo attached passes,
                // because hasContent accepts a non-empty mPhotoPath1 even when the text is blank.
                if (!hasTitle() && !hasContent()) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.cannot_publish_empty_thread)
                            .setPositiveButton(R.string.ok, new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    return;
                }

                if (!hasTitle()) {
                    noTitleAlert.show();
                    return;
                }

                if (!hasContent()) {
                    noContentAlert.show();
                    return;
                }

                if (mCategory.equals(new CommunityCategoryNone())) {
                    noCategoryAlert.show();
                    return;
                }

                // Set before the request is built, so quick repeated taps stop at the guard above.
                mUploading = true;

                // Title and content are trimmed, so leading and trailing whitespace is not sent.
                mThread.setSubject(mNewThreadTitle.getText().toString().trim());
                mThread.setContent(mNewThreadContent.getText().toString().trim());
                mThread.setCategoryId(mCategory.getId());

                LocationManager locationManager = null;
                Location location = null;
                // Either location permission is enough. The passive provider only returns a fix
                // another app already obtained and starts no new request, so the result may be
                // null.
                if (ActivityCompat
                        .checkSelfPermission(getActivity(),
                                android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat
                                .checkSelfPermission(getActivity(),
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED) {
                    locationManager = (LocationManager) getActivity().getSystemService
                            (Context.LOCATION_SERVICE);
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }

                if (location == null) {
                    Log.d("COMMUNITY", "Request Threads getLastKnownLocation failed...");
                }

                // Without a fix, both coordinates stay null and the thread is posted without a
                // location.
                mThread.setLatitude(location == null ? null : location.getLatitude());
                mThread.setLongitude(location == null ? null : location.getLongitude());
                mThread.setUserInfo(Global.getMe().getUserInfo());

                TypedFile picture1 = null, picture2 = null, picture3 = null;

                // A slot is attached only if it has a path and a visible thumbnail. It is always
                // labelled image/jpeg, whatever the file's actual format.
                if (!Strings.isEmpty(mPhotoPath1) && mNewThreadImage1.getVisibility() == View
                        .VISIBLE) {
                    File file = new File(mPhotoPath1);
                    picture1 = new TypedFile("image/jpeg", file);
                }

                if (!Strings.isEmpty(mPhotoPath2) && mNewThreadImage2.getVisibility() == View
                        .VISIBLE) {
                    File file = new File(mPhotoPath2);
                    picture2 = new TypedFile("image/jpeg", file);
                }

                if (!Strings.isEmpty(mPhotoPath3) && mNewThreadImage3.getVisibility() == View
                        .VISIBLE) {
                    File file = new File(mPhotoPath3);
                    picture3 = new TypedFile("image/jpeg", file);
                }

                // On success, the event is tracked and the new thread opens in ThreadActivity.
                // FLAG_ACTIVITY_FORWARD_RESULT passes that activity's result on to whoever started
                // this activity, and then this activity finishes.
                Callback<CommunityThread> callback = new Callback<CommunityThread>() {
                    @Override
                    public void success(CommunityThread thread, Response response) {
                        ((NewThreadActivity) getActivity()).getEventTracker().trackEvent("communityNewThread");

                        getActivity().startActivity(new Intent(getActivity(), ThreadActivity.class)
                                .putExtra("extra_thread", new CommunityThreadDetails(thread))
                                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                        getActivity().finish();

                        mUploading = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ApiGateway.handleError(getActivity(), error, R.string
                                .error_creating_community_thread);
                        mUploading = false;
                    }
                };
                // Wrapped so that onDestroyView can cancel it.
                CancelableCallback<CommunityThread> cancelableCallback = new CancelableCallback<>(callback);

                ApiService apiService = ((NewThreadActivity) getActivity()).getApiService();
                Gson gson = new Gson();
                // The thread goes as a JSON string part next to up to three file parts, and empty
                // slots are passed as null.
                apiService.postThread(new TypedString(gson.toJson(mThread)), picture1, picture2,
                        picture3, cancelableCallback);

                callbacksList.add(cancelableCallback);
            }
        });
    }

    public boolean hasTitle() {
        // A title made only of whitespace counts as missing.
        return !Strings.isEmpty(mNewThreadTitle.getText().toString().trim());
    }

    /**
     * Any one of these is enough: trimmed text, any non-empty photo path, or a loaded link. Photo
     * paths are checked without their visibility.
     */
    public boolean hasContent() {
        return !Strings.isEmpty(mNewThreadContent.getText().toString().trim()) ||
                !Strings.isEmpty(mPhotoPath1) || !Strings.isEmpty(mPhotoPath2) ||
                !Strings.isEmpty(mPhotoPath3) || mHasLink;
    }

    /**
     * A number from 1 to 3 clears that slot's path and hides its thumbnail, which frees the slot
     * for the next updateImagePreviews. Any other number changes no slot but still refreshes the
     * add button.
     */
    public void removeContent(int number) {
        switch (number) {
            case 1:
                mPhotoPath1 = null;
                mNewThreadImage1.setVisibility(View.GONE);
                break;
            case 2:
                mPhotoPath2 = null;
                mNewThreadImage2.setVisibility(View.GONE);
                break;
            case 3:
                mPhotoPath3 = null;
                mNewThreadImage3.setVisibility(View.GONE);
                break;
        }
        updateImageAdd();
    }

    /**
     * Puts the path into the first free slot, where free means an empty path or a hidden
     * thumbnail. For example, with slot 2 removed and slots 1 and 3 filled, a new photo goes into
     * slot 2. If all three are occupied, the path is dropped. Thumbnails are loaded as an 80 by 80
     * centre crop through the host's Picasso.
     */
    public void updateImagePreviews(String path) {
        if (Strings.isEmpty(mPhotoPath1) || mNewThreadImage1.getVisibility() == View.GONE) {
            mPhotoPath1 = path;
            mNewThreadImage1.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mNewThreadImage1.getWindowToken(), 0);
            ((KaishiActivity) getActivity()).getPicasso().load(new File(path))
                    .resize(80, 80).centerCrop().into(mNewThreadImage1);
            // The listener reads mPhotoPath1 at click time, so it reports whatever path the slot
            // holds when tapped.
            mNewThreadImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClicked(mPhotoPath1, 1);
                    }
                }
            });
        } else if (Strings.isEmpty(mPhotoPath2) || mNewThreadImage2.getVisibility() == View.GONE) {
            mPhotoPath2 = path;
            mNewThreadImage2.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mNewThreadImage2.getWindowToken(), 0);
            ((KaishiActivity) getActivity()).getPicasso().load(new File(path))
                    .resize(80, 80).centerCrop().into(mNewThreadImage2);
            // Same as slot 1, reporting mPhotoPath2 and number 2.
            mNewThreadImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClicked(mPhotoPath2, 2);
                    }
                }
            });
        } else if (Strings.isEmpty(mPhotoPath3) || mNewThreadImage3.getVisibility() == View.GONE) {
            mPhotoPath3 = path;
            mNewThreadImage3.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mNewThreadImage3.getWindowToken(), 0);
            ((KaishiActivity) getActivity()).getPicasso().load(new File(path))
                    .resize(80, 80).centerCrop().into(mNewThreadImage3);
            // Same as slot 1, reporting mPhotoPath3 and number 3.
            mNewThreadImage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClicked(mPhotoPath3, 3);
                    }
                }
            });
        }
        updateImageAdd();
    }

    /**
     * The add-photo button stays visible while any slot is hidden and disappears once all three
     * thumbnails are shown.
     */
    private void updateImageAdd() {
        if (mNewThreadImage1.getVisibility() == View.GONE ||
                mNewThreadImage2.getVisibility() == View.GONE ||
                mNewThreadImage3.getVisibility() == View.GONE) {
            mNewThreadAddImage.setVisibility(View.VISIBLE);
        } else {
            mNewThreadAddImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails here with a ClassCastException that
        // names the context.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that thumbnail taps after detaching call no listener.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls cancel on every callback ever registered, including those that already finished.
        for (CancelableCallback callback : callbacksList) {
            callback.cancel();
        }
    }

    /**
     * Looks up preview metadata for the URL. On success the UI switches to the preview and the
     * metadata is copied into mThread, so publishing sends it.
     */
    private void setLinkDetails(final String url) {
        CancelableCallback<LinkDetails> callback =
                new CancelableCallback<>(new Callback<LinkDetails>() {
                    @Override
                    public void success(LinkDetails linkDetails, Response response) {
                        mNewThreadAddLink.setVisibility(View.GONE);
                        mNewThreadAddingLinkContainer.setVisibility(View.GONE);
                        mNewThreadAddLinkPreview.setVisibility(View.VISIBLE);
                        mHasLink = true;

                        mThread.setLink(linkDetails.getUrl());
                        mThread.setLinkTitle(linkDetails.getLinkTitle());
                        // Guarded because the image object may be missing. In that case the image
                        // URL field in mThread is not touched.
                        if (linkDetails.getLinkImgUrl() != null) {
                            mThread.setLinkImgUrl(linkDetails.getLinkImgUrl().getLink());
                        }
                        mThread.setLinkDesc(linkDetails.getLinkDesc());

                        // Falls back to the URL as typed when the server returns no title.
                        mNewThreadAddLinkPreviewTitle.setText(mThread.getLinkTitle() == null ?
                                url : mThread.getLinkTitle());
                        mNewThreadAddLinkPreviewUrl.setText(mThread.getLink());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ApiGateway.handleError(getActivity(), error, R.string
                                .error_fetching_link_details);
                    }
                });

        String encodedUrl = url;
        try {
            encodedUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ((NewThreadActivity) getActivity()).getApiService().getLinkDetails(encodedUrl, callback);

        // Registered so that onDestroyView can cancel the lookup.
        callbacksList.add(callback);
    }

    /**
     * Lets the host react to a thumbnail tap, receiving the photo path and its slot number from 1
     * to 3, which matches the numbers removeContent accepts.
     */
    public interface OnFragmentInteractionListener {
        void onImageClicked(String path, int number);
    }
}
