/*
 * Lets the user crop the photo at a given file path and returns the result to the calling
 * activity. onViewCreated reads the path and the title from the arguments, decodes a reduced copy
 * of the photo, passes it through ExifUtil.rotateBitmap and shows it in a CropImageView. The
 * aspect ratio is locked to square only when the title equals the "my avatar" string. Confirming
 * writes the crop as a JPEG file in the cache directory, sets RESULT_OK with the file's path under
 * FILE_EXTRA and finishes the activity.
 */
package com.solvonor.xinkaishi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.google.inject.Inject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.ExifUtil;
import com.solvonor.xinkaishi.util.Util;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class CropFragment extends RoboFragment {

    private static final String PHOTO_PATH_KEY = "key_photo_path";
    /**
     * Public key of the result intent extra that holds the absolute path of the cropped file.
     */
    public static final String FILE_EXTRA = "file_extra";
    private static final String TITLE_KEY = "key_title";

    @InjectView(R.id.main_title) TextView txtTitle;
    @InjectView(R.id.header_left_image) ImageView headerBackButton;
    @InjectView(R.id.header_right_text) TextView updateButton;

    @InjectView(R.id.crop_image) CropImageView mCropImage;

    @Inject DisplayUtil mDisplayUtil;

    private String mPhotoPath;
    private String mTitle;

    public CropFragment() {
        // Required empty public constructor
    }

    public static CropFragment newInstance(String photoPath, String title) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();

        args.putString(PHOTO_PATH_KEY, photoPath);
        args.putString(TITLE_KEY, title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            mPhotoPath = getArguments().getString(PHOTO_PATH_KEY);
            mTitle = getArguments().getString(TITLE_KEY);
        }

        // The ratio starts at 1:1 in every case; it is locked only for the avatar title, which
        // requires a non-null title argument.
        mCropImage.setAspectRatio(1, 1);
        mCropImage.setFixedAspectRatio(mTitle.equalsIgnoreCase(getString(R.string.my_avatar)));

        // Decoding is skipped when the path is null or empty, which leaves the crop view without
        // an image.
        if (!Strings.isEmpty(mPhotoPath)) {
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
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCrop();
            }
        });
    }

    private void finishCrop() {
        Bitmap croppedImage = mCropImage.getCroppedImage();

        // Each crop goes to a new file in the cache directory, named from the current time in
        // milliseconds.
        File file = new File(getActivity().getCacheDir(), "tmp_" + System.currentTimeMillis());

        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
            // JPEG at quality 90. If writing fails, the error is logged and RESULT_CANCELED is
            // returned without a path.
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write deletes the partial file before the activity finishes as cancelled.
            file.delete();
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            return;
        }

        // On success the caller gets the absolute path of the file under FILE_EXTRA.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(FILE_EXTRA, file.getAbsolutePath()));
        getActivity().finish();
    }

    private void setPic() {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode reads only the image's width and height, so no pixels are allocated.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(mPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        bmOptions.inJustDecodeBounds = false;
        // The second decode uses the sample size that these bounds produce, loading a reduced
        // bitmap.
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions);
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(mPhotoPath, bmOptions);
        bitmap = ExifUtil.rotateBitmap(mPhotoPath, bitmap);

        mCropImage.setImageBitmap(bitmap);
    }

    /**
     * Finds a power-of-two downsampling factor from the decoded bounds. It doubles the factor
     * while half of each side, divided by the factor, is still larger than the limit.
     */
    public int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The limit is the screen width minus 50dp; for example, 1080px at density 3 gives 1080 -
        // 150 = 930.
        final int IMAGE_MAX_SIZE = mDisplayUtil.getDisplayMetrics().widthPixels - mDisplayUtil.dpToPixel(50);

        if (height > IMAGE_MAX_SIZE || width > IMAGE_MAX_SIZE) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > IMAGE_MAX_SIZE && (halfWidth / inSampleSize) > IMAGE_MAX_SIZE) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
