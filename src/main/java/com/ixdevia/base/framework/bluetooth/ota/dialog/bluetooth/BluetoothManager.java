package com.ixdevia.base.framework.bluetooth.ota.dialog.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import com.ixdevia.base.framework.bluetooth.ota.dialog.data.File;
import com.ixdevia.base.framework.bluetooth.ota.dialog.data.Statics;
import com.solvonor.xinkaishi.util.Logging;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * Step machine of a Dialog SPOTA/SUOTA firmware update. The GATT callback (DeviceConnectTask) turns
 * every GATT event into a "BluetoothGattUpdate" broadcast, which the update screen hands to
 * processStep on the main thread, so one GATT operation is in flight at a time.
 *
 * <p>Extras of "BluetoothGattUpdate": "step" (the next step, see the STEP_ constants), "error" (a
 * SERV_STATUS error or Statics.ERROR_*), "memDevValue" (a SERV_STATUS notification),
 * "characteristic"/"value" (a device information string that was read), "memInfo" (the MEM_INFO
 * value that was read). Progress goes out as "ProgressUpdate" with the int extra "progess".
 */
public abstract class BluetoothManager {
    private static final String TAG = "OtaBluetoothManager";

    public static final String ACTION_BLUETOOTH_GATT_UPDATE = "BluetoothGattUpdate";
    public static final String ACTION_PROGRESS_UPDATE = "ProgressUpdate";
    public static final String ACTION_CONNECTION_STATE = "ConnectionState";

    public static final String EXTRA_STEP = "step";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_MEM_DEV_VALUE = "memDevValue";
    public static final String EXTRA_CHARACTERISTIC = "characteristic";
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_MEM_INFO = "memInfo";
    public static final String EXTRA_PROGRESS = "progess";
    public static final String EXTRA_STATE = "state";

    /** Services discovered: the screen queues the device information reads and starts. */
    public static final int STEP_CONNECTED = 0;
    /** The screen asks to start: enable SERV_STATUS notifications. */
    public static final int STEP_START = 1;
    /** Notifications enabled: write MEM_DEV. */
    public static final int STEP_NOTIFICATIONS_ENABLED = 2;
    /** The device accepted MEM_DEV (IMG_STARTED): write GPIO_MAP. */
    public static final int STEP_IMAGE_STARTED = 3;
    /** GPIO_MAP written: write PATCH_LEN. */
    public static final int STEP_GPIO_MAP_WRITTEN = 4;
    /** PATCH_LEN written: send the current block. */
    public static final int STEP_PATCH_LENGTH_WRITTEN = 5;
    /** One PATCH_DATA chunk written: send the next chunk of the block. */
    public static final int STEP_CHUNK_WRITTEN = 6;

    public static final int TYPE_SUOTA = 1;
    public static final int TYPE_SPOTA = 2;

    /** Device information characteristics still to read before the update starts. */
    public final Queue<BluetoothGattCharacteristic> characteristicsQueue = new LinkedList<>();
    /**
     * TYPE_SUOTA or TYPE_SPOTA, set by the subclass constructor.
     */
    public int type;

    protected final Activity activity;
    protected BluetoothDevice device;
    protected String fileName;
    protected File file;
    protected int memoryType;
    protected int imageBank;
    protected int MISO_GPIO;
    protected int MOSI_GPIO;
    protected int CS_GPIO;
    protected int SCK_GPIO;
    protected int SCL_GPIO;
    protected int SDA_GPIO;
    /**
     * Default I2C device address, placed in bits 16 to 23 of GPIO_MAP for I2C images.
     */
    protected int I2CDeviceAddress = 0x50;

    /**
     * blockCounter indexes the block being sent. chunkCounter is the chunk index within it, or -1
     * while no block is being sent, which turns late chunk callbacks into no-ops.
     */
    protected int blockCounter = 0;
    protected int chunkCounter = -1;
    protected boolean started = false;
    protected boolean readingCharacteristic = false;
    /**
     * Set when a start is asked for while device information reads are pending.
     * readNextCharacteristic starts the update once the queue drains.
     */
    protected boolean startPending = false;
    protected boolean lastBlockLengthSent = false;
    protected boolean endSignalSent = false;
    protected boolean rebootSignalSent = false;
    protected boolean finished = false;
    protected boolean hasError = false;
    protected final Map<UUID, String> deviceInfo = new HashMap<>();

    public BluetoothManager(Activity activity) {
        this.activity = activity;
    }

    public abstract void processStep(Intent intent);

    /** The update ended: the image was sent and the reboot requested. */
    protected abstract void onSuccess();

