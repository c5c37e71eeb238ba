/*
 * Single-photo picker that shows the camera sentinel and every media-store image in a grid and
 * acts on one tap. Tapping an image, or an OK return from CameraActivity, stores the path in
 * mCurrentPhotoPath. In zxing mode the path is returned to the caller as "file_extra" and the
 * activity closes; otherwise CropFragment is pushed with the path, title and avatar flag. Storage
 * and camera permissions are requested on demand, and the follow-up happens in
 * onRequestPermissionsResult. Only the current photo path is kept across recreation.
 */
package com.solvonor.xinkaishi.activity.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoActivity extends KaishiActivity {

    public static final String TITLE_EXTRA = "title_extra";
    /**
     * When true, a chosen path is returned directly instead of being cropped.
     */
    public static final String ZXING_EXTRA = "zxing_extra";

    private static final String KEY_PHOTO_PATH = "key_photo_path";

    private PhotoGridAdapter mAdapter;
    private GridView mPhotoGrid;
    private ImageView headerBackButton;

    private TextView txtTitle;
    private String mTitle = "";
    /**
     * Read from "extra_is_avatar" and passed on to CropFragment.
     */
    private boolean mIsAvatar;
    private boolean mZxing;

    /**
     * Path of the tapped image or of the temp file given to the camera. It is read by
     * pushCropFragment and onActivityResult.
     */
    private String mCurrentPhotoPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        findViews();

        // A saved null is ignored, which leaves the field unset.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_PATH) != null) {

            mCurrentPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        }

        mTitle = getIntent().getStringExtra(TITLE_EXTRA);
        mIsAvatar = getIntent().getBooleanExtra("extra_is_avatar", false);
        mZxing = getIntent().getBooleanExtra(ZXING_EXTRA, false);

        mAdapter = new PhotoGridAdapter(this);
        mPhotoGrid.setAdapter(mAdapter);
        mPhotoGrid.setOnScrollListener(new LoadPauseScrollListener(this));

        // Without storage permission the grid stays empty until the 206 result loads it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    206);

        } else {

            mAdapter.replaceAll(getAllShownImagesPath());
        }

        mPhotoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is always the "camera" sentinel, because getAllShownImagesPath adds
                // it first.
                if (mAdapter.getItem(position).equals("camera")) {

                    // If camera permission is missing, this only makes the request (code 207).
                    // After a grant, the 207 branch in onRequestPermissionsResult launches the
                    // camera.
                    if (ActivityCompat.checkSelfPermission(PhotoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(PhotoActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                207);

                    } else {
                        Intent cameraIntent = new Intent(PhotoActivity.this, CameraActivity.class);

                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                            //create the temp file
                            File cameraFile;
                            try {
                                // The temp file path is saved before launch so onActivityResult
                                // can use or delete it. If the file cannot be created, the launch
                                // is aborted.
                                cameraFile = Util.createImageFile(PhotoActivity.this);
                                mCurrentPhotoPath = cameraFile.getAbsolutePath();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }

                            cameraIntent.putExtra("key_file_path", cameraFile.getAbsolutePath());
                            startActivityForResult(cameraIntent, 101);
                        }
                    }
                } else {

                    // The grid holds file paths, so the item is cast to String.
                    mCurrentPhotoPath = (String) mAdapter.getItem(position);
                    if (mZxing) {

                        setResult(RESULT_OK, new Intent().putExtra("file_extra", mCurrentPhotoPath));
                        finish();

                    } else {
                        pushCropFragment();
                    }
                }
            }
        });

        if (!TextUtils.isEmpty(mTitle)) {
            txtTitle.setText(mTitle);
        }

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Util.hideKeyboard(PhotoActivity.this, v);
                onBackPressed();
            }
        });
    }

    private void findViews() {

        mPhotoGrid = (GridView) findViewById(R.id.photo_grid);
        headerBackButton = (ImageView) this.findViewById(R.id.header_left_image);
        txtTitle = (TextView) this.findViewById(R.id.main_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 101:

                    // An empty path leaves nothing to crop or return, so the result is ignored.
                    if (!TextUtils.isEmpty(mCurrentPhotoPath)) {

                        if (mZxing) {

                            setResult(RESULT_OK, new Intent().putExtra("file_extra", mCurrentPhotoPath));
                            finish();
                        } else {

                            pushCropFragment();
                        }
                    }

                    break;
            }

        } else {

            // Any non-OK result deletes the file at mCurrentPhotoPath, which is the temp file made
            // before launching the camera.
            File file = new File(mCurrentPhotoPath);
            file.delete();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Keeps the pending camera path, so a recreated activity can still find the photo when the
        // camera result arrives.
        outState.putString(KEY_PHOTO_PATH, mCurrentPhotoPath);
    }

    private void pushCropFragment() {

        // replace swaps out any fragment already in the container, and the back stack entry lets
        // Back undo the transaction.
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.photo_fragment_container, CropFragment.newInstance(mCurrentPhotoPath, mTitle, mIsAvatar), CropFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Same query as the multi-photo screen, but the sentinel is always first. Example: with two
     * images the result is ["camera", newest, older]; with no cursor it is just ["camera"].
     */
    public ArrayList<String> getAllShownImagesPath() {

        ArrayList<String> listOfAllImages = new ArrayList<String>();

        listOfAllImages.add("camera");

        Uri uri;
        Cursor cursor;

        String absolutePathOfImage;

        uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA};

        cursor = getContentResolver().query(uri, projection, null,
                null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        if (cursor != null) {

            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            while (cursor.moveToNext()) {
                absolutePathOfImage = cursor.getString(column_index_data);
                listOfAllImages.add(absolutePathOfImage);
            }

            cursor.close();
        }

        return listOfAllImages;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // If storage is denied, the activity shows a message and closes.
            case 206:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (grantResults.length > 0 && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        mAdapter.replaceAll(getAllShownImagesPath());
                    }
                } else {

                    // permission denied, boo! Disable the
                    // functionality that depends on this permission.

                    Toast.makeText(this, R.string.external_storage_access_requires_permission, Toast.LENGTH_LONG).show();
                    finish();
                }

                break;

            // Repeats the camera launch from the item click, so a granted permission goes straight
            // on to the camera; a denial does nothing.
            case 207:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (grantResults.length > 0 && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                        Intent cameraIntent = new Intent(this, CameraActivity.class);

                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                            //create the temp file
                            File cameraFile;
                            try {
                                cameraFile = Util.createImageFile(this);
                                mCurrentPhotoPath = cameraFile.getAbsolutePath();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }

                            cameraIntent.putExtra("key_file_path", cameraFile.getAbsolutePath());
                            startActivityForResult(cameraIntent, 101);
                        }
                    }
                }

                break;
        }
    }
}
