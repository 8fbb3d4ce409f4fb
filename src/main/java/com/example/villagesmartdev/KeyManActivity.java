/*
 * Shows the residents authorized for the currently selected room and lets the user remove them.
 * Each onResume builds a room query URL into the shared fields mStrUrl and mMsgCode and starts a
 * worker thread. The worker does an HTTP GET and posts the response body to mHandler on the main
 * thread, under the message code chosen when the request was launched. The handler parses the XML
 * into mUserRoomList and refreshes the adapter. A removal arrives from the list adapter as message
 * 108 through the static handler field set in onResume; it sends a delete request, and a success
 * reply (code 0) reruns the room query.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.px.svr.bean.OperRepCmd;
import com.px.svr.data.SvrDataParser;
import com.px.village.bean.UserRoomInfo;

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
 * 
 * 1、钥匙管理 2、账号管理
 *
 */
public class KeyManActivity extends Activity {
	private TextView mAddrInfoTextView;
	private ListView mFamilyListView;

	private FamilyListAdapter mFamilyListAdapter = null;
	/**
	 * Owned by the main thread: queryFamily clears it, the parser appends to it, and the same list
	 * instance is handed to the adapter.
	 */
	private ArrayList<UserRoomInfo> mUserRoomList = new ArrayList<UserRoomInfo>();
	private TextView mAddUserTextView;
	
