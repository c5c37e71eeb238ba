/*
 * Holds the camera only between onResume and onPause. The preview starts when both the camera and
 * the surface exist, whichever becomes ready second. Presses arriving from the band broadcast and
 * from the shutter button both go through takePicture, which allows one capture at a time. The
 * JPEG callback saves the bytes to the file chosen by nextFile and restarts the preview. Each
 * successful save replaces the activity result, so the caller receives only the latest path.
 */
package com.solvonor.xinkaishi.smartband.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.util.IntentExtra;
import com.solvonor.xinkaishi.util.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Remote camera: a camera preview whose picture is taken when the band's shutter button is pressed
 * (broadcast IntentExtra.ACTION_TAKE_PICTURE, sent when the band reports a camera shot) or the
 * on-screen shutter is tapped. The first picture goes to the "key_file_path" extra, later ones next
 * to it; the result carries the last saved path under the same key. The caller (band settings,
 * request code 125) turns the band's camera mode off when this screen returns.
 */
@SuppressWarnings("deprecation")
public class RemoteCameraActivity extends KaishiActivity implements SurfaceHolder.Callback {
    private static final String TAG = "RemoteCameraActivity";
    public static final String KEY_FILE_PATH = "key_file_path";

    private SurfaceView mPreview;
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed. openCamera uses it to decide whether it
     * must start the preview itself.
     */
    private boolean mSurfaceReady = false;
    /**
     * Blocks a second capture while one is running. It is reset when the picture arrives or the
     * camera is released.
     */
    private boolean mTakingPicture = false;
    /**
     * Target of the first picture. When it is null or empty, every picture gets a generated name
     * in the app's files directory.
     */
    private String mFilePath;
    /**
     * Counts successful saves, so only the first save uses mFilePath.
     */
    private int mPictureCount = 0;

    private final BroadcastReceiver mTakePictureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only delivered while resumed, because the receiver is registered in onResume and
            // removed in onPause.
            takePicture();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_camera);
        mFilePath = getIntent().getStringExtra(KEY_FILE_PATH);
        mPreview = (SurfaceView) findViewById(R.id.remote_camera_preview);
        mPreview.getHolder().addCallback(this);
        findViewById(R.id.remote_camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.remote_camera_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(IntentExtra.ACTION_TAKE_PICTURE);
        // The exported flag exists from API 33, and RECEIVER_NOT_EXPORTED limits the receiver to
        // broadcasts from this app's own package.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mTakePictureReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mTakePictureReceiver, filter);
        }
        openCamera();
    }

    @Override
    protected void onPause() {
        // Releasing on every pause frees the camera for other apps, and onResume opens it again.
        unregisterReceiver(mTakePictureReceiver);
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        // Prevents a second open from replacing a camera that is already held.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open() returns the first back-facing camera or null if there is none. It
            // throws RuntimeException when the camera is busy or cannot be accessed.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Logging.e(TAG, "camera open failed: " + e);
            mCamera = null;
        }
        if (mCamera == null) {
            Toast.makeText(this, R.string.remote_camera_open_failed, Toast.LENGTH_SHORT).show();
            // Without a camera the screen closes right away.
            finish();
            return;
        }
        // If the surface does not exist yet, surfaceCreated starts the preview later instead.
        if (mSurfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            // A fixed 90-degree rotation, applied regardless of the current display rotation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Logging.e(TAG, "preview failed: " + e);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Cleared so that a capture cut short by the release does not block shots after the next
        // resume.
        mTakingPicture = false;
    }

    private void takePicture() {
        if (mCamera == null || mTakingPicture) {
            return;
        }
        mTakingPicture = true;
        // Only the JPEG callback is supplied, with no shutter or raw callback.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                savePicture(data);
                mTakingPicture = false;
                if (mCamera != null) {
                    // The preview stops after a capture, so it is restarted here. The null check
                    // covers a camera already released by onPause.
                    mCamera.startPreview();
                }
            }
        });
    }

    private void savePicture(byte[] data) {
        if (data == null) {
            return;
        }
        // Chosen before writing, and the count rises only after a successful write, so a failed
        // first save tries mFilePath again next time.
        File file = nextFile();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            mPictureCount++;
            Intent result = new Intent();
            result.putExtra(KEY_FILE_PATH, file.getAbsolutePath());
            // Each success overwrites the result, so after three shots the caller sees only the
            // third path.
            setResult(RESULT_OK, result);
            // Asks the media scanner to index the new JPEG so it shows up for gallery apps.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            Toast.makeText(this, R.string.remote_camera_saved, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Logging.e(TAG, "save failed: " + e);
            Toast.makeText(this, R.string.remote_camera_save_failed, Toast.LENGTH_SHORT).show();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private File nextFile() {
        File first = TextUtils.isEmpty(mFilePath) ? null : new File(mFilePath);
        // Pictures go next to the given file. Without one they go to the external files dir, or to
        // the internal files dir when external storage is unavailable.
        File dir = first != null ? first.getParentFile() : getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        if (!dir.isDirectory()) {
            // If the directory cannot be created, opening the stream in savePicture throws
            // FileNotFoundException, an IOException, and the save-failed toast appears.
            dir.mkdirs();
        }
        if (mPictureCount == 0 && first != null) {
            return first;
        }
        // Later pictures are named after the current millisecond time.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Marked ready first, so an openCamera that runs after this point starts the preview
        // itself.
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops because its display target is gone, but the camera itself stays open
        // until onPause.
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
