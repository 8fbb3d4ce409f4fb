/*
 * Shows DeviceState entries as list rows, each with a name and the user name plus an online or
 * offline suffix. A ViewHolder stored in each row's tag saves repeated findViewById calls on
 * recycled rows. setDataList keeps the caller's list object, so later changes to that list appear
 * once the adapter is notified. The selected position and rows whose name contains the device
 * token get a translucent highlight.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.px.svr.bean.DeviceState;

import java.util.ArrayList;
import java.util.List;

public class BaseDevListAdapter extends BaseAdapter
{
	private List<DeviceState> mItemList;
	private LayoutInflater mInflator;
	private Activity mContext;
	/**
	 * -1 means no row is selected, since positions start at 0.
	 */
	private int mSelected;
	
	public BaseDevListAdapter(Activity c)
	{
		mContext = c;
		mItemList = new ArrayList<DeviceState>();
		mInflator = mContext.getLayoutInflater();
		mSelected = -1;
	}
	
	public void clear() 
	{
		mItemList.clear();
	}

	
	@Override
	public int getCount() 
	{
		return mItemList.size();
	}

	@Override
	public Object getItem(int i) 
	{
		return mItemList.get(i);
	}

	@Override
	public long getItemId(int i) 
	{	
		// Row IDs are just positions, so they do not stay with an item when the list changes.
		return i;
	}
	
	public int getSelected()
	{
		return mSelected;
	}
	
	public void setSelected(int nSelected)
	{
		mSelected = nSelected;
	}
	
	public void setDataList(List<DeviceState> dataList)
	{
		// A null list is ignored and the previous list stays in place.
		if(dataList != null)
		{
			mItemList = dataList;
		}
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) 
	{
		//重用convertView  
		ViewHolder viewHolder;  
		if (view == null) 
		{
			view = mInflator.inflate(R.layout.listitem_baseinfo, null);
			viewHolder = new ViewHolder();
			viewHolder.logoImageView = (ImageView) view.findViewById(R.id.singal_imageview);
			viewHolder.itemInfo = (TextView) view.findViewById(R.id.item_value);
			viewHolder.itemName = (TextView)view.findViewById(R.id.item_name);
			viewHolder.deleteTextView = (TextView)view.findViewById(R.id.delete_textview);
			view.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		DeviceState devInfo = mItemList.get(i);
		String deviceName = devInfo.getShowName();
		if(deviceName != null && deviceName.length() > 0)
		{
			viewHolder.itemName.setText(deviceName);
		}
		else
		{
			viewHolder.itemName.setText("");
		}
		
		// Only state 0 counts as offline; any other value shows as online.
		if(devInfo.getState() == 0) //离线
		{
			viewHolder.itemInfo.setText(devInfo.getUserName()+"-离线");
		}
		else  //在线
		{
			viewHolder.itemInfo.setText(devInfo.getUserName()+"-在线");
		}
		
		// Hidden on every bind, so rows from this adapter never show the delete control.
		viewHolder.deleteTextView.setVisibility(View.GONE);
		
		// The background is set on every branch because rows are recycled. Skipping one would let
		// a highlighted view keep its colour at another position. 0x2FFFFFFF is white with alpha
		// 0x2F, about 18% opacity.
		if(i == mSelected) 
		{
			view.setBackgroundColor(0x2FFFFFFF);
		}
		else
		{
			//名称中含设备标识的项高亮显示
			if(deviceName != null && deviceName.indexOf(GlobalVarData.DEVICE_NAME_TOKEN) >= 0)
			{
				view.setBackgroundColor(0x2FFFFFFF);
			}
			else
			{
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		return view;
	}

	/*
	 *  ViewHolder静态类 
	 */
	static class ViewHolder 
	{  
		ImageView logoImageView;   //logo的ID
	    TextView  itemInfo;   //item_value ID  
	    TextView  itemName;   //item_name ID
	    TextView  deleteTextView;
	} 
}
