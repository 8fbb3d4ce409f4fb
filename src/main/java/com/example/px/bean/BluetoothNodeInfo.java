/*
 * Mutable record of one Bluetooth device as the app sees it: identity (address, name, id,
 * password), type and state codes, lock state, signal strength, latest data text, connection flag,
 * sensor readings, and counts of configured timed, temperature, light and humidity controls. Every
 * field is private and is reached only through a plain getter and setter pair. There are no
 * checks, conversions or locking, so whatever a caller stores is returned as is.
 */
package com.example.px.bean;

public class BluetoothNodeInfo {
	private String mDeviceAddr;
	private String mDeviceName;
	/**
	 * Set explicitly to 0, which matches the int default, so a node whose type was never set
	 * reports 0.
	 */
	private int mDeviceType = 0;
	private int mDeviceState;
	private String mPxId;
	private String mPassword;
	
	/**
	 * Held as an int, not a boolean; setLockState stores any value unchanged.
	 */
	private int mbLockState;			//锁状态

	private int mRssi;					//信号

	private String mDevDataText;		//设备最新数据
	private boolean mbConntected;		//是否连接状态
	
	/**
	 * Plain counters with no increment methods: a caller changes one by reading it, adding to it
	 * and calling the setter.
	 */
	private int mTimeMissionCount;
	private int mTemparetureCtrlCount;
	/**
	 * Both temperatures start at -300 instead of 0, so their getters return -300 until a setter
	 * has been called.
	 */
	private int mCurTempareture = -300;
	private int mCurExtTemparetureB = -300;
	private int mDevRestartCount = 0;
	private int mDevLightValue = 0;
	private int mDevWaterValue = 0;
	/**
	 * Stays 0 until setLastRecvDataTime is called; the class fixes no time unit for it.
	 */
	private long mLastRecvDataTime = 0;
	private int mLightCtrlCount;
	private int mHumidityCtrlCount;
	
	public String getDeviceAddr() {
		return mDeviceAddr;
	}
	public void setDeviceAddr(String mDeviceAddr) {
		// The parameter has the field's name, so this. is what sends the value to the field;
		// without it the parameter would just be assigned to itself. The same holds in the other
		// setters whose parameter repeats a field name.
		this.mDeviceAddr = mDeviceAddr;
	}
	public String getDeviceName() {
		return mDeviceName;
	}
	public void setDeviceName(String mDeviceName) {
		this.mDeviceName = mDeviceName;
	}
	public String getPxId() {
		return mPxId;
	}
	public void setPxId(String mPxId) {
		this.mPxId = mPxId;
	}
	public String getDevDataText() {
		return mDevDataText;
	}
	public void setDevDataText(String mDevDataText) {
		this.mDevDataText = mDevDataText;
	}
	public int getDeviceType() {
		return mDeviceType;
	}
	public void setDeviceType(int mDeviceType) {
		this.mDeviceType = mDeviceType;
	}
	public int getDeviceState() {
		return mDeviceState;
	}
	public void setDeviceState(int mDeviceState) {
		this.mDeviceState = mDeviceState;
	}
	public String getPassword() {
		return mPassword;
	}
	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}
	public int getRssi() {
		return mRssi;
	}
	public void setRssi(int mRssi) {
		this.mRssi = mRssi;
	}
	public int getLockState() {
		return mbLockState;
	}
	public void setLockState(int nLockState) {
		this.mbLockState = nLockState;
	}
	public boolean isConntected() {
		return mbConntected;
	}
	public void setConntected(boolean bConntected) {
		this.mbConntected = bConntected;
	}
	public int getTimeMissionCount() {
		return mTimeMissionCount;
	}
	public void setTimeMissionCount(int mTimeMissionCount) {
		this.mTimeMissionCount = mTimeMissionCount;
	}
	public int getTemparetureCtrlCount() {
		return mTemparetureCtrlCount;
	}
	public void setTemparetureCtrlCount(int mTemparetureCtrlCount) {
		this.mTemparetureCtrlCount = mTemparetureCtrlCount;
	}
	public int getCurTempareture() {
		return mCurTempareture;
	}
	public void setCurTempareture(int mCurTempareture) {
		this.mCurTempareture = mCurTempareture;
	}

	public int getCurExtTemparetureB() {
		return mCurExtTemparetureB;
	}
	public void setCurExtTemparetureB(int nCurExtTemparetureB) {
		this.mCurExtTemparetureB = nCurExtTemparetureB;
	}
	public int getDevRestartCount() {
		return mDevRestartCount;
	}
	public void setDevRestartCount(int mDevRestartCount) {
		this.mDevRestartCount = mDevRestartCount;
	}
	public int getDevLightValue() {
		return mDevLightValue;
	}
	public void setDevLightValue(int mDevLightValue) {
		this.mDevLightValue = mDevLightValue;
	}
	public int getDevWaterValue() {
		return mDevWaterValue;
	}
	public void setDevWaterValue(int mDevWaterValue) {
		this.mDevWaterValue = mDevWaterValue;
	}
	public long getLastRecvDataTime() {
		return mLastRecvDataTime;
	}
	public void setLastRecvDataTime(long mLastRecvDataTime) {
		this.mLastRecvDataTime = mLastRecvDataTime;
	}
	public int getLightCtrlCount() {
		return mLightCtrlCount;
	}
	public void setLightCtrlCount(int mLightCtrlCount) {
		this.mLightCtrlCount = mLightCtrlCount;
	}
	public int getHumidityCtrlCount() {
		return mHumidityCtrlCount;
	}
	public void setHumidityCtrlCount(int mHumidityCtrlCount) {
		this.mHumidityCtrlCount = mHumidityCtrlCount;
	}


}
