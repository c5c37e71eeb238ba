/*
 * Downloads a file from a URL through the app's download API service and keeps it in an ad_path
 * folder under the app's private files directory, named after the last segment of the URL. Each
 * download method enqueues an asynchronous Retrofit call. On a successful response the body is
 * streamed into a .tmp file, which is then renamed to the final name, and the caller's
 * DownLoadCallBack receives either the final File or a failure signal. needDownload lets callers
 * skip URLs whose file is already present and non-empty.
 */
package com.solvonor.xinkaishi.net;

import android.content.Context;
import android.text.TextUtils;

import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfo;
import com.solvonor.xinkaishi.util.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    /**
     * Folder appended to getFilesDir(); it starts with a separator so it can be concatenated
     * directly onto the files directory path.
     */
    private static final String DIR = File.separator + "ad_path";

    /**
     * Listener for the download methods: success receives the final stored file, while failure
     * carries no detail about the cause.
     */
    public interface DownLoadCallBack{
        void DownLoadSuccess(File file);
        void DownLoadFail();
    }

    public static Call<ResponseBody> downloadFile(final Context context, ActivityInfo info, final DownLoadCallBack downLoadInterface) {
        return downloadFile(context, info.imgUrl, downLoadInterface);
    }
    public static Call<ResponseBody> downloadFile(final Context context, final String url, final DownLoadCallBack downLoadInterface){
        // The call is built before the url check, so an empty url still returns a Call, but that
        // call is never enqueued and neither listener method runs.
        Call<ResponseBody> call = KaishiApp.getDownloadApiService().downloadFile(url);
        if (!TextUtils.isEmpty(url)) {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                    // isSuccessful is checked first, so the body of a non-2xx response is never
                    // written to disk.
                    if (response.isSuccessful() && writeResponseBodyToDisk(context, response.body(), url)) {
                        // DownLoadSuccess fires only when the write reports success; otherwise
                        // DownLoadFail is reported.
                        if (downLoadInterface != null) {
                            // getFilePath recomputes the path the temp file was renamed to, so the
                            // listener gets the final file, not the .tmp one.
                            downLoadInterface.DownLoadSuccess(getFilePath(context, url));
                        }
                    } else {
                        if (downLoadInterface != null) {
                            downLoadInterface.DownLoadFail();
                        }
                    }
                }

                @Override
                public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                    // Network errors and cancelled calls both arrive here.
                    if (downLoadInterface != null) {
                        downLoadInterface.DownLoadFail();
                    }
                }
            });
        }
        return call;
    }

    /**
     * Same flow as downloadFile, except that the write step first deletes any file already stored
     * for this url.
     */
    public static Call<ResponseBody> downloadFileForceDelete(final Context context, final String url, final DownLoadCallBack downLoadInterface) {
        Call<ResponseBody> call = KaishiApp.getDownloadApiService().downloadFile(url);
        if (!TextUtils.isEmpty(url)) {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                    if (response.isSuccessful() && writeResponseBodyToDiskForceDelete(context, response.body(), url)) {
                        if (downLoadInterface != null) {
                            downLoadInterface.DownLoadSuccess(getFilePath(context, url));
                        }
                    } else {
                        if (downLoadInterface != null) {
                            downLoadInterface.DownLoadFail();
                        }
                    }
                }

                @Override
                public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                    if (downLoadInterface != null) {
                        downLoadInterface.DownLoadFail();
                    }
                }
            });
        }
        return call;
    }

    /**
     * Returns false when reading, writing or closing the streams throws an IOException.
     */
    public static boolean writeResponseBodyToDiskForceDelete(Context context, ResponseBody body, String url) {
        boolean success = true;
        try {
            File oldFile = getFilePath(context, url);
            if (oldFile != null && oldFile.exists()) {
                Logging.d(TAG, "oldFile exists,delete");
                // With the old copy gone, needDownload reports true for this url until the new
                // file is renamed into place.
                oldFile.delete();
            }
            File tmpFile = getTmpFilePath(context, url);
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // The copy moves at most 10240 bytes per read, and read returns -1 at end of
                // stream, which ends the loop.
                byte[] fileReader = new byte[10240];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(tmpFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                }
                outputStream.flush();
                // Writing under the .tmp name first keeps a partly downloaded file from showing up
                // under the final name that needDownload checks.
                if (tmpFile.exists()) {
                    tmpFile.renameTo(getFilePath(context, url));
                }
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            } finally {
                // Closing in finally releases both streams whether the copy finished or failed; an
                // IOException from close reaches the outer catch and makes the method return
                // false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
            return success;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Same copy-then-rename steps as writeResponseBodyToDiskForceDelete, without deleting the
     * existing final file first.
     */
    public static boolean writeResponseBodyToDisk(Context context, ResponseBody body, String url) {
        boolean success = true;
        try {
            File tmpFile = getTmpFilePath(context, url);
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[10240];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(tmpFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                }
                outputStream.flush();
                if (tmpFile.exists()) {
                    tmpFile.renameTo(getFilePath(context, url));
                }
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
            return success;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps a url to filesDir/ad_path/<name> and creates the folder if needed, so a url ending in
     * /img/a.png gives filesDir/ad_path/a.png; the result is never null but may not exist yet.
     */
    public static File getFilePath(Context context, String url) {
        String fileName = getFileName(url);
        CheckDir(context);
        File ret = null;
        {
            Logging.d(TAG,"path = " + context.getFilesDir() + DIR + File.separator + fileName);
            ret = new File(context.getFilesDir() + DIR + File.separator + fileName);
        }
        return ret;
    }

    /**
     * Gives the .tmp sibling of the final path, deleting any temp file left from an earlier
     * attempt.
     */
    private static File getTmpFilePath(Context context, String url) {
        String fileName = getFileName(url);

        CheckDir(context);

        File tmpFile =
                new File(context.getFilesDir() + DIR + File.separator + fileName + ".tmp");
        if(tmpFile.exists()){
            Logging.d(TAG, "tmpFile exists,delete");
            tmpFile.delete();
            tmpFile = new File(context.getFilesDir() + DIR + File.separator + fileName + ".tmp");
        }

        return tmpFile;
    }

    /**
     * Creates ad_path and any missing parents when absent; callers ignore the returned value.
     */
    private static boolean CheckDir(Context context){
        File dir = new File(context.getFilesDir() + DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return true;
    }
    /**
     * A zero-length file counts as missing, so an empty leftover triggers a fresh download.
     */
    public static boolean needDownload(Context context, String url) {
        File file = getFilePath(context, url);
        return !file.exists() || file.length() <= 0;
    }

    public static String getFileName(String url) {
        String fileName = "unknown";
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf("/");
            if (index != -1 && url.length() >= index + 1) {
                fileName = url.substring(index + 1);
            }
        }
        Logging.d(TAG,"fileName = " + fileName);
        return fileName;
    }

}
