/*
 * Draws a bar chart with value labels down the left edge and a background panel. For each value,
 * up to mVTipsCount of them, it draws a grey full-height guide line, a bar stroked with a sweep
 * gradient that rises from the bottom to the value's height, and an orange box holding the number
 * above the bar. Heights use mVMax as the top of the scale. makeDebugData supplies the labels,
 * values and scale, and onDraw reads them on every redraw.
 */
package com.px.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class VLineGraphView extends View {
	private Context mContext;
	
	private int mVMax = 20;
	private int mVMin = 0;
	private List<String> mVTipsArray;
	private int mVTipsCount = 8;
	
	private List<Integer> mValueArray;
	
	private int mTextColor = 0xFF3F3F3F;
	private int mAixaColor = 0xFFDFDFDF;
	private int mTipsBackgroundColor = 0xFFFF4400;
	private int mTipsColor = 0xFFFFFFFF;
	
	private int mBackgroundColor = 0xFFFFFFFF;
	
	private float[] direction = new float[]{ 1, 1, 1 };
	/**
	 * The first and last colours match, so the sweep has no seam where it wraps around.
	 */
	private final int[] mCircleColors = new int[] {0xFF0000FF, 0xFFFF00FF, 0xFFFF0000, 0xFFFF0000, 0xFFFF00FF, 0xFF00FFFF, 0xFF0000FF};
	
	
	public VLineGraphView(Context context) {
		super(context);
		mContext = context;
		makeDebugData();
	}

	public VLineGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// mVTipsArray has no initializer, so it is still null here and the sample data is always
		// loaded; onDraw reads both lists without null checks.
		if(null == mVTipsArray) makeDebugData();
	}

	public VLineGraphView(Context context, AttributeSet attrs, int defStyle) {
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
		// in onDraw.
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
		textPaint.setTextSize(nWidth/nTextScale);
		textPaint.setColor(mTextColor);

		int textLen = 0;
		final float textLeft = 4.f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float postStep = 0;
		int i;
		if(mVTipsArray.size() > 0){
			// Divides as integers, and needs at least two labels. Five labels at height 400 give
			// 400/4 = 100, so the labels 20 to 0 stand level with bars of those values.
			postStep = (nHeight) / (mVTipsArray.size() - 1);
			
			for(i = 0; i < mVTipsArray.size(); i++){
				textLen = (int)(textPaint.measureText(mVTipsArray.get(i)));
				// Labels are spaced down from the top, with each baseline one ascent below its
				// slot.
				canvas.drawText(mVTipsArray.get(i), textLeft, i*postStep + Math.abs(fm.ascent), textPaint);
			}
		}
		
		// The panel starts 36 pixels past the width of the last label drawn.
		RectF brt = new RectF(textLen+36, 0, nWidth, nHeight);
		canvas.drawRect(brt, backGroundPaint);
		
		Paint vLinePaint = new Paint();
		vLinePaint.setColor(mAixaColor);
		vLinePaint.setStrokeWidth(6.0f);
		vLinePaint.setStyle(Paint.Style.STROKE);
		
		// The gradient is centred on the whole view, so a bar's colours depend on its angle from
		// that centre rather than on its own height.
		Shader s = new SweepGradient(nWidth / 2, nHeight / 2,  
	                mCircleColors, null);                       
		Paint vPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		vPaint.setShader(s);
		vPaint.setStyle(Paint.Style.STROKE);  
		vPaint.setStrokeWidth(6.0f); 
		
		// With mVTipsCount 6 and a 480-pixel panel, each column is 480 / 6 - 10 = 70 pixels.
		float fXStep = (float)brt.width() / mVTipsCount - 10.f;
		// Integer division: a height of 400 with mVMax 20 gives 20 pixels per unit, and any
		// remainder is dropped.
		float fYStep = nHeight / mVMax;
		
		Paint tipsPaint = new Paint();
		tipsPaint.setTextSize(nWidth/nTextScale);
		tipsPaint.setColor(mTipsColor);
		
		Paint tipsGroundPaint = new Paint();
		tipsGroundPaint.setColor(mTipsBackgroundColor);
		tipsGroundPaint.setStyle(Paint.Style.FILL);
		
		final int nOffset = 56;
		// Stops at the shorter of the column count and the value list, so extra values are not
		// drawn.
		for(i = 0; i < mVTipsCount && i < mValueArray.size(); i++){
			// Distance below the top of the scale: a value of 10 with mVMax 20 gives 10, so at 20
			// pixels per unit the bar starts at y = 200 and runs to the bottom.
			final int nPostValue = mVMax - mValueArray.get(i);
			// The x of column i is four label widths plus nOffset plus i columns, for example 4 *
			// 20 + 56 + 2 * 70 = 276 for the third column.
			canvas.drawLine(i*fXStep+(4*textLen+nOffset), 0, i*fXStep+(4*textLen+nOffset), nHeight-2, vLinePaint);
			canvas.drawLine(4*textLen+nOffset+i*fXStep, fYStep*(nPostValue), 4*textLen+nOffset+i*fXStep, nHeight-2, vPaint);
			// The box width is taken from the text "00", so the box is sized for two-digit
			// numbers.
			final int textLenA = (int)(textPaint.measureText("00"));
			// The box sits above the top of the bar, from 2.5 to 0.5 ascents above it, and is
			// centred on the bar.
			RectF tipBrt = new RectF(4*textLen+nOffset+i*fXStep - textLenA, nPostValue*fYStep - Math.abs(fm.ascent)*2.5f,
					                 4*textLen+nOffset+i*fXStep + textLenA, nPostValue*fYStep - Math.abs(fm.ascent)*0.5f);
			canvas.drawRect(tipBrt, tipsGroundPaint);
			// The text starts half a box width left of the bar, with its baseline one ascent above
			// the bar top, inside the box.
			canvas.drawText(Integer.toString(mValueArray.get(i)), 4*textLen+nOffset+i*fXStep-textLenA/2, nPostValue*fYStep-Math.abs(fm.ascent), tipsPaint);
		}
	}
	
	/** MakeDebugData
	 * @Description: 生成测试数据
	 */
	public void makeDebugData(){
		// Five labels from 20 down to 0 match mVMax 20 and mVMin 0. mVTipsCount 6 replaces the
		// field's 8 and equals the number of values, so all six bars are drawn.
		mVMax = 20;
		mVMin = 0;
		mVTipsCount = 6;
		mVTipsArray = new ArrayList<String>();
		mVTipsArray.add("20");
		mVTipsArray.add("15");
		mVTipsArray.add("10");
		mVTipsArray.add("5");
		mVTipsArray.add("0");
		
		mValueArray = new ArrayList<Integer>();
		mValueArray.add(10);
		mValueArray.add(7);
		mValueArray.add(6);
		mValueArray.add(11);
		mValueArray.add(9);
		mValueArray.add(8);
	}

}
