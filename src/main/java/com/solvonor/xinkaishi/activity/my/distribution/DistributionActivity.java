/*
 * Shows the signed-in user's avatar, nickname and a QR code built from their distributor url, and
 * lets them copy that url or share a picture of the info layout. onCreate binds the views, then
 * initViews loads the avatar, starts MyAsyncTask to encode the QR code off the UI thread, and
 * wires the two buttons. When the task succeeds, onPostExecute stores the bitmap in shareBitmap,
 * and that bitmap being set is what allows sharing. Sharing snapshots layoutInfo, writes the
 * snapshot to a JPEG under picPath, and hands the bitmap and file path to ShareActivity. onDestroy
 * cancels a pending task.
 */
package com.solvonor.xinkaishi.activity.my.distribution;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.activity.zxing.SBGAQRCodeUtil;
import com.solvonor.xinkaishi.activity.zxing.SQRCodeEncoder;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.picasso.CircleTransform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class DistributionActivity extends KaishiActivity {
    private TextView distribution_share;
    private TextView distribution_copy;
    private ImageView distribution_qrcode_view;
    private ImageView distribution_my_icon;
    private TextView distribution_my_name;
    /**
     * Kept so that onDestroy can cancel the encoding task if it is still running.
     */
    private AsyncTask<String, Void, Bitmap> mAsyncTask;
    /**
     * Only MyAsyncTask.onPostExecute sets this, and only when encoding succeeded. The share button
     * needs it non-null, but it is not what gets shared: the layout snapshot is.
     */
    private Bitmap shareBitmap;
    private RelativeLayout layoutInfo;
    /**
     * The extension chooses the format in writeBitmap, so "share.jpg" gives a JPEG.
     */
    String picName = "share.jpg";
    /**
     * Starts and ends with a slash so that plain concatenation can join a directory's absolute
     * path, this folder and picName.
     */
    String picPath = "/xinkaishi/distributionshare/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_distribution);

        // Must run before initViews, which dereferences every field bound here.
        findViews();
        initViews();
    }

    private void findViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.layout_header);
        titleBar.getLeftSection().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        distribution_my_icon = (ImageView) findViewById(R.id.distribution_my_icon);
        distribution_my_name = (TextView) findViewById(R.id.distribution_my_name);
        distribution_qrcode_view = (ImageView) findViewById(R.id.distribution_qrcode_view);
        distribution_share = (TextView) findViewById(R.id.distribution_share);
        distribution_copy = (TextView) findViewById(R.id.distribution_copy);
        layoutInfo = (RelativeLayout) findViewById(R.id.layout_info);
    }

    private void initViews() {
        UserDetails userWrapper = Global.getUserWrapper();
        final User me = userWrapper.user;
        // Avatar and name are filled only when user info exists; otherwise the layout's defaults
        // stay.
        if (me != null && me.getUserInfo() != null) {//头像
            String photoPath = me.getUserInfo().getImgUrl();
            if (!TextUtils.isEmpty(photoPath)) {
                // Resizes to 250x250, centre-crops and clips to a circle, showing the default
                // profile icon while loading and on error.
                KaishiApp.getPicasso()
                        .load(photoPath)
                        .resize(250, 250)
                        .centerCrop()
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.icon_default_profile)
                        .error(R.drawable.icon_default_profile).into(distribution_my_icon);
            }
            //姓名
            String nickname = me.getUserInfo().getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                distribution_my_name.setText(nickname);
            }
        }
        // 二维码
        if (me != null) {
            // The distributor url is the task's only parameter, and the task refers to this
            // activity only weakly.
            mAsyncTask = new MyAsyncTask(this).execute(me.getDistributor().url);
        }

        distribution_share.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                // Sharing waits until the QR code has been drawn into the layout.
                if (shareBitmap != null) {
                    // 这里获取控件
                    layoutInfo.setDrawingCacheEnabled(true);
                    Bitmap tBitmap = layoutInfo.getDrawingCache();// 加载到bitmap中
                    // Copies the cached bitmap, because disabling the drawing cache on the next
                    // line releases the original.
                    tBitmap = Bitmap.createBitmap(tBitmap);
                    layoutInfo.setDrawingCacheEnabled(false);// 释放bitmap
                    // The file is written before ShareActivity receives its path, so the path
                    // points to the current snapshot.
                    saveBitmap(tBitmap);
                    // The bean carries no text or url; the shared content is the bitmap and the
                    // saved file.
                    ShareBean shareBean = new ShareBean(ShareType.OTHER, "", "", -1, "", null);
                    ShareActivity.startMe(DistributionActivity.this, shareBean, tBitmap, getDistributionShareAndName());
                }
            }
        });
        distribution_copy.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                // me is captured from initViews; without a user there is no url to copy.
                if (me == null) {
                    return;
                }
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("link", me.getDistributor().url);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                // Confirms the copy with a long toast.
                ToastUtil.showLong(DistributionActivity.this, "复制成功");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAsyncTask != null) {
            // cancel(true) may interrupt the encoding; clearing the field drops the reference.
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
    }

    /**
     * Uses external storage when it is mounted and the data directory otherwise, then appends
     * picPath, giving "<dir>/xinkaishi/distributionshare/".
     */
    public String getDistributionSharePath() {
        File file;
        if (isHaveSDCard()) {
             file = Environment
                    .getExternalStorageDirectory();
        }else {
            file = Environment
                    .getDataDirectory();
        }
        return file.getAbsolutePath()+picPath;
    }
    public String getDistributionShareAndName() {
        // The folder path already ends with a slash, so the name is appended directly.
        return getDistributionSharePath()+picName;
    }

    /**
     * Creates the folder, deletes any old file, opens a stream, and then picks the format from the
     * lowercase text after the last dot. For example, "share.jpg" gives "jpg" and JPEG at quality
     * 100, and "a.PNG" gives PNG. Other extensions compress nothing.
     */
    public static void writeBitmap(String path, String name, Bitmap bitmap)
    {
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        // path must end with a separator because it is joined to name by concatenation.
        File _file = new File(path + name);
        if (_file.exists()) {
            _file.delete();
        }
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(_file);
            if (name != null && !"".equals(name)) {
                int index = name.lastIndexOf(".");
                // A name with no dot, or ending in a dot, returns here. For "share.", the index is
                // 5 and the length is 6, so 5 + 1 >= 6 and it returns.
                if (index == -1 || index + 1 >= name.length()) {
                    return;
                }
                String extension = name.substring(index+1).toLowerCase();
                if ("png".equals(extension)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else if ("jpg".equals(extension)
                        || "jpeg".equals(extension)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after the early return above, so the stream is closed on
            // every path that opened it.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isHaveSDCard() {
        // External storage counts as available only when its state is exactly MEDIA_MOUNTED.
        boolean isSDCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        return isSDCardExist;
    }

    public void saveBitmap(Bitmap bm) {
        writeBitmap(getDistributionSharePath(), picName, bm);
    }

    /**
     * Static, and holding the context through a WeakReference, so the task does not keep the
     * activity reachable after it is destroyed.
     */
    static class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {

        private WeakReference<Context> weakReference;

        public MyAsyncTask(Context context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Encodes the url at 150dp, converted to pixels with the held context.
            return SQRCodeEncoder.syncEncodeQRCode(params[0], SBGAQRCodeUtil.dp2px(weakReference.get(), 150));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The context passed in must be a DistributionActivity, since the fields are set on it
            // directly.
            DistributionActivity activity = (DistributionActivity) weakReference.get();
            if (activity != null) {
                // A null bitmap means encoding failed, so a toast is shown and shareBitmap stays
                // null.
                if (bitmap != null) {
                    activity.distribution_qrcode_view.setImageBitmap(bitmap);
                    activity.shareBitmap = bitmap;
                } else {
                    Toast.makeText(activity, "生成中文二维码失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
