/*
 * A plain holder for a unit: its village, building and unit ids plus its name.
 */
package com.px.village.bean;

/**
 * A unit of a building.
 */
public class UnitInfo {
	/**
	 * The ids start at 0 and the name at null until they are set.
	 */
	private int mCid = 0;		//小区ID
	private String mUnitName;		//单元名称
	private int mDid = 0;		//楼栋ID
	private int mUid = 0;		//单元ID

	public void setCid(int cid) {
		this.mCid = cid;
	}
	public String getUnitName() {
		return mUnitName;
	}
	public void setUnitName(String unitName) {
		this.mUnitName = unitName;
	}
	public void setDid(int did) {
		this.mDid = did;
	}
	public int getUid() {
		return mUid;
	}
	public void setUid(int uid) {
		this.mUid = uid;
	}
}
