/*
 * Lets the user register a device identifier, typed into a text field, to the currently selected
 * room on the server, and shows that room's address. Tapping the confirm area builds a GET URL
 * from the server host and port, the percent-encoded text and the current room ID, then stores it
 * with reply code 160 in two shared fields and starts a worker thread. That thread fetches the
 * whole response body and posts it to the main-thread handler with the stored code. The handler
 * parses the XML reply and either closes the screen on code 0 or shows the server's error
 * description.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.px.svr.bean.OperRepCmd;
import com.px.svr.data.SvrDataParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/*
 * 描述：为本人增加关联MAC
 */
public class AddCurUser2RoomActivity extends Activity {

	private TextView mCurAddrTextView;
	private EditText mUserMacEditText;
	
	/**
	 * Runs on the main thread and receives the raw reply text from the worker thread. Only code
	 * 160 is acted on, and any exception thrown while parsing ends in the generic failure toast
	 * with the screen left open.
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
		    	case 160: //添加用户到房间操作回应
		    		try
		    		{
		    			String strRepData = (String)msg.obj;
		    			
		                //解析数据，取得操作回应信息
		                OperRepCmd repCode = SvrDataParser.parserCmdRepXMLData(strRepData);
		                // Only code 0 counts as success. Any other code keeps the screen open so
		                // the user can change the entry and send again.
		                if(repCode.getCode() == 0)
		                {
		                	Toast.makeText(AddCurUser2RoomActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
		                	AddCurUser2RoomActivity.this.finish();  //注册成功，退出
		                }
		                else
		                {
		                	Toast.makeText(AddCurUser2RoomActivity.this, "注册用户到房间失败！"+repCode.getCmdDesc(), Toast.LENGTH_SHORT).show();
		                }
		    		}
		    		catch(Exception e)
		    		{
		    			Toast.makeText(AddCurUser2RoomActivity.this, "注册用户到房间失败！", Toast.LENGTH_SHORT).show();
		    		}
		    		break;
		    }
		}
	};

	/*
	 *  访问服务器
	 */
	private String mStrUrl = "";
	/**
	 * Reply code that the worker thread copies into the message's what field. It is set together
	 * with mStrUrl just before each thread starts.
	 */
	private int mMsgCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user2room);
		
		mUserMacEditText = (EditText)findViewById(R.id.user_mac_edittext);
		mCurAddrTextView = (TextView)findViewById(R.id.address_textview);
		
		//确定增加用户到房间
        View addView = findViewById(R.id.add_ok_layout);
        addView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					addUser2Room();	
				}
			});
        
        //按取消，退出
        View backimageview = findViewById(R.id.back_imageview);
		backimageview.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				AddCurUser2RoomActivity.this.finish();	
			}
		});
        
		//显示当前设置的地址
		if(GlobalVarData.gCurBuildingName.length() <= 0 && GlobalVarData.gCurUnitName.length() <= 0
				&& GlobalVarData.gCurRoomName.length() <= 0)
		{
			// The hint is shown only when building, unit and room names are all empty. If any one
			// of them is set, the dash-joined address is shown; for example building 3, an empty
			// unit and room 201 give 地址：3--201.
			mCurAddrTextView.setHint("当前未设置地址");
		}
		else
		{
			mCurAddrTextView.setText("地址："+GlobalVarData.gCurBuildingName+"-"+GlobalVarData.gCurUnitName
					+"-"+GlobalVarData.gCurRoomName);
		}

	}

	
	/*
	 * 添加用户到房间
	 */
	private void addUser2Room()
	{
		// An empty field is still sent, as an empty devname value.
		String strUserMac = mUserMacEditText.getEditableText().toString();
		
		
		//服务器注册
		Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
		//待访问的URL
		mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"+GlobalVarData.PX_PROD_FD_SERVER_PORT+"/doordev/room/family_reg.jsp?";
		// Uri.encode percent-escapes the typed text so characters such as ':' or spaces stay
		// inside one query value; for example AA:BB becomes AA%3ABB.
		mStrUrl = mStrUrl+"devname="+Uri.encode(strUserMac);
		
		mStrUrl = mStrUrl+"&rid="+GlobalVarData.gCurRoomID;;
		//重置反馈消息代码
		mMsgCode = 160;
		//执行注册接口
		svrHttpThread.start();	
	}

	
	/*
	 * 访问服务器并返回结果数据
	 */
	private String getURLResponse(String urlString)
	{
		HttpURLConnection conn = null;   
        InputStream     is = null;
        // The body is read line by line, and readLine drops line terminators, so a multi-line
        // reply is joined without newlines. On any failure the method returns whatever was
        // collected, usually an empty string, rather than null.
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
        } 
        catch (IOException e) 
        {   
            e.printStackTrace();   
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
        	
        	// Runs after the stream is closed, on both the success and failure paths, so the
        	// connection is released even when reading failed.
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
			// Copies the shared URL and code before the network call, so the request uses the
			// values set just before the thread was started.
			String url = mStrUrl;	
			int code = mMsgCode;
			
			String data = getURLResponse(url);
			Message msg = new Message();
			msg.what = code;
			msg.obj = data;
			
			mHandler.sendMessage(msg);	
		}	
	}

}
