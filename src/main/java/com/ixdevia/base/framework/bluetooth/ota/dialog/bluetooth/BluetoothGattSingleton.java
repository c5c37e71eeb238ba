package com.ixdevia.base.framework.bluetooth.ota.dialog.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Holds the GATT connection of the running update and the SPOTA memory-info characteristic found
 * on it, so the screen, the connect task and the step machine share one connection.
 */
public class BluetoothGattSingleton {
    /**
     * Static state, so there is one update connection per process. Only DeviceConnectTask.cancel
     * closes and clears it.
     */
    private static BluetoothGatt gatt = null;
    /**
     * While this is null, the last CMP_OK skips the MEM_INFO read and reboots at once.
     */
    private static BluetoothGattCharacteristic spotaMemInfoCharacteristic = null;

    public static BluetoothGatt getGatt() {
        return gatt;
    }

    public static void setGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
    }

    public static BluetoothGattCharacteristic getSpotaMemInfoCharacteristic() {
        return spotaMemInfoCharacteristic;
    }

    public static void setSpotaMemInfoCharacteristic(BluetoothGattCharacteristic characteristic) {
        spotaMemInfoCharacteristic = characteristic;
    }
}
