/*
 * Defines the integer codes for kinds of sensor, from 0 for an unknown sensor through 16, and then
 * 18 for a power meter.
 */
package com.px.config;

/**
 * Codes 01 to 07 are written as octal literals, but each digit is below 8, so their values equal
 * decimal 1 to 7.
 */
public class SensorDefine
{
	// 未知传感器
	public static final int UKNOW_SENSOR = 0;
	//温度传感器
	public static final int TEMPERATURE_SENSOR = 01;
	//湿度传感器
	public static final int HUMIDITY_SENSOR = 02;
	//光照传感器
	public static final int BRIGHTNESS_SENSOR = 03;
	//VOC传感器
	public static final int VOC_SENSOR = 04;
	//PM2.5传感器
	public static final int PM25_SENSOR = 05;
	//气压传感器
	public static final int PRESSURE_SENSOR = 06;
	//距离传感器
	public static final int DISTANCE_SENSOR = 07;
	//声音传感器
	public static final int SOUND_SENSOR = 8;
	//燃气传感器
	public static final int GAS_SENSOR = 9;
	//红外传感器
	public static final int INFRARED_SENSOR = 10;
	//空气压力传感器
	public static final int AIR_PRESSURE_SENSOR = 11;
	//震动传感器
	public static final int VIBRATION_SENSOR = 12;
	//心跳传感器
	public static final int PALPITATION_SENSOR = 13;
	//霍尔传感器
	public static final int HOARE_SENSOR = 14;
	//电流计
	public static final int ELECTRO_SENSOR = 15;
	//流速计
	public static final int FLOW_SENSOR = 16;
	// 功率计
	public static final int POWER_SENSOR = 18;
	
	

}
