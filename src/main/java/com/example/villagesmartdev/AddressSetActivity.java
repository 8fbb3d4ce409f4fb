/*
 * Shows the user's current address (village, building and unit, room) and the list of addresses
 * awaiting audit, and lets the user switch rooms from a popup. onCreate and onResume schedule
 * server queries on the main Handler; each one sets the shared mStrUrl and mMsgCode fields and
 * then starts a VisitServerUrlRunnable thread. That thread fetches the URL and posts the response
 * text back as a Message whose what field is the request code, or 133 on failure. handleMessage
 * then parses the XML with one of the DOM parser methods into mCurRoomList, mVillageList or
 * mCheckRoomList and updates the views. Room selections are written to GlobalVarData fields and
 * saved through GlobalVarData.saveConfigData.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.px.village.bean.RoomInfo;
import com.px.village.bean.VillageInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Activity for viewing and changing the user's registered address; all list and view updates
 * happen on the UI thread through mHandler.
 */
public class AddressSetActivity extends Activity {
	
	private TextView mSelDefaultAddressTextView;
	private TextView mVillageNameTextView;
	private TextView mBuildingUnitNameTextView;
	private TextView mRoomNameTextView;
	/**
	 * Shows the count of addresses in mCheckRoomList after each audit list response.
	 */
	private TextView mAduitCount;
	private TextView mSwitchTextView;
	private ImageView mSelVillageImageView;
	private LinearLayout mAuditListLayout;
	/**
	 * Shows the pending audit list through mRoomListAdapter, which onResume creates.
	 */
	private ListView mAddrListView;
	/**
	 * Replaced on every onResume; case 168 of the handler pushes mCheckRoomList into it.
	 */
	private RoomListAdapter mRoomListAdapter;
	/**
	 * Hidden once the audit query returns at least one address; the code never makes it visible
	 * again.
	 */
	private RelativeLayout mCheckAddrLayout;
	/**
	 * Static, so it is shared by every instance of this activity and survives after it closes;
	 * case 135 clears it before each parse so entries are not appended twice.
	 */
	public static ArrayList<VillageInfo> mVillageList = new ArrayList<VillageInfo>();
	/**
	 * Addresses awaiting audit, rebuilt from scratch on each response with code 168.
	 */
	private ArrayList<RoomInfo> mCheckRoomList = new ArrayList<RoomInfo>();
	/**
	 * Rooms from the room query response; this backs the room selection popup and decides whether
	 * case 132 fills in the address views.
	 */
	private ArrayList<RoomInfo> mCurRoomList = new ArrayList<RoomInfo>();
	/**
	 * Static village id, set when a room or village is chosen from a popup and copied into
	 * GlobalVarData.gCurVillageID.
	 */
	public static int mCurVillageID = -1;
	private int mCurRoomID = -1;
	
