/*
 * Recognises supported devices by exact, case-sensitive advertised name and maps names to
 * base-model codes. BleTools uses isIxdeviaSportsDevice to filter scan results and isModel103 to
 * choose how an address is parsed.
 */
package com.ixdevia.base.framework.bluetooth.ota;

public class Producter {
	
	public static final String product_b103 = "B103";

	public static final String product_b521a = "B521A";

	public static final String product_XKS_B1 = "Adore";
	
	public static final String product_XKS_B2 = "Adore+";
	
	public static final int DEVICE_BASE_MODEL_502 = 4001;
	
	public static final int DEVICE_BASE_MODEL_521 = 4002;
	
	public static final int DEVICE_BASE_MODEL_522 = 4003;
	
	public static final int DEVICE_BASE_MODEL_103 = 4004;
	
	/**
	 * A new array is built on each call, so callers may change it without affecting the constants.
	 */
	public static String[] getSupportDevice(){
		return new String[]{product_b103,product_b521a,product_XKS_B1,product_XKS_B2};
	}
	
	/**
	 * A null name returns false instead of throwing.
	 */
	public  static  boolean isIxdeviaSportsDevice(String Devicename) {
		boolean is_our_product = false;
		if (Devicename!=null) {
			if (Devicename.equals(product_b103)
					|| Devicename.equals(product_b521a)|| Devicename.equals(product_XKS_B1)|| Devicename.equals(product_XKS_B2)) {
				is_our_product = true;
			}
		}
		return is_our_product;
	}
		
	/**
	 * The two name sets do not overlap, so at most one branch applies; e.g. "Adore+" gives 4002,
	 * and an unknown name gives 0.
	 */
	public static int getDeviceBaseModel(String DeviceName){
		int baseModel = 0;
		
		if(isModel521(DeviceName)){
			baseModel = DEVICE_BASE_MODEL_521;
		}
		
		if(isModel103(DeviceName)){
			baseModel = DEVICE_BASE_MODEL_103;
		}
		
		return baseModel;
	}
	
	/**
	 * Throws NullPointerException on a null name, unlike isIxdeviaSportsDevice.
	 */
	public static boolean isModel521(String DeviceName){
		if (DeviceName.equals(product_b521a) || DeviceName.equals(product_XKS_B2)) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Like isModel521 it throws on null; BleTools only calls it after a null check.
	 */
	public static boolean isModel103(String DeviceName){
		if (DeviceName.equals(product_b103) || DeviceName.equals(product_XKS_B1)) {
			return true;
		}else{
			return false;
		}
	}
}
