/*
 * Turns a raw BLE scan record into a BroadcastInfo for supported devices. analysisBroadcastData
 * first splits the record into advertising structures, then makes separate passes over them. A TX
 * power byte sets the mode, and a local name is used when the device reports none. The name is
 * checked against Producter's supported list, and manufacturer or type 0x03 structures yield an
 * address string. A filled BroadcastInfo comes back only when address, name and mode are all
 * found; otherwise, including on any exception, the empty default one does.
 */
package com.ixdevia.base.framework.bluetooth.ota;

import android.bluetooth.BluetoothDevice;

import com.solvonor.xinkaishi.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class BleTools {
	/**
	  Data type values for data carried in advertising packets 
	 */
	public static final byte BLE_GAP_AD_TYPE_TX_POWER_LEVEL         	= 0x0A;
	public static final byte BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA = (byte) 0xFF;
	public static final byte BLE_GAP_AD_TYPE_COMPLETE_LOCAL_NAME 		= 0x09;
	public static final byte BLE_GAP_AD_TYPE_OTA_ADDRESS 				= 0x03;
	/**
	 * Parses the advertising record into mode, name and address.
	 * @param device
	 * @param scanRecord
	 * @param rssi
	 * @return
	 */
	public static BroadcastInfo analysisBroadcastData(BluetoothDevice device,byte[] scanRecord, int rssi) 
	{
		// ADLength + ADType + ADData 
		BroadcastInfo mBroadcastInfo = new BroadcastInfo();
		try
		{
			byte[] advertisedData = scanRecord;
			int offset = 0;
			List<byte[]> data = new ArrayList<byte[]>();
			while (offset < advertisedData.length)
			{
				// Each structure starts with a length byte that counts the type byte plus its
				// data; a zero length or one over 31 ends parsing.
				int lenght  = advertisedData[offset] & 0xFF;
				offset += 1;
				if (lenght == 0 || lenght > 31) {
					break;
				}
				// The chunk starts one byte back at the length byte, so temp[0] is the length,
				// temp[1] the type, and data begins at temp[2]; e.g. bytes 02 0A 10 give a
				// three-byte chunk.
				byte[] dataChips = new byte[lenght + 1];
				for (int i = 0; i < dataChips.length; i++) {
					dataChips[i] = advertisedData[offset + i - 1];
				}
				data.add(dataChips);
				offset += lenght;
			}
			String name = null;
			String address = null;
			int mode = -1;
			for (byte[] temp : data) {
				switch (temp[1]) {
				case BLE_GAP_AD_TYPE_TX_POWER_LEVEL:
					byte[] power = new byte[temp.length - 2];
					for (int index = 2; index < temp.length; index++) {
						power[index - 2] = temp[index];
					}
					// Mode comes from the first TX power data byte as two hex digits: 0x10 gives
					// "10" and mode 1, 0x00 gives "00" and mode 0. Without such a structure mode
					// stays -1, which blocks both the address and the result.
					String powerFlag = String.format("%02X", power[0]);
					if(powerFlag.contains("1")){
						mode = 1; 
					}else{
						mode = 0; 
					}
					break;
				}
			}
			Logging.e("MODE = "+mode);
			if (device.getName() != null) {
				name = device.getName();
			}else{
				for (byte[] temp : data) {
					switch (temp[1]) {
					case BLE_GAP_AD_TYPE_COMPLETE_LOCAL_NAME:
						byte[] ble_name = new byte[temp.length - 2];
						for (int index = 2; index < temp.length; index++) {
							ble_name[index - 2] = temp[index];
						}
						if (ble_name != null) {
							if (ble_name.length > 0) {
								StringBuilder stringBuilder = new StringBuilder(ble_name.length);
								// Each byte is cast straight to a char, so the name is read as
								// single-byte characters, not decoded as UTF-8.
								for (byte byteChar : ble_name)
									stringBuilder.append((char) byteChar);
								name = stringBuilder.toString();
							}
						}
						break;
					}
				}
			}
			Logging.e("MODE = "+mode + " name = "+name);
			// An unsupported name returns the empty info at once; a null name passes here but
			// fails the final check.
			if (name != null) {
				String Devicename = name;
				if (!Producter.isIxdeviaSportsDevice(Devicename)) {
					return mBroadcastInfo;
				}
			}
			
			boolean is103 = false;
			if(name != null){
				is103 = Producter.isModel103(name);
			}
			for (byte[] temp : data) {
				switch (temp[1]) {
				case BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA:
				case BLE_GAP_AD_TYPE_OTA_ADDRESS:
					// When several structures match, the last one overwrites any earlier address.
					if (temp.length >= 7 && mode != -1) {
						if(is103){
							// For the 103 model or normal mode, the address skips the length, type
							// and first two data bytes; e.g. data AA BB 11 22 33 44 55 66 gives
							// 11:22:33:44:55:66.
							byte[] address_temp = new byte[temp.length - 4];
							for (int index = 4; index < temp.length; index++) {
								address_temp[index - 4] = temp[index];
							}
							StringBuilder addr_builder = new StringBuilder(
									address_temp.length);
							for (int addr_index = 0; addr_index < address_temp.length; addr_index++) {
								addr_builder.append(String.format("%02X", address_temp[addr_index]));
								if (addr_index != address_temp.length - 1) {
									addr_builder.append(":");
								}
							}
							address = addr_builder.toString();
						}else{
							if(mode == 0){
								byte[] address_temp = new byte[temp.length - 4];
								for (int index = 4; index < temp.length; index++) {
									address_temp[index - 4] = temp[index];
								}
								StringBuilder addr_builder = new StringBuilder(
										address_temp.length);
								for (int addr_index = 0; addr_index < address_temp.length; addr_index++) {
									addr_builder.append(String.format("%02X", address_temp[addr_index]));
									if (addr_index != address_temp.length - 1) {
										addr_builder.append(":");
									}
								}
								address = addr_builder.toString();
							}else{
								// For OTA mode on other models, every data byte is kept and the
								// first six are pair-swapped, so A B C D E F becomes B A D C F E
								// before formatting.
								byte[] ota_ability = new byte[temp.length - 2];
								for (int index = 2; index < temp.length; index++) {
									ota_ability[index - 2] = temp[index];
								}
								// swap each byte pair of the first six bytes
								for (int i = 0; i < 6;) {
									byte temp_ota = ota_ability[i];
									ota_ability[i] = ota_ability[i + 1];
									ota_ability[i + 1] = temp_ota;
									i = i + 2;
								}
								StringBuilder addr_builder = new StringBuilder(
										ota_ability.length);
								for (int addr_index = 0; addr_index < ota_ability.length; addr_index++) {
									addr_builder.append(String.format("%02X", ota_ability[addr_index]));
									if (addr_index != ota_ability.length - 1) {
										addr_builder.append(":");
									}
								}
								address = addr_builder.toString();
							}
						}
					}
					break;
				}
			}
			Logging.e("name = " + name + ",address = " + address+",mode = "+mode+" device.address = "+device.getAddress());
			if (address != null && name != null && mode != -1) {
				mBroadcastInfo = new BroadcastInfo(device,address,name,mode,rssi);
			}
		}
		catch (Exception e){
			// Any exception, such as a structure whose length runs past the end of the record, is
			// logged here and leaves the default BroadcastInfo.
			Logging.e("解析广播包发生错误");
		}
		return mBroadcastInfo;
	}
}
