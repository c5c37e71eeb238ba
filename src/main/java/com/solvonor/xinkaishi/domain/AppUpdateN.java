package com.solvonor.xinkaishi.domain;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.FileProvider;

import com.solvonor.xinkaishi.util.FileUtil;
import com.solvonor.xinkaishi.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUpdateN extends AppUpdate {

    AppUpdateN(Context context) {
        super(context);
    }

    @Override
    protected void startInstallPage(DownloadObj downloadObj) {
        // copy the downloaded apk into the cache folder so that FileProvider can share it
        String folder = getInternalApkFolder();
        ParcelFileDescriptor pfd = null;
        try {
            // Opened read-only; if the URI cannot be opened, pfd stays null and the copy step is
            // skipped.
            pfd = mContext.getContentResolver().openFileDescriptor(downloadObj.localFileUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (pfd != null) {
            FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());

            FileOutputStream fos = null;
            try {
                // Named description plus .apk, for example X_4.0.1_M.apk, so each version and
                // channel gets its own cached file and a repeated copy overwrites it.
                File internalFile = new File(folder, downloadObj.description + ".apk");
                fos = new FileOutputStream(internalFile);
            } catch (FileNotFoundException e) {
                Logging.e(e.getMessage());
            }

            if (null != fos) {
                try {
                    FileUtil.copy(fis, fos);
                } catch (IOException e) {
                    Logging.e(e.getMessage());
                }
            }
        }

        // application id is com.solvonor.xinkaishi, and we use appid + .fileprovider
        // authority should match with that configured in AndroidManifest.xml
        // file path should match with what defined in res/xml/file_paths.xml
        Uri localFileUri;
        // Rebuilds the same path used as the copy target, so FileProvider maps that file to a
        // content URI under the given authority.
        File internalFile = new File(folder, downloadObj.description + ".apk");
        localFileUri = FileProvider.getUriForFile(mContext,
                "com.solvonor.xinkaishi.fileprovider",
                internalFile);

        Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
        installAPKIntent
                .setDataAndType(localFileUri, APPLICATION_VND_ANDROID_PACKAGE_ARCHIVE);
        installAPKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Grant temporary read permission to external app
        installAPKIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(installAPKIntent);
    }

    /**
     * Returns the absolute path of the apk folder inside the cache directory and creates the
     * folder if it is absent. A failed mkdir is only logged, and the path is still returned.
     */
    private String getInternalApkFolder() {
        File apkPath = new File(mContext.getCacheDir(), "apk/");
        if (!apkPath.exists()) {
            if (!apkPath.mkdir()) {
                Logging.w("folder creation failed :" + apkPath.getAbsolutePath());
            }
        }

        return apkPath.getAbsolutePath();
    }

    @Override
    protected DownloadObj queryDownloadObj(DownloadManager.Query query) {
        Cursor cursor = mDownloadManager.query(query);
        try {
            if (cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                String localFileName = cursor
                        .getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String description = cursor
                        .getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                DownloadObj obj = new DownloadObj();
                obj.localFileUri = Uri.parse(localFileName);
                obj.description = description;
                return obj;
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
