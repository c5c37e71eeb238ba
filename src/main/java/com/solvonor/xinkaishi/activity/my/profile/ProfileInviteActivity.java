/*
 * Shows the user's invitation QR code, a button for sharing the invitation link, and a reward text
 * from the server. onCreate builds the views, which starts a background task that encodes Global's
 * invitationLink as a 150dp QR bitmap, and then requests the invitation text. The task holds the
 * activity only weakly, sets the image when it finishes, and is cancelled in onDestroy. The share
 * button hands the same link to ShareActivity as an invitation ShareBean.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.activity.zxing.SBGAQRCodeUtil;
import com.solvonor.xinkaishi.activity.zxing.SQRCodeEncoder;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.InviteMsg;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileInviteActivity extends KaishiActivity {
    private static final String TAG  = ProfileInviteActivity.class.getSimpleName();
    private TitleBar mTitleBar;
    private ImageView mQrcodeView;
    private TextView mBtInvite;
    private TextView mInviteScore;
    private TextView mInvitePrompt;
    /**
     * Kept only so onDestroy can cancel the QR task.
     */
    private AsyncTask<String, Void, Bitmap> mAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_invite);
        findViews();
        getInviteText();
    }

    private void getInviteText() {
        Call<InviteMsg> call = KaishiApp.getApiService().getInviteMsg();
        call.enqueue(new KaishiCallback<InviteMsg>(mCallList, this, true) {
            @Override
            protected void dismissProgress() {

            }

            @Override
            protected void success(Response<InviteMsg> response) {
                InviteMsg msg = response.body();
                // The prompt and score text change only when the server reports success with
                // non-empty data; otherwise the layout's own texts stay.
                if(msg.success && !TextUtils.isEmpty(msg.data)){
                    mInvitePrompt.setText(R.string.reminder);
                    mInviteScore.setText(msg.data);
                }
            }
        });
    }

    private void findViews() {
        mTitleBar = (TitleBar) findViewById(R.id.layout_header);

        mTitleBar.getLeftSection().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mQrcodeView = (ImageView) findViewById(R.id.invite_qrcode_view);

        Logging.d(TAG, Global.getUserWrapper().invitationLink);
        // mQrcodeView is already looked up here, so onPostExecute can set the bitmap on it when
        // encoding finishes.
        mAsyncTask = new MyAsyncTask(ProfileInviteActivity.this).execute(
                Global.getUserWrapper().invitationLink
        );

        mBtInvite = (TextView) findViewById(R.id.invite_bt_send);
        mBtInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share uses the same invitationLink as the QR code, read again at tap time.
                ShareBean shareBean = new ShareBean(
                        ShareType.Invitation,
                        getString(R.string.invite_share_title),
                        getString(R.string.invite_share_body),
                        0,
                        Global.getUserWrapper().invitationLink,
                        null);
                ShareActivity.startMe(ProfileInviteActivity.this, shareBean);
            }
        });

        // These two views are found before getInviteText runs in onCreate, so its success callback
        // can write to them.
        mInviteScore = (TextView) findViewById(R.id.invite_score);
        mInvitePrompt = (TextView) findViewById(R.id.invite_prompt);
    }


    private Bitmap encodeAsBitmap(String content) {
        Bitmap bitmap = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            DisplayUtil displayUtil = new DisplayUtil(this);
            // 150dp turned into pixels, the same size MyAsyncTask uses for its QR code.
            int dimens = displayUtil.dpToPixel(150);
            multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, dimens, dimens);
        }catch (WriterException e){
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            //Unknown error while encoding
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAsyncTask != null) {
            // cancel(true) may interrupt encoding that is still running; clearing the field
            // prevents a second cancel.
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
    }

    /**
     * A static class with a WeakReference, so a running task does not keep a destroyed activity in
     * memory.
     */
    static class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {
        private WeakReference<Context> weakReference;

        public MyAsyncTask(Context context) {
            weakReference = new WeakReference<Context>(context);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Encodes only the first parameter, at 150dp converted to pixels with the stored
            // context.
            return SQRCodeEncoder.syncEncodeQRCode(params[0], SBGAQRCodeUtil.dp2px(weakReference.get(), 150));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The cast requires the task to be built with a ProfileInviteActivity; null means the
            // activity has already been collected, and nothing is shown.
            ProfileInviteActivity activity = (ProfileInviteActivity) weakReference.get();
            if (activity != null) {
                if (bitmap != null) {
                    activity.mQrcodeView.setImageBitmap(bitmap);
                } else {
                    // A null bitmap from the encoder shows a short failure toast instead of an
                    // image.
                    Toast.makeText(activity, "生成中文二维码失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
