/*
 * Describes one device for a user: id, owner name, type, state, registration time, online flag,
 * display name, operation password, two extension strings and its sensor data. GroupInfo keeps a
 * list of these, and each may point at one DevSensorData whose SensorData list holds the readings.
 * The class only stores values; nothing keeps the fields consistent with each other.
 */
package com.px.svr.bean;

public class DeviceState {
	private int mDid = 0;	    //ID号
	private String mUserName;	//用户名
	private int mDType = 0;     //设备类型
	
	private int mState;			 //设备状态
	private long mRegTime = 0;   //登录时间
	/**
	 * Starts false and changes only through setOnline; it is separate from the int state field.
	 */
	private boolean mbOnline = false;
	
	private String mShowName = null;	//显示名称
	private String mOperPwd = null;		//操作密码
	/**
	 * Unlike the other strings it starts with a non-null placeholder text, so getExValue1 returns
	 * that text until setExValue1 replaces it.
	 */
	private String mExValue1 = "查询中";	//扩展信息
	private String mExValue2 = null;	//扩展信息
	
	private DevSensorData mDevSensorData = null;
	
	public int getDid() {
		return mDid;
	}
	public void setDid(int mDid) {
		this.mDid = mDid;
	}
	public String getUserName() {
		return mUserName;
	}
	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}
	public int getDType() {
		return mDType;
	}
	public void setDType(int mDType) {
		this.mDType = mDType;
	}
	public int getState() {
		return mState;
	}
	public void setState(int mState) {
		this.mState = mState;
	}
	public long getRegTime() {
		return mRegTime;
	}
	public void setRegTime(long mRegTime) {
		this.mRegTime = mRegTime;
	}
	public boolean isOnline() {
		return mbOnline;
	}
	public void setOnline(boolean mbOnline) {
		this.mbOnline = mbOnline;
	}
	public String getShowName() {
		return mShowName;
	}
	public void setShowName(String mShowName) {
		this.mShowName = mShowName;
	}
	public String getOperPwd() {
		return mOperPwd;
	}
	public void setOperPwd(String mOperPwd) {
		this.mOperPwd = mOperPwd;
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
	public void setDevSensorData(DevSensorData devSensorData) {
		this.mDevSensorData = devSensorData;
	}
	public DevSensorData getDevSensorData() {
		return mDevSensorData;
	}
	
}
