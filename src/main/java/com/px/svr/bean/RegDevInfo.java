/*
 * Holds the registration record of one device: id, MAC, display name, password, group id, state,
 * type and two extension strings. Compared with DeviceState it carries the MAC, password and group
 * id instead of user name, online flag and sensor data, and it has no logic of its own.
 */
package com.px.svr.bean;

public class RegDevInfo {
	private int mDid = 0;    //设备ID号
	private String mMac = null;      //设备MAC地址
	private String mShowName = null;	//设备显示名称
	private String mPassword = null;    //设备密码
	/**
	 * Has no initializer, so it starts at 0 from Java's int default, like the other ids.
	 */
	private int mGroupId;		//所在群组ID
	private int mDevState = 0;		//设备状态
	private int mDType = 0;         //设备类型
	private String mExValue1 = null;	//扩展参数1
	private String mExValue2 = null;	//扩展参数2
	
	public int getDid() {
		return mDid;
	}
	public void setDid(int did) {
		this.mDid = did;
	}
	public String getMac() {
		return mMac;
	}
	public void setMac(String mac) {
		this.mMac = mac;
	}
	public String getShowName() {
		return mShowName;
	}
	public void setShowName(String showName) {
		this.mShowName = showName;
	}
	public String getPassword() {
		return mPassword;
	}
	public void setPassword(String password) {
		this.mPassword = password;
	}
	public int getGroupId() {
		return mGroupId;
	}
	public void setGroupId(int groupId) {
		this.mGroupId = groupId;
	}
	public int getDevState() {
		return mDevState;
	}
	public void setDevState(int devState) {
		this.mDevState = devState;
	}
	public int getDType() {
		return mDType;
	}
	public void setDType(int nDType) {
		this.mDType = nDType;
	}
	public String getExValue1() {
		return mExValue1;
	}
	public void setExValue1(String strExValue1) {
		this.mExValue1 = strExValue1;
	}
	public String getExValue2() {
		return mExValue2;
	}
	public void setmExValue2(String strExValue2) {
		this.mExValue2 = strExValue2;
	}
	
}
