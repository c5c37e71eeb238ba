/*
 * Lets the user crop a photo at a given path and returns the result to the host activity. After
 * the view is created, the fragment reads its arguments and decodes the photo in two passes: a
 * bounds-only pass, then a downsampled decode sized by calculateInSampleSize. The bitmap is passed
 * through ExifUtil.rotateBitmap and shown in the crop view. Confirming writes the crop as a JPEG
 * in the cache directory and finishes the activity with RESULT_OK and the file path under
 * "file_extra". The back button only triggers the activity's back handling and sets no result
 * here.
 */
package com.solvonor.xinkaishi.activity.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.ExifUtil;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropFragment extends Fragment {

    private static final String PHOTO_PATH_KEY = "key_photo_path";
    private static final String TITLE_KEY = "key_title";
    private static final String IS_AVATAR_KEY = "key_is_avatar";

    private CropImageView mCropImage;
    private TextView txtTitle;
    private ImageView headerBackButton;
    private TextView updateButton;

    private boolean mIsAvatar;
    private String mPhotoPath;
    private String mTitle;

    private DisplayUtil mDisplayUtil;

    /**
     * Stores all three values in the arguments bundle, so they are read back in onViewCreated
     * rather than kept in fields of the new instance.
     */
    public static CropFragment newInstance(String photoPath, String title, boolean isAvatar) {

        CropFragment fragment = new CropFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PHOTO_PATH_KEY, photoPath);
        bundle.putString(TITLE_KEY, title);
        bundle.putBoolean(IS_AVATAR_KEY, isAvatar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDisplayUtil = new DisplayUtil(getContext());

        findViews(view);

        if (getArguments() != null) {
            mPhotoPath = getArguments().getString(PHOTO_PATH_KEY);
            mTitle = getArguments().getString(TITLE_KEY);
            mIsAvatar = getArguments().getBoolean(IS_AVATAR_KEY);
        }

        // The 1:1 ratio is always set, but it is only enforced when cropping an avatar; otherwise
        // the user can drag a free-form rectangle.
        mCropImage.setAspectRatio(1, 1);
        mCropImage.setFixedAspectRatio(mIsAvatar);

        // With an empty or missing path nothing is decoded, and the crop view stays without an
        // image.
        if (!TextUtils.isEmpty(mPhotoPath)) {
            setPic();
        }

        txtTitle.setText(mTitle);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });

        updateButton.setText(R.string.confirm);
        updateButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                finishCrop();
            }
        });
    }

    private void findViews(View view) {

        mCropImage = (CropImageView) view.findViewById(R.id.crop_image);
        headerBackButton = (ImageView) view.findViewById(R.id.header_left_image);
        txtTitle = (TextView) view.findViewById(R.id.main_title);
        updateButton = (TextView) view.findViewById(R.id.header_right_text);

    }

    /**
     * Collects the cropped bitmap and hands its file path back to the calling activity, then
     * always finishes the activity, whether or not the crop succeeded.
     */
    private void finishCrop() {

        // When the crop view's position in its parent is negative, the crop is abandoned with
        // RESULT_CANCELED and no file is written.
        if (mCropImage.getX() < 0 || mCropImage.getY() < 0) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            return;
        }
        Bitmap croppedImage = mCropImage.getCroppedImage();
        // The timestamp suffix gives each crop a new file name in the app cache directory, so an
        // earlier result is not overwritten.
        final File f = new File(getActivity().getCacheDir(), "tmp_" + System.currentTimeMillis());

        try {
            FileOutputStream out = new FileOutputStream(f);
            // Quality 90 is on the 0–100 JPEG scale.
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // A failed write is logged and reported as RESULT_CANCELED, so no path to an empty or
            // partial file is returned.
            e.printStackTrace();
            f.delete();
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            return;
        }

        // Detaches the bitmap from the view once it is saved, because the activity is about to
        // finish anyway.
        mCropImage.setImageBitmap(null);

        getActivity().setResult(Activity.RESULT_OK,
                new Intent().putExtra("file_extra", f.getAbsolutePath()));
        getActivity().finish();
    }

    private void setPic() {

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight without allocating pixels, and
        // calculateInSampleSize reads those sizes.
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(mPhotoPath, bmOptions);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions);
        // inPurgeable lets older platform versions drop the decoded pixels under memory pressure;
        // newer versions ignore it.
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath, bmOptions);
        bitmap = ExifUtil.rotateBitmap(mPhotoPath, bitmap);
        mCropImage.setImageBitmap(bitmap);
    }

    /**
     * Returns a power-of-two divisor for the decoded size. The limit is the screen width minus
     * 50dp. For example, if the limit works out to 930px, a 4000x3000 photo has halves of 2000 and
     * 1500; 2000 > 930 doubles the divisor to 2, 1000 > 930 doubles it to 4, and 500 and 750 fit,
     * so 4 is returned and the photo decodes at 1000x750. If the bounds pass failed, outHeight and
     * outWidth are -1 and the result is 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        final int IMAGE_MAX_SIZE = mDisplayUtil.getDisplayMetrics().widthPixels - mDisplayUtil.dpToPixel(50.0F);

        if (height > IMAGE_MAX_SIZE || width > IMAGE_MAX_SIZE) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double inSampleSize until both half dimensions fit within the maximum size.
            while ((halfHeight / inSampleSize) > IMAGE_MAX_SIZE
                    || (halfWidth / inSampleSize) > IMAGE_MAX_SIZE) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
