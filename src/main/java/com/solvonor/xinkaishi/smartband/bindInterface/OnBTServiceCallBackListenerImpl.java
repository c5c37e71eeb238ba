/*
 * Gives every callback of the Bluetooth service listener an empty body, so a listener can extend
 * this class and override only the events it handles.
 */
package com.solvonor.xinkaishi.smartband.bindInterface;

import com.solvonor.xinkaishi.smartband.service.BluetoothLoaderService;

import ixdevia.desaysportspatternts.SleepData;

import java.util.List;

/**
 * Empty implementation of the service callbacks; override only what is needed.
 */
public class OnBTServiceCallBackListenerImpl implements BluetoothLoaderService.OnBTServiceCallBackListener{
    @Override
    public void OnServiceStateCallBack(int code) {

    }

    /**
     * The overloads are told apart by the third parameter type, String name here and int below, so
     * overriding one does not catch calls made to the other.
     */
    @Override
    public void OnCallBack(int code, boolean state, String name) {

    }

    @Override
    public void OnBluetoothAdapterStateCallBack(int code) {

    }

    @Override
    public void OnConnectCallBack(int connectionEvent, int state, String address) {

    }

    @Override
    public void OnSleepChipsDataCallBack(List<SleepData> list) {

    }

    @Override
    public void OnCallBack(int action, boolean cmd, int obj) {

    }

    @Override
    public void OnSleepDataCallBack(int action) {

    }

    @Override
    public void OnHeartRateDataCallBack(int action) {

    }

    @Override
    public void OnSportsDataCallBack(int action) {

    }

    @Override
    public void OnCameraShotCallBack(int action) {

    }

    @Override
    public void OnMusicCtrolCallBack(int action, int obj) {

    }

    @Override
    public void OnFindPhoneCallBack(int action) {

    }


    /**
     * Reports progress as a current count and a total; the default ignores it.
     */
    @Override
    public void OnDataNumberCallBack(int num, int totalNum) {

    }


}
