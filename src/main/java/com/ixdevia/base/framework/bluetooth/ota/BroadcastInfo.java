/*
 * Holds one scanned device's parsed result: device, address string, name, mode and RSSI. Setters
 * are private, so values are fixed by the five-argument constructor. The no-argument constructor
 * leaves empty name and address, normal mode, zero RSSI and a null device, which is what BleTools
 * returns when parsing fails or the device is filtered out.
 */
package com.ixdevia.base.framework.bluetooth.ota;

import android.bluetooth.BluetoothDevice;

public class BroadcastInfo{
	
	public static final int DEVICE_MODE_NORMAL = 0;
	
	/**
	 * These match the modes BleTools derives from the TX power byte: 0 for normal, 1 for OTA.
	 */
	public static final int DEVICE_MODE_OTA = 1;
	
	private String device_address = "";
	
	private String device_name = "";

	private int device_mode = DEVICE_MODE_NORMAL;
	
	private int rssi = 0;
	
	private BluetoothDevice device;
	
	public BroadcastInfo() {
	}

	public BroadcastInfo(BluetoothDevice device,String device_address,String device_name,int device_mode,int rssi){
		this.setDeviceAddress(device_address);
		this.setDeviceMode(device_mode);
		this.setDeviceName(device_name);
		this.setDeviceRSSI(rssi);
		this.setDevice(device);
	}
	
	private void setDevice(BluetoothDevice device) {
		this.device = device;
	}
	
	public BluetoothDevice getDevice() {
		return device;
	}

	private void setDeviceRSSI(int rssi) {
		this.rssi = rssi;
	}
	
	public int getDeviceRSSI() {
		return rssi;
	}

	private void setDeviceAddress(String device_address) {
		this.device_address = device_address;
	}
	
	public String getDeviceAddress() {
		return device_address;
	}

	private void setDeviceName(String device_name) {
		this.device_name = device_name;
	}

	public String getDeviceName() {
		return device_name;
	}

	private void setDeviceMode(int device_mode) {
		this.device_mode = device_mode;
	}

	public int getDeviceMode() {
		return device_mode;
	}
}
