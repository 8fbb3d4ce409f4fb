/*
 * Keeps the LE devices a scan reports in the order they were found, and draws each as a row with
 * its name and address. One row may be highlighted. Nothing here calls notifyDataSetChanged, so
 * the list view shows a change only after the adapter is notified.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth LE devices found by a scan, each address once, on listitem_device.
 */
public class LeDeviceListAdapter extends BaseAdapter
{
	private List<BluetoothDevice> mLeDevices;
	private LayoutInflater mInflator;
	/**
	 * Position of the highlighted row. -1 matches no position, so no row is highlighted until
	 * setSelected is called.
	 */
	private int mSelected;

	public LeDeviceListAdapter(Activity c)
	{
		mLeDevices = new ArrayList<BluetoothDevice>();
		mInflator = c.getLayoutInflater();
		mSelected = -1;
	}

	public void addDevice(BluetoothDevice device)
	{
		// A linear search by address, so a device the scan reports again, even as a different
		// object, is dropped.
		for (BluetoothDevice known : mLeDevices)
		{
			if (known.getAddress().equals(device.getAddress()))
			{
				return;
			}
		}
		mLeDevices.add(device);
	}

	public BluetoothDevice getDevice(int position)
	{
		return mLeDevices.get(position);
	}

	public void clear()
	{
		mLeDevices.clear();
	}

	public void setSelected(int nSelected)
	{
		mSelected = nSelected;
	}

	@Override
	public int getCount()
	{
		return mLeDevices.size();
	}

	@Override
	public Object getItem(int i)
	{
		return mLeDevices.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		if (view == null)
		{
			view = mInflator.inflate(R.layout.listitem_device, null);
		}
		BluetoothDevice device = mLeDevices.get(i);
		((TextView)view.findViewById(R.id.device_name)).setText(device.getName());
		((TextView)view.findViewById(R.id.device_address)).setText(device.getAddress());
		// This is set on every call because a recycled view keeps the colour of the row it last
		// showed. 0x2FFFFFFF is white at alpha 0x2F, about 18 percent opacity.
		view.setBackgroundColor(i == mSelected ? 0x2FFFFFFF : Color.TRANSPARENT);
		return view;
	}
}
