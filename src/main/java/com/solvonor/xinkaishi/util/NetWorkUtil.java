/*
 * Answers connectivity questions and builds image URLs sized for the current connection. A lazily
 * created singleton holds the ConnectivityManager taken from the application context. getImagePath
 * uses the Wi-Fi check to decide whether to append image-processing parameters that shrink the
 * download.
 */
package com.solvonor.xinkaishi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.solvonor.xinkaishi.app.KaishiApp;

import java.io.IOException;

public class NetWorkUtil {

    private static final String TAG = "'NetWorkUtil";

    private ConnectivityManager connectivityManager;
    private static NetWorkUtil netWorkUtil;

    /**
     * Synchronized so that concurrent first calls create one instance. The first call must come
     * after KaishiApp.context is set, since the constructor reads it.
     */
    public synchronized static NetWorkUtil getNetWorkUtil(){
        if (null == netWorkUtil){
            netWorkUtil = new NetWorkUtil();
        }
        return netWorkUtil;
    }

    private NetWorkUtil(){
        connectivityManager = (ConnectivityManager)KaishiApp.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * True only when there is an active network that is connected and is of Wi-Fi type.
     */
    public boolean isWifiConnected(){
        if (null != connectivityManager){
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (null != info && info.isConnected()){
                if (info.getType() == ConnectivityManager.TYPE_WIFI){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs a shell ping of one packet and blocks the calling thread until it exits. Exit status 0
     * gives true; any other status, an I/O error or an interrupt gives false.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        try {
            Runtime p = Runtime.getRuntime();
            Process ping = p.exec("ping -c 1 114.114.114.114");
            int value = ping.waitFor();
            if (value == 0) {
                status = true;
            } else {
                status = false;
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return status;
    }

    public static String getImagePath(String url, boolean forceThumb){
        String avatarStr = TextUtils.isEmpty(url)?"":url;
        // Rewrites only when off Wi-Fi or when forceThumb is set. For example, "a.png" becomes
        // "a.png?x-oss-process=image/resize,w_360/quality,q_80", and "b.gif?v=2" gets
        // "&x-oss-process=image/format,jpg" appended. Null or empty input returns "".
        if (!TextUtils.isEmpty(avatarStr) && (!getNetWorkUtil().isWifiConnected() || forceThumb)){
            if (avatarStr.contains(".gif")){
                if (avatarStr.contains("?")) {
                    avatarStr = avatarStr + "&x-oss-process=image/format,jpg";
                } else {
                    avatarStr = avatarStr + "?x-oss-process=image/format,jpg";
                }
            } else{
                if (avatarStr.contains("?")) {
                    avatarStr = avatarStr + "&x-oss-process=image/resize,w_360/quality,q_80";
                } else {
                    avatarStr = avatarStr + "?x-oss-process=image/resize,w_360/quality,q_80";
                }
            }

        }

        return avatarStr;
    }

    public static String getImagePath(String url){
        return getImagePath(url, false);
    }
}
