/*
 * Holds one message between two devices identified by MAC, with a description, type, text, post
 * and receive times, and separate post, receive and read state codes. It only stores values; no
 * method checks that the times or states agree with each other.
 */
package com.px.svr.bean;

public class UserMessage {
	/**
	 * No initializer: 0 until setID, and nothing here assigns a unique value.
	 */
	private int mID;			//唯一ID
	
	private String mMsgDesc;			//信息描述
	private long mlPostTime;	        //发送时间
	private long mlRecvTime;			//接收时间
	/**
	 * Receiver and sender are both MAC strings, so a message is addressed by device MAC rather
	 * than by user id.
	 */
	private String mUserMac;		    //接收用户的Mac地址(接收者)
	private String mSenderMac;		    //发送用户Mac地址（发送者）
	private String mType;				//信息类型
	private String mMsgText;			//信息内容
	private int mPostState;				//发送状态
	private int mRecvState;				//信息接收状态
	private int mReadState;				//读取状态
	public int getID() {
		return mID;
	}
	public void setID(int nID) {
		this.mID = nID;
	}
	public void setMsgDesc(String msgDesc) {
		this.mMsgDesc = msgDesc;
	}
	public String getMsgDesc() {
		return mMsgDesc;
	}
	public long getPostTime() {
		return mlPostTime;
	}
	public void setPostTime(long lPostTime) {
		this.mlPostTime = lPostTime;
	}
	public long getRecvTime() {
		return mlRecvTime;
	}
	public void setRecvTime(long lRecvTime) {
		this.mlRecvTime = lRecvTime;
	}
	public String getUserMac() {
		return mUserMac;
	}
	public void setUserMac(String userMac) {
		this.mUserMac = userMac;
	}
	public String getSenderMac() {
		return mSenderMac;
	}
	public void setSenderMac(String senderMac) {
		this.mSenderMac = senderMac;
	}
	public String getType() {
		return mType;
	}
	public void setType(String strType) {
		this.mType = strType;
	}
	public String getMsgText() {
		return mMsgText;
	}
	public void setMsgText(String MsgText) {
		this.mMsgText = MsgText;
	}
	public int getPostState() {
		return mPostState;
	}
	public void setPostState(int postState) {
		this.mPostState = postState;
	}
	public int getRecvState() {
		return mRecvState;
	}
	public void setRecvState(int recvState) {
		this.mRecvState = recvState;
	}
	public int getReadState() {
		return mReadState;
	}
	public void setReadState(int readState) {
		this.mReadState = readState;
	}

}
