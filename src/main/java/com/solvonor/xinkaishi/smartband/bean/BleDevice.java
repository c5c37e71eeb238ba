/*
 * Wraps a scanned BLE advertisement with its signal strength and raw scan record, and orders
 * devices by RSSI.
 */
package com.solvonor.xinkaishi.smartband.bean;

import android.support.annotation.NonNull;

import com.ixdevia.base.framework.bluetooth.ota.BroadcastInfo;

import java.io.Serializable;

public class BleDevice implements Serializable, Comparable {
    public BroadcastInfo info;
    public int rssi;
    public byte[] scanRecord;

    public BleDevice(BroadcastInfo info, int rssi, byte[] scanRecord) {
        this.info = info;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /**
     * Orders ascending by rssi, so a weaker signal sorts first, e.g. -80 before -50; a
     * non-BleDevice argument throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        BleDevice bleDevice = (BleDevice) o;
        return bleDevice.rssi > this.rssi ? -1 : (bleDevice.rssi < this.rssi ? 1 : 0);
    }
}
