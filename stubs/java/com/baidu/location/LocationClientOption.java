/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), which Maven Central does not serve.
 * It reports what Android's LocationManager gives (WGS-84, whatever coordinate type is asked).
 */
package com.baidu.location;

/** What the client asks for; the stand-in uses scanSpan, openGps and isNeedAddress. */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan = 0;
    boolean isNeedAddress;
    boolean openGps;
    boolean locationNotify;
    boolean isNeedLocationDescribe;
    boolean isNeedLocationPoiList;
    boolean ignoreKillProcess = true;
    boolean ignoreCacheException = true;
    boolean enableSimulateGps;
    boolean disableCache;
    String prodName;
    int priority;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }

    public void setCoorType(String type) { coorType = type; }

    /** Milliseconds between fixes; under 1000 means a single fix. */
    public void setScanSpan(int span) { scanSpan = span; }

    public void setIsNeedAddress(boolean need) { isNeedAddress = need; }

    public void setOpenGps(boolean open) { openGps = open; }

    public void setLocationNotify(boolean notify) { locationNotify = notify; }

    public void setIsNeedLocationDescribe(boolean need) { isNeedLocationDescribe = need; }

    public void setIsNeedLocationPoiList(boolean need) { isNeedLocationPoiList = need; }

    public void setIgnoreKillProcess(boolean ignore) { ignoreKillProcess = ignore; }

    public void SetIgnoreCacheException(boolean ignore) { ignoreCacheException = ignore; }

    public void setEnableSimulateGps(boolean enable) { enableSimulateGps = enable; }

    public void disableCache(boolean disable) { disableCache = disable; }

    public void setProdName(String name) { prodName = name; }

    public void setPriority(int p) { priority = p; }
}
