/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), which Maven Central does not serve.
 * It reports what Android's LocationManager gives (WGS-84, whatever coordinate type is asked).
 */
package com.baidu.location;

/** One location result; getLocType tells whether it is a fix or which error. */
public class BDLocation {
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int mLocType = TypeNone;
    private double mLatitude = Double.MIN_VALUE;
    private double mLongitude = Double.MIN_VALUE;
    private float mRadius;
    private String mCity;

    public int getLocType() { return mLocType; }

    public void setLocType(int locType) { mLocType = locType; }

    public double getLatitude() { return mLatitude; }

    public void setLatitude(double latitude) { mLatitude = latitude; }

    public double getLongitude() { return mLongitude; }

    public void setLongitude(double longitude) { mLongitude = longitude; }

    /** Accuracy radius in metres. */
    public float getRadius() { return mRadius; }

    public void setRadius(float radius) { mRadius = radius; }

    /** The city (only when the option asks for the address and a geocoder finds one). */
    public String getCity() { return mCity; }

    public void setCity(String city) { mCity = city; }
}
