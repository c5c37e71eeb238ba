/*
 * Gets the device's city and coordinates once, caches them, and sends them to the app in a
 * broadcast limited to this package. getLocation either rebroadcasts the cached LocationBean or,
 * once checkPermission finds every permission granted, starts the location client. When
 * permissions are missing, the runtime request is sent, and the caller must pass the result to
 * handlePermissionResponse to continue. The client listener converts a successful fix, stops the
 * client and broadcasts; reset clears both the cache and the client so the next getLocation starts
 * over.
 */
package com.solvonor.xinkaishi.domain;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.util.Global;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationDomain {

    /**
     * Intent extra key that carries the Serializable LocationBean, or null when there is no
     * location.
     */
    public static final String LOCATION_EXTRA ="LOCATION_EXTRA";
    /**
     * Broadcast action built from this class's name.
     */
    public final static String ACTION = LocationDomain.class.getName()+".Action";

    public LocationClient mLocationClient = null;
    public LocationBean locationBean;

    /**
     * Collects whichever of the five phone, storage and location permissions are not yet granted
     * and requests them all at once with request code 201. It then returns false so the caller
     * waits for the result, and returns true when nothing is missing. Below API 16 it returns true
     * without checking.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermission(Activity context) {
        if (Build.VERSION.SDK_INT >= 16) {
            ArrayList<String> permissionList = new ArrayList<>();
            if (!hasPermission(context,
                    Manifest.permission.READ_PHONE_STATE)) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!hasPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!hasPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!hasPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!hasPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissionList.size() > 0) {
                String[] permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);
                ActivityCompat.requestPermissions(context, permissions, 201);
                return false;
            }
        }
        return true;
    }

    /**
     * With a cached bean, it broadcasts right away. Otherwise it starts a lookup only if
     * permissions are already granted; the requested-permission path continues in
     * handlePermissionResponse.
     */
    public void getLocation(Activity context){
        if (locationBean == null) {
            if(checkPermission(context)) {
                requestLocation();
            }
        } else {
            sendBroadcast(locationBean);
        }
    }

    /**
     * Does nothing while a client exists, so repeated calls neither register a second listener nor
     * restart the client. reset clears the client to allow a new lookup.
     */
    private void requestLocation() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(KaishiApp.context);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // bd09ll selects the coordinate type of the returned latitude and longitude.
            option.setCoorType("bd09ll");
            option.setScanSpan(120000);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);    // turn on GPS
            option.setLocationNotify(false);
            option.setIsNeedLocationDescribe(false);
            option.setIsNeedLocationPoiList(false);
            option.setIgnoreKillProcess(false);    // location service should be killed when the service is killed
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false);


            mLocationClient.setLocOption(option);


            mLocationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Only GPS, network and offline fixes count as success; they replace the cache
                    // and stop the client. For any other type the cache keeps its previous value,
                    // which may be null, and that value is still broadcast below.
                    if (location.getLocType() == BDLocation.TypeGpsLocation
                            || location.getLocType() == BDLocation.TypeNetWorkLocation
                            || location.getLocType() == BDLocation.TypeOffLineLocation) {

                        locationBean = convert(location);
                        mLocationClient.stop();

                    } else if (location.getLocType() == BDLocation.TypeServerError) {
                        // server failed
                    } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                        // network failed
                    } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                        // criteria and GPS failed
                    }
                    sendBroadcast(locationBean);
                }
            });
            mLocationClient.start();
        }
    }

    /**
     * setPackage limits delivery to receivers inside this app. A null locationBean is sent as is.
     */
    private void sendBroadcast(LocationBean locationBean) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(KaishiApp.context.getPackageName());
        intent.putExtra(LOCATION_EXTRA, locationBean);
        KaishiApp.context.sendBroadcast(intent);
    }

    /**
     * Copies only the city and the coordinates, so province keeps its default value.
     */
    private LocationBean convert(BDLocation location){
        LocationBean locationBean = new LocationBean();
        locationBean.city = location.getCity();
        locationBean.latitude = location.getLatitude();
        locationBean.longitude  = location.getLongitude();
        return locationBean;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void handlePermissionResponse(boolean hasAllPermission) {
        if(hasAllPermission) {
            requestLocation();
        } else {
            // TODO: indicate we need permission for doing this
            sendBroadcast(null);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasAllPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && hasPermission(context, Manifest.permission.READ_PHONE_STATE)
                && hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Drops the cached location and stops and discards the client, so the next getLocation
     * performs a fresh lookup.
     */
    public void reset() {
        locationBean = null;
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    /**
     * Falls back to the stored default location's city until a fix has been cached.
     */
    public String getCurrentLocationName() {
        return locationBean == null ? Global.getDefaultLocation().city : locationBean.city;
    }

    /**
     * Serializable so it can be sent as an intent extra; fields that convert does not set keep
     * their defaults.
     */
    public static class LocationBean implements Serializable {

        public static String DEFAULT_CITY = "上海市";
        public static String DEFAULT_PROVINCE = DEFAULT_CITY;

        public String city = DEFAULT_CITY;
        public String province = DEFAULT_PROVINCE;
        public double latitude;
        public double longitude;
    }
}
