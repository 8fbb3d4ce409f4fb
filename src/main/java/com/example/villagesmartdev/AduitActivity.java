/*
 * Loads and shows the address entries awaiting review for the current user. onCreate schedules
 * three server queries on the main-thread handler, at 200, 800 and 1800 ms. Each one sets the
 * shared URL and reply-code fields and starts a worker thread, which fetches the response and
 * posts it back with that code, or with code 133 if the fetch failed. The handler clears the
 * matching list and parses the XML reply with DOM into VillageInfo or RoomInfo objects; for the
 * review query (168) it also rebinds the adapter that onResume created. All three parsers share
 * one shape: find container elements by tag, match their child elements by name
 * case-insensitively, and copy each known sub-element's text into a setter.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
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

/*
 * 审核地址添加信息
 */
public class AduitActivity extends Activity {
	
	private ListView mAddrListView;
	/**
	 * Created anew in onResume; the 168 branch of the handler dereferences it.
	 */
	private RoomListAdapter mRoomListAdapter;
	
	 
	/**
	 * Filled from the 135 reply. The handler clears it before each parse, so a repeated reply
	 * replaces the entries instead of appending.
	 */
	private ArrayList<VillageInfo> mVillageList = new ArrayList<VillageInfo>();
	/**
	 * Filled from the 168 reply and handed to the adapter both in onResume and after each parse.
	 */
	private ArrayList<RoomInfo> mCheckRoomList = new ArrayList<RoomInfo>();
	/**
	 * Filled by parserRoomInfoRepXMLData, which appends and never clears it.
	 */
	private ArrayList<RoomInfo> mCurRoomList = new ArrayList<RoomInfo>();
	private int mCurVillageID = -1; //当前管理的小区ID
	private int mCurRoomID = -1;  //当前房间ID
	
	/**
	 * Runs on the main thread, so list and adapter changes here happen on the UI thread. The
	 * worker maps a null response to 133, so the parse branches always receive a non-null string.
	 */
	Handler mHandler= new Handler()
	{
		@Override  
		public void handleMessage(Message msg)
		{  
		    super.handleMessage(msg);
		    
		    int msgId = msg.what;
		    switch(msgId)
		    {
		    	// Reached whenever getURLResponse returned null, whichever query was sent; the
		    	// list is left unchanged.
		    	case 133: //访问网络失败
		    		Toast.makeText(AduitActivity.this, "访问网络失败！", Toast.LENGTH_SHORT).show();
		    		break;
		    	case 135: //小区信息查询回应
		    	{
		    		String strRepData = (String)msg.obj;    			
	    			//解析数据，取得小区信息
	    			mVillageList.clear();
	    			// Malformed XML is caught inside the parser and leaves the list empty. A
	    			// non-numeric value in a numeric field throws NumberFormatException, which the
	    			// parser does not catch, so it propagates out of this handler.
	    			parserVillageQueryRepXMLData(strRepData);
		            break;
		    	}
		    	case 168:  //用户审核信息查询回应
		    	{
		    		String strRepData = (String)msg.obj;    			
		    		//解析数据，取得审核信息
		    		mCheckRoomList.clear();
		    		// Fails in the same ways as the village parser.
		    		parserRoomCheckQueryRepXMLData(strRepData);
		    		// onResume runs before any of the delayed posts fire, so the adapter already
		    		// exists when this reply arrives. The adapter is refreshed even when parsing
		    		// added nothing, which shows an empty list.
		    		mRoomListAdapter.setDataList(mCheckRoomList);
				    mRoomListAdapter.notifyDataSetChanged();
		    		break;
		    	}
		    }
		}
	};