    /** The update stopped with an error value (a SERV_STATUS code or Statics.ERROR_*). */
    protected abstract void onError(int error);

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Setting the device starts the connection, so from here on the update is running. */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
        this.started = true;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMemoryType(int memoryType) {
        this.memoryType = memoryType;
    }

    public void setImageBank(int imageBank) {
        this.imageBank = imageBank;
    }

    public void setMISO_GPIO(int value) {
        this.MISO_GPIO = value;
    }

    public void setMOSI_GPIO(int value) {
        this.MOSI_GPIO = value;
    }

    public void setCS_GPIO(int value) {
        this.CS_GPIO = value;
    }

    public void setSCK_GPIO(int value) {
        this.SCK_GPIO = value;
    }

    public void setSCL_GPIO(int value) {
        this.SCL_GPIO = value;
    }

    public void setSDA_GPIO(int value) {
        this.SDA_GPIO = value;
    }

    /** True while no update is running: before the connection starts, after success or error. */
    public boolean isFinished() {
        // started is only set by setDevice, so before a device is given no disconnect counts as an
        // update error.
        return finished || !started;
    }

    public String getDeviceInfo(UUID uuid) {
        return deviceInfo.get(uuid);
    }

    /**
     * Reads the next queued device information characteristic; the read result comes back through
     * processStep, which calls this again. Once the queue is empty a start that was asked for in the
     * meantime goes on.
     */
    public void readNextCharacteristic() {
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        BluetoothGattCharacteristic characteristic;
        // A characteristic whose read cannot be started is dropped and the next one is tried, so
        // one bad read never stalls the queue.
        while ((characteristic = characteristicsQueue.poll()) != null) {
            if (gatt != null && gatt.readCharacteristic(characteristic)) {
                // One read at a time: the next one is issued when this read's result reaches
                // processStep.
                readingCharacteristic = true;
                return;
            }
            Logging.w(TAG, "could not read " + characteristic.getUuid());
        }
        readingCharacteristic = false;
        if (startPending) {
            startPending = false;
            enableNotifications();
        }
    }

    protected void start() {
        // Resets the image position and the signal flags. finished and hasError are not touched
        // here.
        blockCounter = 0;
        chunkCounter = -1;
        lastBlockLengthSent = false;
        endSignalSent = false;
        rebootSignalSent = false;
        // Only one GATT operation may be in flight, so the notification setup waits until the
        // device information reads are done.
        if (readingCharacteristic || !characteristicsQueue.isEmpty()) {
            startPending = true;
        } else {
            enableNotifications();
        }
    }

