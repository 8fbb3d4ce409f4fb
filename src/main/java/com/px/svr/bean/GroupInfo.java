/*
 * Describes one device group: id, personal or public type, name, description, member count, state,
 * creation time, owning user id, an expanded flag, and the DeviceState objects in the group.
 * Values are returned as set; the member count is its own field and is not computed from the
 * device list.
 */
package com.px.svr.bean;

import java.util.List;

public class GroupInfo {
	private int mGid = 0;		//唯一ID
	private int mType = 0;		//类型(0:个人组 1：公共组）
	private String mName;		//组名称
	private String mDesc;		//组描述
	private int mMemberCount = 0;		//组成员数
	private int mState = 0;				//状态
	private long mCreateTime = 0;		//创建时间
	private int mUID = 0;	
	/**
	 * Only setExpanded and isExpanded touch this flag; it starts false.
	 */
	private boolean mbExanded = false;	//展开状态
	/**
	 * Null until setGroupDevList is called; the same list object is stored and returned, so
	 * changes made through the getter affect this group.
	 */
	private List<DeviceState> mGroupDevList = null;
	
	public GroupInfo() {

	}
	
	public int getGid() {
		return mGid;
	}
	public void setGid(int nGid) {
		this.mGid = nGid;
	}
	public int getType() {
		return mType;
	}
	public void setType(int nType) {
		this.mType = nType;
	}
	public String getName() {
		return mName;
	}
	public void setName(String strName) {
		this.mName = strName;
	}
	public String getDesc() {
		return mDesc;
	}
	public void setDesc(String strDesc) {
		this.mDesc = strDesc;
	}
	public int getMemberCount() {
		return mMemberCount;
	}
	public void setMemberCount(int nMemberCount) {
		this.mMemberCount = nMemberCount;
	}
	public int getState() {
		return mState;
	}
	public void setState(int nState) {
		this.mState = nState;
	}
	public long getCreateTime() {
		return mCreateTime;
	}
	public void setCreateTime(long lCreateTime) {
		this.mCreateTime = lCreateTime;
	}
	public int getUID() {
		return mUID;
	}
	public void setUID(int nUID) {
		this.mUID = nUID;
	}
	public List<DeviceState> getGroupDevList() {
		return mGroupDevList;
	}
	public void setGroupDevList(List<DeviceState> groupDevList) {
		this.mGroupDevList = groupDevList;
	}
	public void setExpanded(boolean bExpanded) {
		this.mbExanded=bExpanded;
		
	}
	public boolean isExpanded() {
		return mbExanded;
	}

}
