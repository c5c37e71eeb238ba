/*
 * Reacts to a download-complete broadcast: only when its id matches the stored app-update download
 * id does AppUpdate handle the finished download.
 */
package com.solvonor.xinkaishi.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvonor.xinkaishi.domain.AppUpdate;
import com.solvonor.xinkaishi.util.Global;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long appUpdateDownloadId = Global.getDownloadIdAppUpdate();
        long receivedId = intent.getExtras().getLong("extra_download_id",-1);
        // -1 is the "no id" value for both sides, so a missing stored id, or a broadcast without
        // the extra, never matches.
        if (appUpdateDownloadId !=-1 && appUpdateDownloadId == receivedId) {
            AppUpdate appUpdate =AppUpdate.getNewInstance(context);
            appUpdate.handleDownloadComplete(receivedId);
        }
    }
}
