/*
 * Lets the user pick a video for the calling screen and returns its path to the caller. It shows
 * the device's videos in a grid, or starts VideoRecorderActivity to record a new one. Either way
 * the path goes back as the "file_extra" string with RESULT_OK. The grid's first entry is a
 * placeholder whose path is the literal "video"; tapping it starts the recorder, asking for camera
 * permission first if needed. The video list is loaded only while storage permission is held,
 * either directly in onCreate or after request 208 is granted. Clips longer than 15000 ms are
 * refused with a toast.
 */
package com.solvonor.xinkaishi.activity.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.bean.Video;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;

public class VideoActivity extends KaishiActivity {

    /**
     * Intent extra key for an optional header title; when it is absent or empty, the layout's own
     * title text stays.
     */
    public static final String TITLE_EXTRA = "title_extra";

    private GridView mVideoGrid;
    private VideoGridAdapter mAdapter;

    private ImageView headerBackButton;
    private TextView txtTitle;

    /**
     * Path of the tapped video, set just before it is returned as the result.
     */
    private String mCurrentVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        findViews();
        String mTitle = getIntent().getStringExtra(TITLE_EXTRA);

        mAdapter = new VideoGridAdapter(this);
        mVideoGrid.setAdapter(mAdapter);
        // Without write-storage permission the grid starts empty. The list is filled in
        // onRequestPermissionsResult under request code 208 once the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    208);
        } else {
            mAdapter.replaceAll(getAllShownVideosPath());
        }

        mVideoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is recognised by its path equalling "video", ignoring case, so a
                // real file path from MediaStore does not match it.
                if ("video".equalsIgnoreCase(((Video) mAdapter.getItem(position)).getVideoPath())) {
                    // Camera permission is requested on demand. If it is granted, case 205 of
                    // onRequestPermissionsResult starts the recorder instead.
                    if (ActivityCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VideoActivity.this, new String[]{Manifest.permission.CAMERA},
                                205);
                    } else {
                        // Request code 101 is the one onActivityResult checks before accepting a
                        // recorded path.
                        startActivityForResult(new Intent(VideoActivity.this, VideoRecorderActivity.class), 101);
                    }
                    return;
                }

                // MediaStore durations are in milliseconds, so a 15001 ms clip is rejected and a
                // 15000 ms clip passes. This matches the recorder's own 15000 ms cap.
                if (((Video) mAdapter.getItem(position)).getVideoDuration() > 15000) {
                    Toast.makeText(VideoActivity.this, R.string.msg_video_duration, Toast.LENGTH_LONG).show();
                    return;
                }

                mCurrentVideoPath = ((Video) mAdapter.getItem(position)).getVideoPath();
                // Callers read the chosen path from "file_extra"; the recorded-video branch in
                // onActivityResult returns it under the same key.
                setResult(Activity.RESULT_OK, new Intent().putExtra("file_extra", mCurrentVideoPath));
                VideoActivity.this.finish();
            }
        });

        if (!TextUtils.isEmpty(mTitle)) {
            txtTitle.setText(mTitle);
        }

        // The shared header's left image is shown here as a back button that hides the keyboard
        // before going back.
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(VideoActivity.this, v);
                onBackPressed();
            }
        });
    }

    private void findViews() {
        mVideoGrid = (GridView) findViewById(R.id.video_grid);

        headerBackButton = (ImageView) findViewById(R.id.header_left_image);
        txtTitle = (TextView) findViewById(R.id.main_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recording, or a result without data, leaves this screen open so the user can
        // pick again.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        // The recorder reports its file under "extra_path", which differs from the "file_extra"
        // key this activity returns.
        String filePath = data.getStringExtra("extra_path");

        // An empty or null path is ignored rather than returned; the recorder sets null when
        // stopping fails.
        if (requestCode == 101 && !TextUtils.isEmpty(filePath)) {
            // Let the media store know about the just recorded video file
            MediaScannerConnection.scanFile(this, new String[]{ filePath }, null, null);
            // The scan runs asynchronously, so the path is returned to the caller without waiting
            // for it to be indexed.
            setResult(Activity.RESULT_OK, new Intent().putExtra("file_extra", filePath));
            finish();
        }
    }

    /**
     * Builds the grid contents, always placing the "video" placeholder with duration 0 first.
     * After it come all external video rows, newest DATE_TAKEN first. A null cursor yields just
     * the placeholder.
     */
    public ArrayList<com.solvonor.xinkaishi.bean.Video> getAllShownVideosPath() {
        ArrayList<com.solvonor.xinkaishi.bean.Video> listOfAllVideos = new ArrayList<>();
        listOfAllVideos.add(new com.solvonor.xinkaishi.bean.Video("video", 0));

        String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION };
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
            // instead of returning -1.
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int column_index_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            while (cursor.moveToNext()) {
                listOfAllVideos.add(new com.solvonor.xinkaishi.bean.Video(cursor.getString(column_index_data), cursor.getLong(column_index_duration)));
            }
            cursor.close();
        }
        return listOfAllVideos;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 205: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Re-checks the live permission state before launching the recorder with code
                    // 101, the same path as tapping the placeholder.
                    if (ActivityCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(new Intent(VideoActivity.this, VideoRecorderActivity.class), 101);
                    }

                }
                break;
            }
            case 208: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // Loads the list now that storage access is granted; until this point
                            // the adapter held nothing.
                            mAdapter.replaceAll(getAllShownVideosPath());
                        }

                    }
                } else {
                    // permission denied, the video list can't be shown without it
                    Toast.makeText(this, R.string.external_storage_access_requires_permission,
                            Toast.LENGTH_LONG).show();
                    // Finishing without a set result gives the caller RESULT_CANCELED.
                    finish();
                }
                break;
            }
        }
    }
}