	/*
	 *  访问服务器
	 */
	private String mStrUrl = "";
	private int mMsgCode = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_aduit);
		mAddrListView = (ListView)findViewById(R.id.addr_listview);
		
		//返回
		 View backView = findViewById(R.id.back_imageview);
		 // Finishing does not cancel worker threads already running; their replies still reach
		 // this handler.
		 backView.setOnClickListener(new View.OnClickListener() 
		 {	
				@Override
				public void onClick(View v) {
					AduitActivity.this.finish();
				}
		    });	
			
			//延时访问（小区管理信息查询）
	        mHandler.postDelayed(new  Runnable()
	        {
	        	// Fires first, at 200 ms. It sends the current user name as umac and tags the
	        	// reply with code 132.
	        	public void run()
	        	{
	        		// The thread is created before the shared fields are written, but it reads
	        		// them only once run starts, after start() below.
	        		Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
	        		//待访问的URL
    				mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"+GlobalVarData.PX_PROD_FD_SERVER_PORT+"/doordev/village/cmp_room_query.jsp?";
    				mStrUrl = mStrUrl+"umac="+GlobalVarData.gCurUserName;
    				
    				//重置反馈消息代码
    				mMsgCode = 132;
    				//执行查询接口
    				svrHttpThread.start();
	        	}
	        },200);
	        
	        //延时访问（小区信息查询）
	        mHandler.postDelayed(new  Runnable()
	        {
	        	// Fires last, at 1800 ms, although it is written second. The village query takes
	        	// no parameters, so the URL has no query string.
	        	public void run()
	        	{
	        		Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
	        		//待访问的URL
    				mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"+GlobalVarData.PX_PROD_FD_SERVER_PORT+"/doordev/room/village_query.jsp";
    				
    				//重置反馈消息代码
    				mMsgCode = 135;
    				//执行查询接口
    				svrHttpThread.start();
	        	}
	        },1800);
	        
	        //延时访问（查询用户审核状态）
	        mHandler.postDelayed(new  Runnable()
	        {
	        	// Fires second, at 800 ms. Its reply code 168 selects the handler branch that
	        	// fills the review list.
	        	public void run()
	        	{
	        		Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
	        		//待访问的URL
    				mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"+GlobalVarData.PX_PROD_FD_SERVER_PORT+"/doordev/village/useradd_check_query.jsp?";
    				mStrUrl = mStrUrl+"umac="+GlobalVarData.gCurUserName;
    				
    				//重置反馈消息代码
    				mMsgCode = 168;
    				//执行查询接口
    				svrHttpThread.start();
	        	}
	        },800);
        
         
	}

	
	/**
	 * A new adapter is built on every resume and bound to mCheckRoomList. Returning to this screen
	 * therefore shows the rows already loaded without sending a new query.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		mRoomListAdapter = new RoomListAdapter(this);
		mRoomListAdapter.setDataList(mCheckRoomList);
        mAddrListView.setAdapter(mRoomListAdapter);
        
	}
	
    /*
	 * 访问服务器并返回结果数据
	 */
	private String getURLResponse(String urlString)
	{
		HttpURLConnection conn = null;   
        InputStream     is = null;
        // readLine drops line terminators, so a multi-line reply is joined into one line; for
        // example '<rep>' and '<x/>' on separate lines become '<rep><x/>'. The 102400 initial
        // capacity only presizes the buffer.
        StringBuffer strBuf = new StringBuffer(102400);
        try 
        {   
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
            while((inputLine = bufferReader.readLine()) != null)
            {
                strBuf.append(inputLine);
            }
        } 
        catch (MalformedURLException e) 
        {   
            e.printStackTrace();   
            // Returning null on any failure is what lets the worker report code 133 instead of the
            // request's own code.
            return null;
        } 
        catch (IOException e) 
        {   
            e.printStackTrace();   
            return null;
        }  
        finally
        {
        	//关闭联接
        	if(is != null)
        	{
        		try {
					is.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
        	}
        	
        	// The finally block runs after the null returns above as well, so the stream is closed
        	// and the connection released on every path.
        	if(conn != null)
        	{
        		conn.disconnect(); 
        	}
        }
    
        return strBuf.toString();
	}
	
	/*
	 * 访问服务器URL
	 */
	class VisitServerUrlRunnable implements Runnable
	{

		@Override
		public void run() 
		{
			// The shared fields are copied first because a later delayed task overwrites them when
			// it fires.
			String url = mStrUrl;	
			int code = mMsgCode;
			
			String data = getURLResponse(url);
			Message msg = new Message();
			// A null body becomes code 133, so a failed fetch never reaches a parser. An empty but
			// successful body keeps the request's own code.
			msg.what = data == null ? 133 : code;
			msg.obj = data;
			
			// sendMessage hands the message to the main thread, where the handler processes it.
			mHandler.sendMessage(msg);	
		}	
	}
	
	
	/*
	 * 解析小区信息（XML）
	 */
	public void parserVillageQueryRepXMLData(String strXML)
	{
		// Parses a village query reply. The cmpinfo children of every rep element each become one
		// VillageInfo appended to mVillageList; clearing the list is left to the caller.
		DocumentBuilderFactory factory;  
        factory = DocumentBuilderFactory.newInstance();  
        DocumentBuilder builder;  
        Document doc;  
        try  
        {  
             builder = factory.newDocumentBuilder();  
             // getBytes encodes with the platform default charset. strXML must be non-null,
             // because a NullPointerException here is outside the caught exception types.
             doc = builder.parse(new ByteArrayInputStream(strXML.getBytes()));  
             // getElementsByTagName searches the whole document, so rep elements at any depth are
             // included, in document order.
             NodeList nl = doc.getElementsByTagName("rep");  //查找所有的rep节点
             for (int i = 0; i < nl.getLength(); i++) 
             {  
                    Node devs = nl.item(i);
                    NodeList devList = devs.getChildNodes();  
                    if(devList != null)
                    {
                   	 for (int k = 0; k < devList.getLength(); k++) 
                     {  
                            // Child lists also contain whitespace text nodes named #text. These
                            // match none of the names below and are skipped.
                            Node mission =  devList.item(k); 
                            String strName = mission.getNodeName();
                                                      
                            if("cmpinfo".equalsIgnoreCase(strName)) //小区信息
                            {
                            	// A cmpinfo with a missing sub-element is still added, with that
                            	// field left at VillageInfo's initial value.
                            	VillageInfo villageInfo = new VillageInfo();
                            	
                            	NodeList missionInfoList = mission.getChildNodes();  
                                for (int n = 0; n < missionInfoList.getLength(); n++) 
                                {  
                                       	Node info =  missionInfoList.item(n);  
                                       	String infoName = info.getNodeName();
                                       	
                                       	//小区ID
                                       	if("cid".equalsIgnoreCase(infoName))
                                       	{
                                       		// Integer.valueOf throws NumberFormatException on
                                       		// empty or non-numeric text, for example ' 12' with a
                                       		// leading space. No catch below handles that
                                       		// exception, so it leaves the method: the village
                                       		// being built is dropped, and earlier ones stay in the
                                       		// list.
                                       		villageInfo.setCid(Integer.valueOf(info.getTextContent()));
                                       	}
                                       	//小区名称
                                       	if("name".equalsIgnoreCase(infoName))
                                       	{
                                       		villageInfo.setName(info.getTextContent());
                                       	}
                                       	if("type".equalsIgnoreCase(infoName))
                                       	{
                                       		villageInfo.setType(Integer.valueOf(info.getTextContent()));
                                       	}
                                       	if("addr".equalsIgnoreCase(infoName))
                                       	{
                                       		villageInfo.setAddress(info.getTextContent());
                                       	}                                       	
                                       	if("desc".equalsIgnoreCase(infoName))
                                       	{
                                       		villageInfo.setDesc(info.getTextContent());
                                       	}
                                       	if("regtime".equalsIgnoreCase(infoName))
                                       	{
                                       		// regtime is parsed as a long, so values above
                                       		// Integer.MAX_VALUE, such as 10000000000, are
                                       		// accepted.
                                       		villageInfo.setRegTime(Long.valueOf(info.getTextContent()));
                                       	}
                                       	
                                       	if("state".equalsIgnoreCase(infoName))
                                       	{
                                       		villageInfo.setState(Integer.valueOf(info.getTextContent()));
                                       	}
                                 }
                                
                                //将小区信息加入列表
                                mVillageList.add(villageInfo);
                            }
                        
                     }
                    }
             }
        } 
        catch (ParserConfigurationException e)
        {  
             e.printStackTrace();  
        } 
        catch (SAXException e) 
        { 
             // A malformed reply fails inside parse before any entry is added, so the list stays
             // empty after the caller's clear.
             e.printStackTrace();  
        } 
        catch (IOException e) 
        {  
             e.printStackTrace();  
        }
	}
	
	
	/*
	 * 解析房间审核信息（XML）
	 */
	public void parserRoomCheckQueryRepXMLData(String strXML)
	{
		// Parses the review reply. The addrinfo children of every repdata element become RoomInfo
		// objects appended to mCheckRoomList. Whitespace nodes are skipped, names match
		// case-insensitively, and number parsing fails the same way as in the village parser.
		DocumentBuilderFactory factory;  
        factory = DocumentBuilderFactory.newInstance();  
        DocumentBuilder builder;  
        Document doc;  
        try  
        {  
             builder = factory.newDocumentBuilder();  
             doc = builder.parse(new ByteArrayInputStream(strXML.getBytes()));  
             // The container tag here is repdata, not rep as in the village reply.
             NodeList nl = doc.getElementsByTagName("repdata");  //查找所有的repdata节点
             for (int i = 0; i < nl.getLength(); i++) 
             {  
                    Node devs = nl.item(i);
                    NodeList devList = devs.getChildNodes();  
                    if(devList != null)
                    {
                   	 for (int k = 0; k < devList.getLength(); k++) 
                     {  
                            Node mission =  devList.item(k); 
                            String strName = mission.getNodeName();
                                                      
                            if("addrinfo".equalsIgnoreCase(strName)) //地址信息
                            {
                            	RoomInfo roomInfo = new RoomInfo();
                            	
                            	NodeList missionInfoList = mission.getChildNodes();  
                                for (int n = 0; n < missionInfoList.getLength(); n++) 
                                {  
                                       	Node info =  missionInfoList.item(n);  
                                       	String infoName = info.getNodeName();
                                       	//小区ID   
                                       	if("cid".equalsIgnoreCase(infoName))
                                       	{
                                       		roomInfo.setCid(Integer.valueOf(info.getTextContent()));
                                       	}
                                       	//名称
                                       	if("name".equalsIgnoreCase(infoName))
                                       	{
                                       		// Both name and roomname call setRoomName, so
                                       		// whichever appears later inside one addrinfo wins;
                                       		// for example <name>A</name><roomname>101</roomname>
                                       		// leaves 101.
                                       		roomInfo.setRoomName(info.getTextContent());
                                       	}
                                       	//小区名称
                                       	if("cmpname".equalsIgnoreCase(infoName))
                                       	{
                                       		roomInfo.setCmpName(info.getTextContent());
                                       	}
                                       	//楼栋名称
                                       	if("buildingname".equalsIgnoreCase(infoName))
                                       	{
                                       		roomInfo.setBuildingName(info.getTextContent());
                                       	}
                                       	//单元名称
                                       	if("unitname".equalsIgnoreCase(infoName))
                                       	{
                                       		roomInfo.setUnitName(info.getTextContent());
                                       	}
                                       	//居室名称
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
                                       	//审核状态
                                       	if("checkstate".equalsIgnoreCase(infoName))
                                       	{
                                       		// The numeric review state is stored through setState;
                                       		// non-numeric text throws as with the other numeric
                                       		// fields.
                                       		roomInfo.setState(Integer.valueOf(info.getTextContent()));
                                       	}	  
                                 }
                                
                                //将房间信息加入列表
                                mCheckRoomList.add(roomInfo);
                            }
                        
                     }
                    }
             }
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
	
	/*
	 * 解析房间信息（XML）
	 */
	public void parserRoomInfoRepXMLData(String strXML)
	{
		// Same procedure as the review parser, but it matches roominfo children and appends them
		// to mCurRoomList without clearing it, so repeated calls accumulate entries.
		DocumentBuilderFactory factory;  
        factory = DocumentBuilderFactory.newInstance();  
        DocumentBuilder builder;  
        Document doc;  
        try  
        {  
             builder = factory.newDocumentBuilder();  
             doc = builder.parse(new ByteArrayInputStream(strXML.getBytes()));  
             NodeList nl = doc.getElementsByTagName("repdata");  //查找所有的repdata节点
             for (int i = 0; i < nl.getLength(); i++) 
             {  
                    Node devs = nl.item(i);
                    NodeList devList = devs.getChildNodes();  
                    if(devList != null)
                    {
                   	 for (int k = 0; k < devList.getLength(); k++) 
                     {  
                            Node mission =  devList.item(k); 
                            String strName = mission.getNodeName();
                                                      
                            if("roominfo".equalsIgnoreCase(strName)) //房间信息
                            {
                            	RoomInfo roomInfo = new RoomInfo();
                            	
                            	NodeList missionInfoList = mission.getChildNodes();  
                                for (int n = 0; n < missionInfoList.getLength(); n++) 
                                {  
                                       	Node info =  missionInfoList.item(n);  
                                       	String infoName = info.getNodeName();
                                       	//小区ID   
                                       	if("cid".equalsIgnoreCase(infoName))
                                       	{
                                       		roomInfo.setCid(Integer.valueOf(info.getTextContent()));
                                       	}
                                       	//名称
                                       	if("name".equalsIgnoreCase(infoName))
                                       	{
                                       		roomInfo.setRoomName(info.getTextContent());
                                       	}
                                       	//小区名称
                                       	if("cmpname".equalsIgnoreCase(infoName))
                                       	{
                                       		roomInfo.setCmpName(info.getTextContent());
                                       	}
                                       	//楼栋名称
                                       	if("buildingname".equalsIgnoreCase(infoName))
                                       	{
                                       		roomInfo.setBuildingName(info.getTextContent());
                                       	}
                                       	//单元名称
                                       	if("unitname".equalsIgnoreCase(infoName))
                                       	{
                                       		roomInfo.setUnitName(info.getTextContent());
                                       	}
                                       	//居室名称
                                       	if("roomname".equalsIgnoreCase(infoName))
                                       	{
                                       		// As in the review parser, a later roomname overrides
                                       		// an earlier name within one roominfo.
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
                                       	//审核状态
                                       	if("checkstate".equalsIgnoreCase(infoName))
                                       	{
                                       		roomInfo.setState(Integer.valueOf(info.getTextContent()));
                                       	}	  
                                 }
                                
                                //将房间信息加入列表
                                mCurRoomList.add(roomInfo);
                            }
                        
                     }
                    }
             }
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
