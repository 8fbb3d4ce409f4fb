/*
 * Groups one device's sensor readings as SensorData objects under its MAC address and a single
 * timestamp; DeviceState holds one of these.
 */
package com.px.svr.bean;

import java.util.List;

public class DevSensorData{
	private String mStrMac = null;		//MAC地址
	private long mlDateLine = 0;       //时间戳
	/**
	 * Null until setmSensorDataList stores a list; getSensorDataList hands back that same list
	 * object.
	 */
	private List<SensorData> mSensorDataList = null;

	public String getStrMac() {
		return mStrMac;
	}
	public void setStrMac(String strMac) {
		this.mStrMac = strMac;
	}
	public long getDateLine() {
		return mlDateLine;
	}
	public void setDateLine(long lDateLine) {
		this.mlDateLine = lDateLine;
	}
	public List<SensorData> getSensorDataList() {
		return mSensorDataList;
	}
	public void setmSensorDataList(List<SensorData> mSensorDataList) {
		this.mSensorDataList = mSensorDataList;
	}
	
}
