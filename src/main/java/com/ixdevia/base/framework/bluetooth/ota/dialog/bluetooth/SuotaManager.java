/*
 * Drives the SUOTA exchange from the broadcasts of the GATT callback, starting one GATT operation
 * per incoming intent. processStep checks the extras in a fixed order: first error, then device
 * information string, and then, only while the update runs, MEM_INFO, SERV_STATUS value and step.
 * Steps walk through MEM_DEV, GPIO_MAP, PATCH_LEN and the chunks. SERV_STATUS values confirm each
 * block, the end signal and the final MEM_INFO read that comes before the reboot.
 */
package com.ixdevia.base.framework.bluetooth.ota.dialog.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.ixdevia.base.framework.bluetooth.ota.dialog.DeviceActivity;
import com.ixdevia.base.framework.bluetooth.ota.dialog.data.Statics;
import com.solvonor.xinkaishi.smartband.view.BlueToothUpdateView;
import com.solvonor.xinkaishi.util.Logging;

import java.util.UUID;

/**
 * SUOTA (software update over the air into external SPI/I2C memory): MEM_DEV with memory type and
 * image bank, GPIO_MAP, then the image in PATCH_LEN-sized blocks of PATCH_DATA chunks, each block
 * confirmed by CMP_OK; then the end signal and the reboot.
 */
public class SuotaManager extends BluetoothManager {
    private static final String TAG = "SuotaManager";

    public SuotaManager(Activity activity) {
        super(activity);
        // type is a public field of the base class; setting it here marks this manager as the
        // SUOTA variant.
        type = TYPE_SUOTA;
    }

    @Override
    public void processStep(Intent intent) {
        // -1 means no error extra; every error value sent, SERV_STATUS codes as well as 0x100 and
        // 0x101, is non-negative.
        int error = intent.getIntExtra(EXTRA_ERROR, -1);
        if (error >= 0) {
            onError(error);
            return;
        }
        // Device information results are handled before the finished check, so the read queue
        // still drains after the update has ended.
        if (intent.hasExtra(EXTRA_CHARACTERISTIC)) {
            String uuid = intent.getStringExtra(EXTRA_CHARACTERISTIC);
            String value = intent.getStringExtra(EXTRA_VALUE);
            Logging.d(TAG, "device info " + uuid + " = " + value);
            deviceInfo.put(UUID.fromString(uuid), value);
            readNextCharacteristic();
            return;
        }
        // After success or failure, later steps, notifications and MEM_INFO results are ignored,
        // so the band's disconnect and reset cannot restart the sequence.
        if (finished) {
            return;
        }
        if (intent.hasExtra(EXTRA_MEM_INFO)) {
            int memInfo = intent.getIntExtra(EXTRA_MEM_INFO, 0);
            if (activity instanceof DeviceActivity) {
                ((DeviceActivity) activity).logMemInfoValue(memInfo);
            }
            // MEM_INFO is only read after the end signal is confirmed, so any result, even 0 from
            // a failed read, leads to the reboot.
            sendRebootSignal();
            return;
        }
        // A SERV_STATUS value is 0 to 255, so -1 marks that the extra is absent.
        int memDevValue = intent.getIntExtra(EXTRA_MEM_DEV_VALUE, -1);
        if (memDevValue >= 0) {
            processMemDevValue(memDevValue);
            return;
        }
        int step = intent.getIntExtra(EXTRA_STEP, -1);
        Logging.d(TAG, "step " + step);
        switch (step) {
            case STEP_CONNECTED:
                if (activity instanceof DeviceActivity) {
                    ((DeviceActivity) activity).initMainScreen();
                }
                break;
            case STEP_START:
                // Without a loaded image nothing can be sent, so the update fails at once with
                // ERROR_GATT.
                if (file == null) {
                    onError(Statics.ERROR_GATT);
                } else {
                    start();
                }
                break;
            case STEP_NOTIFICATIONS_ENABLED:
                // For example, SPI memory (3) with image bank 1 gives MEM_DEV 0x03000001.
                setSpotaMemDev(getMemParamsSpi());
                break;
            case STEP_IMAGE_STARTED:
                setSpotaGpioMap();
                break;
            case STEP_GPIO_MAP_WRITTEN:
                // The first PATCH_LEN is the full block size; only a shorter last block gets a
                // second one, from onBlockComplete.
                setPatchLength(file.getFileBlockSize());
                break;
            case STEP_PATCH_LENGTH_WRITTEN:
                sendBlock();
                break;
            case STEP_CHUNK_WRITTEN:
                onChunkWritten();
                break;
            default:
                break;
        }
    }

    /** Values the device notifies on SERV_STATUS. */
    private void processMemDevValue(int value) {
        Logging.d(TAG, "SERV_STATUS 0x" + Integer.toHexString(value));
        switch (value) {
            case Statics.SPOTAR_IMG_STARTED:
                // For SPI or I2C memory the pins are written first; other memory types skip
                // GPIO_MAP and go straight to PATCH_LEN.
                if (memoryType == Statics.MEMORY_TYPE_SPI || memoryType == Statics.MEMORY_TYPE_I2C) {
                    setSpotaGpioMap();
                } else {
                    setPatchLength(file.getFileBlockSize());
                }
                break;
            case Statics.SPOTAR_SRV_STARTED:
                break;
            case Statics.SPOTAR_CMP_OK:
                // CMP_OK after the end signal confirms the whole image; the MEM_INFO read is tried
                // first, and if it cannot be started the reboot follows at once.
                if (endSignalSent) {
                    BluetoothGattCharacteristic memInfo = BluetoothGattSingleton.getSpotaMemInfoCharacteristic();
                    BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
                    if (memInfo == null || gatt == null || !gatt.readCharacteristic(memInfo)) {
                        sendRebootSignal();
                    }
                } else {
                    onBlockComplete();
                }
                break;
            default:
                // Any value not handled above, SRV_EXIT included, ends the update with that value
                // as the error.
                onError(value);
                break;
        }
    }

    @Override
    protected void onSuccess() {
        Logging.d(TAG, "ota success, " + file.getNumberOfBytes() + " bytes sent");
        if (activity instanceof DeviceActivity) {
            ((DeviceActivity) activity).success(1);
        }
    }

    @Override
    protected void onError(int error) {
        // Errors after success or after an earlier failure are dropped, so the same update never
        // reports a second outcome.
        if (finished) {
            return;
        }
        // fail disconnects the link; the screen is then switched to FAILED if its update view
        // exists.
        fail(error);
        if (activity instanceof DeviceActivity) {
            BlueToothUpdateView view = ((DeviceActivity) activity).mBlueToothUpdateView;
            if (view != null) {
                view.setBluetoothUpdateStatus(BlueToothUpdateView.BluetoothUpdateStatus.FAILED);
            }
        }
    }
}
