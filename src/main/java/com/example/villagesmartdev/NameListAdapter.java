/*
 * A generic adapter for the picker lists. It holds a list of T, inflates one row per entry and
 * asks the subclass for each entry's text through getItemName, so a subclass supplies only that
 * one method.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows on listitem_baseinfo that show one name per entry: the base of the village, building and
 * unit pickers. A non-null list is kept by reference, like RoomListAdapter's.
 */
public abstract class NameListAdapter<T> extends BaseAdapter
{
	private List<T> mItemList;
	private LayoutInflater mInflator;

	public NameListAdapter(Activity c)
	{
		mItemList = new ArrayList<T>();
		mInflator = c.getLayoutInflater();
	}

	public void setDataList(List<T> dataList)
	{
		// A null list is ignored, so the list shown before stays in place.
		if(dataList != null)
		{
			mItemList = dataList;
		}
	}

	/** The text shown for one entry. */
	protected abstract String getItemName(T item);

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
		// Ids are simply row positions.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		if (view == null)
		{
			view = mInflator.inflate(R.layout.listitem_baseinfo, null);
			// The delete label is hidden only when a row is inflated. Recycled rows were also
			// inflated here, so the label stays hidden on every row.
			view.findViewById(R.id.delete_textview).setVisibility(View.GONE);
		}
		((TextView)view.findViewById(R.id.item_name)).setText(getItemName(mItemList.get(i)));
		return view;
	}
}
