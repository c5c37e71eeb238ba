/*
 * Holds the standard descriptor UUID for configuring Bluetooth characteristic notifications.
 */
package com.solvonor.xinkaishi.util;

public class GattAttributes {
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
