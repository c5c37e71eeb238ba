package com.solvonor.xinkaishi.util;

import android.app.Activity;
import android.os.Environment;

import com.solvonor.xinkaishi.app.KaishiApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Where the app keeps its pictures and videos, and plain file copying and downloading.
 */
public class FileUtil {

    private static final int BUFFER_SIZE = 8 * 1024;
    private static OkHttpClient sClient;

    /**
     * The app's pictures dir on external storage (its private dir when there is none), created if
     * missing.
     */
    public static File getExternalStorageImageDir(Activity activity) {
        return appDir(activity, Environment.DIRECTORY_PICTURES);
    }

    public static File getExternalStorageVideoDir(Activity activity) {
        return appDir(activity, Environment.DIRECTORY_MOVIES);
    }

    private static File appDir(Activity activity, String type) {
        // Null when external storage is not available; the internal files dir is used instead.
        File dir = activity.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), type);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Copies everything and closes both streams.
     */
    public static void copy(FileInputStream in, FileOutputStream out) throws IOException {
        try {
            copyStream(in, out);
        } finally {
            // Both streams are closed even when the copy throws.
            in.close();
            out.close();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Downloads the audio file at the url into the cache dir and returns the local path. Blocks:
     * call it off the main thread.
     */
    public static String downloadAudioFile(String url) throws IOException {
        // Creates one shared client on first use. The lock keeps two threads from each building
        // their own.
        synchronized (FileUtil.class) {
            if (sClient == null) sClient = new OkHttpClient();
        }
        Response response = sClient.newCall(new Request.Builder().url(url).build()).execute();
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful() || body == null) {
                throw new IOException("download failed: " + response.code() + " " + url);
            }
            // The name is the last path segment without its query: ".../a.mp3?x=1" gives "a.mp3".
            // An empty name becomes "audio".
            String name = url.substring(url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            if (query >= 0) name = name.substring(0, query);
            if (name.isEmpty()) name = "audio";
            // The timestamp keeps two downloads with the same name from overwriting each other.
            File file = new File(KaishiApp.context.getCacheDir(), "audio_" + System.currentTimeMillis() + "_" + name);
            OutputStream out = new FileOutputStream(file);
            try {
                copyStream(body.byteStream(), out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } finally {
            // Closes the response and its body on every path, including the failure throw above.
            response.close();
        }
    }
}
