/*
 * Fills the name rows of NameListAdapter with each village's name, and inherits all list handling
 * from it.
 */
package com.example.villagesmartdev;

import android.app.Activity;

import com.px.village.bean.VillageInfo;

/**
 * 小区列表: each VillageInfo shown by its name.
 */
public class VillageListAdapter extends NameListAdapter<VillageInfo>
{
	public VillageListAdapter(Activity c)
	{
		super(c);
	}

	@Override
	protected String getItemName(VillageInfo item)
	{
		return item.getName();
	}
}
