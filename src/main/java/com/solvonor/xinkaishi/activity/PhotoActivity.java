/*
 * Lets the user pick a photo from images on shared storage or take a new one with the camera, then
 * pushes a CropFragment for that file along with the screen title. The first grid entry is the
 * "camera" marker, and the rest are absolute paths of .jpg, .jpeg and .png files under the public
 * DCIM and Pictures folders, newest first. mCurrentPhotoPath carries the chosen or captured file
 * between the click handler, the camera result and pushCropFragment. Storage permission is
 * requested up front; once it is granted, the paths are collected and the adapter is refilled.
 */
package com.solvonor.xinkaishi.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.adapter.PhotoGridAdapter;
import com.solvonor.xinkaishi.fragment.CropFragment;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

@ContentView(R.layout.activity_photo)
public class PhotoActivity extends KaishiActivity {

    /**
     * Intent key for the header title, which is also passed on to CropFragment.
     */
    public static final String TITLE_EXTRA = "title_extra";

    @InjectView(R.id.photo_grid)
    GridView mPhotoGrid;

    @InjectView(R.id.main_title)
    TextView txtTitle;

    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;

    // The first grid cell is a placeholder that opens the camera
    protected ArrayList<String> mPaths = Lists.newArrayList("camera");
    private PhotoGridAdapter mAdapter;
    /**
     * Path of the image to crop: either the tapped grid path or the file created as the camera
     * output before capture starts.
     */
    private String mCurrentPhotoPath;
    private String mTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getIntent().getStringExtra(TITLE_EXTRA);
        // Runs before the adapter exists. Without storage permission, mPaths holds only the camera
        // marker until onRequestPermissionsResult refills the grid.
        collectFilePaths();
        mAdapter = new PhotoGridAdapter(this);
        mPhotoGrid.setAdapter(mAdapter);
        mAdapter.replaceAll(mPaths);

        mPhotoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter.getItem(position).equals("camera")) {
                    // Without camera permission the tap only requests it, with code 202. Since
                    // onRequestPermissionsResult handles only 203, the user has to tap the cell
                    // again after granting.
                    if (ActivityCompat.checkSelfPermission(PhotoActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PhotoActivity.this, new String[]{android.Manifest.permission.CAMERA}, 202);
                    } else {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                // The output file is created before launching so the camera writes
                                // to a known path through EXTRA_OUTPUT. If creation throws
                                // IOException, the tap is abandoned.
                                photoFile = Util.createImageFile(PhotoActivity.this);
                                mCurrentPhotoPath = photoFile.getAbsolutePath();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            if (photoFile != null) {
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                startActivityForResult(takePictureIntent, 101);
                            }
                        }
                    }
                } else {
                    // Existing images need no capture and go straight to cropping.
                    mCurrentPhotoPath = (String) mAdapter.getItem(position);
                    pushCropFragment();
                }
            }
        });

        // The layout's own title stays unless the intent supplied a non-empty one.
        if (!Strings.isEmpty(mTitle)) {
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a successful capture with code 101 and a recorded path leads to cropping.
            if (requestCode == 101) {
                if (!Strings.isEmpty(mCurrentPhotoPath)) {
                    pushCropFragment();
                }
            }
        } else {
            // Any result other than RESULT_OK, whatever its request code, deletes the file at
            // mCurrentPhotoPath, so a cancelled capture does not leave the file created for it.
            File file = new File(mCurrentPhotoPath);
            file.delete();
        }
    }

    private void pushCropFragment() {
        // Replaces the grid's container and adds a back-stack entry, so Back from cropping returns
        // to the grid.
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.photo_fragment_container, CropFragment.newInstance(mCurrentPhotoPath, mTitle), CropFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    private void collectFilePaths() {
        // Code 203 is the only request code handled in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 203);
        } else {
            File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File picsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            List<File> files = Lists.newArrayList();
            collectImages(dcimDir, files);
            collectImages(picsDir, files);
            // Newest images first
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Arguments are reversed for descending order: a file modified at 2000 sorts
                    // before one at 1000.
                    return Long.compare(rhs.lastModified(), lhs.lastModified());
                }
            });
            for (File file : files) {
                // Appended after the camera marker, which keeps its first position.
                mPaths.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Walks directories depth-first. listFiles returns null for an unreadable directory, which is
     * skipped. The suffix test is case-sensitive, so a name ending in ".JPG" is not collected.
     */
    private void collectImages(File dir, List<File> files) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children == null) {
                return;
            }
            for (File file : children) {
                collectImages(file, files);
            }
        } else {
            if (dir.getAbsolutePath().endsWith(".jpg") || dir.getAbsolutePath().endsWith(".jpeg") || dir.getAbsolutePath().endsWith(".png")) {
                files.add(dir);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 203:
                // Permission is checked again before collecting; replaceAll then hands the grown
                // path list to the adapter.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        collectFilePaths();
                        mAdapter.replaceAll(mPaths);
                    }
                }
                break;
        }
    }
}
