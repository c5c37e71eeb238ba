/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), which Maven Central does not serve.
 * It reports what Android's LocationManager gives (WGS-84, whatever coordinate type is asked).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * start() asks LocationManager for updates (GPS when the option opens it, and network), every
 * scanSpan ms or once; the last known location, if any, is reported at once. Listeners are called
 * on the main thread. Without a usable provider the result is TypeCriteriaException, and so it is
 * when no fix has come NO_FIX_MS after start() (the SDK reports a failed request the same way).
 */
public class LocationClient {
    /** how long start() waits for a first fix before reporting that none could be had */
    static final long NO_FIX_MS = 5000;
    private final Context mContext;
    private final LocationManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private boolean mFixed;

    private final Runnable mNoFix = new Runnable() {
        @Override
        public void run() {
            if (mStarted && !mFixed) {
                deliver(failure());
            }
        }
    };

    private final LocationListener mAndroidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(fromAndroid(location));
            if (mOption.scanSpan < 1000) {
                stop();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public LocationClientOption getLocOption() {
        return mOption;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        List<String> providers = new ArrayList<>();
        if (mOption.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        long minTime = Math.max(1000L, mOption.scanSpan);
        boolean requested = false;
        for (String provider : providers) {
            try {
                if (mManager != null && mManager.isProviderEnabled(provider)) {
                    mManager.requestLocationUpdates(provider, minTime, 0f, mAndroidListener, Looper.getMainLooper());
                    requested = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: try the next one
            }
        }
        if (!requested) {
            mStarted = false;
            deliver(failure());
            return;
        }
        mFixed = false;
        mHandler.postDelayed(mNoFix, NO_FIX_MS);
        requestLocation();
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mNoFix);
        if (mManager != null) {
            mManager.removeUpdates(mAndroidListener);
        }
    }

    /** Reports the last known location now; 0 when asked, 1 when the client is not started. */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = mManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // not allowed or unknown provider
            }
        }
        if (best != null) {
            deliver(fromAndroid(best));
        }
        return 0;
    }

    private static BDLocation failure() {
        BDLocation failure = new BDLocation();
        failure.setLocType(BDLocation.TypeCriteriaException);
        return failure;
    }

    private BDLocation fromAndroid(Location location) {
        mFixed = true;
        BDLocation bd = new BDLocation();
        // Only GPS (61) or network (161) types come out here. The SDK also reports cached (65) and
        // offline (66) fixes.
        bd.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        bd.setLatitude(location.getLatitude());
        bd.setLongitude(location.getLongitude());
        bd.setRadius(location.getAccuracy());
        // The city comes from Android's Geocoder, where the SDK asks its own service. With no
        // geocoder present, the city stays null.
        if (mOption.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(mContext, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    bd.setCity(found.get(0).getLocality());
                }
            } catch (Exception e) {
                // no address: city stays null
            }
        }
        return bd;
    }

    private void deliver(final BDLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : new ArrayList<>(mListeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }
}
