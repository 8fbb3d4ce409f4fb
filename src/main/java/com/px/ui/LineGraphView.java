/*
 * Draws a line chart: max and min labels on the left, a filled plot rectangle, horizontal guide
 * lines, then segments, square markers and integer labels for the last entries of the data.
 * inputData supplies the array and count, setVMax and setVMin the vertical range, and setShowCount
 * how many steps the width is split into. The one- and two-argument constructors start with random
 * debug data.
 */
package com.px.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// 折线图
public class LineGraphView extends View{
	private Context mContext;
	
	private int mVMax = 20;        //纵轴最大
	private int mVMin = 0;		//纵轴最小    
	private int mVTipsCount = 4;     //纵轴参考线条数
	
	private int mShowCount = 20;	 //横轴最大显示的数据点个数

	private double[] mDataArray = null;	//数据数组
	private int mDataCount = 0;         //数据点个数
	
	private int mTextColor = 0xFF3F3F3F;    //文字颜色
	private int mBackgroundColor = 0xFFF0F0F0;	 //背景颜色
	
	public LineGraphView(Context context) {
		super(context);
		mContext = context;
		makeDebugData();
	}

	public LineGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// Still null from its initializer here, so debug data is always loaded until inputData
		// replaces it.
		if(mDataArray == null) {
			makeDebugData();
		}
	}

	public LineGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * @return 纵轴最大值
	 */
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
	/**
	 * Keeps the caller's array itself and does not redraw; nDataCount, not the array length, says
	 * how many entries are used.
	 */
	public void inputData(double[] dataBuf, int nDataCount) {
		this.mDataArray = dataBuf;
		this.mDataCount = nDataCount;
	}
	
	/**
	 * Only records the plot rectangle's color; super is not called, so the View's own background
	 * stays as it was.
	 */
	@Override
	public void setBackgroundColor(int nColor) {
		this.mBackgroundColor = nColor;
	}
	
	public void setTextColor(int nColor) {
		this.mTextColor = nColor;
	}
	
	public int getShowCount() {
		return mShowCount;
	}
	
	public void setShowCount(int nShowCount) {
		this.mShowCount = nShowCount;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int nWidth = getWidth();
		int nHeight = getHeight();
		if((nWidth == 0) || (nHeight == 0)) {
			return;
		}
		
		Paint backGroundPaint = new Paint();  
		backGroundPaint.setColor(mBackgroundColor);
		backGroundPaint.setStyle(Paint.Style.FILL); //实心    
		
		//画文字
		int nTextScale = 20;
		Paint textPaint = new Paint();
		textPaint.setTextSize(nWidth/nTextScale);  //字体大小
		textPaint.setColor(mTextColor);
		String strText = Integer.toString(this.mVMax);
		int textLen = (int)textPaint.measureText(strText);   //获取文字长度
		Paint.FontMetrics fm = textPaint.getFontMetrics(); 
		float textLeft = 2;
		float textTop = nHeight - 4;
		
		canvas.drawText(strText, textLeft, Math.abs(fm.ascent)+2, textPaint); 
		canvas.drawText(Integer.toString(this.mVMin), textLeft, textTop, textPaint); 

		RectF brt = new RectF(2+textLen, 2, nWidth-2, nHeight-2);
		canvas.drawRect(brt, backGroundPaint);
		
		//画纵轴锚点
		Paint vLinePaint = new Paint();
		vLinePaint.setColor(0xAFBFBFBF);
		vLinePaint.setStyle(Paint.Style.STROKE); //空心

		// A quarter of the plot height; lines rise from its bottom edge, so four tips sit at 0,
		// 1/4, 2/4 and 3/4 of it.
		float fVStep = brt.height()/4;  		// 步长
		for(int i = 0; i < this.mVTipsCount; i++) {
			float startY = nHeight - 2 - (i * fVStep);
			canvas.drawLine(2+textLen, startY, nWidth - 2, startY, vLinePaint);
		}

		//画数据连线
        Paint dataLinePaint = new Paint();
        dataLinePaint.setColor(0xFF3366FF);
        dataLinePaint.setStyle(Paint.Style.STROKE); //空心
        dataLinePaint.setStrokeWidth(2);
        
        //画数据点矩形
        Paint pointPaint = new Paint();
        pointPaint.setTextSize(nWidth/nTextScale);  //字体大小
        pointPaint.setColor(0xFFFF6633);
        pointPaint.setStyle(Paint.Style.FILL); //实心  
		
        //画点
		float x0,x1,y0,y1;
		float fXStep = brt.width()/this.mShowCount;		// 步长
		// Needs at least three points; with fewer, only the labels, background and guide lines
		// appear.
		if((mDataArray != null) && (2 < mDataCount)) {
			//画线
			int n = (mShowCount-1 < (mDataCount-1)) ? mShowCount-1: (mDataCount-1);  //取最小值
			for(int i = 0;n > 0; n--, i++) {
				x0 = 2 + 2 + i * fXStep + textLen;
				// Puts mVMin at the bottom and mVMax at the top: height 100, range 0–20, value 15
				// gives y = 100 - 75 = 25. mVMax must differ from mVMin, since their difference
				// divides.
				y0 = (float)((brt.height() - brt.height() * (mDataArray[mDataCount-n-1] - mVMin)/(mVMax - mVMin)));
				x1 = 2 + 2 + (i+1) * fXStep + textLen;
				y1 = (float)((brt.height() - brt.height() * (mDataArray[mDataCount-n] - mVMin)/(mVMax - mVMin)));
				
				canvas.drawLine(x0, y0, x1, y1, dataLinePaint);
				
				//画点
				RectF brtA = new RectF(x0 - 3, y0 - 3, x0 + 3, y0 + 3);
				canvas.drawRect(brtA, pointPaint);
				
				//画点上的值
				String strValue = Integer.toString((int)(mDataArray[mDataCount-n-1]));
				canvas.drawText(strValue, x0, y0 - 1.5f * Math.abs(fm.ascent), pointPaint);
			}
		}
	}
	
	public void makeDebugData() {
		this.mVMax = 20;
		this.mVMin = 0;
		this.mVTipsCount = 4;
		this.mShowCount = 7;
		
		this.mDataCount = 20;
		this.mDataArray = new double[20];
		for(int i = 0; i < 20; i++) {
			mDataArray[i] = Math.random()*10 + 5;
		}
	}
	
}
