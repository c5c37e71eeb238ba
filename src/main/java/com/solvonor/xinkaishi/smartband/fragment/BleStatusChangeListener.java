package com.solvonor.xinkaishi.smartband.fragment;

import com.solvonor.xinkaishi.smartband.bean.BindingDevice;
import com.solvonor.xinkaishi.smartband.bean.BleDevice;

import java.util.List;

/**
 * Callbacks from the Bluetooth service to the band screens, covering scan, connect, pair and
 * adapter-state events.
 */
public interface BleStatusChangeListener {
    /**
     * start scan to search devices
     */
    void onStartScan();

    /**
     * scan stopped
     */
    void onStopScan();

    /**
     * while connecting
     */
    void onConnecting(BindingDevice device);

    /**
     * while disconnected
     */
    void onDisConnected();
    /**
     * while failed connected
     */
    void onConnectedFail();

    /**
     * while connected, could do things;
     */
    void onConnected();

    /**
     * once auto connected, could do things like update view
     */
    void onAutoConnecting();


    /**
     * while connect success, do pairing
     */
    void onPairing();

    /**
     * after paired, we wanna display the result;
     */
    void onPairResult(boolean success);

    /**
     * once the update call back from service change the view;
     * should only set the new list to view's adapter
     * @param list
     */
    void onDeviceChanged(List<BleDevice> list);

    //on back
    boolean enableBackPress();

    void onBluetoothTurningOn();

    void onBluetoothTurningOff();

    void onBluetoothOn();

    void onBluetoothOff();

    /**
     * Reports the result of CommandInterface.getBattery.
     */
    void onBatteryQuery(int value);

    void onVersionQuery(String versionName);

    void onUnBindSuccess();
}
