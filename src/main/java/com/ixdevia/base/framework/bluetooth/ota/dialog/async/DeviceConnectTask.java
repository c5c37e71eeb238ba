/*
 * Connects to the band off the main thread and turns each GATT callback into a broadcast limited
 * to this app's package. doInBackground passes a GattCallback to connectGatt and publishes the
 * returned handle as progress. The callback also stores the connected handle in
 * BluetoothGattSingleton, where cancel and the step machine read it back. Callbacks that could
 * mean failure check bluetoothManager.isFinished first, so they only report errors while an update
 * is running.
 */
package com.ixdevia.base.framework.bluetooth.ota.dialog.async;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixdevia.base.framework.bluetooth.ota.dialog.bluetooth.BluetoothGattSingleton;
import com.ixdevia.base.framework.bluetooth.ota.dialog.bluetooth.BluetoothManager;
import com.ixdevia.base.framework.bluetooth.ota.dialog.data.Statics;
import com.solvonor.xinkaishi.util.Logging;

import java.util.UUID;

/**
 * Opens the GATT connection to the band for the update and publishes it as progress. Its callback
 * turns every GATT event into a broadcast: "ConnectionState" (extra "state") and
 * "BluetoothGattUpdate" (extras described in BluetoothManager), which the update screen hands to
 * the step machine on the main thread.
 */
public class DeviceConnectTask extends AsyncTask<Void, BluetoothGatt, Boolean> {
    private static final String TAG = "DeviceConnectTask";

    protected final Context context;
    protected final BluetoothDevice device;
    protected final BluetoothManager bluetoothManager;

    public DeviceConnectTask(Context context, BluetoothDevice device, BluetoothManager bluetoothManager) {
        // Only the application context is kept, so the callbacks, which can fire long after the
        // caller returns, never hold the context that was passed in.
        this.context = context.getApplicationContext();
        this.device = device;
        this.bluetoothManager = bluetoothManager;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // With no device there is nothing to connect: the task ends with false and no broadcast is
        // sent.
        if (device == null) {
            return false;
        }
        Logging.d(TAG, "connectGatt " + device.getAddress());
        // autoConnect is false, so a direct connection is attempted now rather than whenever the
        // band shows up; every later event comes through GattCallback, not through this method.
        BluetoothGatt gatt = device.connectGatt(context, false, new GattCallback());
        if (gatt == null) {
            return false;
        }
        // The handle goes to onProgressUpdate on the main thread; the singleton is only filled
        // once the link reports STATE_CONNECTED.
        publishProgress(gatt);
        return true;
    }

    /**
     * Stops the task and drops the connection.
     */
    public void cancel() {
        // cancel(true) only stops the task itself; the connection lives in the singleton, so it is
        // disconnected, closed and cleared here, and getGatt returns null afterwards.
        cancel(true);
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            BluetoothGattSingleton.setGatt(null);
        }
    }

    private void sendUpdate(Intent intent) {
        // Every update uses the same action and this package, so only the app's own receivers get
        // it, and the extra alone tells them what kind of update it is.
        intent.setAction(BluetoothManager.ACTION_BLUETOOTH_GATT_UPDATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void sendStep(int step) {
        sendUpdate(new Intent().putExtra(BluetoothManager.EXTRA_STEP, step));
    }

    private void sendError(int error) {
        sendUpdate(new Intent().putExtra(BluetoothManager.EXTRA_ERROR, error));
    }

    private class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Logging.d(TAG, "onConnectionStateChange status = " + status + ", newState = " + newState);
            // The state is broadcast on every change, whether or not an update runs, before any
            // step or error for the same event.
            Intent intent = new Intent(BluetoothManager.ACTION_CONNECTION_STATE);
            intent.setPackage(context.getPackageName());
            intent.putExtra(BluetoothManager.EXTRA_STATE, newState);
            context.sendBroadcast(intent);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Stored before discovery starts, so getSpotaCharacteristic and the device
                // information reads can use the connection once STEP_CONNECTED arrives.
                BluetoothGattSingleton.setGatt(gatt);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !bluetoothManager.isFinished()) {
                sendError(Statics.ERROR_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattSingleton.setGatt(gatt);
                sendStep(BluetoothManager.STEP_CONNECTED);
            } else {
                sendError(Statics.ERROR_GATT);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            Intent intent = new Intent();
            // Read after CMP_OK of the end signal; a failed read still sends memInfo 0, so the
            // reboot step always follows.
            if (Statics.SPOTA_MEM_INFO_UUID.equals(uuid)) {
                Integer memInfo = status == BluetoothGatt.GATT_SUCCESS
                        ? characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0) : null;
                intent.putExtra(BluetoothManager.EXTRA_MEM_INFO, memInfo == null ? 0 : memInfo);
            } else {
                // Other reads are device information strings, decoded with the platform charset; a
                // failed or empty read sends "" so the read queue still moves on.
                byte[] value = characteristic.getValue();
                intent.putExtra(BluetoothManager.EXTRA_CHARACTERISTIC, uuid.toString());
                intent.putExtra(BluetoothManager.EXTRA_VALUE,
                        status == BluetoothGatt.GATT_SUCCESS && value != null ? new String(value) : "");
            }
            sendUpdate(intent);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // the band resets after the reboot command, so that write may report a failure
                if (!bluetoothManager.isFinished()) {
                    sendError(Statics.ERROR_GATT);
                }
                return;
            }
            // Each successful write maps to the step that follows it: GPIO_MAP leads to PATCH_LEN,
            // PATCH_LEN to sending the block, and a PATCH_DATA chunk to the next chunk.
            if (Statics.SPOTA_GPIO_MAP_UUID.equals(uuid)) {
                sendStep(BluetoothManager.STEP_GPIO_MAP_WRITTEN);
            } else if (Statics.SPOTA_PATCH_LEN_UUID.equals(uuid)) {
                sendStep(BluetoothManager.STEP_PATCH_LENGTH_WRITTEN);
            } else if (Statics.SPOTA_PATCH_DATA_UUID.equals(uuid)) {
                sendStep(BluetoothManager.STEP_CHUNK_WRITTEN);
            }
            // MEM_DEV writes are answered by a SERV_STATUS notification
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only the SERV_STATUS descriptor matters here; writes to any other descriptor send
            // nothing.
            if (Statics.SPOTA_SERV_STATUS_UUID.equals(descriptor.getCharacteristic().getUuid())) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    sendStep(BluetoothManager.STEP_NOTIFICATIONS_ENABLED);
                } else {
                    sendError(Statics.ERROR_GATT);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (Statics.SPOTA_SERV_STATUS_UUID.equals(characteristic.getUuid())) {
                // SERV_STATUS is one unsigned byte at offset 0, for example 0x02 for CMP_OK or
                // 0x10 for IMG_STARTED; a value too short to read gives null and is dropped.
                Integer value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                if (value != null) {
                    sendUpdate(new Intent().putExtra(BluetoothManager.EXTRA_MEM_DEV_VALUE, value.intValue()));
                }
            }
        }
    }
}
