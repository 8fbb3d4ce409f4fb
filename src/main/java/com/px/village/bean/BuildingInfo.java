/*
 * A plain holder that a building is read into: the ids default to 0, and the name stays null until
 * it is set.
 */
package com.px.village.bean;

/**
 * A building of a village.
 */
public class BuildingInfo {
	private int mCid = 0;		//小区ID
	private String mName;		//楼栋名称
	private int mDid = 0;		//楼栋ID

	public void setCid(int cid) {
		this.mCid = cid;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public int getDid() {
		return mDid;
	}
	public void setDid(int did) {
		this.mDid = did;
	}
}