	/**
	 * Both request fields are written just before a worker thread is started, and the worker reads
	 * them when it begins running, so they must be assigned before start().
	 */
	private String mStrUrl = "";			//访问服务器的URL
	private int mMsgCode = 0;				//消息号字段，可以使用来区分不同的消息
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_dev_key_man);
		
		mAddrInfoTextView = (TextView)findViewById(R.id.cur_addr_textview);
		mFamilyListView = (ListView)findViewById(R.id.family_listview);
		//示意～布局点击事件
		View backView = findViewById(R.id.back_imageview);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
			
		});
		
		mAddUserTextView = (TextView)findViewById(R.id.add_key_textview);
		mAddUserTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//转到添加用户
				Intent intent = new Intent(KeyManActivity.this,AddCurUser2RoomActivity.class);
				startActivity(intent);
			}
			
		});
		
		// A room id of -1 only changes the label; onResume still queries the server with rid=-1.
		if (-1 ==  GlobalVarData.gCurRoomID) {
			mAddrInfoTextView.setText("当前地址未设置");
		}
		else {
			// For building "A", unit "1" and room "101" the label reads "地址：A-1-101".
			mAddrInfoTextView.setText("地址："+GlobalVarData.gCurBuildingName+"-"
											    +GlobalVarData.gCurUnitName+"-"
											    +GlobalVarData.gCurRoomName);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The reply is handled by mHandler on the main thread, which cannot run until onResume
		// returns, so the adapter created below already exists when case 267 uses it.
		queryFamily();
		mFamilyListAdapter = new FamilyListAdapter(KeyManActivity.this);
		//绑定设备列表数据源适配器
		mFamilyListView.setAdapter(mFamilyListAdapter);
		// Reassigned on every resume so that rows post message 108 with a MAC to the activity that
		// is currently visible.
		FamilyListAdapter.mMsgHandler = mHandler;
	}
	
	//初始化选择操作类型的窗口
	private void initSelAddTypePopWindow() {
		// 获取自定义布局文件menu_sel_addtype.xml的视图    
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_sel_addtype,  null);
		
		//获取模式选择窗口
		Resources res = this.getResources();
		// Sizes come from dimension resources already converted to pixels for the device density.
		int nWidth = res.getDimensionPixelSize(R.dimen.room_popwindow_width);
		int nHeight = res.getDimensionPixelSize(R.dimen.menu_popwindow_height);

        PopupWindow popupWindow = new PopupWindow(
        	findViewById(R.id.key_manager_layout), nWidth, nHeight);
        
        popupWindow.setContentView(contentView);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty drawable is set as the background because on older Android versions a
        // PopupWindow without a background ignores outside touches.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(
        								getResources(), (Bitmap) null);
        popupWindow.setBackgroundDrawable(bitmapDrawable);
        
        TextView view = (TextView)contentView.findViewById(R.id.add_cur_user_textview);
        TextView view1 = (TextView)contentView.findViewById(R.id.add_new_user_textview);
        
	}
	
	//开启线程，访问服务器指定的URL
	class VisitServerUrlRunnable implements Runnable
	{
		public void run()
		{
			// Both values are copied once, so the rest of this run uses the request that was set
			// up before the thread started.
			String strUrl = mStrUrl;
			int nCmdCode = mMsgCode;
			String strRep = getURLResponse(strUrl);
			GlobalVarData.gRecvSvrData = strRep;

			Message msg = new Message();
			// A null body, from a malformed URL or an I/O error, is reported as 133 instead of the
			// request code, so the parse branches never receive null.
			msg.what = strRep == null ? 133 : nCmdCode;
			msg.obj = strRep;
			mHandler.sendMessage(msg);
		}
	}

	//查询指定房间住户信息
	private void queryFamily()
	{
		Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
		try
		{
			mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"
								+GlobalVarData.PX_PROD_FD_SERVER_PORT+
								"/doordev/room/family_query.jsp?rid="
								+GlobalVarData.gCurRoomID;
			// The list is emptied before the request so that the reply's entries replace the old
			// rows instead of being appended to them.
			mUserRoomList.clear();
			// The message code selects the mHandler branch that will handle this reply.
			mMsgCode = 267;
			svrHttpThread.start();
		}
		catch(Exception ex)
		{
		}
	}
	

	//删除指定房间内，被授权的用户
	private void deleteRoomFamily(String strUMac,int nRid)
	{
		Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
		try
		{
			// For example, rid 5 and MAC "AB12" give ".../family_delete.jsp?rid=5&removemac=AB12";
			// the MAC is appended without URL encoding.
			mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"
								+GlobalVarData.PX_PROD_FD_SERVER_PORT+
								"/doordev/room/family_delete.jsp?rid="
								+nRid+"&removemac="+strUMac;
			
			mMsgCode = 110;
			svrHttpThread.start();
		}
		catch(Exception ex)
		{
		}
	}
		
	//将URL的响应结果转换为字符串
	private String getURLResponse(String urlString) {
		HttpURLConnection conn = null;
		InputStream         is = null;

		// Lines are appended without separators, so a body "<rep>\n<a/>" becomes "<rep><a/>"; the
		// XML parsing does not rely on line breaks.
		StringBuffer strBuf = new StringBuffer(1024 * 100);
		try {
			URL url = new URL(urlString);
			
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);    
			conn.setDoOutput(true);    
		    conn.setUseCaches(false);
		    conn.setRequestMethod("GET");
		    
		    is = conn.getInputStream();
		    InputStreamReader isr = new InputStreamReader(is);  
		    BufferedReader bufferReader = new BufferedReader(isr);

            String inputLine  = "";  
            while((inputLine = bufferReader.readLine()) != null){  
                strBuf.append(inputLine);  
            }  
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A null return is how the runnable detects failure and switches to code 133.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (null != is)
			{
				 try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (null != conn)
			{
				conn.disconnect();				
			}
		}

		// On success the body is returned, and it may be empty.
		return strBuf.toString();			
	}  
	
	
	//定义消息处理器，主要是用于处理子线程发过来的异步消息
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {   
			super.handleMessage(msg);   
			int nMsgID = msg.what;
			switch (nMsgID)
			{
				//房间住户查询的回复消息
				case 267:
				{
					String strRepData = (String)msg.obj;
					// The parser appends into mUserRoomList, which is then given to the adapter
					// before the refresh.
					parserRoomFimalyQueryRepXMLData(strRepData);
					mFamilyListAdapter.setData(mUserRoomList);
					mFamilyListAdapter.notifyDataSetChanged();
				}
				break;

				//访问网络失败
				case 133:
					Toast.makeText(KeyManActivity.this, "访问网络失败！", Toast.LENGTH_SHORT).show();
					break;

				//删除指定用户的回复消息
				case 110:
				{
					String strRepData = (String)msg.obj;
					//解析删除后的返回消息，判断是否删除成功
					OperRepCmd repCode = SvrDataParser.parserCmdRepXMLData(strRepData);
					// The server signals success with code 0; any other code shows the server's
					// description in the toast.
					if(repCode.getCode() == 0){
						//删除成功后，重新查询房间住户列表
						Toast.makeText(KeyManActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
						// Re-querying clears the list and reloads it, so the removed resident
						// disappears after the next 267 reply.
						queryFamily();
						
					}else {
						Toast.makeText(KeyManActivity.this, "删除失败！"+repCode.getCmdDesc(), Toast.LENGTH_SHORT).show();
					}
				}
				break;

				//删除指定用户的授权请求
				case 108:
				{
					// The adapter sends the resident's MAC as msg.obj, and the room is always the
					// currently selected one.
					String strUMac = (String)msg.obj;
					deleteRoomFamily(strUMac,GlobalVarData.gCurRoomID);
				}
				break;
				
			}
			
		}			
	};
	
	//解析服务器关于房间住户查询的返回信息
	public void parserRoomFimalyQueryRepXMLData(String strXML)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//禁止DOCTYPE声明，防止外部实体注入
		try {
			// If the parser does not support this feature, the exception is printed and parsing
			// continues without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// getBytes uses the platform default charset, and the parser detects the encoding from
			// these bytes.
			Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes()));
			
			// Each direct child of a <rep> element whose name is "fimalyinfo" (any case) becomes
			// one UserRoomInfo; text nodes and other children are skipped.
			NodeList nl = doc.getElementsByTagName("rep");

			for(int i = 0; i < nl.getLength(); i++)
			{
				Node devs = nl.item(i); 
				NodeList  devList = devs.getChildNodes();
				if(devList != null)
				{
					for(int k = 0; k < devList.getLength(); k++)
					{
						Node mission = devList.item(k);
						String strName = mission.getNodeName();
						
						if("fimalyinfo".equalsIgnoreCase(strName))									
						{
							UserRoomInfo roomInfo = new UserRoomInfo();
							NodeList missionInfoList = mission.getChildNodes();
							// Known child tags are matched case-insensitively, and each one sets
							// one field; unknown tags are ignored.
							for(int n = 0; n < missionInfoList.getLength();n++)
							{
								Node info = missionInfoList.item(n);
								String infoName = info.getNodeName();
								if("cid".equalsIgnoreCase(infoName))							
								{
									roomInfo.setCid(Integer.valueOf(info.getTextContent()));
								}
								if("umac".equalsIgnoreCase(infoName))							
								{
									roomInfo.setUmac(info.getTextContent());
								}
								if("showname".equalsIgnoreCase(infoName))							
								{
									roomInfo.setShowName(info.getTextContent());
								}
								if("cmpname".equalsIgnoreCase(infoName))							
								{
									roomInfo.setCmpName(info.getTextContent());
								}
								if("buildname".equalsIgnoreCase(infoName))							
								{
									roomInfo.setBuildingName(info.getTextContent());
								}
								if("unitname".equalsIgnoreCase(infoName))							
								{
									roomInfo.setUnitName(info.getTextContent());
								}
								if("roomname".equalsIgnoreCase(infoName))							
								{
									roomInfo.setRoomName(info.getTextContent());
								}
								if("did".equalsIgnoreCase(infoName))							
								{
									roomInfo.setDid(Integer.valueOf(info.getTextContent()));
								}
								if("uid".equalsIgnoreCase(infoName))							
								{
									roomInfo.setUid(Integer.valueOf(info.getTextContent()));
								}
								if("rid".equalsIgnoreCase(infoName))							
								{
									roomInfo.setRid(Integer.valueOf(info.getTextContent()));
								}
								if("vstate".equalsIgnoreCase(infoName))							
								{
									roomInfo.setState(Integer.valueOf(info.getTextContent()));
								}
							}
							// A record is added even if some tags are absent; those fields keep
							// the UserRoomInfo defaults.
							mUserRoomList.add(roomInfo);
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
}
