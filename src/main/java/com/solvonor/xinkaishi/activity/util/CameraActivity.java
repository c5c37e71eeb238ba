/*
 * Runs a one-shot camera screen on the android.hardware.Camera API. onResume opens the camera and
 * onPause releases it, while the SurfaceHolder callbacks start and stop the preview as the surface
 * comes and goes. startPreview is the one place that binds camera and surface, and it does nothing
 * until both exist, so whichever of onResume or surfaceCreated runs last starts the preview. The
 * shutter calls takePicture, whose callback writes the JPEG to filePath and finishes, or restarts
 * the preview on failure.
 */
package com.solvonor.xinkaishi.activity.util;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo with the back camera and writes the JPEG to the file named by the
 * "key_file_path" extra, then returns RESULT_OK; the caller made that file and reads it back.
 */
public class CameraActivity extends KaishiActivity implements SurfaceHolder.Callback {

    public static final String KEY_FILE_PATH = "key_file_path";

    private String filePath;
    private Camera camera;
    private SurfaceView preview;
    private View shutter;
    /**
     * Blocks a second shutter tap while a capture is in flight, since takePicture must not be
     * called again before its callback.
     */
    private boolean taking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_screens1);
        filePath = getIntent().getStringExtra(KEY_FILE_PATH);
        // Without a target path there is nowhere to write, so the screen closes at once; filePath
        // stays null, which also keeps onResume from opening the camera.
        if (TextUtils.isEmpty(filePath)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        preview = (SurfaceView) findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);
        shutter = findViewById(R.id.camera_shutter);
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.camera_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause nulls the camera, so each resume opens it once and a repeated resume does not
        // open it twice.
        if (camera == null && filePath != null) {
            try {
                // Camera.open() opens the first back-facing camera and returns null when there is
                // none; it throws when the camera is busy or access is denied.
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
            if (camera == null) {
                Toast.makeText(this, R.string.camera_open_failed, Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            // Turns the preview 90 degrees for a portrait screen; this call does not rotate the
            // saved JPEG.
            camera.setDisplayOrientation(90);
            startPreview(preview.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Releasing here frees the camera for other apps while this one is in the background;
            // onResume opens it again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        // A surface that is not yet created or already destroyed would make setPreviewDisplay
        // fail.
        if (camera == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // the surface went away; surfaceCreated starts it again
        }
    }

    private void takePicture() {
        if (camera == null || taking) {
            return;
        }
        taking = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // Cleared first so the shutter works again after each failure.
                taking = false;
                if (data == null || data.length == 0) {
                    Toast.makeText(CameraActivity.this, R.string.camera_save_failed, Toast.LENGTH_SHORT).show();
                    startPreview(preview.getHolder());
                    return;
                }
                FileOutputStream out = null;
                try {
                    // Overwrites the caller's file; the result carries no data because the caller
                    // reads back the path it passed in.
                    out = new FileOutputStream(filePath);
                    out.write(data);
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (IOException e) {
                    Toast.makeText(CameraActivity.this, R.string.camera_save_failed, Toast.LENGTH_SHORT).show();
                    startPreview(preview.getHolder());
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // The preview is stopped before being bound again to the resized surface.
            camera.stopPreview();
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Only the preview stops here; the camera stays open until onPause.
            camera.stopPreview();
        }
    }
}
