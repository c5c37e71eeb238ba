package com.ixdevia.base.framework.bluetooth.ota.dialog.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Constants of the Dialog SPOTA/SUOTA service, the device-information characteristics read before
 * an update, and the stored inputs (memory type, GPIO map, image bank) of the update screen.
 */
public class Statics {

    // Device information service characteristics read before the update starts
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_MANUFACTURER_NAME_STRING = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

    // SPOTA service and its characteristics
    public static final UUID SPOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID SPOTA_MEM_DEV_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID SPOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SPOTA_MEM_INFO_UUID = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    public static final UUID SPOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID SPOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SPOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    /** Client characteristic configuration descriptor, written to enable SERV_STATUS notifications. */
    public static final UUID SPOTA_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Memory types written in the top byte of MEM_DEV
    public static final int MEMORY_TYPE_SYSTEM_RAM = 1;
    public static final int MEMORY_TYPE_RETENTION_RAM = 2;
    public static final int MEMORY_TYPE_SPI = 3;
    public static final int MEMORY_TYPE_I2C = 4;

    // Commands written to MEM_DEV once the image is sent
    public static final int END_SIGNAL = 0xfe000000;
    /**
     * Like END_SIGNAL, the command sits in the top byte of MEM_DEV and the lower bytes are 0.
     */
    public static final int REBOOT_SIGNAL = 0xfd000000;

    // Values notified on SERV_STATUS
    public static final int SPOTAR_SRV_STARTED = 0x01;
    public static final int SPOTAR_CMP_OK = 0x02;
    public static final int SPOTAR_SRV_EXIT = 0x03;
    public static final int SPOTAR_CRC_ERR = 0x04;
    public static final int SPOTAR_PATCH_LEN_ERR = 0x05;
    public static final int SPOTAR_EXT_MEM_WRITE_ERR = 0x06;
    public static final int SPOTAR_INT_MEM_ERR = 0x07;
    public static final int SPOTAR_INVAL_MEM_TYPE = 0x08;
    public static final int SPOTAR_APP_ERROR = 0x09;
    public static final int SPOTAR_IMG_STARTED = 0x10;
    public static final int SPOTAR_INVAL_IMG_BANK = 0x11;
    public static final int SPOTAR_INVAL_IMG_HDR = 0x12;
    public static final int SPOTAR_INVAL_IMG_SIZE = 0x13;
    public static final int SPOTAR_INVAL_PRODUCT_HDR = 0x14;
    public static final int SPOTAR_SAME_IMG_ERR = 0x15;
    /**
     * SERV_STATUS values fit in one byte. The ERROR_ values below start at 0x100, so they never
     * collide with a device value.
     */
    public static final int SPOTAR_EXT_MEM_READ_ERR = 0x16;
    /** Not a device value: the link dropped before the update finished. */
    public static final int ERROR_DISCONNECTED = 0x100;
    /** Not a device value: a GATT operation could not be started or reported a failure. */
    public static final int ERROR_GATT = 0x101;

    /** Keys of getPreviousInput/setPreviousInput used by DeviceActivity. */
    public static final int MEMORY_TYPE_SUOTA_INDEX = 100;
    public static final int MEMORY_TYPE_SPOTA_INDEX = 101;

    /** Firmware files are kept in this folder of the app's files directory. */
    public static final String FIRMWARE_DIRECTORY = "Suota";

    private static final String PREFERENCES_NAME = "suota_preferences";
    private static final String KEY_DIRECTORIES_CREATED = "file_directories_created";
    private static final String KEY_PREVIOUS_INPUT = "previous_input_";

    private static final Pattern GPIO_PATTERN = Pattern.compile("P(\\d)_(\\d+)");

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean fileDirectoriesCreated(Activity activity) {
        // Both the stored flag and the folder must exist, so a deleted folder makes this false
        // again.
        return getPreferences(activity).getBoolean(KEY_DIRECTORIES_CREATED, false)
                && getFirmwareDirectory(activity).isDirectory();
    }

    public static void setFileDirectoriesCreated(Activity activity) {
        // The flag records whether the folder exists now, so after a failed mkdirs the next check
        // still reports false.
        boolean created = getFirmwareDirectory(activity).isDirectory() || getFirmwareDirectory(activity).mkdirs();
        getPreferences(activity).edit().putBoolean(KEY_DIRECTORIES_CREATED, created).apply();
    }

    public static java.io.File getFirmwareDirectory(Context context) {
        // External app storage can be unavailable (null); internal files are used then.
        java.io.File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new java.io.File(base, FIRMWARE_DIRECTORY);
    }

    /**
     * The stored value of an input of the update screen; "0" when nothing was stored, which
     * DeviceActivity reads as "no memory type chosen yet".
     */
    public static String getPreviousInput(Activity activity, int index) {
        // Keys are "previous_input_" plus the index, e.g. "previous_input_100" for the SUOTA
        // memory type.
        return getPreferences(activity).getString(KEY_PREVIOUS_INPUT + index, "0");
    }

    public static void setPreviousInput(Activity activity, int index, String value) {
        getPreferences(activity).edit().putString(KEY_PREVIOUS_INPUT + index, value).apply();
    }

    /**
     * Converts a pin name such as "P0_5" to the SPOTA GPIO code (port in the high nibble, pin in
     * the low one: P0_5 = 0x05, P1_2 = 0x12). Plain numbers, such as an image bank "1", are
     * returned as they are; anything else gives 0.
     */
    public static int gpioStringToInt(String gpio) {
        if (gpio == null) {
            return 0;
        }
        // Trimmed and upper-cased, so " p1_2 " also parses, to 0x12.
        String value = gpio.trim().toUpperCase();
        Matcher matcher = GPIO_PATTERN.matcher(value);
        if (matcher.matches()) {
            int port = Integer.parseInt(matcher.group(1));
            int pin = Integer.parseInt(matcher.group(2));
            return (port << 4) | pin;
        }
        try {
            // Plain numbers parse as decimal, e.g. "1" gives 1. Negative numbers are returned as
            // well.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
