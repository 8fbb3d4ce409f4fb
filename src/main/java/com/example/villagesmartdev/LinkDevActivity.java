/*
 * Links a lock device to the server, either to the current user or into the current group. The
 * device is identified by a string that is typed in or filled from a Bluetooth scan. The confirm
 * button posts 266 to mHandler, which chooses the group request when a non-empty group ID is set
 * and the user-link request otherwise. Each request writes mStrUrl and mMsgCode and starts a
 * worker that does a GET, stores the body in GlobalVarData.gRecvSvrData and posts the code back.
 * The reply branches read that stored body, and server code 0 closes the screen.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.px.svr.data.SvrDataParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class LinkDevActivity extends Activity {

	private EditText mDevMacAddrEditText;
	private EditText mDevPasswordEditText;
	private EditText mDevShowNameEditText;
	private TextView mGroupNameTextView;
	private TextView mTitleTextView;
	
	private String mStrUrl = "";			//访问服务器的URL
	private int   mMsgCode = 0;				//消息号字段，可以使用来区分不同的消息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_link_dev);
		
		//设备相关内容框
		mDevMacAddrEditText = (EditText)findViewById(R.id.setupDevTxtApName);
		mDevShowNameEditText = (EditText)findViewById(R.id.setup_dev_name_edittext);
		mDevPasswordEditText = (EditText)findViewById(R.id.setupDevTxtApPwd);
		mTitleTextView = (TextView)findViewById(R.id.title_textview);
		mGroupNameTextView = (TextView)findViewById(R.id.cur_groupname_textview);
		//示意～布局点击事件
		View topBar = findViewById(R.id.reg_top_layout);
		topBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
			
		});
		
		View backView = findViewById(R.id.back_imageview);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
			
		});
		
		Button regBtn = (Button)findViewById(R.id.confirm_link_dev_btn1);

		//注册提交
		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click only posts 266, so the choice between group and user linking is made
				// inside mHandler.
				Message msg = new Message();
				msg.what = 266;
				mHandler.sendMessage(msg);
			}
			
		});
		
		ImageView queryMacImageView = (ImageView)findViewById(R.id.realDevInfoView);
		queryMacImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//发个消息，触发查询蓝牙设备的MAC信息
				if(GlobalVarData.gBleCtrlHandler != null) {
					Message msg = new Message();
					msg.what = 132;
					GlobalVarData.gBleCtrlHandler.sendMessage(msg);	
				}
				//发消息给自己，延迟2秒后查询蓝牙MAC
				mHandler.postDelayed(new Runnable() {
					public void run() {
						Message msg = new Message();
						msg.what = 236;
						mHandler.sendMessage(msg);
						}
		            }, 2000);
				
			}
			
		});
		
		//检测是否有群ID，如果有群ID，则将设备加到当前群中
		LinearLayout layout = (LinearLayout)findViewById(R.id.set_name_layout);
		//显示当前群的名称
		LinearLayout groupNameLayout = (LinearLayout)findViewById(R.id.curgroup_layout);
		// The group layout is shown only for a non-null, non-empty group ID, which is the same
		// test mHandler uses in case 266.
		if((GlobalVarData.gCurGroupID != null)&&(GlobalVarData.gCurGroupID.length() >0)) {
			groupNameLayout.setVisibility(View.VISIBLE);
			mGroupNameTextView.setText("Current Group："+GlobalVarData.gCurGroupName);
			mTitleTextView.setText("Add To Group");
			regBtn.setText("Add");
		}
		else {
			groupNameLayout.setVisibility(View.GONE);
			mTitleTextView.setText("Add Device");
			regBtn.setText("Add");
		}
		
		//如果从蓝牙扫描成功后获取到真实的MAC地址，则使用蓝牙地址
		if(GlobalVarData.gSelectedDevAddr != null) {
			//去掉“：”字符
			String strMac = GlobalVarData.gSelectedDevAddr.replaceAll(":", "");
			// For example, "AA:BB:CC" becomes "ELOCKAABBCC", which is used both as the global link
			// address and as the field text.
			GlobalVarData.gCurLikeMacAddr = "ELOCK" + strMac;
			
			mDevMacAddrEditText.setText("ELOCK"+strMac);
		}
		
	}
	
	
	//开启运行线程，访问服务器，用于终端的注册，设置，查询等操作
	class VisitServerUrlRunnable implements Runnable
	{
		public void run()
		{
			//初始化访问URL服务器的URL内容
			String strUrl = mStrUrl;
			int nCmdCode = mMsgCode;
			String strRep = getURLResponse(strUrl);
			//将服务器返回信息保存起来
			GlobalVarData.gRecvSvrData = strRep;

			//将消息发给消息处理器，进行处理
			Message msg = new Message();
			// No separate failure code is sent and msg.obj stays empty; the branches read the
			// reply from GlobalVarData.gRecvSvrData.
			msg.what = nCmdCode;
			mHandler.sendMessage(msg);
		}
	}

	//调用服务器接口，给指定的群增加子设备
	public void postRegGroupDevCmd() {
	    Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
		//连接服务器地址
		mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"
			+GlobalVarData.PX_PROD_FD_SERVER_PORT+
			"/aircondition/group/group_set.jsp?mac="+Uri.encode(mDevMacAddrEditText.getText().toString())+
			"&uid="+GlobalVarData.gCurUserId+"&gid="+GlobalVarData.gCurGroupID+"&pwd="+
			Uri.encode(mDevPasswordEditText.getEditableText().toString())+"&opertype=ingroup&dtype=2";
		mMsgCode = 276;
		svrHttpThread.start();
		
	}
	
	//定义消息处理器，主要是用于处理子线程发过来的异步消息
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {   
			super.handleMessage(msg);   
			int nMsgID = msg.what;
			switch (nMsgID)
			{
				case 266:
				{
					// A null group ID and an empty one both lead to linking the device to the
					// current user.
					if(GlobalVarData.gCurGroupID != null) {
						if(GlobalVarData.gCurGroupID.length() >0) {
							//检测是否有群ID，如果有群ID，则直接将设备加到当前群中
							//给服务端发送当前群的添加子设备的指令
							postRegGroupDevCmd();
						}	
						else{
							linkDevToCurUser();
						}
					}
					else {
						linkDevToCurUser();
					}


				}
				break;
				
				case 276:
				{
					// If the request failed, getURLResponse returns an empty or partial body, and
					// that text is what gets parsed here.
					int nCode = SvrDataParser.getRepCodeXMLData(GlobalVarData.gRecvSvrData);
					if(nCode == 0) {
						Toast.makeText(LinkDevActivity.this, "Add to group scuess!"+GlobalVarData.gRecvSvrData, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(LinkDevActivity.this, "Add to group fail!"+GlobalVarData.gRecvSvrData, Toast.LENGTH_SHORT).show();
					}
				}
				break;
					
				//此消息是在发送查询蓝牙设备信息后，中间延迟一定时间后，进行查询
				//结果是否有返回
				case 236:
				{
					//将查询回来的值赋值给控件显示
					String strValue = GlobalVarData.gQueryDevMac0+GlobalVarData.gQueryDevMac1+GlobalVarData.gQueryDevMac2;
					GlobalVarData.gCurLikeMacAddr = strValue;
					mDevMacAddrEditText.setText(strValue);
				}
				break;

				//添加设备返回消息处理
				case 267:
				{
					int nCode = SvrDataParser.getRepCodeXMLData(GlobalVarData.gRecvSvrData);
					if(nCode == 0) {
						Toast.makeText(LinkDevActivity.this, "Add Device Scuess!"+GlobalVarData.gRecvSvrData, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(LinkDevActivity.this, "Add Device fail!"+GlobalVarData.gRecvSvrData, Toast.LENGTH_SHORT).show();
					}
					
				}
				break;

			}
		}			
	};
		

	//将设备关联到当前用户，提交到服务器并等待返回结果
	private void linkDevToCurUser() {
	    Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
		try
		{
			//连接服务器地址
			mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"
								+GlobalVarData.PX_PROD_FD_SERVER_PORT+
								"/aircondition/app/like_dev.jsp?uid="
								+GlobalVarData.gCurUserId+"&mac="+URLEncoder.encode(mDevMacAddrEditText.getText().toString(),"utf-8")
								+"&opertype=link&pwd="+URLEncoder.encode(mDevPasswordEditText.getText().toString(),"utf-8");
			//如有设置名称，则将名称属性加到URL中
			if(mDevShowNameEditText.getText().toString().length() > 0) {
				// The display name and the encode=utf-8 flag are sent only when a name was
				// entered.
				mStrUrl = mStrUrl + "&showname="+
						URLEncoder.encode(mDevShowNameEditText.getText().toString(),"utf-8")+"&encode=utf-8";
			}
			mMsgCode = 267;
			svrHttpThread.start();

		}
		catch(Exception ex)
		{
		}

	}
	
	/**
	 * Unlike the KeyMan version, failures are only printed, and whatever was read so far is
	 * returned, so the result is never null.
	 */
	private String getURLResponse(String urlString) {
		HttpURLConnection conn = null;
		InputStream         is = null;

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
            // Lines are joined without separators, so line breaks in the response are dropped.
            while((inputLine = bufferReader.readLine()) != null){  
                strBuf.append(inputLine);  
            }  
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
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

		return strBuf.toString();			
	}  
}
