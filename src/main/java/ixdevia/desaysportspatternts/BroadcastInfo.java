/*
 * Snapshot of one Bluetooth advertisement: the platform device object plus its address, name, mode
 * and signal strength. The constructor sets every value through private setters, so an instance is
 * read-only afterwards.
 */
package ixdevia.desaysportspatternts;

import android.bluetooth.BluetoothDevice;

/**
 * 广播信息
 */
public class BroadcastInfo {
	
	public BroadcastInfo(BluetoothDevice mDevice, String address, String name, int mode, int rssi){
		setDeviceAddress(address);
		setDeviceMode(mode);
		setDeviceName(name);
		setDeviceRSSI(rssi);
		setDevice(mDevice);
	}
	
	private BluetoothDevice device;
	private String device_address = "";
	private String device_name = "";
	/**
	 * Meant to hold DEVICE_MODE_NORMAL (0) or DEVICE_MODE_OTA (1), but the constructor overwrites
	 * this default with whatever int it gets and does not check it.
	 */
	private int device_mode = DEVICE_MODE_NORMAL;
	private int rssi = 0;
	
	private void setDevice(BluetoothDevice mDevice){
		device = mDevice;
	}
	
	public BluetoothDevice getDevice(){
		return device;
	}
	
	private void setDeviceRSSI(int rate){
		rssi = rate;
	}
	
	public int getDeviceRSSI(){
		return rssi;
	}
	
	private void setDeviceAddress(String address){
		device_address = address;
	}
	
	public String getDeviceAddress(){
		return device_address;
	}
	
	private void setDeviceName(String name){
		device_name = name;
	}
	
	public String getDeviceName(){
		return device_name;
	}
	
	private void setDeviceMode(int mode){
		device_mode = mode;
	}
	
	public int getDeviceMode(){
		return device_mode;
	}
	
	/**
	 * 设备模式(正常)
	 */
	public static final int DEVICE_MODE_NORMAL = 0;
	/**
	 * 设备模式(升级)
	 */
	public static final int DEVICE_MODE_OTA = 1;
}
