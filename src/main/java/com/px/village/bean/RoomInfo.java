/*
 * A plain holder for a room: the ids of its village, building, unit and room, plus the display
 * names and a review state. Each field is filled one by one through its setter.
 */
package com.px.village.bean;

/**
 * A room of a unit, or a user's room or address request with its village, building and unit names.
 */
public class RoomInfo {
	/**
	 * All ids and the state start at 0 and the names at null, so a record that lacks a field keeps
	 * these values.
	 */
	private int mCid = 0;		//小区ID
	private String mRoomName;		//房间名称
	private String mCmpName;		//小区名称
	private String mBuildingName;		//楼栋名称
	private String mUnitName;		//单元名称
	private int mDid = 0;		//楼栋ID
	private int mUid = 0;		//单元ID
	private int mRid = 0;		//房间ID
	private int mState = 0;		//审核状态

	public int getCid() {
		return mCid;
	}
	public void setCid(int cid) {
		this.mCid = cid;
	}
	public String getRoomName() {
		return mRoomName;
	}
	public void setRoomName(String roomName) {
		this.mRoomName = roomName;
	}
	public String getCmpName() {
		return mCmpName;
	}
	public void setCmpName(String cmpName) {
		this.mCmpName = cmpName;
	}
	public String getBuildingName() {
		return mBuildingName;
	}
	public void setBuildingName(String buildingName) {
		this.mBuildingName = buildingName;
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
	public void setUid(int uid) {
		this.mUid = uid;
	}
	public int getRid() {
		return mRid;
	}
	public void setRid(int rid) {
		this.mRid = rid;
	}
	public void setState(int state) {
		this.mState = state;
	}
}