    protected BluetoothGattCharacteristic getSpotaCharacteristic(UUID uuid) {
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(Statics.SPOTA_SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    protected void enableNotifications() {
        Logging.d(TAG, "enable SERV_STATUS notifications");
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        BluetoothGattCharacteristic status = getSpotaCharacteristic(Statics.SPOTA_SERV_STATUS_UUID);
        if (gatt == null || status == null) {
            onError(Statics.ERROR_GATT);
            return;
        }
        // Enabling locally only routes notifications to the callback. The descriptor write below
        // tells the device, and its callback gives STEP_NOTIFICATIONS_ENABLED.
        gatt.setCharacteristicNotification(status, true);
        BluetoothGattDescriptor descriptor = status.getDescriptor(Statics.SPOTA_DESCRIPTOR_UUID);
        if (descriptor == null) {
            onError(Statics.ERROR_GATT);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            onError(Statics.ERROR_GATT);
        }
    }

    /** MEM_DEV value: memory type in the top byte, then the image bank (SPI/I2C images). */
    protected int getMemParamsSpi() {
        // Example: memoryType 3 (SPI) and imageBank 1 give 0x03000001. Only the low byte of
        // imageBank is kept.
        return (memoryType << 24) | (imageBank & 0xff);
    }

    /** GPIO_MAP value: the pins of the external memory. */
    protected int getGpioMap() {
        // Example for I2C: address 0x50, SCL 0x02 and SDA 0x03 give 0x00500203. For SPI, MISO is
        // in the top byte, down to SCK in the lowest.
        if (memoryType == Statics.MEMORY_TYPE_I2C) {
            return (I2CDeviceAddress << 16) | (SCL_GPIO << 8) | SDA_GPIO;
        }
        return (MISO_GPIO << 24) | (MOSI_GPIO << 16) | (CS_GPIO << 8) | SCK_GPIO;
    }

    protected void setSpotaMemDev(int value) {
        Logging.d(TAG, "write MEM_DEV 0x" + Integer.toHexString(value));
        writeUint32(Statics.SPOTA_MEM_DEV_UUID, value);
    }

    protected void setSpotaGpioMap() {
        Logging.d(TAG, "write GPIO_MAP 0x" + Integer.toHexString(getGpioMap()));
        writeUint32(Statics.SPOTA_GPIO_MAP_UUID, getGpioMap());
    }

    protected void setPatchLength(int length) {
        Logging.d(TAG, "write PATCH_LEN " + length);
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        BluetoothGattCharacteristic characteristic = getSpotaCharacteristic(Statics.SPOTA_PATCH_LEN_UUID);
        if (gatt == null || characteristic == null) {
            onError(Statics.ERROR_GATT);
            return;
        }
        // PATCH_LEN is written as a 16-bit little-endian value at offset 0.
        characteristic.setValue(length, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        if (!gatt.writeCharacteristic(characteristic)) {
            onError(Statics.ERROR_GATT);
        }
    }

    private void writeUint32(UUID uuid, int value) {
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        BluetoothGattCharacteristic characteristic = getSpotaCharacteristic(uuid);
        if (gatt == null || characteristic == null) {
            onError(Statics.ERROR_GATT);
            return;
        }
        // Written as a 32-bit little-endian value at offset 0.
        characteristic.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        if (!gatt.writeCharacteristic(characteristic)) {
            onError(Statics.ERROR_GATT);
        }
    }

    /** Starts sending the current block, one PATCH_DATA chunk per write. */
    protected void sendBlock() {
        // chunkCounter leaves -1 here, which lets onChunkWritten act for this block.
        chunkCounter = 0;
        sendChunk();
    }

    /** Called when a chunk was written: the next chunk, or wait for the block's CMP_OK. */
    protected void onChunkWritten() {
        // No block is in progress, so a late or stray chunk callback is ignored.
        if (chunkCounter < 0) {
            return;
        }
        chunkCounter++;
        // After the last chunk of a block, nothing more is written until the device's CMP_OK calls
        // onBlockComplete.
        if (chunkCounter < file.getBlock(blockCounter).length) {
            sendChunk();
        } else {
            chunkCounter = -1;
        }
    }

    private void sendChunk() {
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        BluetoothGattCharacteristic characteristic = getSpotaCharacteristic(Statics.SPOTA_PATCH_DATA_UUID);
        if (gatt == null || characteristic == null) {
            onError(Statics.ERROR_GATT);
            return;
        }
        characteristic.setValue(file.getBlock(blockCounter)[chunkCounter]);
        // The next chunk is sent only from this write's callback (STEP_CHUNK_WRITTEN), so chunk
        // writes never overlap.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        if (!gatt.writeCharacteristic(characteristic)) {
            onError(Statics.ERROR_GATT);
        }
    }

    /** The device confirmed the current block: report progress and go on with the next one. */
    protected void onBlockComplete() {
        blockCounter++;
        // Progress is in whole percent of blocks. Example: 3 of 8 blocks done gives 37.
        sendProgress(100 * blockCounter / file.getNumberOfBlocks());
        if (blockCounter < file.getNumberOfBlocks()) {
            int length = file.getBlockLength(blockCounter);
            if (length != file.getFileBlockSize() && !lastBlockLengthSent) {
                // the shorter last block needs its own PATCH_LEN; its write callback sends it
                lastBlockLengthSent = true;
                setPatchLength(length);
            } else {
                sendBlock();
            }
        } else {
            // endSignalSent makes the next CMP_OK read MEM_INFO and reboot instead of counting a
            // block.
            endSignalSent = true;
            setSpotaMemDev(Statics.END_SIGNAL);
        }
    }

    protected void sendRebootSignal() {
        rebootSignalSent = true;
        // finished is set before the reboot write, so the failure that write may report, and the
        // disconnect after it, are not treated as errors.
        finished = true;
        sendProgress(100);
        setSpotaMemDev(Statics.REBOOT_SIGNAL);
        // Called as soon as the reboot write is started, not when it is confirmed.
        onSuccess();
    }

    protected void sendProgress(int progress) {
        Intent intent = new Intent(ACTION_PROGRESS_UPDATE);
        intent.setPackage(activity.getPackageName());
        intent.putExtra(EXTRA_PROGRESS, progress);
        activity.sendBroadcast(intent);
    }

    /** Marks the update ended with an error and drops the connection. */
    protected void fail(int error) {
        Logging.e(TAG, "ota error 0x" + Integer.toHexString(error));
        hasError = true;
        // From here on, onError and processStep steps do nothing. The link is disconnected but not
        // closed, and the singleton still holds it.
        finished = true;
        startPending = false;
        chunkCounter = -1;
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        if (gatt != null) {
            gatt.disconnect();
        }
    }
}
