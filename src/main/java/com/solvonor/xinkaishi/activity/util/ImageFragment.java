/*
 * Shows one image, chosen by URL or file path, with an optional delete action. GIFs are loaded by
 * Glide into a plain ImageView. Other http URLs are downloaded to a file through ProgressTarget
 * and then shown in a LargeImageView. Local paths are opened as an input stream for the
 * LargeImageView. Confirming delete notifies the host activity, which onAttach requires to
 * implement OnFragmentInteractionListener, and then pops the activity's back stack. Screen
 * rotation is left to the user while the fragment is resumed and forced back to portrait when it
 * pauses.
 */
package com.solvonor.xinkaishi.activity.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.util.largeimage.ProgressTarget;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;
import com.shizhefei.view.largeimage.factory.InputStreamBitmapDecoderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ImageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ImageFragment extends Fragment {

    // Tag
    private static final String TAG = "ImageFragment";

    // Bundle or arguments keys
    private static final String KEY_IMG_URL = "key_img_url";
    private static final String KEY_DELETE_FLAG = "key_delete_flag";

    // Callback
    private OnFragmentInteractionListener mListener;

    // Aux variables
    private boolean mHasDelete;
    private String mFilePath;

    /**
     * Set once in onViewCreated from the file path; it decides which of the two image views is
     * used.
     */
    private boolean isGif;

    // Views
    View parentLayout;
    View mImageDelete;
    LargeImageView mImageView;
    private ImageView gifView;

    /**
     * The same deleteFlag is applied to every page that ImageViewerFragment creates.
     */
    public static ImageFragment newInstance(String imgUrl, boolean deleteFlag) {

        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_IMG_URL, imgUrl);
        bundle.putBoolean(KEY_DELETE_FLAG, deleteFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        // obtain bundle or arguments
        if (getArguments() != null) {
            mFilePath = getArguments().getString(KEY_IMG_URL);
            mHasDelete = getArguments().getBoolean(KEY_DELETE_FLAG, false);
        }

        // Tapping the large image acts like the back button. This applies only while the view is
        // enabled, and the load-failure branches disable it.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        if (mHasDelete) {
            mImageDelete.setVisibility(View.VISIBLE);
        } else {
            mImageDelete.setVisibility(View.GONE);
        }

        // The listener is attached even when the delete view is hidden, so only visibility
        // controls whether the user can reach it.
        mImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog ad = new AlertDialog.Builder(getActivity())
                        .setMessage(getResources().getString(R.string.delete_image))
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // mListener is null after onDetach, so a dialog confirmed after
                                // detaching skips the callback.
                                if (mListener != null) {
                                    mListener.onContentDeleted();
                                }
                                // This pops from the activity's own fragment manager, not from any
                                // child manager this page is hosted in, so the top entry of the
                                // activity's back stack is removed.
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
                ad.show();
            }
        });
        // With an empty or missing path nothing is loaded, and neither view's visibility is
        // changed here.
        if (!TextUtils.isEmpty(mFilePath)) {

            isGif = Util.isGif(mFilePath);
            // Switches the visible view before any load starts, so the GIF view and the large
            // image view are never both used for one path.
            showPreview(isGif);
            if (isGif) {
                // SIZE_ORIGINAL loads the GIF at full resolution rather than the view size, and
                // SOURCE keeps the original downloaded data in the disk cache.
                Glide.with(this)
                        .load(mFilePath)
                        .animate(android.R.anim.fade_in)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.drawable.icon_no_image)
                        .into(gifView);
            } else if (mFilePath.startsWith("http")) {
                // remote image
                Glide.with(this)
                        .load(mFilePath).downloadOnly(new ProgressTarget<String, File>(mFilePath, null) {

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onProgress(long bytesRead, long expectedLength) {
                    }

                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> animation) {
                        super.onResourceReady(resource, animation);
                        if (resource != null) {
                            mImageView.setImage(new FileBitmapDecoderFactory(resource));
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Disabling the view stops its click listener from firing, so tapping the
                        // placeholder does not close the viewer.
                        mImageView.setImage(R.drawable.icon_no_image);
                        mImageView.setEnabled(false);
                    }

                    // Reporting the original size keeps Glide from tying the download to the
                    // view's dimensions.
                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    }
                });
            } else { // local image
                try {
                    // A missing file throws FileNotFoundException, which is an IOException and so
                    // falls into the placeholder branch.
                    InputStream inputStream = new FileInputStream(new File(mFilePath));
                    mImageView.setImage(new InputStreamBitmapDecoderFactory(inputStream));
                } catch (IOException e) {
                    e.printStackTrace();
                    mImageView.setImage(R.drawable.icon_no_image);
                    mImageView.setEnabled(false);
                }
            }
        }

    }

    /**
     * Clears any pending or finished Glide request on gifView when it is hidden, then asks
     * Util.displayView to show mImageView for non-GIFs and gifView for GIFs.
     */
    public void showPreview(boolean showGif) {
        if (!showGif) {
            Glide.clear(gifView);
        }
        Util.displayView(mImageView, !showGif);
        Util.displayView(gifView, showGif);
    }

    private void findViews(View view) {
        parentLayout = view.findViewById(R.id.layout_fragment_image);
        mImageDelete = view.findViewById(R.id.image_delete);
        mImageView = (LargeImageView) view.findViewById(R.id.image);
        gifView = (ImageView) view.findViewById(R.id.gif);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Lets the image follow the device orientation while visible; onPause locks it back to
        // portrait for the rest of the activity.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }


    @Override
    public void onPause() {
        super.onPause();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any failure of the cast is rethrown as a ClassCastException that names the host, so
            // a host without the listener fails as soon as the fragment attaches.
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
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Called after the user confirms deletion and before the back stack is popped.
         */
        void onContentDeleted();
    }

}
