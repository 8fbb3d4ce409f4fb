/*
 * Lets a user register an address by picking a village, building, unit and room in turn, each from
 * a list the server returns, and then submitting the address for review. Every request is set up
 * on the main thread by assigning mStrUrl and mMsgCode and starting a VisitServerUrlRunnable
 * thread, which fetches the URL and sends the body back to mHandler under that code. mHandler
 * clears the matching list and passes the XML to one of four parsers, which refill the lists the
 * popups show. Each pick stores its id in a static field (sCid, sBuildingID, sCurUnitID, sRoomID)
 * that the next query or the submit URL reads, so each query depends on the picks made before it.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.px.svr.data.SvrDataParser;
import com.px.village.bean.BuildingInfo;
import com.px.village.bean.RoomInfo;
import com.px.village.bean.UnitInfo;
import com.px.village.bean.VillageInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The static fields keep the picks and the village list for the life of the process, so a new
 * instance of this screen starts from the last values stored there.
 */
public class AddressSetRoomActivity extends Activity{
	
	/**
	 * Static, so it outlives the activity; when it is non-empty, onCreate copies it into the
	 * building input.
	 */
	public static String sBuildingUnit = "";	//记录单元名字
	/**
	 * Likewise copied into the room input by onCreate when it is non-empty.
	 */
	public static String sRoomName = "";
	/**
	 * Starts at 0; the room pick sets it, and the submit URL sends it as rid.
	 */
	public static int  sRoomID = 0;
	public static int  sBuildingID = 0;
	public static int  sCurUnitID = 0;
	/**
	 * Set by the village pick here and read by the unit and room queries as their cid parameter.
	 */
	public static int  sCid = 0;
	
	private EditText mBuildingEditText;
	private EditText mUnitEditText;
	private EditText mRoomNameEditText; //房间号输入控件

	private EditText mVillageEditText;  //选择当前小区的控件
	private RelativeLayout mSelVillage; //选择当前小区的控件
	private ImageView mSelVillageImageView; //选择当前小区的下拉框按钮控件;
	private ImageView mSelBuildingImageView;  //选择当前楼栋的下拉框按钮控件;
	private ImageView mSelUnitImageView;      //选择当前单元的下拉框按钮控件;
	private ImageView mSelRoomImageView;      //选择当前房间的下拉框按钮控件;

	private RelativeLayout  mSaveLayout;	
	
	/**
	 * The same list objects are reused for every reply: handleMessage clears and refills them, and
	 * each popup hands the current object to its adapter.
	 */
	private ArrayList<BuildingInfo> mBuildingList = new ArrayList<BuildingInfo>();
	private ArrayList<UnitInfo>     mUnitList = new ArrayList<UnitInfo> ();	
	private ArrayList<RoomInfo>    mRoomList = new ArrayList<RoomInfo> ();
	/**
	 * Static and public, so one village list is shared by every instance and survives after this
	 * screen closes.
	 */
	public static ArrayList<VillageInfo> mVillageList = new ArrayList<VillageInfo>();

