/*
 * Mutable record of one temperature control rule for a device: a mission id, a target temperature,
 * the commands kept for the higher and lower cases, an int enable flag, a channel and a sensor
 * type. All of these are read and written through plain accessors without checks.
 */
package com.example.px.bean;

public class BluetoothTemparetureCtrlInfo {
	private String mDevAddr;
	private int mMissionID;
	private int mCtrlTempareture;
	private int mHigherCtrlCmd;
	private int mLowerCtrlCmd;
	private int mEnable;
	private int mChannel;
	/**
	 * Sensor type starts at 1, not 0, when it is never set.
	 */
	private int mSensorType = 1;
	public static final int NO_OPERATION	= 9;
	
	/**
	 * Reads mDevAddr; the matching setter is setDevAddr.
	 */
	public String getmDevAddr() {
		return mDevAddr;
	}
	public void setDevAddr(String mDevAddr) {
		this.mDevAddr = mDevAddr;
	}
	public int getMissionID() {
		return mMissionID;
	}
	public void setMissionID(int mMissionID) {
		this.mMissionID = mMissionID;
	}
	public int getCtrlTempareture() {
		return mCtrlTempareture;
	}
	public void setCtrlTempareture(int mCtrlTempareture) {
		this.mCtrlTempareture = mCtrlTempareture;
	}
	public int getHigherCtrlCmd() {
		return mHigherCtrlCmd;
	}
	public void setHigherCtrlCmd(int mHigherCtrlCmd) {
		this.mHigherCtrlCmd = mHigherCtrlCmd;
	}
	public int getLowerCtrlCmd() {
		return mLowerCtrlCmd;
	}
	public void setLowerCtrlCmd(int mLowerCtrlCmd) {
		this.mLowerCtrlCmd = mLowerCtrlCmd;
	}
	public int getEnable() {
		return mEnable;
	}
	public void setEnable(int mEnable) {
		this.mEnable = mEnable;
	}
	public int getChannel() {
		return mChannel;
	}
	public void setChannel(int mChannel) {
		this.mChannel = mChannel;
	}
	public int getSensorType() {
		return mSensorType;
	}
	public void setSensorType(int mSensorType) {
		this.mSensorType = mSensorType;
	}
	
}
