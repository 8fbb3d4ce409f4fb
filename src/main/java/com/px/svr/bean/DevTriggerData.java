/*
 * Holds one trigger rule as plain settable fields: rule, device and user ids, the device MAC, when
 * the rule was set, the sensor type it refers to, a float threshold, a comparison kind, a command
 * code, and enable and flag values. It has no logic; each getter returns exactly what the matching
 * setter stored, with zeros and null before that.
 */
package com.px.svr.bean;

public class DevTriggerData {
	private int    mRid = 0;           //规则ID
	private int    mDid = 0;          //设备ID号
	private String mDevMac = null;    //MAC地址
	private int    mUid = 0;          //用户ID号
	/**
	 * Stays 0 until setSetDateTime is called.
	 */
	private long   mSetDateTime = 0;  //设置时间
	/**
	 * Takes one of the type codes declared as constants in SensorData, e.g. TEMP_DATA = 1.
	 */
	private int    mSensorType = 0;   //传感器数值 见 SensorData 的常量定义
	private float  mTValue = 0;       //触发值 
	private int    mOperType = 0;     //操作类型（＞，＜，＝）
	/**
	 * The same kind of command code that OperRepCmd carries in its code field.
	 */
	private int    mCmdCode = 0;      //指令代码
	private int    mEnable = 0;       //使能
	private int    mFlag = 0;         //标志
	public int getRid() {
		return mRid;
	}
	public void setRid(int rid) {
		this.mRid = rid;
	}
	public int getDid() {
		return mDid;
	}
	public void setDid(int did) {
		this.mDid = did;
	}
	public String getDevMac() {
		return mDevMac;
	}
	public void setDevMac(String devMac) {
		this.mDevMac = devMac;
	}
	public int getUid() {
		return mUid;
	}
	public void setUid(int uid) {
		this.mUid = uid;
	}
	public long getSetDateTime() {
		return mSetDateTime;
	}
	public void setSetDateTime(long lSetDateTime) {
		this.mSetDateTime = lSetDateTime;
	}
	public int getSensorType() {
		return mSensorType;
	}
	public void setSensorType(int sensorType) {
		this.mSensorType = sensorType;
	}
	public float getTValue() {
		return mTValue;
	}
	public void setTValue(float fTValue) {
		this.mTValue = fTValue;
	}
	public int getOperType() {
		return mOperType;
	}
	public void setOperType(int operType) {
		this.mOperType = operType;
	}
	public int getCmdCode() {
		return mCmdCode;
	}
	public void setCmdCode(int cmdCode) {
		this.mCmdCode = cmdCode;
	}
	public int getEnable() {
		return mEnable;
	}
	public void setEnable(int enable) {
		this.mEnable = enable;
	}
	public int getFlag() {
		return mFlag;
	}
	public void setFlag(int flag) {
		this.mFlag = flag;
	}

}
