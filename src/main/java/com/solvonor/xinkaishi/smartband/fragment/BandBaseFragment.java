/*
 * Base for the band screens. It supplies empty handlers for every Bluetooth status event, plus
 * extra data hooks, so each screen overrides only what it shows. On attach it takes the hosting
 * activity as the channel for commands to the band, and it drops that channel on detach.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.solvonor.xinkaishi.smartband.bean.BindingDevice;
import com.solvonor.xinkaishi.smartband.bean.BleDevice;

import java.util.List;

public class BandBaseFragment extends Fragment implements BleStatusChangeListener {
    public static final String TAG = "BandBaseFragment";
    protected CommandInterface mListener;

    @Override
    public void onBluetoothTurningOn() {
    }

    @Override
    public void onBluetoothTurningOff() {

    }

    @Override
    public void onBluetoothOn() {

    }

    @Override
    public void onBluetoothOff() {

    }

    @Override
    public void onBatteryQuery(int value) {

    }

    @Override
    public void onVersionQuery(String versionName) {

    }

    @Override
    public void onUnBindSuccess() {

    }



    @Override
    public void onStartScan() {

    }

    @Override
    public void onStopScan() {

    }

    @Override
    public void onConnecting(BindingDevice device) {
    }

    @Override
    public void onDisConnected() {

    }

    @Override
    public void onConnectedFail() {
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onAutoConnecting() {
    }

    @Override
    public void onPairing() {

    }

    @Override
    public void onPairResult(boolean success) {
    }

    @Override
    public void onDeviceChanged(List<BleDevice> list) {
    }

    /**
     * The default answer is true; screens that show their own overlays override it.
     */
    @Override
    public boolean enableBackPress() {
        return true;
    }

    /**
     * The host activity must implement CommandInterface; any other host fails at once with a
     * ClassCastException that names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (CommandInterface) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement CommandInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no command reaches a detached activity, which is why BindFragment checks
        // mListener for null before each call.
        mListener = null;
    }

    public void onSportsDataCallback(){
    }

    public void onGetBandTotalSteps(int step){
    }

    public void OnDataNumberCallBack(int percent, int dataType){
    }

    /**
     * will start check heart rate.
     */
    public void  onStartCheckHeartRate(int heartRate,boolean result){
    }



    public void onAutoHeartRateFunction(int type,boolean open){}


    public void onPhotographPrepare(){

    }

}
