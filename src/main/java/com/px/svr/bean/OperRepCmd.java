/*
 * Pairs one command code with its index sequence number and a text description; the description is
 * set through setmCmdDesc and read through getCmdDesc.
 */
package com.px.svr.bean;

public class OperRepCmd {
	private int mCode = 0;	  //指令代码
	private int mCmdIndex = 0;	//指令索引序列号
	private String mCmdDesc = null;  //指令描述
	
	public int getCode() {
		return mCode;
	}
	public void setCode(int nCode) {
		this.mCode = nCode;
	}
	public int getCmdIndex() {
		return mCmdIndex;
	}
	public void setCmdIndex(int nCmdIndex) {
		this.mCmdIndex = nCmdIndex;
	}
	public String getCmdDesc() {
		return mCmdDesc;
	}
	public void setmCmdDesc(String strCmdDesc) {
		this.mCmdDesc = strCmdDesc;
	}
	
	
}
