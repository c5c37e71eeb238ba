/*
 * Runs one camera for QR scanning in a RelativeLayout that stacks a full-size preview surface
 * under a scan frame overlay, which stays hidden until showScanRect. startCamera opens the back
 * camera and hands it to CameraPreview, which starts the preview once its surface exists;
 * stopCamera undoes this. Spotting is a loop: startSpot asks for one preview frame, and
 * onPreviewFrame starts a ProcessDataTask running the subclass's processData. onFrameProcessed
 * then either asks for the next frame or reports the text. mSpotAble gates each step, so stopSpot
 * or a success ends the loop even with a frame in flight.
 */
package com.solvonor.xinkaishi.activity.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Scanner base view: a camera preview with a scan frame drawn over it. While spotting, each
 * preview frame is handed to processData on a background task; the first frame that yields text
 * is reported to the Delegate and spotting stops until startSpot() is called again.
 */
public abstract class SQRCodeView extends RelativeLayout implements Camera.PreviewCallback {

    /**
     * Callbacks to the hosting screen; both are skipped while no delegate is set, including after
     * onDestroy clears it.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    /**
     * Non-null only between a successful startCamera and stopCamera; each use checks it first.
     */
    protected Camera mCamera;
    protected CameraPreview mPreview;
    protected ScanBoxView mScanBoxView;
    protected Delegate mDelegate;
    /**
     * True while a result is wanted: startSpot sets it, and stopSpot and the first success clear
     * it.
     */
    protected boolean mSpotAble;
    /**
     * The task decoding the latest frame, kept so stopSpot can cancel it; onPostExecute clears it.
     */
    private ProcessDataTask mProcessDataTask;

    public SQRCodeView(Context context) {
        this(context, null);
    }

