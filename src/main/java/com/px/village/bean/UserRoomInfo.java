/*
 * A plain holder for one user linked to a room: the account, a display name, the names and ids of
 * the village, building, unit and room, and a state. Each field is filled through its setter.
 */
package com.px.village.bean;

/**
 * A user who holds a key to a room: the family members the server lists for a room.
 */
public class UserRoomInfo {
	/**
	 * The ids and the state start at 0 and the strings at null, so a record that lacks a field
	 * keeps these values.
	 */
	private int mCid = 0;		//小区ID
	private String mUmac;		//用户帐号
	private String mShowName;		//显示名称
	private String mCmpName;		//小区名称
	private String mBuildingName;		//楼栋名称
	private String mUnitName;		//单元名称
	private String mRoomName;		//房间名称
	private int mDid = 0;		//楼栋ID
	private int mUid = 0;		//单元ID
	private int mRid = 0;		//房间ID
	private int mState = 0;		//状态(2:有效)

	public void setCid(int cid) {
		this.mCid = cid;
	}
	public String getUmac() {
		return mUmac;
	}
	public void setUmac(String umac) {
		this.mUmac = umac;
	}
	public String getShowName() {
		return mShowName;
	}
	public void setShowName(String showName) {
		this.mShowName = showName;
	}
	public void setCmpName(String cmpName) {
		this.mCmpName = cmpName;
	}
	public void setBuildingName(String buildingName) {
		this.mBuildingName = buildingName;
	}
	public void setUnitName(String unitName) {
		this.mUnitName = unitName;
	}
	public void setRoomName(String roomName) {
		this.mRoomName = roomName;
	}
	public void setDid(int did) {
		this.mDid = did;
	}
	public void setUid(int uid) {
		this.mUid = uid;
	}
	public void setRid(int rid) {
		this.mRid = rid;
	}
	public int getState() {
		return mState;
	}
	public void setState(int state) {
		this.mState = state;
	}
}
