package com.ixdevia.base.framework.bluetooth.ota.nordic;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ixdevia.base.framework.bluetooth.ota.dialog.DeviceActivity;

/**
 * Firmware update screen for the B521 band. BandActivity and SettingFragment start it exactly as
 * they start DeviceActivity for the B103 (extras "device_name", "device_mac", "download_url",
 * request code 124, result 100 on success), and no Nordic DFU library is part of the build, so it is
 * the same screen: it downloads the image, finds the band in OTA mode by its address and sends the
 * image with the SUOTA step machine.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DfuActivity extends DeviceActivity {
}
