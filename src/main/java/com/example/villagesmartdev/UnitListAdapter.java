/*
 * Fills the name rows of NameListAdapter with each unit's unit name, and inherits all list
 * handling from it.
 */
package com.example.villagesmartdev;

import android.app.Activity;

import com.px.village.bean.UnitInfo;

/**
 * 单元列表: each UnitInfo shown by its name.
 */
public class UnitListAdapter extends NameListAdapter<UnitInfo>
{
	public UnitListAdapter(Activity c)
	{
		super(c);
	}

	@Override
	protected String getItemName(UnitInfo item)
	{
		return item.getUnitName();
	}
}
