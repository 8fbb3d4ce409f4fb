package com.px.bluetooth.le;

/**
 * Holds one BLE device's details. String fields start as null and int fields start as 0 until a
 * setter is called.
 */
public class BleDevInfo
{
	private String mDevName;
	private String mDevAddress;
	private String mDevPicture;	//设备图片
	private int mRssi; 
	private int mState; 
	private int mCurDistance; //摇一摇找设备时距离接近值
	private String mPassword;

	/**
	 * @return the mPassword
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * @param strPassword the mPassword to set
	 */
	public void setPassword(String strPassword) {
		mPassword = strPassword;
	}

	/**
	 * @return the mDevName
	 */
	public String getDevName() {
		return mDevName;
	}

	/**
	 * @param devName the mDevName to set
	 */
	public void setDevName(String devName) {
		// new String(devName) throws NullPointerException on null, so the name must be set with a
		// non-null value.
		mDevName = new String(devName);
	}

	/**
	 * @return the mDevAddress
	 */
	public String getDevAddress() {
		return mDevAddress;
	}

	/**
	 * @param devAddress the mDevAddress to set
	 */
	public void setDevAddress(String devAddress) {
		// The same rule applies here: a null address throws.
		mDevAddress = new String(devAddress);		
	}

	/**
	 * @return the mRssi
	 */
	public int getRssi() {
		return mRssi;
	}

	/**
	 * @param rssi the mRssi to set
	 */
	public void setRssi(int rssi) {
		mRssi = rssi;
	}

	/**
	 * @return the mState
	 */
	public int getState() {
		return mState;
	}

	/**
	 * @param state the mState to set
	 */
	public void setState(int state) {
		mState = state;
	}

	public int getCurDistance() {
		return mCurDistance;
	}

	public void setCurDistance(int curDistance) {
		mCurDistance = curDistance;
	}

	public String getmDevPicture() {
		return mDevPicture;
	}

	public void setmDevPicture(String mDevPicture) {
		this.mDevPicture = mDevPicture;
	}
	

}
