/*
 * Records a bound device by name, address and version text, and every field has a public setter.
 * The version is kept as raw text and is only turned into a DeviceVersion when it is read.
 */
package ixdevia.desaysportspatternts;

/**
 * 绑定设备
 */
public class BindDevice {
	
	public BindDevice(String name, String address, String version){
		setDeviceAddress(address);
		setDeviceName(name);
		setDeviceVersion(version);
	}
	
	private String device_address = "";
	private String device_name = "";
	private String device_version = "";
	
	public void setDeviceAddress(String address){
		device_address = address;
	}
	
	public void setDeviceName(String name){
		device_name = name;
	}
	
	public void setDeviceVersion(String version){
		device_version = version;
	}
	
	public String getDeviceAddress(){
		return device_address;
	}
	
	public String getDeviceName(){
		return device_name;
	}
	
	/**
	 * Parses the stored text again on every call through DeviceVersion.getDeviceVersionFromString,
	 * so repeated calls share no cached result.
	 */
	public DeviceVersion getDeviceVersion(){
		return DeviceVersion.getDeviceVersionFromString(device_version);
	}
	
	public String getDeviceVersionString(){
		return device_version;
	}
	
}
