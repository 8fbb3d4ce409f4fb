/*
 * Mutable record of one scheduled command for a device, keyed by device address and mission id,
 * with its run time, repeat settings, enable flag, command type and delay. Each field has a bare
 * getter and setter, and no field is checked or derived from another.
 */
package com.example.px.bean;

public class BluetoothNodeMissionInfo {
	private String mDevAddr;
	private int mMissionID;
	private int mMissionTime;
	private boolean mbRepEveryDay;		//是否每天都执行
	/**
	 * An int kept apart from mbRepEveryDay; neither setter changes the other field.
	 */
	private int mRepState;				//周几执行
	private boolean mbEnable;
	private int mCurTime;
	private int mCmdType;
	/**
	 * Starts at 0, the same as the int default, so an unset delay reads 0.
	 */
	private int mDelayTime = 0;
	
	public String getDevAddr() {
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
	public int getMissionTime() {
		return mMissionTime;
	}
	public void setMissionTime(int mMissionTime) {
		this.mMissionTime = mMissionTime;
	}
	public boolean isRepEveryDay() {
		return mbRepEveryDay;
	}
	public void setRepEveryDay(boolean bRepEveryDay) {
		this.mbRepEveryDay = bRepEveryDay;
	}
	public boolean isEnable() {
		return mbEnable;
	}
	public void setEnable(boolean bEnable) {
		this.mbEnable = bEnable;
	}
	public int getCurTime() {
		return mCurTime;
	}
	public void setCurTime(int mCurTime) {
		this.mCurTime = mCurTime;
	}
	public int getCmdType() {
		return mCmdType;
	}
	public void setCmdType(int mCmdType) {
		this.mCmdType = mCmdType;
	}
	public int getRepState() {
		return mRepState;
	}
	public void setRepState(int mRepState) {
		this.mRepState = mRepState;
	}
	public int getDelayTime() {
		return mDelayTime;
	}
	public void setDelayTime(int mDelayTime) {
		this.mDelayTime = mDelayTime;
	}
    
}
