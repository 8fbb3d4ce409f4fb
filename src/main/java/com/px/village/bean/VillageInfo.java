/*
 * A plain holder for one village: its id, name, type, address, description, registration time and
 * state, each filled through its setter.
 */
package com.px.village.bean;

/**
 * A village (community) as the server's cmpinfo rows describe it.
 */
public class VillageInfo {
	/**
	 * Numbers start at 0 and strings at null until they are set.
	 */
	private int mCid = 0;		//唯一ID
	private String mName;		//小区名称
	private int mType = 0;		//类型
	private String mAddress;		//地址
	private String mDesc;		//描述
	/**
	 * The registration time is stored as a long and is 0 until it is set.
	 */
	private long mRegTime = 0;		//注册时间
	private int mState = 0;		//状态

	public int getCid() {
		return mCid;
	}
	public void setCid(int cid) {
		this.mCid = cid;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public void setType(int type) {
		this.mType = type;
	}
	public void setAddress(String address) {
		this.mAddress = address;
	}
	public void setDesc(String desc) {
		this.mDesc = desc;
	}
	public void setRegTime(long regTime) {
		this.mRegTime = regTime;
	}
	public void setState(int state) {
		this.mState = state;
	}
}