	/**
	 * Set by the building, unit and room picks; the submit handler reads the text inputs instead,
	 * through local variables with the same names.
	 */
	public String strBuildingName;
	public String strUnitName;
	public String strRoomName;
	
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and every branch below runs there; worker threads only send messages to it and never touch
	 * views.
	 */
	Handler mHandler = new Handler() 
	{
		@Override
	    public void handleMessage(Message msg) 
	    {     
			super.handleMessage(msg);
			// Each code is the mMsgCode the request was started with, except that 151 replaces it
			// whenever the fetch returned null.
			int msgId = msg.what;
			switch (msgId) 
			{	
			case 131: //用户选择小区查询RSP;
				{	
					String strRepData = (String)msg.obj;
					// Clearing first makes each reply replace the list rather than append to it;
					// if parsing then fails, the list stays empty.
					mVillageList.clear();
					parserVillageQueryRepXMLData(strRepData);
				    break;
				}
			case 135: //楼栋查询RSP;
				{	
					String strRepData = (String)msg.obj;
					mBuildingList.clear();
					parserBuildingQueryRepXMLData(strRepData);					
				    break;
				}
			case 137: //单元查询RSP;
				{	
					String strRepData = (String)msg.obj;
					mUnitList.clear();
					parserUnitQueryRepXMLData(strRepData);					
				    break;
				}
			case 139: //房间查询RSP;
				{	
					String strRepData = (String)msg.obj;
					mRoomList.clear();
					parserRoomQueryRepXMLData(strRepData);					
				    break;
				}
			case 150: //地址提交审核RSP;
				{	
					String strRepData = (String)msg.obj;
					// Only a successful fetch reaches this case, since a null body is sent as 151.
					int nReturnCode = SvrDataParser.getRepCodeXMLData(strRepData);
				    // A reply code of 0 closes the screen; any other code keeps it open with the
				    // inputs intact so the user can submit again.
				    if (nReturnCode == 0)
				    {
					    Toast.makeText(AddressSetRoomActivity.this, "地址提交审核成功！ 请稍待物业审核结果.", Toast.LENGTH_SHORT).show();	
	                    finish();						    	
				    }
				    else
				    {
					    Toast.makeText(AddressSetRoomActivity.this, "地址提交审核失败！", Toast.LENGTH_SHORT).show();				    	
				    }
				    break;
				}
			// Every request kind shares this code, so one toast covers a failed list query and a
			// failed submit alike, and the lists keep their earlier contents.
			case 151: //请求服务器端失败;
				{	
				    Toast.makeText(AddressSetRoomActivity.this, "访问网络失败！", Toast.LENGTH_SHORT).show();				    	
				    break;
				}	
			// Replies tagged 132 land here, so the body of the cmp_room_query request started in
			// onCreate is not used by this class.
			default:
				break;
			}
		}
	};
	
	@Override  
	public void onCreate(Bundle savedInstanceState) 
	{  
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.activity_address2);
		
        mBuildingEditText = (EditText)findViewById(R.id.build_edittext);
        mUnitEditText = (EditText)findViewById(R.id.unit_edittext);
        mRoomNameEditText = (EditText)findViewById(R.id.room_edittext);        
        
		mVillageEditText  = (EditText)findViewById(R.id.village_edittext);
		mSelVillageImageView = (ImageView)findViewById(R.id.sel_village_imageview);		
		mSelBuildingImageView = (ImageView)findViewById(R.id.sel_building_imageview);		
		mSelUnitImageView = (ImageView)findViewById(R.id.sel_unit_imageview);		
		mSelRoomImageView = (ImageView)findViewById(R.id.sel_room_imageview);		
		mSelVillage = (RelativeLayout)findViewById(R.id.sel_village);	
		mSaveLayout     = (RelativeLayout)findViewById(R.id.save_textview2);
        
		View backView = findViewById(R.id.back_imageview);			 
		backView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mSaveLayout.setOnClickListener(new View.OnClickListener() 
		{  
			@Override  
			public void onClick(View v) 
			{ 
				try
				{
                    // The address sent is whatever the three inputs hold at tap time, whether
                    // typed or filled in by a pick.
                    String strBuildingUnit = mBuildingEditText.getEditableText().toString();
                    String strUnitName = mUnitEditText.getEditableText().toString();
                    String strRoomName = mRoomNameEditText.getEditableText().toString();
                    
                    // Each value is percent-encoded as UTF-8 so that spaces and non-ASCII text
                    // survive in the query string; for example "Unit 2" becomes "Unit+2".
                    strBuildingUnit = java.net.URLEncoder.encode(strBuildingUnit,"utf-8");
                    strUnitName = java.net.URLEncoder.encode(strUnitName,"utf-8");
                    strRoomName = java.net.URLEncoder.encode(strRoomName,"utf-8");
                    
                    // rid comes from the static sRoomID, not from the room text, so it is the last
                    // id stored there even if the room input was edited by hand.
                    mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"+GlobalVarData.PX_PROD_FD_SERVER_PORT+"/doordev/village/user_addr_check_db.jsp?umac="+GlobalVarData.gCurUserName
                    		  +"&cid="+GlobalVarData.gCurVillageID+"&cmpname="+java.net.URLEncoder.encode(GlobalVarData.gCurVillageName,"utf-8")+"&buildingname="+strBuildingUnit+"&unitname="+strUnitName+"&rid="+sRoomID+"&roomname="+strRoomName;
                    mMsgCode = 150;
                    Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
                    svrHttpThread.start();
                    
				}
				catch (Exception e) 
				{			
					// Reached when building the URL throws, for example on an encoding error; no
					// request is started in that case.
					Toast.makeText(AddressSetRoomActivity.this, "提交审核失败！"+e.toString(), Toast.LENGTH_SHORT).show();
		        }				
			}
		});		

