package com.ixdevia.base.framework.bluetooth.ota.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvonor.xinkaishi.util.Logging;

/**
 * Base of the receivers DeviceActivity registers for the OTA broadcasts ("BluetoothGattUpdate",
 * "ProgressUpdate", "ConnectionState"). Subclasses call super.onReceive first, then handle the
 * intent.
 */
public abstract class BluetoothGattReceiver extends BroadcastReceiver {
    private static final String TAG = "BluetoothGattReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs the action, so subclasses can call it first without any change of state.
        Logging.d(TAG, "onReceive action = " + intent.getAction());
    }
}
