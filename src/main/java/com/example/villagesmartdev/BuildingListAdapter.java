/*
 * Fills the name rows of NameListAdapter with each building's name, and inherits all list handling
 * from it.
 */
package com.example.villagesmartdev;

import android.app.Activity;

import com.px.village.bean.BuildingInfo;

/**
 * 楼栋列表: each BuildingInfo shown by its name.
 */
public class BuildingListAdapter extends NameListAdapter<BuildingInfo>
{
	public BuildingListAdapter(Activity c)
	{
		super(c);
	}

	@Override
	protected String getItemName(BuildingInfo item)
	{
		// A building whose name was never set gives null here, which the TextView shows as an
		// empty row.
		return item.getName();
	}
}
