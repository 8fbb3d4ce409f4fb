/*
 * Feeds RoomInfo rows to an Android list view. setDataList swaps in the backing list, and getView
 * builds or reuses a row showing the room name, a "company - building - unit" line and a
 * background tint. The tint depends on mSelected, which callers set through setSelected. No method
 * here calls notifyDataSetChanged, so callers must refresh the list themselves after changing data
 * or selection.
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

import com.px.village.bean.RoomInfo;

import java.util.ArrayList;
import java.util.List;

public class RoomListAdapter extends BaseAdapter {
    private Activity mContext;
    private List<RoomInfo> mItemList;
    private LayoutInflater mInflator;
    /**
     * Starts at -1, which matches no position, so no row is highlighted until setSelected is
     * called.
     */
    private int mSelected;

    public RoomListAdapter(Activity context) {
        this.mContext = context;
        this.mItemList = new ArrayList<RoomInfo>();
        this.mInflator = this.mContext.getLayoutInflater();
        this.mSelected = -1;
    }

    /**
     * Empties whatever list is currently held, which after setDataList is the caller's own list.
     */
    public void clear() {
        this.mItemList.clear();
    }

    @Override
    public int getCount() {
        return this.mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    public int getSelected() {
        return this.mSelected;
    }

    public void setSelected(int nSelected) {
        this.mSelected = nSelected;
    }

    /**
     * Keeps the caller's list by reference rather than copying it; a null argument leaves the
     * current list in place.
     */
    public void setDataList(List<RoomInfo> dataList) {
        if (dataList != null) {
            this.mItemList = dataList;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflates with a null parent only when there is no recycled view; otherwise the
            // tagged ViewHolder skips the findViewById lookups.
            view = this.mInflator.inflate(R.layout.listitem_baseinfo, null);
            viewHolder = new ViewHolder();
            viewHolder.logoImageView = (ImageView) view.findViewById(R.id.singal_imageview);
            viewHolder.itemInfo = (TextView) view.findViewById(R.id.item_value);
            viewHolder.itemName = (TextView) view.findViewById(R.id.item_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        RoomInfo roomInfo = this.mItemList.get(position);
        String deviceName = roomInfo.getRoomName();
        if (deviceName != null && deviceName.length() > 0) {
            viewHolder.itemName.setText(deviceName);
        }
        // The unit line is written only when all three parts are non-null, e.g. "A - B - 3".
        if (roomInfo.getCmpName() != null && roomInfo.getBuildingName() != null && roomInfo.getUnitName() != null) {
            String unitStr = roomInfo.getCmpName() + " - " + roomInfo.getBuildingName() + " - " + roomInfo.getUnitName();
            viewHolder.itemInfo.setText(unitStr);
        }
        // Highlight the selected row and rows whose name contains the device token
        if (position == this.mSelected) {
            // A white overlay at about 18% opacity.
            view.setBackgroundColor(0x2FFFFFFF);
        } else if (deviceName != null && deviceName.indexOf(GlobalVarData.DEVICE_NAME_TOKEN) >= 0) {
            view.setBackgroundColor(0x2FFFFFFF);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    class ViewHolder {
        TextView itemInfo;
        TextView itemName;
        ImageView logoImageView;
    }
}
