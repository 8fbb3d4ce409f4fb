/*
 * Draws a chart with hour labels down the left edge, a filled panel to their right crossed by
 * evenly spaced vertical lines, and one coloured tag for each VItemInfo. A tag's column comes from
 * its position index, and its height comes from its value scaled against mVMax. All data lives in
 * fields that makeDebugData fills, and onDraw reads those fields on every redraw. The setters only
 * assign fields and do not request a redraw.
 */
package com.px.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class VGraphView extends View {
	private Context mContext;
	
	private int mVMax = 2400;
	private int mVMin = 0;
	private List<String> mVTipsArray;
	private int mVTipsCount = 6;
	
	private List<VItemInfo> mAllValueArray;
	
	private int mTextColor = 0xFF3F3F3F;
	private int mAixaColor = 0xFF2F2F2F;
	private int mTipsBackgroundColor = 0xFFFF4400;
	private int mTipsColor = 0xFFFFFFFF;
	
	private int mBackgroundColor = 0xFFFFFFFF;
	
	public VGraphView(Context context) {
		super(context);
		mContext = context;
		makeDebugData();
	}

	public VGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// mVTipsArray has no initializer, so it is still null here and the sample data is always
		// loaded; onDraw reads both lists without null checks.
		if(null == mVTipsArray) makeDebugData();
	}

	public VGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		if(null == mVTipsArray) makeDebugData();
	}
	
	public int getVMax() {
		return mVMax;
	}

	public void setVMax(int nVMax) {
		this.mVMax = nVMax;
	}
	
	public int getVMin() {
		return mVMin;
	}

	public void setVMin(int nVMin) {
		this.mVMin = nVMin;
	}
	
	public void inputData() {
		
	}
	
	/**
	 * @Description: 设置背景色
	 */
	@Override
	public void setBackgroundColor(int nColor) {
		// Overrides View's method without calling it, so the colour only fills the panel rectangle
		// in onDraw and shows on the next redraw.
		mBackgroundColor = nColor;
	}
	
	/**
	 * @Description: 设置文字颜色
	 */
	public void setTextColor(int nColor) {
		mTextColor = nColor;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int nWidth = this.getWidth();
		int nHeight = this.getHeight();
		if(0 == nWidth || 0 == nHeight) return;
		
		Paint backGroundPaint = new Paint();
		backGroundPaint.setColor(mBackgroundColor);
		backGroundPaint.setStyle(Paint.Style.FILL);
		
		final int nTextScale = 26;
		Paint textPaint = new Paint();
		// Text size scales with view width: a 520-pixel-wide view gets 520 / 26 = 20-pixel text.
		textPaint.setTextSize(nWidth/nTextScale);
		textPaint.setColor(mTextColor);

		int textLen = 0;
		final float textLeft = 4.f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float postStep = 0;
		if(1 < mVTipsArray.size()){
			// The labels share the height left after one ascent, so the first label's top meets
			// the view's top. With height 500, an ascent of 20 and 25 labels, the spacing is (500
			// - 20) / 24 = 20 pixels.
			postStep = (nHeight - Math.abs(fm.ascent)) / (mVTipsArray.size()-1);
			for(int i = 0; i < mVTipsArray.size(); i++){
				// After the loop, textLen holds the width of the last label, and the panel and
				// line positions below are offset by it.
				textLen = (int)(textPaint.measureText(mVTipsArray.get(i)));
				canvas.drawText(mVTipsArray.get(i), textLeft, Math.abs(fm.ascent) + i*postStep, textPaint);
			}
		}
		
		RectF brt = new RectF(textLen+16, 0, nWidth, nHeight);
		canvas.drawRect(brt, backGroundPaint);
		
		Paint vLinePaint = new Paint();
		vLinePaint.setColor(mAixaColor);
		vLinePaint.setStrokeWidth(3.0f);
		vLinePaint.setStyle(Paint.Style.STROKE);
		// Column width: a 464-pixel panel with 6 lines gives 464 / 6 - 10, about 67.3 pixels.
		float fXStep = (float)brt.width() / mVTipsCount - 10.f;
		for(int i = 0; i < mVTipsCount ; i++){
			// Lines start at twice the label width plus 42, so with 40-pixel labels the first line
			// is at x = 122.
			canvas.drawLine(i*fXStep+(2*textLen+42), 2, i*fXStep+(2*textLen+42), nHeight-2, vLinePaint);
		}
		
		Paint tipsPaint = new Paint();
		tipsPaint.setColor(mTipsColor);
		tipsPaint.setTextSize(nWidth/nTextScale);
		
		Paint tipsGroundPaint = new Paint();
		tipsGroundPaint.setColor(mTipsBackgroundColor);
		tipsGroundPaint.setStyle(Paint.Style.FILL);
		
		for(int i = 0; i < mAllValueArray.size() ; i++){
			float xPost = textLen*1.5f + 42 + mAllValueArray.get(i).getnVPost()*fXStep;
			// Height is measured down from the top: a value of 730 in a 480-pixel view with mVMax
			// 2400 gives y = 730 * 480 / 2400 = 146.
			float yPost = mAllValueArray.get(i).getnValue()*(float)brt.height() / mVMax;
			// textLen is reassigned here, so each later item's xPost uses the previous item's text
			// width, while the first item uses the last label's width.
			textLen = (int)(textPaint.measureText(mAllValueArray.get(i).getItemText()));
			// The box reaches from half a text width left of xPost to one and a half widths right
			// of it, and from half an ascent above yPost to one and a half ascents below it,
			// around the text drawn at xPost.
			RectF tipBrt = new RectF(xPost - textLen/2, yPost - Math.abs(fm.ascent)/2, xPost+textLen*1.5f, yPost+Math.abs(fm.ascent)*1.5f);
			canvas.drawRect(tipBrt, tipsGroundPaint);
			canvas.drawText(mAllValueArray.get(i).getItemText(), xPost, yPost+Math.abs(fm.ascent), tipsPaint);
		}
	}
	
	/** MakeDebugData
	 * @Description: 生成测试数据
	 */
	public void makeDebugData(){
		// Resets the scale and replaces both lists, so any other data is discarded. Items with the
		// same nVPost share a column and differ only in height.
		mVMax = 2400;
		mVMin = 0;
		mVTipsCount = 6;
		mVTipsArray = new ArrayList<String>();
		mVTipsArray.add("00:00");	mVTipsArray.add("01:00");	mVTipsArray.add("02:00"); 
		mVTipsArray.add("03:00");	mVTipsArray.add("04:00");	mVTipsArray.add("05:00"); 
		mVTipsArray.add("06:00");	mVTipsArray.add("07:00");	mVTipsArray.add("08:00"); 
		mVTipsArray.add("09:00");	mVTipsArray.add("10:00");	mVTipsArray.add("11:00"); 
		mVTipsArray.add("12:00");	mVTipsArray.add("13:00");	mVTipsArray.add("14:00"); 
		mVTipsArray.add("15:00");	mVTipsArray.add("16:00");	mVTipsArray.add("17:00"); 
		mVTipsArray.add("18:00");	mVTipsArray.add("19:00");	mVTipsArray.add("20:00"); 
		mVTipsArray.add("21:00");	mVTipsArray.add("22:00");	mVTipsArray.add("23:00");
		mVTipsArray.add("24:00");
		
		mAllValueArray = new ArrayList<VItemInfo>();
		VItemInfo itemInfo = new VItemInfo();
		itemInfo.setItemText("07:30");itemInfo.setnVPost(1);itemInfo.setnValue(730);
		mAllValueArray.add(itemInfo);
		
		VItemInfo itemInfo1 = new VItemInfo();
		itemInfo1.setItemText("02:30");itemInfo1.setnVPost(1);itemInfo1.setnValue(230);
		mAllValueArray.add(itemInfo1);
		
		VItemInfo itemInfo2 = new VItemInfo();
		itemInfo2.setItemText("03:30");itemInfo2.setnVPost(0);itemInfo2.setnValue(330);
		mAllValueArray.add(itemInfo2);
		
		VItemInfo itemInfo3 = new VItemInfo();
		itemInfo3.setItemText("04:30");itemInfo3.setnVPost(5);itemInfo3.setnValue(430);
		mAllValueArray.add(itemInfo3);	
	}

}
