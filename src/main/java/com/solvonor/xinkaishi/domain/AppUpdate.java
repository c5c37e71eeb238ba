/*
 * Checks at most once per day for a newer app build, offers an update dialog, downloads the APK
 * through the system DownloadManager, and then launches the package installer. checkAppVersion
 * asks the server for the latest version. When the server's version is newer, the update button
 * either reuses an earlier finished download whose description matches or schedules a new
 * download, and the new id is saved in Global. handleDownloadComplete is the entry point for a
 * finished download id and opens the installer for it. getNewInstance returns the AppUpdateN
 * subclass on Android N and later, which changes how the downloaded file is found and handed to
 * the installer.
 */
package com.solvonor.xinkaishi.domain;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.app.ChannelInfo;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.AndroidData;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class AppUpdate {

    /**
     * Obtained from the context in the constructor; every download query and enqueue in this class
     * and its subclass goes through it.
     */
    protected final DownloadManager mDownloadManager;
    protected final Context mContext;

    /**
     * Result of a successful DownloadManager lookup: the description set on the download request,
     * used to match a finished download to one version, and the URI of the downloaded file.
     */
    public static class DownloadObj {
        String description;
        Uri localFileUri;
    }

    public static final String APPLICATION_VND_ANDROID_PACKAGE_ARCHIVE = "application/vnd.android.package-archive";

    /**
     * Package-private, so callers outside the package get instances from getNewInstance, which
     * picks the class by API level.
     */
    AppUpdate(Context context) {
        mContext = context;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The version request is sent only when the stored notify date differs from today's yyyy/MM/dd
     * string, so the dialog appears at most once per calendar day. The date is written only after
     * a dialog is shown, so on days with no newer version every call checks again. The call is
     * added to callsList, which is also given to the callback.
     */
    public void checkAppVersion(ArrayList<Call<?>> callsList) {
        String today = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
        String appUpdateNotifyDate = Global.getAppUpdateNotifyDate();

        if (!today.equals(appUpdateNotifyDate)) {
            Call<AndroidData> checkVersionCall = KaishiApp.getApiService()
                    .checkVersion(ChannelInfo.getMarketName(mContext));
            checkVersionCall
                    .enqueue(new KaishiCallback<AndroidData>(callsList, mContext, true) {
                        @Override
                        protected void success(Response<AndroidData> response) {
                            final AndroidData appData = response.body();
                            // compare against the version code of this build
                            if (appData.getVersionCode() > 4000100) {
                                // The dialog is not cancelable, so it closes only through the
                                // update or later button.
                                new AlertDialog.Builder(AppUpdate.this.mContext)
                                        .setTitle(R.string.app_update)
                                        .setMessage(appData.getMessage())
                                        .setPositiveButton(R.string.update,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();

                                                        // Built the same way as the description written into
                                                        // the download request, so a match below means the
                                                        // earlier download is for this exact app name,
                                                        // version and market.
                                                        String desc = getAppUpdateDescription(AppUpdate.this.mContext, appData);

                                                        long lastDownloadID = Global.getDownloadIdAppUpdate();
                                                        // -1 marks that no download is tracked. An earlier
                                                        // download is reused only if the query finds it with
                                                        // successful status and the same description. For
                                                        // example, a finished download of an older version
                                                        // has a different description and falls through to a
                                                        // fresh download.
                                                        if (lastDownloadID != -1) {
                                                            DownloadManager.Query query = new DownloadManager.Query();
                                                            query.setFilterById(lastDownloadID);
                                                            DownloadObj downloadObj = queryDownloadObj(query);
                                                            if (downloadObj != null && !TextUtils.isEmpty(downloadObj.description)
                                                                    && downloadObj.description.equals(desc)) {
                                                                startInstallPage(downloadObj);
                                                                return;
                                                            }
                                                        }

                                                        // Clears the tracked id before enqueueing, so if
                                                        // enqueue fails, no stale id is left for the next
                                                        // tap.
                                                        Global.setDownloadIdAppUpdate(-1);
                                                        scheduleDownloadTask(appData);
                                                    }
                                                })
                                        .setNegativeButton(R.string.update_later,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                                // Recorded as soon as the dialog is shown, whichever button is
                                // pressed later.
                                Global.setAppUpdateNotifyDate(today);
                            }
                        }

                        // Empty override replaces the base callback's dismissProgress behaviour
                        // for this check.
                        @Override
                        protected void dismissProgress() {
                        }
                    });
            callsList.add(checkVersionCall);
        }
    }

    /**
     * Builds a download request with a visible notification, a title carrying the version name,
     * and the getAppUpdateDescription key as its description. The returned id is stored so that a
     * later tap or a completion event can find the download.
     */
    private void scheduleDownloadTask(AndroidData appData) {
        String downloadURL = appData.getUpdateUrl();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadURL));
        request.setTitle(mContext.getString(R.string.app_update_download_title,
                appData.getVersionName()));
        String desc = getAppUpdateDescription(mContext, appData);
        request.setDescription(desc);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // If enqueue throws IllegalArgumentException, the failure is logged, the user sees the
        // disable_download_manager toast, and no id is stored.
        try {
            long downloadID = mDownloadManager.enqueue(request);
            Global.setDownloadIdAppUpdate(downloadID);

        } catch (IllegalArgumentException e) {
            Logging.w("set download task failed: " + e.getMessage());
            ToastUtil.showKaishiToast(mContext, R.string.disable_download_manager);
        }
    }

    /**
     * Key that ties a download to one version and channel. For example, app name X, version name
     * 4.0.1 and market M give X_4.0.1_M. AppUpdateN also uses this key as the cached APK file
     * name.
     */
    public static String getAppUpdateDescription(Context context, AndroidData appData) {
        return context.getString(R.string.app_name) + "_" + appData.getVersionName() + "_" + ChannelInfo.getMarketName(
                context);
    }

    /**
     * Opens the installer only if the download with this id finished successfully; any other
     * status, or an unknown id, does nothing.
     */
    public void handleDownloadComplete(long downloadedId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadedId);

        DownloadObj downloadObj = queryDownloadObj(query);
        if (downloadObj != null) {
            startInstallPage(downloadObj);
        }
    }

    protected void startInstallPage(DownloadObj downloadObj) {
        Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
        installAPKIntent
                .setDataAndType(downloadObj.localFileUri, APPLICATION_VND_ANDROID_PACKAGE_ARCHIVE);
        installAPKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(installAPKIntent);
    }

    /**
     * Reads only the first row of the cursor and returns null unless that row's status is
     * successful. The finally block closes the cursor on every path.
     */
    protected DownloadObj queryDownloadObj(DownloadManager.Query query) {
        Cursor cursor = mDownloadManager.query(query);
        try {
            if (cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                String localFileName = cursor
                        .getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                String description = cursor
                        .getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                DownloadObj obj = new DownloadObj();
                // COLUMN_LOCAL_FILENAME holds a bare path, so the file scheme is prefixed to form
                // a URI.
                obj.localFileUri = Uri.parse("file://" + localFileName);
                obj.description = description;
                return obj;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * On API levels below N this returns the base class; from N on it returns AppUpdateN, which
     * shares the APK through a content URI.
     */
    public static AppUpdate getNewInstance(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return new AppUpdate(context);
        }

        return new AppUpdateN(context);
    }
}
