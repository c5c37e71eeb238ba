/*
 * Hosts the screen for composing a community post: a title, body text, up to nine photo previews,
 * an optional poll and a category picked from a four-column grid. onViewCreated restores photo
 * paths and poll fields from saved state, seeds the category and body from the arguments, and
 * wires the photo and poll buttons to activities started through the host activity. The public
 * updateImagePreviews, deletePhoto and updateInvestigationResource methods replace the photo or
 * poll data and redraw that part of the form. The publish button validates the form, then on a
 * worker thread builds a multipart body of the thread as JSON plus each compressed photo and
 * enqueues it; success hands the new thread back to the host activity in a result intent and
 * finishes it. The attached context must implement OnFragmentInteractionListener, which photo
 * previews receive, and every enqueued call is cancelled when the view is destroyed.
 */
package com.solvonor.xinkaishi.activity.community.thread.newpost;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.PhotoAdd;
import com.solvonor.xinkaishi.activity.base.view.PhotoPreview;
import com.solvonor.xinkaishi.activity.base.view.listener.MultiPhotoOnFragmentInteractionListener;
import com.solvonor.xinkaishi.activity.dashboard.module.InvestigationModule;
import com.solvonor.xinkaishi.activity.util.MultiPhotoActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryNone;
import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewThreadFragment extends Fragment {

    /**
     * The photo key is used only for saved state; the category and content keys are used only for
     * the arguments written by newInstance.
     */
    private static final String KEY_PHOTO_PATHS = "key_photo_paths";
    private static final String KEY_CATEGORY = "key_category";
    private static final String KEY_THREAD_CONTENT = "key_thread_content";

    private OnFragmentInteractionListener mListener;
    /**
     * Post being built: updateInvestigationView sets or clears its questionnaire, publish fills
     * subject, content, category and user just before upload, and Gson then serializes the whole
     * object into the json form part.
     */
    private CommunityThread mThread = new CommunityThread();

    EditText mNewThreadTitle;
    EditText mNewThreadContent;
    LinearLayout mNewThreadImageFirst3;
    LinearLayout mNewThreadImageSecond3;
    LinearLayout mNewThreadImageThird3;
    ImageView mNewThreadAddImage;
    ViewGroup mNewThreadInvestigationInnerContainer;
    ViewGroup mNewThreadInvestigationContainer;
    ImageView mNewThreadAddInvestigation;
    View mNewThreadChooseCategory;
    TextView mNewThreadCategoryText;

    ImageView headerBackButton;
    TextView txtTitle, postButton;

    private ProgressDialog mProgressDialog;

    /**
     * Each provider's get(context).init(...) call yields a fresh child view, so redraws can clear
     * a container and add new views without reusing old ones.
     */
    PhotoPreview.Provider mPhotoPreviewProvider = new PhotoPreview.Provider();
    PhotoAdd.Provider mPhotoAdd = new PhotoAdd.Provider();
    InvestigationModule.Provider mInvestigationModule = new InvestigationModule.Provider();

    /**
     * Selected photo file paths in display order; only the first nine get a preview, but every
     * path in the list is compressed and uploaded.
     */
    private ArrayList<String> mPhotoPaths = new ArrayList<>();

    /**
     * Starts as a CommunityCategoryNone, and publishing is refused while it equals a new
     * CommunityCategoryNone.
     */
    private CommunityCategory mCategory = new CommunityCategoryNone();

    /**
     * True from the start of an upload until its response or failure arrives, so extra taps on
     * publish do nothing meanwhile.
     */
    private boolean mUploading;

    private RecyclerView threadCategoryList;

    /**
     * Calls enqueued by publish; onDestroyView cancels each one.
     */
    private List<Call> callsList = new ArrayList<>();

    private View.OnClickListener addImgListener, addInvsListener, deleteInvsListener;

    // variables for investigation
    private String mInvestigationTitle = "";

    /**
     * Poll entries as typed; blank items are kept here and dropped only when the questionnaire is
     * built.
     */
    private ArrayList<String> mInvestigationList = new ArrayList<>();

    private String mInvestigationFootBody = "";

    /**
     * Both values go in as Serializable; the category may be null, in which case onViewCreated
     * keeps the CommunityCategoryNone default.
     */
    public static NewThreadFragment newInstance(CommunityCategory category, String threadContent) {
        NewThreadFragment fragment = new NewThreadFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CATEGORY, category);
        args.putSerializable(KEY_THREAD_CONTENT, threadContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_thread, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);

        // Photo paths and poll title, entries and foot note are restored here.
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState, including their
            // spelling, or the restored values come back null or default.
            mPhotoPaths = savedInstanceState.getStringArrayList(KEY_PHOTO_PATHS);
            mInvestigationTitle = savedInstanceState.getString("key_investgation_title");
            mInvestigationList = savedInstanceState.getStringArrayList("key_investgation_body");
            mInvestigationFootBody = savedInstanceState.getString("key_investgation_foot_body", "");
        }

        // The category argument replaces the default only when present, so mCategory stays
        // non-null after this step.
        if (getArguments() != null && getArguments().getSerializable(KEY_CATEGORY) != null) {
            mCategory = (CommunityCategory) getArguments().getSerializable(KEY_CATEGORY);
        }

        if(getArguments() != null) {
            String threadContent = getArguments().getString(KEY_THREAD_CONTENT);
            if(threadContent != null)
                mNewThreadContent.setText(threadContent);
        }

        // Hides the keyboard, then opens the photo picker with the current paths; because
        // startActivityForResult is called on the activity, the result goes to the activity's
        // onActivityResult rather than this fragment's.
        addImgListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);

                getActivity().startActivityForResult(new Intent(getActivity(), MultiPhotoActivity.class)
                        .putExtra("title_extra", getString(R.string.new_thread))
                        .putExtra("extra_photo_paths", mPhotoPaths), 100);
            }
        };
        mNewThreadAddImage.setOnClickListener(addImgListener);

        // Opens the poll editor prefilled with the current title, entries and foot note, again
        // through the activity so the result returns there.
        addInvsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);

                getActivity().startActivityForResult(new Intent(getActivity(), InvestigationActivity.class)
                        .putExtra("title_extra", getString(R.string.investigation))
                        .putExtra("investigation_title_extra", mInvestigationTitle)
                        .putExtra("investigation_body_extra", mInvestigationList)
                        .putExtra("investigation_foot_body_extra", mInvestigationFootBody), 110);
            }
        };

        mNewThreadAddInvestigation.setOnClickListener(addInvsListener);

        // Not bound to any view here; it is handed to the poll module view built in
        // updateInvestigationView, together with addInvsListener for editing.
        deleteInvsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                deleteInvestigation();
            }
        };

        List<CommunityCategory> categories = Global.getCommunityCategoriesWithoutAll();
        final CategoryChoiceAdapter categoryChoiceAdapter = new CategoryChoiceAdapter();
        categoryChoiceAdapter.addAll(categories);
        threadCategoryList.setAdapter(categoryChoiceAdapter);
        threadCategoryList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // mCategory is either the argument or the CommunityCategoryNone default, so that is the
        // item marked selected; the listener then keeps mCategory in step with later taps.
        if (mCategory != null) {
            categoryChoiceAdapter.select(mCategory);
        } else if (categories.size() > 0) {
            categoryChoiceAdapter.select(categories.get(0));
        }
        categoryChoiceAdapter.setOnSelectListener(new CategoryChoiceAdapter.OnSelectListener() {
            @Override
            public void onSelect(CommunityCategory category) {
                mCategory = category;
            }
        });

        // Must run after findViews, because it binds the click handler to postButton.
        setupHeaderAction();
        txtTitle.setText(R.string.new_thread);
        postButton.setText(R.string.publish);

        headerBackButton.setVisibility(View.VISIBLE);

        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });


        // Not cancelable by back or outside touches, so the form cannot be edited while a post is
        // uploading; only the response or failure handlers dismiss it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // The poll view is rebuilt only for restored state, since a fresh form has no poll yet.
        redrawPhotoPreviews();
        if (savedInstanceState != null) {
            updateInvestigationResource(mInvestigationTitle, mInvestigationList, mInvestigationFootBody);
        }
    }

    private void findViews(View view) {
        mNewThreadTitle = (EditText) view.findViewById(R.id.new_thread_title_edit);
        mNewThreadContent = (EditText) view.findViewById(R.id.new_thread_content_edit);
        mNewThreadImageFirst3 = (LinearLayout) view.findViewById(R.id.new_thread_picture_preview_first_3);
        mNewThreadImageSecond3 = (LinearLayout) view.findViewById(R.id.new_thread_picture_preview_second_3);
        mNewThreadImageThird3 = (LinearLayout) view.findViewById(R.id.new_thread_picture_preview_third_3);
        mNewThreadAddImage = (ImageView) view.findViewById(R.id.new_thread_add_picture);
        mNewThreadInvestigationInnerContainer = (ViewGroup) view.findViewById(R.id.new_thread_add_investigation_inner_container);
        mNewThreadInvestigationContainer = (ViewGroup) view.findViewById(R.id.new_thread_add_investigation_container);
        mNewThreadAddInvestigation = (ImageView) view.findViewById(R.id.new_thread_add_investigation);
        mNewThreadChooseCategory = view.findViewById(R.id.new_thread_choose_category);
        mNewThreadCategoryText = (TextView) view.findViewById(R.id.new_thread_category_text);

        headerBackButton = (ImageView) view.findViewById(R.id.header_left_image);
        txtTitle = (TextView) view.findViewById(R.id.main_title);
        postButton = (TextView) view.findViewById(R.id.header_right_text);

        threadCategoryList = (RecyclerView) view.findViewById(R.id.new_thread_category_choices);
    }

    /**
     * The three alerts are built once here and reused on every tap instead of being rebuilt each
     * time.
     */
    private void setupHeaderAction() {
        final AlertDialog noTitleAlert = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cannot_publish_thread_with_no_title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        final AlertDialog noContentAlert = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cannot_publish_thread_with_no_content)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        final AlertDialog noCategoryAlert = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cannot_publish_thread_with_no_category)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboard(getContext(), view);

                if (mUploading) {
                    return;
                }
                // hasContent also counts photos and poll entries, but isContentEmpty requires
                // non-blank body text; for example, title "Hi", empty body and one photo passes
                // hasContent, fails isContentEmpty and shows the no-content alert.
                if (hasTitle() && hasContent()) {
                    if (isContentEmpty()) {
                        // Relies on CommunityCategory.equals to match the placeholder category; a
                        // match shows the no-category alert and nothing is sent.
                        if (mCategory.equals(new CommunityCategoryNone())) {
                            noCategoryAlert.show();
                        } else {
                            // Set before any work starts so a second tap returns early; subject
                            // and content are trimmed, matching the trimmed checks in hasTitle and
                            // isContentEmpty.
                            mUploading = true;
                            mThread.setSubject(mNewThreadTitle.getText().toString().trim());
                            mThread.setContent(mNewThreadContent.getText().toString().trim());
                            mThread.setCategoryId(mCategory.getCategoryId());
                            mThread.setUserInfo(Global.getMe().getUserInfo());
                            mProgressDialog.setMessage(getString(R.string.creating_new_thread));
                            mProgressDialog.show();
                            // Photo compression and body building run off the main thread; the
                            // call is only enqueued here, so the response arrives through the
                            // callback.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                                    bodyBuilder.setType(MultipartBody.FORM);
                                    bodyBuilder.addFormDataPart("json", new Gson().toJson(mThread));
                                    for (String path : mPhotoPaths) {
                                        // Each photo is replaced by its compressed copy and added
                                        // as a "file" part with the image/jpeg type, in the same
                                        // order as mPhotoPaths.
                                        File file = new File(DisplayUtil.getCompressedPhotoPath(path, getActivity()));
                                        bodyBuilder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
                                    }
                                    MultipartBody formBody = bodyBuilder.build();
                                    final Call<CommunityThread> call = KaishiApp.getApiService()
                                            .postThread(formBody);
                                    call.enqueue(new Callback<CommunityThread>() {
                                        @Override
                                        public void onResponse(Call<CommunityThread> call, Response<CommunityThread> response) {
                                            // On success the dialog closes, analytics record the
                                            // photo count, whether a poll was attached and the new
                                            // post id, the community tab is pointed at the chosen
                                            // category, and the activity returns RESULT_OK with
                                            // the new thread, a new-thread flag and the category.
                                            if (response.isSuccessful()) {
                                                mProgressDialog.dismiss();
                                                KaishiApp.getEventTracker().trackEvent("communityNewThread");
                                                HashMap mixPanelMap = MPHashMap.buildHashMap(new MPEntry<>("Image Count", mPhotoPaths.size()), new MPEntry<>("Poll", mThread.getQuestionnNaire() != null));
                                                HashMap kaishiMixpanelMap = MPHashMap.buildHashMap(new MPEntry<>("postId", response.body().getId()));
                                                KaishiApp.TrackerAllMixpanelEvent("Community: New Post: Publish Success", mixPanelMap, "Community: New Post: Publish Success", kaishiMixpanelMap);
                                                Global.setCommunityTabPosition(mCategory);
                                                Intent intent = new Intent()
                                                        .putExtra("extra_thread", new CommunityThreadDetails(response.body()))
                                                        .putExtra("extra_thread_is_new", true)
                                                        .putExtra("extra_category", mCategory);
                                                getActivity().setResult(Activity.RESULT_OK, intent);
                                                getActivity().finish();
                                                mUploading = false;
                                            } else {
                                                mProgressDialog.dismiss();
                                                mUploading = false;
                                                try {
                                                    // The error body is parsed as a KaishiApiError; the
                                                    // code "PermissionDenied", in any case, gets the
                                                    // permission message, and any other code or any
                                                    // parse failure falls back to the generic creation
                                                    // error.
                                                    if ("PermissionDenied".equalsIgnoreCase(new Gson().fromJson(response.errorBody().string(), KaishiApiError.class).getErrorCode())) {
                                                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_reply_permission_denied);
                                                    } else {
                                                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_creating_community_thread);
                                                    }
                                                } catch (Exception ignored) {
                                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_creating_community_thread);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<CommunityThread> t, Throwable throwable) {
                                            // Network or conversion failures close the dialog and
                                            // clear mUploading, so the user can tap publish again.
                                            mProgressDialog.dismiss();
                                            ApiGateway.handleFailure(getActivity(), throwable, R.string.error_creating_community_thread);
                                            mUploading = false;
                                        }
                                    });
                                    // Recorded so onDestroyView can cancel it if the view goes
                                    // away before the response.
                                    callsList.add(call);
                                }
                            }).start();
                        }
                    } else {
                        noContentAlert.show();
                    }

                } else if (!hasTitle() && !hasContent()) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.cannot_publish_empty_thread)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else if (!hasTitle()) {
                    noTitleAlert.show();
                } else {
                    noContentAlert.show();
                }

            }
        });

    }

    /**
     * Whitespace-only titles count as missing because the text is trimmed first.
     */
    public boolean hasTitle() {
        return !TextUtils.isEmpty(mNewThreadTitle.getText().toString().trim());
    }

    /**
     * Returns true when the trimmed body text is non-empty, and false for an empty or
     * whitespace-only body.
     */
    public boolean isContentEmpty() {
        return !TextUtils.isEmpty(mNewThreadContent.getText().toString().trim());
    }

    /**
     * True when any of three sources has something: non-blank body text, at least one photo, or at
     * least one poll entry, even a blank one.
     */
    public boolean hasContent() {
        return !TextUtils.isEmpty(mNewThreadContent.getText().toString().trim())
                || !mPhotoPaths.isEmpty()
                || !mInvestigationList.isEmpty();
    }

    /**
     * Keeps the given list itself rather than a copy, then rebuilds the preview rows.
     */
    public void updateImagePreviews(ArrayList<String> paths) {
        mPhotoPaths = paths;
        redrawPhotoPreviews();
        updateImageAdd();
    }

    private void updateImageAdd() {
    }

    /**
     * Removes only the first match; a path not in the list leaves it unchanged, but the previews
     * are still redrawn.
     */
    public void deletePhoto(String path) {
        if (mPhotoPaths.contains(path)) {
            mPhotoPaths.remove(mPhotoPaths.indexOf(path));
        }
        redrawPhotoPreviews();
        updateImageAdd();
    }

    /**
     * Photos fill three rows of three; for example, 4 paths put 3 previews in the first row and 1
     * in the second, and paths past the ninth get no preview.
     */
    private void redrawPhotoPreviews() {
        mNewThreadImageFirst3.removeAllViews();
        mNewThreadImageSecond3.removeAllViews();
        mNewThreadImageThird3.removeAllViews();

        for (int i = 0; i < mPhotoPaths.size(); i++) {
            if (i < 3) {
                mNewThreadImageFirst3.addView(mPhotoPreviewProvider.get(getContext()).init(mPhotoPaths.get(i), mListener));
            } else if (i >= 3 && i < 6) {
                mNewThreadImageSecond3.addView(mPhotoPreviewProvider.get(getContext()).init(mPhotoPaths.get(i), mListener));
            } else if (i >= 6 && i < 9) {
                mNewThreadImageThird3.addView(mPhotoPreviewProvider.get(getContext()).init(mPhotoPaths.get(i), mListener));
            }
        }

        // The add button goes in the first row that has room: 2 photos puts it in row one, 5 in
        // row two, 8 in row three, and with 9 or more it is not shown.
        if (mPhotoPaths.size() < 3) {
            addAddImageButton(mNewThreadImageFirst3);
        } else if (mPhotoPaths.size() < 6) {
            addAddImageButton(mNewThreadImageSecond3);
        } else if (mPhotoPaths.size() < 9) {
            addAddImageButton(mNewThreadImageThird3);
        }
    }

    /**
     * A null row leaves the add button out.
     */
    private void addAddImageButton(ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.addView(mPhotoAdd.get(getContext()).init(addImgListener));
        }
    }

    /**
     * Clears the poll through the normal update path, which hides the poll view and removes the
     * questionnaire from the post.
     */
    public void deleteInvestigation() {
        updateInvestigationResource("", new ArrayList<String>(), "");
    }

    /**
     * The poll counts as present only when both the title and the entry list are non-empty;
     * otherwise the view is hidden and the questionnaire cleared.
     */
    public void updateInvestigationResource(String title, ArrayList<String> entries, String footNote) {
        mInvestigationTitle = title;
        mInvestigationList = entries;
        mInvestigationFootBody = footNote;
        if (TextUtils.isEmpty(title) || entries.isEmpty()) updateInvestigationView(false);
        else updateInvestigationView(true);
    }

    /**
     * A questionnaire is built only for a non-empty title and at least two entries, counted before
     * blanks are dropped: ["A", "", "B"] becomes ["A", "B"], and ["A", ""] becomes just ["A"].
     * With fewer than two entries, the post keeps its previous questionnaire and the module shows
     * that one.
     */
    public void updateInvestigationView(boolean hasInvs) {
        if (hasInvs) {
            if (!TextUtils.isEmpty(mInvestigationTitle) && mInvestigationList.size() >= 2) {
                ArrayList<String> filterEntry = new ArrayList<>();
                for (String item : mInvestigationList) {
                    if (!TextUtils.isEmpty(item)) filterEntry.add(item);
                }
                String[] entries = new String[filterEntry.size()];
                mThread.setQuestionnNaire(new DashboardItemV2(mInvestigationTitle, filterEntry.toArray(entries)));
            }
            mNewThreadInvestigationInnerContainer.setVisibility(View.VISIBLE);
            // The container is cleared before the add, so it holds a single module view.
            mNewThreadInvestigationContainer.removeAllViews();
            mNewThreadInvestigationContainer.addView(mInvestigationModule.get(getContext()).init(mThread.getQuestionnNaire(), false, addInvsListener, deleteInvsListener));
        } else {
            // Hiding the poll also clears the questionnaire on mThread, so it is not serialized
            // into the upload.
            mNewThreadInvestigationInnerContainer.setVisibility(View.GONE);
            mNewThreadInvestigationContainer.removeAllViews();
            mThread.setQuestionnNaire(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(KEY_PHOTO_PATHS, mPhotoPaths);
        outState.putString("key_investgation_title", mInvestigationTitle);
        outState.putStringArrayList("key_investgation_body", mInvestigationList);
        outState.putString("key_investgation_foot_body", mInvestigationFootBody);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Call call : callsList) {
            call.cancel();
        }
    }

    /**
     * Callbacks for taps and deletions on photo previews, handled by the host activity that this
     * fragment is attached to.
     */
    public interface OnFragmentInteractionListener extends MultiPhotoOnFragmentInteractionListener {
        @Override
        void onImageClicked(String path);

        @Override
        void onPhotoDeleted(String path);
    }
}
