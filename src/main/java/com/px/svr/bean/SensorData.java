/*
 * Holds one sensor reading, tagged with a device id, a sensor type code, a float value, a
 * timestamp and a state, and declares the type codes as constants. DevSensorData collects these
 * into a list per device, and DevTriggerData uses the same codes for its sensor type. Per their
 * notes, codes 1–5 and 21–24 are measured quantities, and codes from 100 up are machine, air-index
 * or command status values.
 */
package com.px.svr.bean;

public class SensorData {
	private int mDid = 0;
	/**
	 * Has no initializer, so it is 0 until set, and 0 matches none of the declared codes.
	 */
	private int mSensorType;
	/**
	 * Read it with the scale note on its type constant, e.g. a TEMP_DATA value of 235 means 23.5℃.
	 */
	private float mSensorValue = 0;
	private long mDateline = 0;
	private int mState = 0; 	//设备状态
	
	/*
	 * 定义传感器 sensortype
	*/
	public final static int	TEMP_DATA   		= 1;        // 温度值    x/10℃
	public final static int	HUMIDITY_DATA   	= 2;        // 湿度值    x%
	public final static int	LIGHT_DATA   		= 3;        // 光照值       
	public final static int	VOCS_DATA      		= 4;        // VOC值       x
	public final static int	PM25_DATA      		= 5;        // PM2.5值     x       
	public final static int	JQ_DATA      		= 21;       // 甲醛值       x/1000 
	public final static int	CO2_DATA      		= 22;       // 二氧化碳值    x/1000  
	public final static int	O3_DATA      		= 23;       // 臭氧值        x/1000
	public final static int	O2_DATA      		= 24;       // 氧气值        x/1000  
	public final static int GARE_DATA           = 100;		// 气态污染物机器状态
	public final static int LCD_FLAG            = 102;      // 背光校对使能
	public final static int USING_TIME          = 101;		// 气态污染物机器使用时间
	public final static int RELATED_FLAG        = 103;		// 关联使能
	public final static int PURIFIER_FLAG    	= 104;      // 净化器状态
																		
	public final static int AIR_SCORE           = 110;      // 空气指数平均值
	public final static int AIR_LEVEL           = 111;      // 空气指数等级
	
		
	public final static int SENSOR_STATE        = 211;		// SENSOR_STATE 状态
	
	public final static int OPER_STATE          = 116;      // 设备状态

	public final static int CMD_INDEX           = 120;      // 指令索引序列号
	
	
	public int getDid() {
		return mDid;
	}
	
	public void setDid(int mDid) {
		this.mDid = mDid;
	}
	public int getSensorType() {
		return mSensorType;
	}
	public void setSensorType(int mSensorType) {
		this.mSensorType = mSensorType;
	}
	public float getSensorValue() {
		return mSensorValue;
	}
	public void setSensorValue(float mSensorValue) {
		this.mSensorValue = mSensorValue;
	}
	public long getDateline() {
		return mDateline;
	}
	public void setDateline(long mDateline) {
		this.mDateline = mDateline;
	}
	public int getState() {
		return mState;
	}
	public void setState(int mState) {
		this.mState = mState;
	}
}