    public SQRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SQRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The preview is added first and the scan box second, so the box draws over the camera
        // image.
        mPreview = new CameraPreview(context);
        addView(mPreview, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(View.GONE);
        addView(mScanBoxView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Opens the back camera and starts the preview; a camera that cannot be opened is reported
     * through onScanQRCodeOpenCameraError.
     */
    public void startCamera() {
        // An open camera is kept, so repeated calls, such as each startSpot, never open a second
        // one.
        if (mCamera != null) {
            return;
        }
        try {
            // Stays 0 when no camera reports facing back, so a device with only a front camera
            // uses camera 0; with no camera at all, open throws and the error is reported.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            mCamera = Camera.open(cameraId);
            mPreview.setCamera(mCamera);
        } catch (Exception e) {
            // Left null so that a later startCamera tries to open the camera again.
            mCamera = null;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void stopCamera() {
        // Spotting ends first, so no frame request or decode stays tied to the camera about to be
        // released.
        stopSpot();
        if (mCamera != null) {
            // The preview is stopped and the surface lets go of the camera before release, since a
            // released camera must not be used.
            mPreview.stopCameraPreview();
            mPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
        }
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(View.VISIBLE);
    }

    public void startSpot() {
        mSpotAble = true;
        startCamera();
        if (mCamera != null) {
            try {
                // A one-shot callback delivers a single frame; further frames are requested from
                // onFrameProcessed, one per finished decode.
                mCamera.setOneShotPreviewCallback(this);
            } catch (Exception e) {
                // the camera was released meanwhile
            }
        }
    }

    public void stopSpot() {
        mSpotAble = false;
        if (mProcessDataTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so its result is
            // never reported.
            mProcessDataTask.cancel(true);
            mProcessDataTask = null;
        }
        if (mCamera != null) {
            try {
                // Drops a pending frame request so no frame arrives after stopping.
                mCamera.setOneShotPreviewCallback(null);
            } catch (Exception e) {
                // the camera was released meanwhile
            }
        }
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            // The mode is set when the camera lists it or gives no list at all; a camera whose
            // list lacks the mode is left unchanged.
            if (modes == null || modes.contains(mode)) {
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
            }
        } catch (Exception e) {
            // devices without a flash
        }
    }

    public void onDestroy() {
        // After this, results and camera errors reach no one until setDelegate is called again.
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A frame arriving after stopSpot or a success is ignored and no new frame is requested,
        // which ends the loop.
        if (!mSpotAble || data == null) {
            return;
        }
        Camera.Size size;
        try {
            // If the parameters cannot be read, the frame is dropped and the loop stops until
            // startSpot is called again.
            size = camera.getParameters().getPreviewSize();
        } catch (Exception e) {
            return;
        }
        mProcessDataTask = new ProcessDataTask(data, size.width, size.height);
        mProcessDataTask.execute();
    }

    /**
     * Decodes one NV21 preview frame; returns the text found, or null.
     */
    public abstract String processData(byte[] data, int width, int height);

    private void onFrameProcessed(String result) {
        // Checked again because stopSpot may have run while the frame was being decoded.
        if (!mSpotAble) {
            return;
        }
        if (TextUtils.isEmpty(result)) {
            // nothing found: ask for the next frame
            if (mCamera != null) {
                try {
                    mCamera.setOneShotPreviewCallback(this);
                } catch (Exception e) {
                    // the camera was released meanwhile
                }
            }
        } else {
            // Cleared before the delegate runs, so a frame still in flight is ignored; a delegate
            // that calls startSpot restarts the loop.
            mSpotAble = false;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeSuccess(result);
            }
        }
    }

    private class ProcessDataTask extends AsyncTask<Void, Void, String> {
        private final byte[] data;
        private final int width;
        private final int height;

        ProcessDataTask(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Runs on a background thread; any exception counts as no code found, so the loop
                // asks for the next frame.
                return processData(data, width, height);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; the field is cleared first so that stopSpot has nothing
            // left to cancel.
            mProcessDataTask = null;
            onFrameProcessed(result);
        }
    }

    /**
     * Surface that shows the camera preview once the surface exists.
     */
    protected static class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private Camera camera;
        private boolean surfaceCreated;
        private boolean previewing;

        public CameraPreview(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        public void setCamera(Camera camera) {
            this.camera = camera;
            // If the surface does not exist yet, the preview starts later from surfaceCreated.
            if (camera != null && surfaceCreated) {
                startCameraPreview();
            }
        }

        void startCameraPreview() {
            // previewing blocks a second startPreview; a failure leaves it false, so a later
            // surface callback tries again.
            if (camera == null || previewing) {
                return;
            }
            try {
                // Rotates only the on-screen image to portrait; the bytes handed to onPreviewFrame
                // keep the camera's own orientation.
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
                previewing = true;
            } catch (Exception e) {
                previewing = false;
            }
        }

        void stopCameraPreview() {
            if (camera != null && previewing) {
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                    // already stopped
                }
            }
            previewing = false;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceCreated = true;
            startCameraPreview();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // A size or format change restarts the preview on the same holder.
            stopCameraPreview();
            startCameraPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Marked first so that a setCamera call before the next surfaceCreated does not start
            // a preview on a destroyed surface.
            surfaceCreated = false;
            stopCameraPreview();
        }
    }

    /**
     * Dims everything but a centred square and draws the square's corners.
     */
    protected static class ScanBoxView extends View {
        private final Paint maskPaint = new Paint();
        private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ScanBoxView(Context context) {
            super(context);
            // Black at 0x66 alpha, about 40 percent of 0xFF, for the dimmed area.
            maskPaint.setColor(0x66000000);
            cornerPaint.setColor(Color.WHITE);
            cornerPaint.setStyle(Paint.Style.STROKE);
            // A 4dp stroke in pixels, e.g. 8px at density 2.
            cornerPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            // A centred square two thirds of the shorter side; a 1080x1920 view gives side 720,
            // left 180, top 600, right 900 and bottom 1320.
            int side = Math.min(width, height) * 2 / 3;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            int right = left + side;
            int bottom = top + side;
            // Four rectangles cover everything outside the square: full-width bands above and
            // below, and side pieces between top and bottom.
            canvas.drawRect(0, 0, width, top, maskPaint);
            canvas.drawRect(0, top, left, bottom, maskPaint);
            canvas.drawRect(right, top, width, bottom, maskPaint);
            canvas.drawRect(0, bottom, width, height, maskPaint);
            // Each corner is two lines, an eighth of the side long (90px for side 720), running
            // from the corner along both edges.
            int corner = side / 8;
            canvas.drawLine(left, top, left + corner, top, cornerPaint);
            canvas.drawLine(left, top, left, top + corner, cornerPaint);
            canvas.drawLine(right, top, right - corner, top, cornerPaint);
            canvas.drawLine(right, top, right, top + corner, cornerPaint);
            canvas.drawLine(left, bottom, left + corner, bottom, cornerPaint);
            canvas.drawLine(left, bottom, left, bottom - corner, cornerPaint);
            canvas.drawLine(right, bottom, right - corner, bottom, cornerPaint);
            canvas.drawLine(right, bottom, right, bottom - corner, cornerPaint);
        }
    }
}
