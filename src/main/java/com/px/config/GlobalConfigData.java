/*
 * Holds shared constants: the three BLE connection state codes and the UUID strings for the data
 * service, its write and read characteristics, and the standard client characteristic
 * configuration descriptor.
 */
package com.px.config;

/**
 * 
 * @描述:全局参数
 */
public class GlobalConfigData
{
	/** BLE蓝牙连接状态 */
	public static final int STATE_DISCONNECTED = 0; 
	public static final int STATE_CONNECTING = 1; 
	public static final int STATE_CONNECTED = 2; 

	/** BLE蓝牙 */
	public static final String SERVICE_UUID_KEY_DATA = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static final String WRITE_CMD_UUID_KEY_DATA = "0000fff6-0000-1000-8000-00805f9b34fb";
	public static final String READ_UUID_KEY_DATA = "0000fff7-0000-1000-8000-00805f9b34fb";
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

}