        //---------------------------------------------------------
        mHandler.post(new Runnable() 
		{ 
			@Override
			public void run() {		
                 // Posted rather than run inline, so the village list request starts after
                 // onCreate returns; its reply arrives as 131 and fills mVillageList.
                 mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"+GlobalVarData.PX_PROD_FD_SERVER_PORT+"/doordev/room/village_query.jsp";
                 mMsgCode = 131;
                 Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
                 svrHttpThread.start();
			} 
		});	
	   //---------------------------------------------------------------------------------------------------		
		mSelVillage.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				initPopWindow();
			}
		});	 
		View selBuildingView = findViewById(R.id.sel_building_imageview);
		selBuildingView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				initBuildingPopWindow();
			}
		});
		View selUnitView = findViewById(R.id.sel_unit_imageview);
		selUnitView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				initUnitPopWindow();
			}
		});
		View selRoomView = findViewById(R.id.sel_room_imageview);
		selRoomView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				initRoomPopWindow();
			}
		});		
		//============================================================================
		if (sBuildingUnit.length() > 0)
		{
            // Only non-empty static values overwrite the inputs, so an empty string keeps whatever
            // text the layout supplies.
            mBuildingEditText.setText(sBuildingUnit);			
		}
		if (sRoomName.length() > 0)
		{
            mRoomNameEditText.setText(sRoomName);			
		}
		//----------------------------------------------------
		mHandler.postDelayed(new Runnable() 
		{ 
			@Override
			public void run() {		
                 // Runs on the main thread 200 ms after onCreate, so setting mStrUrl here cannot
                 // interleave with the village request set up above.
                 mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"+GlobalVarData.PX_PROD_FD_SERVER_PORT+"/doordev/village/cmp_room_query.jsp?umac="+GlobalVarData.gCurUserName;
                 mMsgCode = 132;
                 Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
                 svrHttpThread.start();
			} 
		},
		200);
	}	
	
	private void initPopWindow() 
	{ //显示当前小区界面;
		// The inflated layout becomes the popup content; the view passed to the PopupWindow
		// constructor is replaced by setContentView below.
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.menu_sel_village_view, null);
        Resources res = getResources();
		// Width and height come from dimension resources, converted to whole pixels for this
		// device; all four popups use the same pair.
		int nWidth = res.getDimensionPixelSize(R.dimen.room_popwindow_width);
	    int nHeight = res.getDimensionPixelSize(R.dimen.room_popwindow_height);	

		final PopupWindow popupWindow = new PopupWindow(findViewById(R.id.sel_village_imageview),
		        nWidth,
			    nHeight);
		popupWindow.setContentView(contentView);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// Giving the popup a background drawable, here an empty bitmap that draws nothing, lets an
		// outside-touchable popup close on a touch outside it or on back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		ListView listView = (ListView) contentView
				.findViewById(R.id.village_listview);
		// Opening the popup sends no request; it uses mVillageList as filled by the earlier 131
		// reply, which is empty until that reply has been parsed.
		VillageListAdapter villageListAdapter = new VillageListAdapter(this);
		villageListAdapter.setDataList(mVillageList);
		listView.setAdapter(villageListAdapter);

		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(mSelVillageImageView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) 
			{
				try
				{
			        // The clicked position indexes mVillageList directly; an out-of-range index
			        // throws and is swallowed below, so no field changes and the popup stays open.
			        VillageInfo villageInfo = mVillageList.get(position);
			        
			        // The same id goes to three places: AddressSetActivity.mCurVillageID,
			        // GlobalVarData.gCurVillageID and, below, sCid.
			        AddressSetActivity.mCurVillageID = villageInfo.getCid();
					mVillageEditText.setText(villageInfo.getName());	
		            //-------------------------------------------------
					GlobalVarData.gCurVillageID = AddressSetActivity.mCurVillageID;	//保存当前选择的小区ID;
					GlobalVarData.gCurVillageName = villageInfo.getName();			//当前小区名字，其它需要使用;
					
	                // Delayed by 800 ms. The URL is built when the runnable runs, so it uses
	                // GlobalVarData.gCurVillageID as it is at that moment, not as it was at the
	                // tap.
	                mHandler.postDelayed(new Runnable() 
	        		{ 
	        			@Override
	        			public void run() {		
	        	             mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"+GlobalVarData.PX_PROD_FD_SERVER_PORT+"/doordev/room/village_building_query.jsp?cid="+GlobalVarData.gCurVillageID+"&qtype=building";
	        	             mMsgCode = 135;
	        	             Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
	        	             svrHttpThread.start();
	        			} 
	        		}, 
	        		800);					
					//--------------------------------------------------
	        	    sCid = GlobalVarData.gCurVillageID;
					// Dismissed only after every step above has succeeded; an exception skips this
					// and leaves the popup open.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}		
				}
				catch (Exception e) 
				{					
				}				
			}			
		});
	}
	
	private void initBuildingPopWindow() 
	{ //显示当前楼栋界面;
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.menu_sel_building_view, null);
        Resources res = getResources();
		int nWidth = res.getDimensionPixelSize(R.dimen.room_popwindow_width);
	    int nHeight = res.getDimensionPixelSize(R.dimen.room_popwindow_height);	

		final PopupWindow popupWindow = new PopupWindow(findViewById(R.id.sel_building_imageview),
				nWidth,
				nHeight);
		popupWindow.setContentView(contentView);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		ListView listView = (ListView) contentView
				.findViewById(R.id.village_listview);
		BuildingListAdapter buildingListAdapter = new BuildingListAdapter(this);
		buildingListAdapter.setDataList(mBuildingList);
		listView.setAdapter(buildingListAdapter);

		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(mSelBuildingImageView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {					
			        // Same index rule as the village popup: an out-of-range position throws before
			        // any field changes.
			        BuildingInfo buildingInfo = mBuildingList.get(position);
			        
			        sBuildingID = buildingInfo.getDid();
			        strBuildingName = buildingInfo.getName();
			        
					mBuildingEditText.setText(buildingInfo.getName());			    
	        	    //-------------------------------------------------
					// Units are queried under the village in sCid and the building just picked.
					// The room query below adds the unit id, so the picks cascade from village to
					// building to unit to room.
					mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"+GlobalVarData.PX_PROD_FD_SERVER_PORT+"/doordev/room/village_building_query.jsp?cid="+sCid+"&did="+sBuildingID+"&qtype=unit";
					mMsgCode = 137;
					Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
					// Unlike the village pick, this request starts at once with no delay; its
					// reply comes back as 137 and refills mUnitList.
					svrHttpThread.start();
					//--------------------------------------------------					    	
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}		
				}
				catch (Exception e) 
				{					
				}				
			}			
		});
	}	

	private void initUnitPopWindow() 
	{ //显示当前单元界面;
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.menu_sel_unit_view, null);
        Resources res = getResources();
		int nWidth = res.getDimensionPixelSize(R.dimen.room_popwindow_width);
	    int nHeight = res.getDimensionPixelSize(R.dimen.room_popwindow_height);	

		final PopupWindow popupWindow = new PopupWindow(findViewById(R.id.sel_unit_imageview),
				nWidth,
				nHeight);
		popupWindow.setContentView(contentView);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		ListView listView = (ListView) contentView
				.findViewById(R.id.village_listview);
		UnitListAdapter unitListAdapter = new UnitListAdapter(this);
		unitListAdapter.setDataList(mUnitList);
		listView.setAdapter(unitListAdapter);

		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(mSelUnitImageView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
			        // An out-of-range position throws here, before sCurUnitID or the unit text is
			        // changed.
			        UnitInfo unitInfo = mUnitList.get(position);
                    
			        // The uid of the chosen unit becomes the uid parameter of the room query
			        // below.
			        sCurUnitID = unitInfo.getUid();
			        strUnitName =  unitInfo.getUnitName();
					mUnitEditText.setText(unitInfo.getUnitName());
		            
	        	    //-------------------------------------------------
					// Needs all three earlier picks: cid from the village, did from the building
					// and uid from this unit.
					mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"+GlobalVarData.PX_PROD_FD_SERVER_PORT+"/doordev/room/village_building_query.jsp?cid="+sCid+"&did="+sBuildingID+"&uid="+sCurUnitID+"&qtype=room";
					mMsgCode = 139;
					Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
					svrHttpThread.start();
					//--------------------------------------------------					    	
				    
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}		
				}
				catch (Exception e) 
				{					
				}				
			}			
		});
	}	
	
	private void initRoomPopWindow() 
	{ //显示当前房间号界面;
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.menu_sel_room_view, null);
        Resources res = getResources();
		int nWidth = res.getDimensionPixelSize(R.dimen.room_popwindow_width);
	    int nHeight = res.getDimensionPixelSize(R.dimen.room_popwindow_height);	

		final PopupWindow popupWindow = new PopupWindow(findViewById(R.id.sel_room_imageview),
				nWidth,
				nHeight);
		popupWindow.setContentView(contentView);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		ListView listView = (ListView) contentView
				.findViewById(R.id.village_listview);
		RoomListAdapter roomListAdapter = new RoomListAdapter(this);
		roomListAdapter.setDataList(mRoomList);
		listView.setAdapter(roomListAdapter);

		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(mSelRoomImageView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try 
				{
			        // Picking a room starts no request; it only stores the id and name for the
			        // submit button.
			        RoomInfo roomInfo = mRoomList.get(position);
			        
		            // sRoomID is the value sent as rid on submit; editing the room text by hand
		            // afterwards does not change it.
		            sRoomID = roomInfo.getRid();
					strRoomName = roomInfo.getRoomName();
			        mRoomNameEditText.setText(strRoomName);
					if (popupWindow != null && popupWindow.isShowing()) 
					{
					    popupWindow.dismiss();
					}		
				}
				catch (Exception e) 
				{					
				}				
			}			
		});
	}	

	/**
	 * Every writer of these two fields runs on the main thread, in click handlers or posted
	 * runnables, so two requests cannot mix one's URL with the other's code.
	 */
	private String  mStrUrl = "";
	private int mMsgCode = 0;
	/**
	 * Takes mStrUrl and mMsgCode when it is constructed, so every caller assigns both fields
	 * before constructing it, and a later request cannot change them. The reply goes back through
	 * mHandler, so parsing and list updates happen on the main thread.
	 */
	class VisitServerUrlRunnable implements Runnable
    {
	    String url = mStrUrl;
	    int code = mMsgCode;

	    @Override
	    public void run()
	    {
	      // 在这里进行 http request.网络请求相关操作  
	      String data = "";
	      
	      // A blocking network call, which is why it runs on this worker thread rather than on the
	      // main thread.
	      data  = getURLResponse(url); 
		  
	      // 建立消息对象 
	      Message msg = new Message(); 
		 
	      // 将请求对应的消息码存在msg对象中，服务器访问失败时为151
	      msg.what = data == null ? 151 : code; 
		  
	      // 将服务器返回的xml字符串存在msg对象中 
	      msg.obj  = data;    
	      
	      // 发送消息到Handler  
	      mHandler.sendMessage(msg); 	   
        }
    }

	private String getURLResponse(String urlString) 
	{
		HttpURLConnection conn  = null;
		InputStream     is     = null;
		// Initial capacity is 100*1024 = 102400 chars; longer bodies still fit because the buffer
		// grows.
		StringBuffer strBuf = new StringBuffer(100*1024);
		try 
		{
		    URL url = new URL(urlString);
		    // openConnection does not connect yet; the request is sent when getInputStream is
		    // called below.
		    conn = (HttpURLConnection) url.openConnection();
		    conn.setDoInput(true); // 可设置直接读入网络流
			conn.setDoOutput(true); // 设置直接写上传数据
			conn.setUseCaches(false); // 不使用缓存
			// For an HTTP error status such as 404 or 500, getInputStream throws an IOException,
			// so error pages are returned as null rather than as a body.
			conn.setRequestMethod("GET");
			is = conn.getInputStream();
		    // No charset is named, so the bytes are decoded with the platform default.
		    InputStreamReader isr = new InputStreamReader(is);
		    BufferedReader bufferReader = new BufferedReader(isr);
		    String inputLine  = "";
		    // Reads to the end of the stream; an empty body yields an empty string, not null,
		    // which the parsers fail to parse, leaving their list empty.
		    while((inputLine = bufferReader.readLine()) != null)
		    {
			    strBuf.append(inputLine);
			} 
		} 
		catch (MalformedURLException e) 
		{
		    e.printStackTrace();
		    return null;
		} 
		catch (IOException e) 
		{
		    e.printStackTrace();
		    return null;
		} finally 
		{
		    // The finally block runs on success and on both failure returns, so the stream is
		    // closed and the connection released every time.
		    if (is != null) 
		    {
			    try 
			    {
				    is.close();
			    } catch (IOException e) {
				     e.printStackTrace();
			    }
			}
		    if (conn != null)
		    {
			   conn.disconnect();
		    }
		}
		// On a bad URL or an I/O error this returns null, and the request is answered with 151.
		// Lines are joined with no separator because
		// readLine strips line breaks. For example, "<rep>" and "</rep>" on two lines become
		// "<rep></rep>".
		return strBuf.toString();
	}	

	/**
	 * Each parser gets a fresh factory from here, so the DOCTYPE rule applies to every reply
	 * parsed in this class.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory()
	{ //禁止DOCTYPE声明，防止外部实体注入;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// Where the parser supports this feature, any reply carrying a DOCTYPE fails with a
			// SAXException, which the parsers catch, leaving their list empty.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			// 解析器不支持该特性时沿用默认配置
		}
		return factory;
	}

	/**
	 * Reads replies such as
	 * <rep><buildinginfo><cid>5</cid><name>A</name><did>12</did></buildinginfo></rep>, which adds
	 * one BuildingInfo with cid 5, name A and did 12 to mBuildingList.
	 */
	public void parserBuildingQueryRepXMLData(String strXML) //楼栋查询RSP;
	{ 
		DocumentBuilderFactory factory = newDocumentBuilderFactory(); 
		
	    try 
	    { 
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes()));
			
			// getElementsByTagName finds rep elements at any depth, and the entries of each one
			// are appended in document order.
			NodeList  nl = doc.getElementsByTagName("rep");  
			for (int i = 0; i < nl.getLength(); i++) 
			{
			    //devs 是 rep
				Node devs = nl.item(i); 	
				
                NodeList devList = devs.getChildNodes(); 
                if (devList != null)
                {                	
		            // Only direct children of rep are checked; whitespace between elements comes
		            // back as #text nodes, which the name test skips.
		            for (int k = 0; k < devList.getLength(); k++) 
		            {
		            	Node mission = devList.item(k);   
						
						String strName = mission.getNodeName();	
						// Tag names match case-insensitively, so BuildingInfo or BUILDINGINFO is
						// accepted too.
						if ("buildinginfo".equalsIgnoreCase(strName))
						{
							BuildingInfo buildingInfo = new BuildingInfo();
							NodeList missionInfoList = mission.getChildNodes();
                            for (int n = 0 ; n < missionInfoList.getLength(); n++) 
                            {
        						Node info = missionInfoList.item(n); 
        						String infoName = info.getNodeName();
        		                
        						// Children with other names are ignored, and an entry that lacks
        						// one of these children just leaves that setter uncalled.
        						if ("cid".equalsIgnoreCase(infoName))
        						{
        							buildingInfo.setCid(Integer.valueOf(info.getTextContent()));
        						}
        						
        						if ("name".equalsIgnoreCase(infoName))
        						{
        							buildingInfo.setName(info.getTextContent());
        						}
        						
        						if ("did".equalsIgnoreCase(infoName))
        						{
        							buildingInfo.setDid(Integer.valueOf(info.getTextContent()));
        						}																											
                            }//end for
                            // Added once per entry, after all of its children have been read.
                            mBuildingList.add(buildingInfo);
						}       //end if      								
		            }//end for
                }//end if
			}//end for nl
		}
        
	    catch (ParserConfigurationException e) 
	    { 
		   e.printStackTrace(); 
	    } 
	    catch (SAXException e) 
	    {
		    e.printStackTrace();
	    } 
	    catch (IOException e)
	    {
		    e.printStackTrace(); 
	    } 		 
  }  
	
	/**
	 * Walks the reply the same way as the building parser, but for unitinfo entries; here name
	 * goes to setUnitName and a uid child is also read.
	 */
	public void parserUnitQueryRepXMLData(String strXML) //单元查询RSP;
	{ 
		DocumentBuilderFactory factory = newDocumentBuilderFactory(); 
		
	    try 
	    { 
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes()));
			
			NodeList  nl = doc.getElementsByTagName("rep");  
			for (int i = 0; i < nl.getLength(); i++) 
			{
			    //devs 是 rep
				Node devs = nl.item(i); 	
				
                NodeList devList = devs.getChildNodes(); 
                if (devList != null)
                {                	
		            for (int k = 0; k < devList.getLength(); k++) 
		            {
		            	Node mission = devList.item(k);   
						
						String strName = mission.getNodeName();	
						if ("unitinfo".equalsIgnoreCase(strName))
						{
							UnitInfo unitInfo = new UnitInfo();
							NodeList missionInfoList = mission.getChildNodes();
                            for (int n = 0 ; n < missionInfoList.getLength(); n++) 
                            {
        						Node info = missionInfoList.item(n); 
        						String infoName = info.getNodeName();
        		                
        						if ("cid".equalsIgnoreCase(infoName))
        						{
        							unitInfo.setCid(Integer.valueOf(info.getTextContent()));
        						}
        						
        						if ("name".equalsIgnoreCase(infoName))
        						{
        							unitInfo.setUnitName(info.getTextContent());
        						}
        						
        						if ("did".equalsIgnoreCase(infoName))
        						{
        							unitInfo.setDid(Integer.valueOf(info.getTextContent()));
        						}	
        						
        						// This uid is what the room query later sends to limit rooms to
        						// the chosen unit.
        						if ("uid".equalsIgnoreCase(infoName))
        						{
        							unitInfo.setUid(Integer.valueOf(info.getTextContent()));
        						}
        						
        						
                            }//end for
                            mUnitList.add(unitInfo);
						}       //end if      								
		            }//end for
                }//end if
			}//end for nl
		}
        
	    catch (ParserConfigurationException e) 
	    { 
		   e.printStackTrace(); 
	    } 
	    catch (SAXException e) 
	    {
		    e.printStackTrace();
	    } 
	    catch (IOException e)
	    {
		    e.printStackTrace(); 
	    } 		 
	}	
	
	/**
	 * Walks the reply the same way for roominfo entries; besides the ids it reads rid, which the
	 * room pick stores for submit, and checkstate, which goes to setState.
	 */
	public void parserRoomQueryRepXMLData(String strXML) //房间查询RSP;
	{ 
		DocumentBuilderFactory factory = newDocumentBuilderFactory(); 
		
	    try 
	    { 
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes()));
			
			NodeList  nl = doc.getElementsByTagName("rep");  
			for (int i = 0; i < nl.getLength(); i++) 
			{
			    //devs 是 rep
				Node devs = nl.item(i); 	
				
                NodeList devList = devs.getChildNodes(); 
                if (devList != null)
                {                	
		            for (int k = 0; k < devList.getLength(); k++) 
		            {
		            	Node mission = devList.item(k);   
						
						String strName = mission.getNodeName();	
						if ("roominfo".equalsIgnoreCase(strName))
						{
							RoomInfo roomInfo = new RoomInfo();
							NodeList missionInfoList = mission.getChildNodes();
                            for (int n = 0 ; n < missionInfoList.getLength(); n++) 
                            {
        						Node info = missionInfoList.item(n); 
        						String infoName = info.getNodeName();
        							
        						if ("cid".equalsIgnoreCase(infoName))
        						{
        							roomInfo.setCid(Integer.valueOf(info.getTextContent()));
        						}
        						
        						if ("name".equalsIgnoreCase(infoName))
        						{
        							roomInfo.setRoomName(info.getTextContent());
        						}
        						
        						if ("did".equalsIgnoreCase(infoName))
        						{
        							roomInfo.setDid(Integer.valueOf(info.getTextContent()));
        						}	
        						
        						if ("uid".equalsIgnoreCase(infoName))
        						{
        							roomInfo.setUid(Integer.valueOf(info.getTextContent()));
        						}
                                if ("rid".equalsIgnoreCase(infoName))
        						{
        							roomInfo.setRid(Integer.valueOf(info.getTextContent()));
        						}
                                
                                if ("checkstate".equalsIgnoreCase(infoName))
        						{
        							roomInfo.setState(Integer.valueOf(info.getTextContent()));
        						}
        						
                            }//end for
                            mRoomList.add(roomInfo);                            	
						}       //end if      								
		            }//end for
                }//end if
			}//end for nl
		}
        
	    catch (ParserConfigurationException e) 
	    { 
		   e.printStackTrace(); 
	    } 
	    catch (SAXException e) 
	    {
		    e.printStackTrace();
	    } 
	    catch (IOException e)
	    {
		    e.printStackTrace(); 
	    } 		 
	} 
	

	/**
	 * Walks the reply the same way for cmpinfo entries, which carry the most fields: text for
	 * name, addr and desc, integers for cid, type and state, and regtime as a long.
	 */
	public void parserVillageQueryRepXMLData(String strXML) //小区查询RSP;
	{ 
		DocumentBuilderFactory factory = newDocumentBuilderFactory(); 
		
	    try 
	    { 
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes()));
			
			NodeList  nl = doc.getElementsByTagName("rep");  
			for (int i = 0; i < nl.getLength(); i++) 
			{
			    //devs 是 rep
				Node devs = nl.item(i); 	
				
                NodeList devList = devs.getChildNodes(); 
                if (devList != null)
                {                	
		            for (int k = 0; k < devList.getLength(); k++) 
		            {
		            	Node mission = devList.item(k);   
						
						String strName = mission.getNodeName();	
						if ("cmpinfo".equalsIgnoreCase(strName))
						{
							VillageInfo villageInfo= new VillageInfo();
							NodeList missionInfoList = mission.getChildNodes();
                            for (int n = 0 ; n < missionInfoList.getLength(); n++) 
                            {
        						Node info = missionInfoList.item(n); 
        						String infoName = info.getNodeName();
        		                
        						if ("cid".equalsIgnoreCase(infoName))
        						{
        							villageInfo.setCid(Integer.valueOf(info.getTextContent()));
        						}
        						
        						if ("name".equalsIgnoreCase(infoName))
        						{
        							villageInfo.setName(info.getTextContent());
        						}
       						
                                if ("type".equalsIgnoreCase(infoName))
        						{
        							villageInfo.setType(Integer.valueOf(info.getTextContent()));
        						}

                                if ("addr".equalsIgnoreCase(infoName))
        						{
        							villageInfo.setAddress(info.getTextContent());
        						}

                                if ("desc".equalsIgnoreCase(infoName))
        						{
        							villageInfo.setDesc(info.getTextContent());
        						}

                                if ("regtime".equalsIgnoreCase(infoName))
        						{
        							// Parsed as Long rather than Integer, so values above
        							// 2147483647 still fit.
        							villageInfo.setRegTime(Long.valueOf(info.getTextContent()));
        						}
        						
                                if ("state".equalsIgnoreCase(infoName))
        						{
        							villageInfo.setState(Integer.valueOf(info.getTextContent()));
        						}
        						
                            }//end for
                            // Appends to the static list, which handleMessage cleared before
                            // calling this method.
                            mVillageList.add(villageInfo);
						}       //end if      								
		            }//end for
                }//end if
			}//end for nl
		}
        
	    catch (ParserConfigurationException e) 
	    { 
		   e.printStackTrace(); 
	    } 
	    catch (SAXException e) 
	    {
		    e.printStackTrace();
	    } 
	    catch (IOException e)
	    {
		    e.printStackTrace(); 
	    } 		 
	} 	


}
