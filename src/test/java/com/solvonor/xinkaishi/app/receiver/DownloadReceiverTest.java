/*
 * Drives the update-install path from a finished download. It writes a small file where the update
 * would land, enqueues a DownloadManager request pointing at that file, marks it successful and
 * records its id as the app-update download, then broadcasts ACTION_DOWNLOAD_COMPLETE. The test
 * expects an ACTION_VIEW intent for the package-archive type whose data is a content URI of the
 * app's file provider. It then reads the bytes back through the ContentResolver to show that the
 * URI resolves to the written file.
 */
package com.solvonor.xinkaishi.app.receiver;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solvonor.xinkaishi.domain.AppUpdate;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app update: the download manager's broadcast that the update file is in leads to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {

    @Test
    public void theFinishedUpdateDownloadOpensTheInstallerWithAContentUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = "update apk".getBytes("UTF-8");
        // The file sits under the app's external files directory; the provider has to serve this
        // location for the read-back at the end to succeed.
        File saved = new File(app.getExternalFilesDir(null), "update.apk");
        FileOutputStream out = new FileOutputStream(saved);
        out.write(apk);
        out.close();
        // the download that the update dialog scheduled, now finished
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1:18080/update.apk"))
                .setDescription("新开始_4.1.0").setDestinationUri(Uri.fromFile(saved));
        long id = downloads.enqueue(request);
        // Robolectric's shadow gives the request the successful status that a finished download
        // reports.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The id stored here and the id in the broadcast below are the same value, which ties the
        // completed download to the app update.
        Global.setDownloadIdAppUpdate(id);

        // setPackage limits the broadcast to receivers in this app's own package.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        StartSession.settle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(AppUpdate.APPLICATION_VND_ANDROID_PACKAGE_ARCHIVE, install.getType());
        // The install data is a content URI, not the file URI the request was given as its
        // destination.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.solvonor.xinkaishi.fileprovider", install.getData().getAuthority());
        // the installer reads the update through the app's provider
        InputStream in = app.getContentResolver().openInputStream(install.getData());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Copies the stream one byte at a time until read returns -1 at end of stream.
        for (int b; (b = in.read()) != -1; ) read.write(b);
        in.close();
        assertEquals("update apk", read.toString("UTF-8"));
    }
}
