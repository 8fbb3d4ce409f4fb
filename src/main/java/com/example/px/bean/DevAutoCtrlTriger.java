/*
 * Mutable record of one automatic control trigger: which device, mission, sensor type and channel
 * it watches, a float threshold, the command to send, and whether the trigger side is above or
 * below the threshold, held in mIsBiger. Only fields and accessors are here; this class carries
 * out no comparison and sends no command.
 */
package com.example.px.bean;

public class DevAutoCtrlTriger {
	private int mRid;
	private String mDevAddr;
	private int mMissionID;
	private int mSensorType = 1;
	private int mChannel;
	private float mCtrlValue;
	private int mCtrlCmd;
	/**
	 * Plain int with no range check; among the constants below, SMALLER_OPER is 0 and BIGER_OPER
	 * is 1.
	 */
	private int mIsBiger;
	private int mEnable;
	public static final int NO_OPERATION	= 9;
	public static final int SMALLER_OPER 	= 0;
	public static final int BIGER_OPER 		= 1;
	
	public int getRid() {
		return mRid;
	}
	public void setRid(int rid) {
		this.mRid = rid;
	}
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
	public float getCtrlValue() {
		return mCtrlValue;
	}
	public void setCtrlValue(float ctrlValue) {
		this.mCtrlValue = ctrlValue;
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
	public int getCtrlCmd() {
		return mCtrlCmd;
	}
	public void setCtrlCmd(int mCtrlCmd) {
		this.mCtrlCmd = mCtrlCmd;
	}
	public int getIsBiger() {
		return mIsBiger;
	}
	public void setIsBiger(int mIsBiger) {
		this.mIsBiger = mIsBiger;
	}
}
