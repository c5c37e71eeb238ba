/*
 * Records one short MP4 clip from the camera and returns its absolute path in the "extra_path"
 * result extra. The camera is opened and oriented when the TextureView's surface becomes
 * available. The start button runs MediaPrepareTask, which configures and starts a MediaRecorder
 * off the UI thread. A second press, or the chronometer reaching 00:15, stops recording, releases
 * recorder and camera, and finishes. The callbacks share mCamera, mMediaRecorder, mRecording and
 * mOrientationHint, and releasing always goes recorder first, then camera.
 */
package com.solvonor.xinkaishi.activity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.util.FileUtil;
import com.solvonor.xinkaishi.util.Logging;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoRecorderActivity extends KaishiActivity implements
        TextureView.SurfaceTextureListener {

    /**
     * Bytes in a megabyte; 10 * MEGABYTES = 10485760 bytes is the recorder's file-size cap.
     */
    public static final long MEGABYTES = 1024L * 1024L;

    private TextureView mPreview;
    private ImageView mStartButton;
    private ImageView mCancelButton;
    private ImageView mFlipButton;
    private Chronometer mChronometer;

    private MediaRecorder mMediaRecorder;
    private Camera mCamera;

    /**
     * Set by MediaPrepareTask once the recorder has started and cleared on each stop path; it
     * decides whether the start button starts or stops.
     */
    private boolean mRecording;
    /**
     * Output file of the current recording, set by createVideoFile and set to null if stopping
     * fails, so no broken clip is returned.
     */
    private String mFilePath;

    /**
     * Each output file created on this screen, kept so the cancel and failure paths can delete
     * them.
     */
    private List<String> mNewFilePaths = new ArrayList<>();

    /**
     * which is the facing of the open camera, toggled by the flip button. mOrientationHint is the
     * rotation in degrees written into the recorded file, recomputed when the display rotation or
     * camera changes.
     */
    private int which = Camera.CameraInfo.CAMERA_FACING_BACK, mOrientationHint;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen follows the user's rotation, which is why each rotation case below recomputes
        // both the preview and the file orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        setContentView(R.layout.activity_video_recorder);
        findViews();
        mPreview.setSurfaceTextureListener(this);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    mChronometer.stop();
                    if (mMediaRecorder != null) {
                        // MediaRecorder.stop throws RuntimeException when no valid data was
                        // captured, for example when it is stopped right after starting.
                        try {
                            mMediaRecorder.stop();
                        } catch (RuntimeException e) {
                            Logging.d("VideoRecorderActivity, MediaRecorder stop failed: " + e.getMessage());
                            // the clip holds no valid data, so it is not returned
                            new File(mFilePath).delete();
                            mFilePath = null;
                        }
                    }
                    releaseMediaRecorder();
                    mCamera.lock();

                    mStartButton.setImageResource(R.drawable.button_video_record);
                    mRecording = false;

                    releaseCamera();
                    // mFilePath may be null here after a failed stop; VideoActivity ignores an
                    // empty path.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("extra_path", mFilePath));
                    finish();
                } else {
                    // Initialize video camera
                    mStartButton.setEnabled(false);
                    // The button stays disabled until MediaPrepareTask's onPostExecute re-enables
                    // it, so a second tap cannot start another preparation.
                    new MediaPrepareTask().execute(null, null, null);
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel deletes every file created on this screen, then finishes without setting
                // a result, so the caller sees RESULT_CANCELED.
                for(String newPath : mNewFilePaths) {
                    new File(newPath).delete();
                }
                finish();
            }
        });

        mFlipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Camera.getNumberOfCameras() < 2) {
                    // if device has only one camera, do nothing
                    return;
                }
                // The current camera is released before the other one is opened.
                if (mCamera != null) {
                    mCamera.stopPreview();
                    mCamera.release();
                }
                switch (which) {
                    case Camera.CameraInfo.CAMERA_FACING_BACK:
                        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                        which = Camera.CameraInfo.CAMERA_FACING_FRONT;
                        break;
                    case Camera.CameraInfo.CAMERA_FACING_FRONT:
                        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                        which = Camera.CameraInfo.CAMERA_FACING_BACK;
                        break;
                }
                // Sets the preview rotation and the file's orientation hint. In portrait the front
                // camera's hint is the mirror of the back one's: ROTATION_0 gives 90 for the back
                // camera and 360 - 90 = 270 for the front.
                switch (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()){
                    case Surface.ROTATION_0: //portrait mode
                        mCamera.setDisplayOrientation(90);
                        mOrientationHint = (which == Camera.CameraInfo.CAMERA_FACING_BACK) ? 90 : (360 - 90);
                        break;
                    case Surface.ROTATION_90: //landscape mode
                        mCamera.setDisplayOrientation(0);
                        mOrientationHint = 0;
                        break;
                    case Surface.ROTATION_180: //portrait mode upside down
                        mCamera.setDisplayOrientation(270);
                        mOrientationHint = (which == Camera.CameraInfo.CAMERA_FACING_BACK) ? (360 - 90) : 90;
                        break;
                    case Surface.ROTATION_270: //landscape mode left side
                        mCamera.setDisplayOrientation(180);
                        mOrientationHint = 180;
                        break;
                }

                try {
                    // to display the camera preview
                    mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
                    mCamera.startPreview();
                } catch (IOException e) {
                    // If the preview cannot attach, the new camera is dropped and mCamera stays
                    // null, so prepareMediaRecorder opens the default camera later.
                    mCamera.release();
                    mCamera = null;
                }
            }
        });

        mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The check compares the displayed text, so recording ends on the first tick
                // showing 00:15, 15 s after the base set in MediaPrepareTask, in step with
                // setMaxDuration(15000).
                if ("00:15".equalsIgnoreCase(chronometer.getText().toString())) {
                    mChronometer.stop();
                    if (mMediaRecorder != null) {
                        mMediaRecorder.stop();
                    }
                    releaseMediaRecorder();
                    mCamera.lock();

                    mStartButton.setImageResource(R.drawable.button_video_record);
                    mRecording = false;

                    releaseCamera();
                    setResult(Activity.RESULT_OK, new Intent().putExtra("extra_path", mFilePath));
                    finish();
                }
            }
        });
    }

    private void findViews() {
        mPreview = (TextureView) findViewById(R.id.video_recorder_texture);
        mStartButton = (ImageView) findViewById(R.id.video_recorder_start);
        mCancelButton = (ImageView) findViewById(R.id.video_recorder_cancel);
        mFlipButton = (ImageView) findViewById(R.id.video_recorder_flip);
        mChronometer = (Chronometer) findViewById(R.id.video_recorder_duration);
    }

    /**
     * Configures mMediaRecorder for the held camera and returns false, with the recorder released,
     * when attaching the preview or preparing fails. The call order matters: the camera is
     * unlocked before setCamera, sources come before setProfile, and the output file, limits and
     * orientation hint are set before prepare.
     */
    private boolean prepareMediaRecorder() {
        if (mCamera == null) {
            // Opens the default camera when none is held, for example after the flip button failed
            // to attach its preview.
            mCamera = Camera.open();
        }

        // setProfile applies size, bit rates and codecs in one call; the format and codecs are
        // overridden here to MP4, H.264 and AAC.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;

        try {
            // to display the camera preview
            mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
        } catch (IOException e) {
            Logging.e("VideoRecorderActivity, Surface texture is unavailable or unsuitable" + e.getMessage());
            return false;
        }

        mMediaRecorder = new MediaRecorder();
        // The camera must be unlocked for MediaRecorder to use it; releaseMediaRecorder locks it
        // again.
        mCamera.unlock();

        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setOrientationHint(mOrientationHint);

        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        mMediaRecorder.setProfile(profile);
        try {
            // createVideoFile also stores the path in mFilePath and appends it to mNewFilePaths.
            mMediaRecorder.setOutputFile(createVideoFile());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // set maximum video duration in milliseconds
        mMediaRecorder.setMaxDuration(15000);
        // set maximum file size in bytes
        mMediaRecorder.setMaxFileSize(10 * MEGABYTES);

        // prepare configured MediaRecorder
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Logging.d("VideoRecorderActivity, IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Logging.d("VideoRecorderActivity, IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    public String createVideoFile() throws IOException {
        // The name is VID_ plus the current time to the second in yyyyMMdd_HHmmss form, with a
        // .mp4 suffix, inside the app's external video directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String videoFileName = "VID_" + timeStamp;
        File storageDir = FileUtil.getExternalStorageVideoDir(this);
        mFilePath = new File(storageDir, videoFileName + ".mp4").getAbsolutePath();

        mNewFilePaths.add(mFilePath);

        return mFilePath;
    }

    /**
     * Stops the chronometer and, when a recorder exists, resets and releases it and relocks the
     * camera. Once mMediaRecorder is null, further calls only stop the chronometer.
     */
    private void releaseMediaRecorder() {
        mChronometer.stop();
        if (mMediaRecorder != null) {
            // clear recorder configuration
            mMediaRecorder.reset();
            // release the recorder object
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Lock camera for later use i.e taking it back from
            // MediaRecorder
            mCamera.lock();
            Logging.d("VideoRecorderActivity, MediaRecorder reset and released!");
        }
    }

    /**
     * Clearing mCamera makes later release calls skip it and lets prepareMediaRecorder open a
     * camera again.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            // release the camera for other applications
            mCamera.release();
            mCamera = null;
            Logging.d("VideoRecorderActivity, Camera locked and released!");
        }
    }

    /* Called when the screen is rotated. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the same mapping as the flip button, with null checks because the camera may
        // already be released. For example, ROTATION_180 with the back camera gives display 270
        // and hint 270.
        switch (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()){
            case Surface.ROTATION_0: //portrait mode
                if (mCamera != null) mCamera.setDisplayOrientation(90);
                mOrientationHint = (which == Camera.CameraInfo.CAMERA_FACING_BACK) ? 90 : 270;
                break;
            case Surface.ROTATION_90: //landscape mode
                if (mCamera != null) mCamera.setDisplayOrientation(0);
                mOrientationHint = 0;
                break;
            case Surface.ROTATION_180: //portrait mode upside down
                if (mCamera != null) mCamera.setDisplayOrientation(270);
                mOrientationHint = (which == Camera.CameraInfo.CAMERA_FACING_BACK) ? 270 : 90;
                break;
            case Surface.ROTATION_270: //landscape mode left side
                if (mCamera != null) mCamera.setDisplayOrientation(180);
                mOrientationHint = 180;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the activity resumes while mRecording is still true, it returns the current file path
        // and finishes instead of continuing.
        if (mRecording) {
            mChronometer.stop();
            mRecording = false;
            setResult(Activity.RESULT_OK, new Intent().putExtra("extra_path", mFilePath));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder is released before the camera, since it holds the unlocked camera.
        releaseMediaRecorder();      // if you are using MediaRecorder, release it first
        releaseCamera();              // release the camera immediately on pause event
    }

    /* SURFACE TEXTURE CALLBACK */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // initCamera
        mCamera = Camera.open();
        // The hint set here does not depend on which; only the flip button and
        // onConfigurationChanged take the front camera into account.
        switch (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()){
            case Surface.ROTATION_0: //portrait mode
                mCamera.setDisplayOrientation(90);
                mOrientationHint = 90;
                break;
            case Surface.ROTATION_90: //landscape mode
                mCamera.setDisplayOrientation(0);
                mOrientationHint = 0;
                break;
            case Surface.ROTATION_180: //portrait mode upside down
                mCamera.setDisplayOrientation(270);
                mOrientationHint = 270;
                break;
            case Surface.ROTATION_270: //landscape mode left side
                mCamera.setDisplayOrientation(180);
                mOrientationHint = 180;
                break;
        }

        try {
            // to display the camera preview
            mCamera.setPreviewTexture(surface);
            mCamera.startPreview();
        } catch (Exception e) {
            // If the preview cannot start, any files already created here are deleted.
            for(String newFilePath : mNewFilePaths) {
                new File(newFilePath).delete();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseMediaRecorder();      // if you are using MediaRecorder, release it first
        releaseCamera();
        // Returning true tells the TextureView that no further rendering happens on this
        // SurfaceTexture, so it may be released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Prepares and starts the recorder on a background thread, then switches the UI into recording
     * mode.
     */
    class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (prepareMediaRecorder()) {
                mMediaRecorder.start();
                // mRecording becomes true only after start succeeds, so the next button press
                // stops instead of starting again.
                mRecording = true;
                // inform the UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting the base to now makes the chronometer count from 00:00, which
                        // the 00:15 tick check relies on.
                        mChronometer.setBase(SystemClock.elapsedRealtime());
                        mChronometer.setVisibility(View.VISIBLE);
                        mChronometer.start();
                    }
                });
            } else {
                // prepare didn't work, release the recorder and drop the created files
                releaseMediaRecorder();
                for(String newFilePath : mNewFilePaths) {
                    new File(newFilePath).delete();
                }
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure the activity finishes; the UI updates below still run while it closes.
            if(!result) {
                finish();
            }
            mStartButton.setEnabled(true);
            // Show stop button, hide flip button
            mStartButton.setImageResource(R.drawable.button_video_stop);
            // Hiding the flip button during recording keeps the camera from being swapped while
            // the recorder uses it.
            mFlipButton.setVisibility(View.GONE);
        }
    }
}
