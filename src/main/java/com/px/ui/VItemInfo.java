/*
 * Holds one tag for VGraphView: the text shown, the value that sets its height, and the column
 * index that sets its horizontal position.
 */
package com.px.ui;

public class VItemInfo {
	private String itemText;
	private int nValue;
	private int nVPost;

	public String getItemText() {
		return itemText;
	}

	public void setItemText(String itemText) {
		this.itemText = itemText;
	}

	public int getnValue() {
		return nValue;
	}

	public void setnValue(int nValue) {
		this.nValue = nValue;
	}

	public int getnVPost() {
		return nVPost;
	}

	public void setnVPost(int nVPost) {
		this.nVPost = nVPost;
	}
}
