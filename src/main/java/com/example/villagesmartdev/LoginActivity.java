/*
 * Runs the login screen: once the name and password each have at least four characters, a button
 * tap builds a GET URL, and a worker thread fetches the reply into GlobalVarData.gRecvSvrData. The
 * thread then posts the message code to mHandler on the UI thread, which parses the reply. On
 * success the handler stores the user in globals and saved config, then closes the screen. Other
 * links open the forgot-password and registration screens. On destroy, if no village name is set,
 * the address setup screen opens.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.px.svr.data.SvrDataParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class LoginActivity extends Activity {
	private EditText mNameEditText;
	private EditText mPasswordText;
	/**
	 * Set true in onResume and false in onDestroy, so it is true while this screen is past
	 * onResume and not yet destroyed.
	 */
	public static boolean mbLoginVisable = false;
	// 用于界面更新
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			int msgId = msg.what;
			
			switch (msgId) {
	    	// 160 is the code the login button stores in mMsgCode before starting the worker, so
	    	// this branch handles the login reply.
	    	case 160:
	    		int nUid = SvrDataParser.parserLoginRepXMLData(GlobalVarData.gRecvSvrData);
				// The parser turns the stored reply into a user id, and any value of zero or more
				// counts as success; an empty reply from a failed request goes through the same
				// parse.
				if( 0 <= nUid ) {
					Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show(); 
					String strUserName = mNameEditText.getText().toString();
					
					GlobalVarData.gCurUserId = nUid;
					GlobalVarData.gCurUserName = strUserName;
					// The typed name is also stored as the phone number, just as the request URL
					// sends the same value for devname and phonenumber.
					GlobalVarData.gCurUserPhone = strUserName;
					GlobalVarData.gCurUserPwd = mPasswordText.getText().toString();
					
					GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_NAME, strUserName);
					GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_ID, Integer.toString(nUid));
					GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_PHONE, GlobalVarData.gCurUserPhone);
					GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_PWD, GlobalVarData.gCurUserPwd);
					// The company id saved here is the current global value; this reply does not
					// set it.
					GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_CID, Integer.toString(GlobalVarData.gCurUserCmpID));
					
					try {
						Thread.sleep(100);
						LoginActivity.this.finish();
					}
					catch (Exception e) {}
				}
				else {
		    		Toast.makeText(LoginActivity.this, "登录失败，请确认用名或网络连接是否可用。", Toast.LENGTH_SHORT).show(); 
				}
	    		break;
	    	default :
	    		break;
			}
		};
	};
	/**
	 * Written on the UI thread just before the worker starts. VisitServerUrlRunnable copies it
	 * when run begins, so it sends whatever value is stored at that moment.
	 */
	private String mStrUrl = "";
	private int mMsgCode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mNameEditText = (EditText)findViewById(R.id.loginTxtName);
		mPasswordText = (EditText)findViewById(R.id.loginTxtPassword);
		
		//登录
		View loginBtn = findViewById(R.id.login_ok_layout);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strUserName = mNameEditText.getText().toString();
				String strUserPassword = mPasswordText.getText().toString();
			
				// Both fields need at least four characters: a name such as "abc" stops here and
				// no request is sent.
				if( 4 > strUserName.length() ){
					Toast.makeText(LoginActivity.this, "请至少输入4个字符用户名手机号", Toast.LENGTH_SHORT).show(); 
				}
				else if( 4 > strUserPassword.length() ){
					Toast.makeText(LoginActivity.this, "密码长度至少4位", Toast.LENGTH_SHORT).show(); 
				}
				else {
					Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
					// 对查询参数进行编码
					String strEncName = strUserName;
					String strEncPassword = strUserPassword;
					// If encoding fails, the raw text already in the two variables is used
					// unchanged in the URL.
					try {
						strEncName = URLEncoder.encode(strUserName, "UTF-8");
						strEncPassword = URLEncoder.encode(strUserPassword, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mStrUrl = "http://"+GlobalVarData.PX_PROD_FD_SERVER+":"+GlobalVarData.PX_PROD_FD_SERVER_PORT+"/aircondition/devcheck.jsp?"+
							  "devname="+strEncName+"&pwd="+strEncPassword+
							  "&phonenumber="+strEncName;
					mMsgCode = 160;
					svrHttpThread.start();
				}
			}
		});
		//忘记密码
		View recvPasswordText = findViewById(R.id.forget_password_textview);
		recvPasswordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
				startActivity(intent);
			}
		});		
		//快速注册
		View registerView = findViewById(R.id.reg_textview);
		registerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, DevRegActivity.class);
				DevRegActivity.sbIsRegFamily = false;
				startActivity(intent);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	class VisitServerUrlRunnable implements Runnable
	{
		@Override
		public void run() {
			// Copies the shared fields into locals once, so later writes by the UI thread do not
			// change this request.
			String strUrl = mStrUrl;
			int nMsgCode = mMsgCode;
    		String strContent = getURLResponse(strUrl); 
    		// The reply is stored before the message is sent, so the handler reads this request's
    		// data when it runs.
    		GlobalVarData.gRecvSvrData = strContent;
    		
			Message msg=new Message();// 消息
			msg.what = nMsgCode;
			mHandler.sendMessage(msg);// 发送消息
		}
	}

	/**
	 * Returns the whole body with line breaks dropped, since readLine strips them: "a\nb" becomes
	 * "ab". On any error it logs the error and returns what was read so far, often "".
	 */
	private String getURLResponse(String urlString){
		URL url;
		HttpURLConnection conn = null;
		InputStream is = null;
		StringBuffer strBuf = new StringBuffer(100*1024);

		try {
			url= new URL(urlString);
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
		
			is = conn.getInputStream();

			InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferReader = new BufferedReader(isr);
            String inputLine  = "";
 
            while ((inputLine = bufferReader.readLine()) != null) {
            	strBuf.append(inputLine);
            }
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			//关闭流、断开连接
			if( is != null ){
				try {	is.close();	} 
				catch (IOException e) { e.printStackTrace(); }
			}
			if (conn != null) {	conn.disconnect(); }
		}

		return strBuf.toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mbLoginVisable = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mbLoginVisable = false;
		
		// The flag was just cleared, so this test only checks for an empty village name.
		if (GlobalVarData.gCurVillageName.length() <= 0 && !mbLoginVisable) {
			Intent intent = new Intent(this, AddressSetRoomActivity.class);			
			startActivity(intent);
			Toast.makeText(this, "请先添加地址", 2000).show();
		}			
	}
	
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		 // Consuming the back key means Back does not close this screen.
		 if (keyCode == KeyEvent.KEYCODE_BACK)
		{	
			return true;
		}
		 return super.onKeyDown(keyCode, event);
    }
}
