/*
 * Runs a camera QR scan screen and routes each decoded string. Codes on solvonor.com with "api"
 * before the domain go to the coupon-bind API. Other codes whose host is solvonor.com or a
 * subdomain open in WebViewActivity, and anything else shows a toast and resumes spotting. A
 * picked photo is decoded on a background AsyncTask, and its text goes straight to coupon binding.
 * The camera starts in onStart once CAMERA permission is held and stops in onStop, while onDestroy
 * cancels tracked Retrofit calls and any pending decode.
 */
package com.solvonor.xinkaishi.activity.zxing;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.util.PhotoActivity;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.CouponBindReq;
import com.solvonor.xinkaishi.bean.CouponGroupResult;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class SZxingScanActivity extends KaishiActivity implements SQRCodeView.Delegate {

    /**
     * One key used both ways: it is the flag sent to PhotoActivity and the key under which the
     * coupon result is returned to the caller.
     */
    public static String ZXING_EXTRA = "zxing_extra";
    private TitleBar mTitleBar;
    private ImageView mLightImage;
    private ImageView mPhotoImage;
    private SZXingView mQRCodeView;
    /**
     * Flashlight state is tracked here rather than read from the view, so it starts false and
     * changes only through the light button.
     */
    private boolean mLight;
    /**
     * Kept only so onDestroy can cancel a photo decode still in progress.
     */
    private AsyncTask<String, Void, String> mAsyncTask;
    private String scanResult;
    /**
     * Each coupon-bind call is added here, and the list is also handed to KaishiCallback, so
     * onDestroy can cancel requests still pending.
     */
    private ArrayList<Call<?>> callList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_scan);

        findViews();

    }

    private void findViews() {

        mTitleBar = (TitleBar) findViewById(R.id.layout_header);
        mLightImage = (ImageView) findViewById(R.id.mLightImage);
        mPhotoImage = (ImageView) findViewById (R.id.mPhotoImage);

        // 0xFFFFFFFF is opaque white in ARGB, tinting the back icon white.
        mTitleBar.getLeftImageView().setColorFilter(0xFFFFFFFF);
        mQRCodeView= ((SZXingView)findViewById(R.id.zxingview));
        // Makes this activity receive onScanQRCodeSuccess and onScanQRCodeOpenCameraError.
        mQRCodeView.setDelegate(this);

        mTitleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mPhotoImage.setOnClickListener(new ThrottleClickListener(100) {
            @Override
            public void click(View v) {
                Intent intent = new Intent(SZxingScanActivity.this, PhotoActivity.class);
                intent.putExtra("title_extra", getString(R.string.zxing_scan_photo_title));
                intent.putExtra(ZXING_EXTRA, true);
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });

        mLightImage.setOnClickListener(new ThrottleClickListener(100) {
            @Override
            public void click(View v) {

                // Toggles between on and off, and the selected state of the image follows mLight.
                if (!mLight) {
                    mQRCodeView.openFlashlight();
                    mLight = true;
                    mLightImage.setSelected(mLight);
                } else {
                    mQRCodeView.closeFlashlight();
                    mLight = false;
                    mLightImage.setSelected(mLight);
                }
            }
        });


    }

    /**
     * Shows a progress view and posts the text to the coupon-bind endpoint. A successful body with
     * data is returned whole as RESULT_OK and the screen closes. A body whose success flag is
     * false shows its retMsg and resumes spotting.
     */
    private void getcouponBind(String data) {
        showProgressView(R.string.zxing_scan_progress);
        Call<CouponGroupResult> call = KaishiApp.getApiService().couponBind(new CouponBindReq(data));
        KaishiCallback<CouponGroupResult> kaishiCallback = new KaishiCallback<CouponGroupResult>(callList, this, false) {
            @Override
            protected void success(Response<CouponGroupResult> response) {

                // Both HTTP success and the body's own success flag are required; success with
                // null data neither returns a result nor resumes spotting.
                if (response.isSuccessful() && response.body().success) {

                    if (response.body().data != null) {

                        Bundle bundle = new Bundle();
                        bundle.putSerializable(ZXING_EXTRA, response.body());

                        SZxingScanActivity.this.setResult(RESULT_OK, new Intent().putExtras(bundle));
                        SZxingScanActivity.this.finish();

                    }

                } else {

                    ToastUtil.showLong(SZxingScanActivity.this, response.body().retMsg);
                    // Resumes spotting so the user can scan another code after the message.
                    mQRCodeView.startSpot();

                }

            }

            @Override
            public void failed() {
                super.failed();

                // A network failure also resumes spotting after the base class has handled it.
                mQRCodeView.startSpot();
            }

            @Override
            protected void dismissProgress() {
                SZxingScanActivity.this.dismissProgressView();
            }
        };
        // The same message is used for both the error and the failure case.
        kaishiCallback.setErrorStrId(R.string.zxing_scan_network_error);
        kaishiCallback.setFailureStrId(R.string.zxing_scan_network_error);
        call.enqueue(kaishiCallback);
        // Tracked after enqueue so onDestroy can cancel it.
        callList.add(call);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Checking here rather than in onCreate restarts the camera each time the screen becomes
        // visible again, pairing with stopCamera in onStop.
        checkOpenCameraPermission();

    }

    private void checkOpenCameraPermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(KaishiApp.context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 0xCA is the request code; onRequestPermissionsResult acts on any request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0xCA);
            } else {
                statScanZxing();
            }
        } else {
            statScanZxing();
        }
    }

    /**
     * Order: open the camera, draw the scan frame, then start spotting frames for codes.
     */
    private void statScanZxing() {
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();

        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        // Frees the camera whenever the screen is hidden, not only when it is destroyed.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Cancels every tracked Retrofit call that may still be pending.
        CollectionUtil.loopList(callList, new CollectionUtil.Func<Call<?>>() {
            @Override
            public void every(Call<?> call) {
                call.cancel();
            }
        });

        callList.clear();

        mQRCodeView.onDestroy();
        if (mAsyncTask != null) {
            // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute.
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A 200 ms vibration as feedback for a decoded code.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {

        Log.e("KaishiActivity", "result:" + result);

        scanResult = result;
        vibrate();

        if (scanResult.contains("solvonor.com")) {

            // "api" before the domain marks a coupon-binding code; anything else opens as a web page
            if (this.scanResult.substring(0, this.scanResult.indexOf("solvonor.com")).contains("api")) {

                getcouponBind(scanResult);

            } else if (isKaishiUrl(scanResult)) {
                Intent gotoWebView = new Intent(this, WebViewActivity.class);

                gotoWebView.putExtra("url_extra", scanResult);
                gotoWebView.putExtra("extra_is_enable_header", true);
                startActivity(gotoWebView);
                finish();
            } else {
                // Codes that mention the domain but fail the host check are rejected and spotting
                // resumes.
                Toast.makeText(this, "无法识别", Toast.LENGTH_SHORT).show();
                mQRCodeView.startSpot();
            }

        } else {
            Toast.makeText(this, "无法识别", Toast.LENGTH_SHORT).show();
            mQRCodeView.startSpot();
        }
    }

    /**
     * Returns false for strings with no parsable host, such as plain text. Locale.US keeps
     * lowercasing independent of the device locale. The leading dot in the suffix check makes
     * "evilsolvonor.com" fail while "m.solvonor.com" passes.
     */
    private static boolean isKaishiUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("solvonor.com") || host.endsWith(".solvonor.com");
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtil.showShort(this, getString(R.string.zxing_scan_open_camara_error));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed photo pick is handled; a cancelled pick or an empty path does nothing.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String photoPath = data.getStringExtra("file_extra");
            if (!TextUtils.isEmpty(photoPath)) {
                mAsyncTask = new MyAsyncTask(this).execute(photoPath);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When permission is granted, scanning starts. When it is denied or the result array is
        // empty, the screen closes, since it cannot scan without the camera.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    statScanZxing();

                }
            }
        } else {

            finish();
        }
    }

    /**
     * Static and holding only a weak reference, so a pending decode does not keep the activity
     * alive. If the activity is gone by the time decoding ends, the result is dropped.
     */
    static class MyAsyncTask extends AsyncTask<String, Void, String> {
        private WeakReference<Context> weakReference;

        public MyAsyncTask(Context context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, and an empty result is treated as no code found.
            return SQRCodeDecoder.syncDecodeQRCode(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            SZxingScanActivity activity = (SZxingScanActivity) weakReference.get();
            if (activity == null) {
                return;
            }

            if (TextUtils.isEmpty(result)) {
                ToastUtil.showLong(activity, R.string.zxing_scan_failed);
            } else {

                // Unlike camera scans, photo results skip the domain checks and go directly to
                // coupon binding.
                activity.getcouponBind(result);
            }
        }
    }
}
