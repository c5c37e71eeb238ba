/*
 * Lets the user pick up to nine gallery photos or take a new one, and returns the chosen file
 * paths as the activity result. onCreate restores or receives the selected-path list, then hands
 * it to MultiPhotoGridAdapter, which edits that same list in place as tiles are toggled and calls
 * updateCount to refresh the footer. The gallery is read from the device media store once storage
 * permission is held; otherwise it is loaded in onRequestPermissionsResult. Done returns the list,
 * and a photo taken through CameraActivity is appended and returned at once. In preview mode the
 * camera tile, selection badges and footer are hidden, so the grid only shows photos.
 */
package com.solvonor.xinkaishi.activity.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MultiPhotoActivity extends KaishiActivity implements ImageFragment.OnFragmentInteractionListener {

    private static final String KEY_PHOTO_PATHS = "key_photo_paths";
    private static final String KEY_CURRENT_PHOTO_PATH = "key_current_photo_path";
    /**
     * Extra used both for the incoming preselected paths and for the result list sent back to the
     * caller.
     */
    public static final String PHOTO_PATHS_EXTRA = "extra_photo_paths";
    /**
     * Shared by the launch intent and the saved instance state.
     */
    public static final String KEY_IS_PREVIEW_MODE = "key_is_preview_mode";
    public static final String TITLE_EXTRA = "title_extra";

    private String mTitle = "";
    private TextView txtTitle;
    private ImageView headerBackButton;

    private GridView mPhotoGrid;
    private MultiPhotoGridAdapter mAdapter;
    /**
     * Selected paths. The list is replaced in onCreate and then shared by reference with the
     * adapter, so the adapter's selection changes are what Done and the camera result return.
     */
    private ArrayList<String> mPhotoPaths = new ArrayList<>();
    private TextView mMultiPhotoSelectAlert;
    private ViewGroup mButtonLayout;
    private TextView mPreviewButton;
    private TextView mCount;
    private TextView mDoneButton;
    private View mDoneContainer;
    /**
     * Path of the temp file handed to CameraActivity. It is set before launch, read in
     * onActivityResult and kept across recreation.
     */
    private String mCurrentPhotoPath;
    private static final String TAG = "MultiPhotoActivity";

    private boolean isPreviewMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_photo);

        findViews();

        mTitle = getIntent().getStringExtra(TITLE_EXTRA);

        // Saved state takes priority over the intent, so a selection made before recreation is
        // kept rather than reset to the caller's list.
        if (savedInstanceState != null) {
            mPhotoPaths = savedInstanceState.getStringArrayList(KEY_PHOTO_PATHS);
            mCurrentPhotoPath = savedInstanceState.getString(KEY_CURRENT_PHOTO_PATH);
            isPreviewMode = savedInstanceState.getBoolean(KEY_IS_PREVIEW_MODE);
        } else {
            // The caller is expected to put PHOTO_PATHS_EXTRA, even as an empty list, because the
            // list is iterated straight away and shared with the adapter.
            mPhotoPaths = getIntent().getStringArrayListExtra(PHOTO_PATHS_EXTRA);
            isPreviewMode = getIntent().getBooleanExtra(KEY_IS_PREVIEW_MODE, false);
        }

        for (String path : mPhotoPaths) {
            Logging.d(TAG, "path = " + path);
        }

        // Must come after mPhotoPaths is assigned, because the adapter captures this list object
        // in its constructor.
        mAdapter = new MultiPhotoGridAdapter(this);
        mPhotoGrid.setAdapter(mAdapter);
        mPhotoGrid.setOnScrollListener(new LoadPauseScrollListener(this));

        // Preview mode hides the selection prompt and the preview/done footer.
        mMultiPhotoSelectAlert.setVisibility(getPreviewMode() ? View.GONE : View.VISIBLE);
        mButtonLayout.setVisibility(getPreviewMode() ? View.GONE : View.VISIBLE);

        if (getPreviewMode()) {
            // Analytics event sent through KaishiApp, recorded only when the screen opens in
            // preview mode.
            KaishiApp.TrackerAllMixpanelEvent("Band: Setting TakePicture Gallery View", "Band: Setting TakePicture Gallery View");
        }

        // Without storage permission the grid starts empty. The result of request code 206 fills
        // it in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    206);

        } else {
            mAdapter.replaceAll(getAllShownImagesPath());
        }

        if (!TextUtils.isEmpty(mTitle)) {
            txtTitle.setText(mTitle);
        }

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Util.hideKeyboard(MultiPhotoActivity.this, v);
                onBackPressed();
            }
        });

        mPreviewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while nothing is selected.
                if (!mPhotoPaths.isEmpty()) {

                    pushImageViewerFragment();
                }
            }
        });

        mDoneContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while nothing is selected, so the caller never receives an empty result
                // from Done.
                if (!mPhotoPaths.isEmpty()) {

                    // Returns the shared selection list, including every toggle made in the
                    // adapter.
                    MultiPhotoActivity.this.setResult(RESULT_OK,
                            new Intent().putStringArrayListExtra(PHOTO_PATHS_EXTRA, mPhotoPaths));
                    MultiPhotoActivity.this.finish();
                }
            }
        });

        // Sets the footer for the initial selection, for example greyed out and disabled when the
        // list is empty.
        updateCount();
    }

    private void findViews() {

        mPhotoGrid = (GridView) findViewById(R.id.multi_photo_grid);
        mPreviewButton = (TextView) findViewById(R.id.multi_photo_preview_button);
        mCount = (TextView) findViewById(R.id.multi_photo_count);
        mDoneButton = (TextView) findViewById(R.id.multi_photo_done_button);
        mDoneContainer = findViewById(R.id.multi_photo_done_container);
        headerBackButton = (ImageView) this.findViewById(R.id.header_left_image);
        txtTitle = (TextView) this.findViewById(R.id.main_title);
        mMultiPhotoSelectAlert = (TextView) findViewById(R.id.multi_photo_select_alert);
        mButtonLayout = (ViewGroup) findViewById(R.id.multi_photo_button_layout);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saving the selection, the pending camera path and the mode lets onCreate restore them
        // after recreation, such as while CameraActivity is in front.
        outState.putStringArrayList(KEY_PHOTO_PATHS, mPhotoPaths);
        outState.putString(KEY_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
        outState.putBoolean(KEY_IS_PREVIEW_MODE, isPreviewMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                // 101 is the request code takePhoto uses for CameraActivity.
                case 101:

                    // The media scan makes the new file visible in the media store, so it appears
                    // in later gallery queries.
                    MediaScannerConnection.scanFile(this,
                            new String[]{mCurrentPhotoPath},
                            null, null);

                    // The new photo is appended and the whole selection is returned at once,
                    // without waiting for Done.
                    mPhotoPaths.add(mCurrentPhotoPath);

                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(PHOTO_PATHS_EXTRA, mPhotoPaths));
                    finish();
                    break;
            }

        } else {

            // Any non-OK result, for any request code, deletes the file at mCurrentPhotoPath,
            // which is the temp file takePhoto created.
            File file = new File(mCurrentPhotoPath);
            file.delete();
        }
    }

    /**
     * Returns the live list, not a copy. The adapter relies on this to edit the selection in
     * place.
     */
    public ArrayList<String> getPhotoPaths() {

        return mPhotoPaths;
    }

    /**
     * Called at the end of onCreate and by the adapter after every badge tap. Example: with 3
     * paths the count shows "3" and both buttons are enabled, with dark text and the default
     * colour; with 0 paths the count hides and both buttons turn grey and stop taking clicks.
     */
    public void updateCount() {

        mCount.setText(String.valueOf(mPhotoPaths.size()));

        if (mPhotoPaths.isEmpty()) {

            mCount.setVisibility(View.GONE);
            mPreviewButton.setTextColor(getResources().getColor(R.color.dark_grey));
            mDoneButton.setTextColor(getResources().getColor(R.color.dark_grey));

            mPreviewButton.setClickable(false);
            mDoneContainer.setClickable(false);

        } else {

            mCount.setVisibility(View.VISIBLE);
            mPreviewButton.setTextColor(getResources().getColor(R.color.text_black));
            mDoneButton.setTextColor(ColorUtil.getDefault(this));

            mPreviewButton.setClickable(true);
            mDoneContainer.setClickable(true);
        }
    }

    /**
     * Opens one photo full screen. Using add rather than replace keeps the grid beneath it, and
     * the back stack entry lets Back remove the fragment.
     */
    public void pushImageFragment(String photoPath) {

        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.multi_photo_fragment_container, ImageFragment.newInstance(photoPath, false), ImageFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows all selected photos in a viewer, starting at the first one (index 0).
     */
    public void pushImageViewerFragment() {

        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.multi_photo_fragment_container, ImageViewerFragment.newInstance(mPhotoPaths, 0, false), ImageViewerFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Started by the adapter's camera tile. Without camera permission it only requests it (code
     * 207) and returns, so no photo is taken in that call.
     */
    public void takePhoto() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    207);

        } else {
            Intent cameraIntent = new Intent(this, CameraActivity.class);

            // The camera is launched only if the intent resolves; otherwise the tap does nothing.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                //create the temp file
                File cameraFile;
                try {
                    // The temp file path is stored before launch so onActivityResult can scan or
                    // delete it. If the file cannot be created, the camera is not started.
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

    /**
     * Builds the grid's item list: the "camera" sentinel first (outside preview mode), then every
     * image path in external media, newest DATE_TAKEN first. Example: with three images the result
     * is ["camera", newest, middle, oldest]. If the query returns no cursor, only the sentinel is
     * returned, or nothing in preview mode.
     */
    public ArrayList<String> getAllShownImagesPath() {

        ArrayList<String> listOfAllImages = new ArrayList<String>();

        if (!getPreviewMode()) {
            listOfAllImages.add("camera");
        }

        Uri uri;
        Cursor cursor;

        String absolutePathOfImage;

        uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA};

        cursor = getContentResolver().query(uri, projection, null,
                null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        if (cursor != null) {

            // Only the DATA column, the file path, is projected. getColumnIndexOrThrow throws if
            // that column is absent.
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

            // 206 is the storage request from onCreate. On a grant the gallery is loaded; on a
            // denial the activity shows a message and closes, since the grid would have nothing to
            // show.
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
        }
    }

    public boolean getPreviewMode() {

        return isPreviewMode;
    }

    /**
     * Left empty: deletions reported by the image fragment change nothing in this activity.
     */
    @Override
    public void onContentDeleted() {

    }

}