	/**
	 * Created on the main thread with no Looper argument, so handleMessage runs on the UI thread.
	 * The worker threads in VisitServerUrlRunnable post here, and the delayed request runnables
	 * also run here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The codes match the mMsgCode values set by the request runnables, plus 133 for a
			// failed fetch.
			int msgId = msg.what;
			switch (msgId) {
			// room info query response
			case 132:
				{
					// Raw response text with no line breaks, because getURLResponse joins the
					// lines it reads without separators.
					String strRepData = (String) msg.obj;
					parserRoomInfoRepXMLData(strRepData);
					// The views and saved config are updated only when the parse produced exactly
					// one room. With zero or several rooms the user must pick one from the popup
					// instead.
					if (1 == mCurRoomList.size()) {
						String strVillageName = "";
						String strBuildingName = "";
						String strUnitName = "";
						String strRoomName = "";
						int    nRid = 0;
						String strTok = "<buildingname>";
						// The fields below are read again from the raw text by finding the first
						// opening and closing tag. nPos1 > 0 requires the tag not to sit at index
						// 0, and a missing tag leaves the default value. Example: in
						// "<rep><rid>7</rid>" the tag "<rid>" is at 5 and has length 5, so
						// substring(10, 11) gives "7".
						int nPos1 = strRepData.indexOf(strTok);
						strTok = "</buildingname>";
						int nPos2 = strRepData.indexOf(strTok);
						if (nPos1 > 0 && nPos2 > 0) {
							int nLen = "<buildingname>".length();
							strBuildingName = strRepData.substring(nPos1+nLen, nPos2);
						}
						
						strTok = "<unitname>";
						nPos1 = strRepData.indexOf(strTok);
						strTok = "</unitname>";
						nPos2 = strRepData.indexOf(strTok);
						if (nPos1 > 0 && nPos2 > 0) {
							int nLen = "<unitname>".length();
							strUnitName = strRepData.substring(nPos1+nLen, nPos2);
						}
						
						strTok = "<roomname>";
						nPos1 = strRepData.indexOf(strTok);
						strTok = "</roomname>";
						nPos2 = strRepData.indexOf(strTok);
						if (nPos1 > 0 && nPos2 > 0) {
							int nLen = "<roomname>".length();
							strRoomName = strRepData.substring(nPos1+nLen, nPos2);
						}
						
						strTok = "<cmpname>";
						nPos1 = strRepData.indexOf(strTok);
						strTok = "</cmpname>";
						nPos2 = strRepData.indexOf(strTok);
						if (nPos1 > 0 && nPos2 > 0) {
							int nLen = "<cmpname>".length();
							strVillageName = strRepData.substring(nPos1+nLen, nPos2);
						}
						
						strTok = "<rid>";
						nPos1 = strRepData.indexOf(strTok);
						strTok = "</rid>";
						nPos2 = strRepData.indexOf(strTok);
						if (nPos1 > 0 && nPos2 > 0) {
							int nLen = "<rid>".length();
							// A non-numeric rid throws NumberFormatException here, which nothing
							// in this handler catches.
							nRid = Integer.valueOf(strRepData.substring(nPos1+nLen, nPos2));
						}
						
						// The building-unit view is set when either part is present, so a missing
						// part shows as an empty side of the dash.
						if (strBuildingName.length() > 0 || strUnitName.length() > 0) {
							mBuildingUnitNameTextView.setText(strBuildingName+"-"+strUnitName);	
						}						
						if (strRoomName.length() > 0) {
							mRoomNameTextView.setText(strRoomName);
						}	
						if (strVillageName.length() > 0) {
							mVillageNameTextView.setText(strVillageName);
						}
						// Saved even when empty, so a response that lacks a tag overwrites the
						// stored value with an empty string and the room id with 0.
						GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_VILLAGE, strVillageName);
						GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_BUILDING, strBuildingName);
						GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_UNIT, strUnitName);
						GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_ROOM, strRoomName);
						GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_ROOM_ID, Integer.toString(nRid));
						// The combined registered address is filled in only if none is set yet, so
						// an existing value is never replaced here.
						if (null == GlobalVarData.gCurRegAddr || 0 == GlobalVarData.gCurRegAddr.length()) {
							GlobalVarData.gCurRegAddr = strVillageName + "-" + strBuildingName + "-"
									                  + strUnitName + "-" + strRoomName;
						}
					}
				}
				break;
				
			// network access failed
			case 133:
				// Sent by VisitServerUrlRunnable whenever getURLResponse returned null, whatever
				// request was made; msg.obj is null in this case.
				Toast.makeText(AddressSetActivity.this, "访问网络失败！", Toast.LENGTH_SHORT).show();
				break;
				
			// village list query response
			case 135:
				{
					String strRepData = (String) msg.obj;
					// The list is static and parserVillageQueryRepXMLData only appends, so it must
					// be cleared first or the entries from earlier responses would remain.
					mVillageList.clear();
					parserVillageQueryRepXMLData(strRepData);
				}
				break;
				
			// address audit list query response
			case 168:
				{
					String strRepData = (String) msg.obj;
					// This query runs from both onCreate and onResume, so clearing here lets the
					// second response replace the list rather than double it.
					mCheckRoomList.clear();
					parserRoomCheckQueryRepXMLData(strRepData);
					// mRoomListAdapter exists by now because onResume, which creates it, runs
					// before the 800 ms delayed request can complete.
					mRoomListAdapter.setDataList(mCheckRoomList);
					mAduitCount.setText("您有"+mCheckRoomList.size()+"个住址正在");
					
					// The null check can never fail because the field is initialised and only ever
					// cleared.
					if (null != mCheckRoomList && mCheckRoomList.size() > 0) {
						mCheckAddrLayout.setVisibility(View.GONE);
					}
					mRoomListAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
		
	/**
	 * Written by each scheduled request just before its thread starts and copied by
	 * VisitServerUrlRunnable.run. A new request must not overwrite these fields before the
	 * previous thread has read them; the 200, 800 and 1800 ms delays keep the requests apart.
	 */
	private String mStrUrl = "";
	private int mMsgCode = 0;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_address);
		
		// Every findViewById result is cast to a concrete widget type, so these ids must refer to
		// views of those types in R.layout.activity_address.
		mSelDefaultAddressTextView = (TextView) findViewById(R.id.sel_address_textview);
		mVillageNameTextView = (TextView) findViewById(R.id.village_name_textview);
		mBuildingUnitNameTextView = (TextView) findViewById(R.id.building_unit_textview);
		mRoomNameTextView = (TextView) findViewById(R.id.room_name_textview);
		mAduitCount = (TextView) findViewById(R.id.textview1);
		mSwitchTextView = (TextView) findViewById(R.id.switch_textview);
		mSelVillageImageView = (ImageView) findViewById(R.id.village_sel_imageview);
		mAddrListView = (ListView) findViewById(R.id.addr_listview);	
		mCheckAddrLayout = (RelativeLayout) findViewById(R.id.check_addr_layout);
		mAuditListLayout = (LinearLayout) findViewById(R.id.audit_list);
		// Tapping the audit list opens AduitActivity; the list is queried again when this activity
		// resumes.
		mAuditListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressSetActivity.this, AduitActivity.class);
				startActivity(intent);
			}			
		});
		
		View backView = findViewById(R.id.back_imageview);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressSetActivity.this.finish();
			}
		});
		
		View selAreaLayout = findViewById(R.id.sel_area_layout);
		selAreaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopSelAddrWindow();
			}
		});
		
		// Unlike the two layouts below, this opens AddressSetRoomActivity without passing the
		// current building, unit or room through its static fields.
		mSelDefaultAddressTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(AddressSetActivity.this, AddressSetRoomActivity.class);				
				startActivity(mainIntent);
			}
		});
		
		View setBuildLayout = findViewById(R.id.set_build_layout);
		setBuildLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(AddressSetActivity.this, AddressSetRoomActivity.class);
				// The target activity reads these static fields, so they must be set before
				// startActivity.
				AddressSetRoomActivity.sBuildingUnit = mBuildingUnitNameTextView.getText().toString();
				AddressSetRoomActivity.sRoomName = mRoomNameTextView.getText().toString();
				startActivity(mainIntent);
			}
		});
		
		View setRoomLayout = findViewById(R.id.set_room_layout);
		setRoomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(AddressSetActivity.this, AddressSetRoomActivity.class);
				AddressSetRoomActivity.sBuildingUnit = mBuildingUnitNameTextView.getText().toString();
				AddressSetRoomActivity.sRoomName = mRoomNameTextView.getText().toString();
				// Only the room layout also passes the current village id.
				AddressSetRoomActivity.sCid = GlobalVarData.gCurVillageID;
				startActivity(mainIntent);
			}			
		});
		
		// Hints show only while a view's text is empty, which is the case until a value is known.
		mVillageNameTextView.setHint("没有已添加的小区信息");
		mBuildingUnitNameTextView.setHint("没有楼栋消息");
		mRoomNameTextView.setHint("没有房间消息");
		if (GlobalVarData.gCurVillageName.length() > 0) {
			mVillageNameTextView.setText(GlobalVarData.gCurVillageName);
		}
		// Building and unit are both needed here, unlike case 132, which accepts either one.
		if (GlobalVarData.gCurBuildingName.length() > 0 && GlobalVarData.gCurUnitName.length() > 0) {
			mBuildingUnitNameTextView.setText(GlobalVarData.gCurBuildingName+"-"+GlobalVarData.gCurUnitName);
		}
		if (GlobalVarData.gCurRoomName.length() > 0) {
			mRoomNameTextView.setText(GlobalVarData.gCurRoomName);
		}
		// Room query for the current user, identified by GlobalVarData.gCurUserName. It runs
		// first, at 200 ms, and its response is handled by case 132.
		mHandler.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
    			// The user name is appended without URL encoding, so it is sent exactly as stored.
    			mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER
				+ ":"
				+ GlobalVarData.PX_PROD_FD_SERVER_PORT
				+ "/doordev/village/cmp_room_query.jsp?umac=" + GlobalVarData.gCurUserName;
    			mMsgCode = 132;		
    			svrHttpThread.start();
    		}
    	}, 200);
		// Village list query, handled by case 135. It is scheduled last, at 1800 ms, so that it is
		// the third of the three requests to write mStrUrl and mMsgCode.
		mHandler.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
    			
    			mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER
				+ ":"
				+ GlobalVarData.PX_PROD_FD_SERVER_PORT
				+ "/doordev/room/village_query.jsp";
    			mMsgCode = 135;	
    			svrHttpThread.start();
    		}
    	}, 1800);
		
		// Audit list query at 800 ms, handled by case 168; onResume schedules the same request
		// again.
		mHandler.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
    			
    			mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER
        				+ ":"
        				+ GlobalVarData.PX_PROD_FD_SERVER_PORT
        				+ "/doordev/village/useradd_check_query.jsp?";
               	mStrUrl += "umac=" + GlobalVarData.gCurUserName;
        		
    			mMsgCode = 168;		
    			svrHttpThread.start();
    		}
    	}, 800);	
		
		if (GlobalVarData.gCurVillageName.length() > 0) {
			mVillageNameTextView.setText(GlobalVarData.gCurVillageName);
		}
		if (GlobalVarData.gCurBuildingName.length() > 0 && GlobalVarData.gCurUnitName.length() > 0) {
			mBuildingUnitNameTextView.setText(GlobalVarData.gCurBuildingName+"-"+GlobalVarData.gCurUnitName);
		}
		if (GlobalVarData.gCurRoomName.length() > 0) {
			mRoomNameTextView.setText(GlobalVarData.gCurRoomName);
		}
	}
	
	/**
	 * Rebuilds the audit list adapter and queries the list again each time the activity returns to
	 * the foreground, for example after coming back from AduitActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		mRoomListAdapter = new RoomListAdapter(this);	
		mAddrListView.setAdapter(mRoomListAdapter);		
		
		mHandler.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
    			
    			mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER
        				+ ":"
        				+ GlobalVarData.PX_PROD_FD_SERVER_PORT
        				+ "/doordev/village/useradd_check_query.jsp?";
               	mStrUrl += "umac=" + GlobalVarData.gCurUserName;
        		
    			mMsgCode = 168;		
    			svrHttpThread.start();
    		}
    	}, 800);
	}
	
	/**
	 * Shows a dropdown under mSwitchTextView listing the rooms in mCurRoomList. Picking one makes
	 * that room current in the views, in GlobalVarData and in saved config, then dismisses the
	 * popup.
	 */
	private void initPopSelAddrWindow() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_sel_address, null);
		
		Resources res = getResources();
		int nWidth = res.getDimensionPixelSize(R.dimen.room_popwindow_width);
		int nHeight = res.getDimensionPixelSize(R.dimen.room_popwindow_height);
		
		// The view passed here is used as the content view only until setContentView replaces it
		// on the next line.
		final PopupWindow popupWindow = new PopupWindow(findViewById(R.id.switch_textview), nWidth, nHeight);
		popupWindow.setContentView(contentView);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that setOutsideTouchable can close the popup on a touch
		// outside it; the bitmap itself is null.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		
        final ListView listView = (ListView) contentView.findViewById(R.id.village_listview);
        RoomListAdapter roomListAdapter = new RoomListAdapter(this);
        // The adapter is given mCurRoomList, and the click handler indexes that same list, so a
        // list position maps directly to a room.
        roomListAdapter.setDataList(mCurRoomList);
        listView.setAdapter(roomListAdapter);
        popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(mSwitchTextView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					// Any exception here, such as an out-of-range position, is swallowed. The
					// popup then stays open and no state changes.
					RoomInfo roomInfo = mCurRoomList.get(position);
					
					mCurRoomID = roomInfo.getRid();
					mCurVillageID = roomInfo.getCid();
					
					GlobalVarData.gCurBuildingName = roomInfo.getBuildingName();
					GlobalVarData.gCurUnitName     = roomInfo.getUnitName();
					GlobalVarData.gCurVillageName  = roomInfo.getCmpName();
					GlobalVarData.gCurRoomName     = roomInfo.getRoomName();
					mVillageNameTextView.setText(GlobalVarData.gCurVillageName);
					mBuildingUnitNameTextView.setText(GlobalVarData.gCurBuildingName+"-"+GlobalVarData.gCurUnitName);
					mRoomNameTextView.setText(GlobalVarData.gCurRoomName);
					GlobalVarData.gCurVillageID    = mCurVillageID;
					GlobalVarData.gCurRoomID       = mCurRoomID;
					GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_VILLAGE, GlobalVarData.gCurVillageName);
					GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_BUILDING, GlobalVarData.gCurBuildingName);
					GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_UNIT, GlobalVarData.gCurUnitName);
					GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_ROOM, GlobalVarData.gCurRoomName);
					// Unlike case 132, the village id is kept only in memory here; of the ids,
					// only the room id is saved to config.
					GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_ROOM_ID, Integer.toString(GlobalVarData.gCurRoomID));
					
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	/**
	 * Same pattern as initPopSelAddrWindow, but for the static village list, anchored under
	 * mSelVillageImageView.
	 */
	private void initPopWindow() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_sel_village_view, null);
		
		Resources res = getResources();
		int nWidth = res.getDimensionPixelSize(R.dimen.room_popwindow_width);
		int nHeight = res.getDimensionPixelSize(R.dimen.room_popwindow_height);
		
		final PopupWindow popupWindow = new PopupWindow(findViewById(R.id.switch_textview), nWidth, nHeight);
		popupWindow.setContentView(contentView);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		
        final ListView listView = (ListView) contentView.findViewById(R.id.village_listview);
        VillageListAdapter villageListAdapter = new VillageListAdapter(this);
        villageListAdapter.setDataList(mVillageList);
        listView.setAdapter(villageListAdapter);
        popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(mSelVillageImageView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					// Selecting a village updates only the village id and name in memory; nothing
					// is saved to config, and the building and room views are left as they were.
					VillageInfo villageInfo = mVillageList.get(position);
					
					mCurVillageID = villageInfo.getCid();
					mVillageNameTextView.setText(villageInfo.getName());
					GlobalVarData.gCurVillageID = mCurVillageID;		
					GlobalVarData.gCurVillageName = villageInfo.getName();
					
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	/**
	 * Performs a blocking GET and returns the body, or null on a malformed URL or any I/O error.
	 * It must run off the UI thread, which VisitServerUrlRunnable ensures.
	 */
	private String getURLResponse(String urlString) {
		HttpURLConnection conn = null;
		InputStream is = null;
		// The initial capacity is 100*1024 chars; the buffer grows beyond that if needed.
		StringBuffer  strBuf = new StringBuffer(100*1024);
		try {
			URL url = new URL(urlString);          
			conn = (HttpURLConnection) url.openConnection();                   
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			is = conn.getInputStream();
			// Decodes with the platform default charset, since no charset is given.
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bufferReader = new BufferedReader(isr);

			String inputLine = "";
			// readLine drops line terminators and the lines are appended back to back, so the
			// result is one line of text. The indexOf tag search in case 132 relies on this.
			while ((inputLine = bufferReader.readLine()) != null) {
				strBuf.append(inputLine);
			}
		}

		catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		finally {
			// Runs on both success and failure, closing the stream and releasing the connection
			// before the method returns.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (conn != null) {
				conn.disconnect();
			}
		}

		return strBuf.toString();
	}
	
	/**
	 * Appends one VillageInfo to the static mVillageList for each cmpinfo child of every rep
	 * element; it never clears the list itself. Parse errors are printed and leave the villages
	 * already added in place.
	 */
	public void parserVillageQueryRepXMLData(String strXML) {
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		try {
			// External entity loading is switched off where the parser supports it; if it does
			// not, parsing continues with the defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Converts with the default charset. A null strXML would throw here, which is why case
			// 133 never calls a parser.
			Document doc=builder.parse(new ByteArrayInputStream(strXML.getBytes()));
			NodeList nl=doc.getElementsByTagName("rep");
			
			for(int i=0;i<nl.getLength();i++) {
				Node devs=nl.item(i);
				// getChildNodes also returns whitespace text nodes; they are skipped because their
				// name is #text and matches no tag.
				NodeList devList = devs.getChildNodes();
			
				if (null != devList) {
					for(int k=0;k<devList.getLength();k++) {
						Node mission=devList.item(k);
						String strName = mission.getNodeName();				
							
						if ("cmpinfo".equalsIgnoreCase(strName)) {
							VillageInfo villageInfo = new VillageInfo();
							NodeList missionInfoList = mission.getChildNodes();
							for (int n=0; n<missionInfoList.getLength(); n++) {
								Node info = missionInfoList.item(n);  
								String infoName = info.getNodeName();
								if ("cid".equalsIgnoreCase(infoName)) {
									// Number fields use Integer.valueOf or Long.valueOf, which
									// throw NumberFormatException on non-numeric text; none of the
									// catch clauses below handle it.
									villageInfo.setCid(Integer.valueOf(info.getTextContent()));
								}
								
								if ("name".equalsIgnoreCase(infoName)) {
									villageInfo.setName(info.getTextContent());
								}
								
								if ("type".equalsIgnoreCase(infoName)) {
									villageInfo.setType(Integer.valueOf(info.getTextContent()));
								}
								
								if ("addr".equalsIgnoreCase(infoName)) {
									villageInfo.setAddress(info.getTextContent());
								}
								
								if ("desc".equalsIgnoreCase(infoName)) {
									villageInfo.setDesc(info.getTextContent());
								}
								
								if ("regtime".equalsIgnoreCase(infoName)) {
									villageInfo.setRegTime(Long.valueOf(info.getTextContent()));
								}
								
								if ("state".equalsIgnoreCase(infoName)) {
									villageInfo.setState(Integer.valueOf(info.getTextContent()));
								}
								
							}
							mVillageList.add(villageInfo);
						}
					}
				}
			}
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends one RoomInfo per addrinfo child of each repdata element to mCheckRoomList. Case 168
	 * clears the list before calling it.
	 */
	public void parserRoomCheckQueryRepXMLData(String strXML) {
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc=builder.parse(new ByteArrayInputStream(strXML.getBytes()));
			NodeList nl=doc.getElementsByTagName("repdata");
			
			for(int i=0;i<nl.getLength();i++) {
				Node devs=nl.item(i);
				NodeList devList = devs.getChildNodes();
			
				if (null != devList) {
					for(int k=0;k<devList.getLength();k++) {
						Node mission=devList.item(k);
						String strName = mission.getNodeName();				
							
						if ("addrinfo".equalsIgnoreCase(strName)) {
							RoomInfo roomInfo = new RoomInfo();
							NodeList missionInfoList = mission.getChildNodes();
							for (int n=0; n<missionInfoList.getLength(); n++) {
								Node info = missionInfoList.item(n);  
								String infoName = info.getNodeName();
								if ("cid".equalsIgnoreCase(infoName)) {
									roomInfo.setCid(Integer.valueOf(info.getTextContent()));
								}
								
								// Both name and roomname set the room name, so whichever appears
								// later within addrinfo wins.
								if ("name".equalsIgnoreCase(infoName)) {
									roomInfo.setRoomName(info.getTextContent());
								}
								
								if ("cmpname".equalsIgnoreCase(infoName)) {
									roomInfo.setCmpName(info.getTextContent());
								}
								
								if ("buildingname".equalsIgnoreCase(infoName)) {
									roomInfo.setBuildingName(info.getTextContent());
								}
								
								if ("unitname".equalsIgnoreCase(infoName)) {
									roomInfo.setUnitName(info.getTextContent());
								}
								
								if ("roomname".equalsIgnoreCase(infoName)) {
									roomInfo.setRoomName(info.getTextContent());
								}
								
								if ("did".equalsIgnoreCase(infoName)) {
									roomInfo.setDid(Integer.valueOf(info.getTextContent()));
								}
								
								if ("uid".equalsIgnoreCase(infoName)) {
									roomInfo.setUid(Integer.valueOf(info.getTextContent()));
								}
								
								if ("rid".equalsIgnoreCase(infoName)) {
									roomInfo.setRid(Integer.valueOf(info.getTextContent()));
								}
								
								if ("checkstate".equalsIgnoreCase(infoName)) {
									// The checkstate element is stored as the room's state.
									roomInfo.setState(Integer.valueOf(info.getTextContent()));
								}
							}
							mCheckRoomList.add(roomInfo);
						}
					}
				}
			}
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends one RoomInfo per roominfo child of each repdata element to mCurRoomList. Case 132
	 * then uses the list size to decide whether to fill in the address views.
	 */
	public void parserRoomInfoRepXMLData(String strXML) {
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc=builder.parse(new ByteArrayInputStream(strXML.getBytes()));
			NodeList nl=doc.getElementsByTagName("repdata");
			
			for(int i=0;i<nl.getLength();i++) {
				Node devs=nl.item(i);
				NodeList devList = devs.getChildNodes();
			
				if (null != devList) {
					for(int k=0;k<devList.getLength();k++) {
						Node mission=devList.item(k);
						String strName = mission.getNodeName();				
							
						if ("roominfo".equalsIgnoreCase(strName)) {
							RoomInfo roomInfo = new RoomInfo();
							NodeList missionInfoList = mission.getChildNodes();
							for (int n=0; n<missionInfoList.getLength(); n++) {
								Node info = missionInfoList.item(n);  
								String infoName = info.getNodeName();
								if ("cid".equalsIgnoreCase(infoName)) {
									roomInfo.setCid(Integer.valueOf(info.getTextContent()));
								}
								
								if ("name".equalsIgnoreCase(infoName)) {
									// As in the audit parser, name and roomname both feed
									// setRoomName, and the last one in document order is kept.
									roomInfo.setRoomName(info.getTextContent());
								}
								
								if ("cmpname".equalsIgnoreCase(infoName)) {
									roomInfo.setCmpName(info.getTextContent());
								}
								
								if ("buildingname".equalsIgnoreCase(infoName)) {
									roomInfo.setBuildingName(info.getTextContent());
								}
								
								if ("unitname".equalsIgnoreCase(infoName)) {
									roomInfo.setUnitName(info.getTextContent());
								}
								
								if ("roomname".equalsIgnoreCase(infoName)) {
									roomInfo.setRoomName(info.getTextContent());
								}
								
								if ("did".equalsIgnoreCase(infoName)) {
									roomInfo.setDid(Integer.valueOf(info.getTextContent()));
								}
								
								if ("uid".equalsIgnoreCase(infoName)) {
									roomInfo.setUid(Integer.valueOf(info.getTextContent()));
								}
								
								if ("rid".equalsIgnoreCase(infoName)) {
									roomInfo.setRid(Integer.valueOf(info.getTextContent()));
								}
																
								if ("checkstate".equalsIgnoreCase(infoName)) {
									roomInfo.setState(Integer.valueOf(info.getTextContent()));
								}
							}
							// The list is not cleared first in this method, so rooms from any
							// earlier call remain in it.
							mCurRoomList.add(roomInfo);
						}
					}
				}
			}
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Worker for one request. It takes the URL and result code from the activity's shared fields
	 * at the moment it runs and hands the response back to mHandler.
	 */
	class VisitServerUrlRunnable implements Runnable {		
		VisitServerUrlRunnable() {
			
		}
	
		@Override
		public void run() {
			// Copied straight away into locals so that a later request changing the fields does
			// not affect this fetch, although one changed before this line is read would.
			String strUrl = mStrUrl;
			int msgCode = mMsgCode;
			String strReponse = getURLResponse(strUrl);
			
			Message msg = new Message();
			// A null response, meaning the fetch failed, becomes code 133 regardless of which
			// request was made.
			msg.what = strReponse == null ? 133 : msgCode;
			msg.obj = strReponse;
			mHandler.sendMessage(msg); // 将该Message发送到UI线程中			
		}
	}
}
