/*
 * Wraps one BluetoothGatt client for a bound activity. initialize finds the adapter, connect opens
 * the GATT connection, and mGattCallback forwards GATT events to the BLEServiceCallback. The order
 * matters: connect returns false, and the read, notification and disconnect methods do nothing,
 * while the adapter or GATT client is null. On connection the service starts service discovery
 * itself; the caller then enables notifications and reads characteristics. Unbinding closes the
 * client, so a fresh bind must connect again.
 */
package com.solvonor.xinkaishi.activity.heartbeat;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.solvonor.xinkaishi.util.Logging;

import java.util.List;
import java.util.UUID;

/**
 * Bound service that keeps the GATT connection to the fetal heartbeat doppler for
 * HeartbeatActivity. Connection changes, discovered services, the status characteristic and every
 * ADC sample are passed to the BLEServiceCallback set by the activity.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";

    /**
     * Client Characteristic Configuration descriptor, written to switch notifications on or off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Implemented by the activity; methods are called on the Bluetooth binder thread.
     */
    public interface BLEServiceCallback {
        void onDeviceConnected();

        void onDeviceDisconnected();

        void onServicesDiscovered();

        /**
         * One 16-bit ADC sample (unsigned, 0 to 65535).
         */
        void onCharacteristicChanged(int data);

        void onStatusCharacteristicRead(byte[] value);
    }

    /**
     * Returned from onBind so that a client in the same process can reach this service instance
     * directly through getService.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Address the current GATT client was created for. connect compares against it to reuse the
     * client, and close clears it.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Null until setServiceCallback is called. Every GATT callback checks it, so events that
     * arrive while it is null are dropped.
     */
    private BLEServiceCallback mServiceCallback;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Logging.d(TAG, "Connected to GATT server, discovering services");
                if (mServiceCallback != null) {
                    mServiceCallback.onDeviceConnected();
                }
                // Discovery starts right after the connected callback, so onServicesDiscovered on
                // the callback always follows onDeviceConnected.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only the connected and disconnected states are reported; intermediate states
                // such as connecting are ignored.
                Logging.d(TAG, "Disconnected from GATT server");
                if (mServiceCallback != null) {
                    mServiceCallback.onDeviceDisconnected();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mServiceCallback != null) {
                    mServiceCallback.onServicesDiscovered();
                }
            } else {
                // A failed discovery is only logged. The callback hears nothing, so the activity
                // sees a connection whose services never arrive.
                Logging.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads, reads of any other characteristic and empty values are dropped without
            // a callback.
            if (status == BluetoothGatt.GATT_SUCCESS
                    && HeartbeatActivity.UUID_STATUS.equals(characteristic.getUuid())
                    && characteristic.getValue() != null && characteristic.getValue().length > 0
                    && mServiceCallback != null) {
                mServiceCallback.onStatusCharacteristicRead(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Without a callback, notifications are dropped before any decoding.
            if (mServiceCallback == null) {
                return;
            }
            if (HeartbeatActivity.UUID_ADC.equals(characteristic.getUuid())) {
                // A notification carries one or more 16-bit little-endian samples.
                byte[] value = characteristic.getValue();
                if (value == null) {
                    return;
                }
                // Bytes are paired low byte first: bytes 0x34, 0x12 give 0x34 | 0x12 << 8 = 0x1234
                // = 4660. The & 0xFF masks stop sign extension from making a sample negative. A
                // trailing odd byte is skipped, so a 5-byte value yields two samples.
                for (int i = 0; i + 1 < value.length; i += 2) {
                    mServiceCallback.onCharacteristicChanged((value[i] & 0xFF) | ((value[i + 1] & 0xFF) << 8));
                }
            } else if (HeartbeatActivity.UUID_STATUS.equals(characteristic.getUuid())
                    && characteristic.getValue() != null && characteristic.getValue().length > 0) {
                // Status notifications go through the same method as status reads, so the activity
                // handles both alike.
                mServiceCallback.onStatusCharacteristicRead(characteristic.getValue());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The GATT client is released when the last client unbinds. The callback reference is not
        // cleared here.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Returns false when the device has no Bluetooth adapter.
     */
    public boolean initialize() {
        // The manager is fetched once and kept; the adapter is looked up again on every call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Logging.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Logging.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    public void setServiceCallback(BLEServiceCallback callback) {
        mServiceCallback = callback;
    }

    /**
     * Connects to the device with the given address; a repeated call for the same device reuses
     * the existing GATT client. The result arrives through the callback.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Logging.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // A repeated call for the same address reconnects the existing client rather than creating
        // a second one; the return value is that reconnect's result.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logging.w(TAG, "Device not found. Unable to connect.");
            return false;
        }
        // autoConnect false asks for a direct connection. true here only means the attempt
        // started; success arrives later through onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // The client is kept after a disconnect, so a connect to the same address can reuse it;
        // close is what releases it.
        mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        // Clearing both fields makes the next connect build a new client, even for the same
        // address.
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Turns notifications of the characteristic on or off, locally and on the device.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // The local switch only routes notifications to mGattCallback. The descriptor write is
        // what asks the device to send them, so a characteristic without that descriptor only gets
        // the local switch.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null until connect has created a client, and again after close; callers must check for
        // it.
        if (mBluetoothGatt == null) {
            return null;
        }
        return mBluetoothGatt.getServices();
    }
}
