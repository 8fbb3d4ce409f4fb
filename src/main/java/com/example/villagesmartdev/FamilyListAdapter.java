/*
 * Draws one row per UserRoomInfo with a display name, the umac joined to a label chosen by state,
 * and a delete text. The list is the caller's List stored by setData, not a copy. A delete tap
 * does not change the list; it sends message 108 with that row's umac to the static mMsgHandler,
 * which then decides what to remove. The selection index is stored and returned, but getView does
 * not use it.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.px.village.bean.UserRoomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of family members of a room.
 */
public class FamilyListAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Static and shared by every instance, and it must be assigned before any delete tap, because
     * the click handler calls sendMessage on it without a null check.
     */
    public static Handler mMsgHandler;

    private int mSelected;
    private LayoutInflater mInflator;

    private List<UserRoomInfo> mFamilyList;

    public FamilyListAdapter(Activity c) {
        super();
        mContext = c;
        mFamilyList = new ArrayList<UserRoomInfo>();
        mInflator = mContext.getLayoutInflater();
        // -1 means no row is selected.
        mSelected = -1;
    }

    /**
     * Empties whatever list is current, including one handed in through setData, because that list
     * is kept by reference.
     */
    public void clear() {
        mFamilyList.clear();
    }

    @Override
    public int getCount() {
        return mFamilyList.size();
    }

    @Override
    public Object getItem(int i) {
        return mFamilyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public int getSelected(){
        return mSelected;
    }

    public void setSelected(int nSelected){
            mSelected = nSelected;
    }

    public void setData(List<UserRoomInfo> blNodeList)
    {
        // A null argument leaves the previous list in place.
        if(blNodeList != null) {
            mFamilyList = blNodeList;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            // Inflation and the findViewById lookups happen only for new rows; a recycled row
            // reuses the ViewHolder saved in its tag.
            view = mInflator.inflate(R.layout.listitem_baseinfo, null);
            viewHolder = new ViewHolder();
            viewHolder.devImageView = (ImageView) view.findViewById(R.id.singal_imageview);
            viewHolder.deviceValue = (TextView) view.findViewById(R.id.item_value);
            viewHolder.deviceName = (TextView) view.findViewById(R.id.item_name);
            viewHolder.deleteTextView = (TextView) view.findViewById(R.id.delete_textview);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final UserRoomInfo userRoomInfo = mFamilyList.get(i);
        viewHolder.deviceName.setText(userRoomInfo.getShowName());
        // State 2 shows "有效" and any other state shows "无效", so umac "A1" with state 2 shows
        // "A1-有效".
        viewHolder.deviceValue.setText(userRoomInfo.getUmac() + "-" + (2==userRoomInfo.getState() ? "有效" : "无效"));

        // The listener is attached again on every bind, so a recycled row always sends the umac of
        // the entry it now shows.
        viewHolder.deleteTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = 108;
                        msg.obj = userRoomInfo.getUmac();
                        mMsgHandler.sendMessage(msg);
                    }
                }
        );

        return view;
    }

    class ViewHolder {
        TextView deviceName;
        TextView deviceValue;
        ImageView devImageView;
        TextView deleteTextView;
    }
}
