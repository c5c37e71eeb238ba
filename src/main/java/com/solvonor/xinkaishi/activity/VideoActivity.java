/*
 * Lets the user pick a video file or record a new one, and returns its path to the caller under
 * file_extra. mPaths starts with a single "video" marker, which the grid shows as a record entry,
 * followed by .mp4 files found under the public DCIM and Movies folders, newest first. Tapping the
 * marker checks the camera permission and starts the recorder with request code 101; tapping any
 * other entry returns that path at once. Scanning needs the storage permission, so until it is
 * granted the list holds only the marker; onRequestPermissionsResult then rescans and refreshes
 * the adapter.
 */
package com.solvonor.xinkaishi.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.adapter.VideoGridAdapter;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

@ContentView(R.layout.activity_video)
public class VideoActivity extends KaishiActivity{

    public static final String TITLE_EXTRA = "title_extra";

    /**
     * "video" is a marker, not a path: the click listener compares against it to start recording,
     * and real paths are appended after it.
     */
    protected ArrayList<String> mPaths = Lists.newArrayList((new String[]{"video"}));

    private VideoGridAdapter mAdapter;

    @InjectView(R.id.video_grid)
    GridView mVideoGrid;

    @InjectView(R.id.main_title)
    TextView txtTitle;

    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;

    private String mCurrentVideoPath;

    private String mTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent; the Strings.isEmpty check below then leaves the layout's
        // title in place.
        mTitle = getIntent().getStringExtra(TITLE_EXTRA);

        // Must run before the adapter is filled, since replaceAll is given mPaths as it stands at
        // that point.
        collectFilePaths();

        mAdapter = new VideoGridAdapter(this);
        mVideoGrid.setAdapter(mAdapter);
        mAdapter.replaceAll(mPaths);

        mVideoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(((String) mAdapter.getItem(position)).equals("video")){
                    // Without the camera permission only the request (code 202) is made; the
                    // recorder starts only in the else branch, so the user has to tap again after
                    // granting.
                    if (ActivityCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VideoActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                202);
                    }else{
                        startActivityForResult(new Intent(VideoActivity.this, VideoRecorderActivity.class),
                                101);
                    }
                }else{
                    mCurrentVideoPath = (String) mAdapter.getItem(position);
                    // Picking an existing file finishes the picker immediately, with no recording
                    // step.
                    setResult(RESULT_OK, new Intent().putExtra("file_extra", mCurrentVideoPath));
                    finish();
                }
            }
        });

        if (!Strings.isEmpty(mTitle)) {
            txtTitle.setText(mTitle);
        }

        // Prepare back button in the header
        headerBackButton.setVisibility(View.VISIBLE);

        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving so it does not stay up over the previous
                // screen.
                Util.hideKeyboard(VideoActivity.this, v);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The recorder reports its file under extra_path, and it is passed on under file_extra, so
        // the caller reads one key for both recorded and picked videos; an empty path leaves the
        // picker open.
        if(data != null && resultCode == RESULT_OK){
            String path = data.getStringExtra("extra_path");
            if(requestCode == 101 && !Strings.isEmpty(path)){
                setResult(RESULT_OK, new Intent().putExtra("file_extra", path));
                finish();
            }
        }
    }

    private void collectFilePaths(){
        // Without storage permission nothing is scanned; the request uses code 203, which
        // onRequestPermissionsResult matches to retry the scan.
        if (ActivityCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(VideoActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    203);
        }else{
            final File dcimRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            final File moviesRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

            List<File> files = Lists.newArrayList();
            collectVideos(dcimRoot, files);
            collectVideos(moviesRoot, files);

            // Sorts newest first: with m1 = 200 and m2 = 100 the compare returns -1, so the
            // later-modified file is placed first.
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file, File file2) {
                    long m1 = file.lastModified();
                    long m2 = file2.lastModified();
                    return m1 > m2 ? -1 : (m1 < m2 ? 1 : 0);
                }
            });

            // Appended after the marker, so the record entry stays at position 0.
            for (File file : files) {
                mPaths.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Walks directories depth-first. It adds every non-directory whose path ends in ".mp4" and
     * does not contain ".thumbnails". The suffix check is case-sensitive, so ".MP4" files are
     * skipped.
     */
    private void collectVideos(File root, List<File> files) {
        if (root.isDirectory()) {
            File[] children = root.listFiles();
            // listFiles() returns null when the directory cannot be read
            if (children == null) {
                return;
            }
            for (File f : children) collectVideos(f, files);
        } else {
            if (root.getAbsolutePath().endsWith(".mp4") && !root.getAbsolutePath().contains(".thumbnails")) {
                files.add(root);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 203: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Rechecks the permission itself before scanning and returns without a rescan
                    // if it is still not granted.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // collectFilePaths appends the found paths to mPaths, and replaceAll then
                    // hands the grown list to the grid.
                    collectFilePaths();
                    mAdapter.replaceAll(mPaths);

                }
                return;
            }
        }
    }

}
