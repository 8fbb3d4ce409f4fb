/*
 * Registers a new account, or a family member under the current user when sbIsRegFamily is set,
 * after phone verification by an SMS pin. The pin button requests a pin for the phone number (176)
 * and keeps the pin the server returns in mRepSvrPinCode. The confirm button checks the phone
 * number and pin locally, then sends the registration (161 or 181). A successful account
 * registration chains a login check (166) that stores the user id and name in GlobalVarData. Each
 * request runs on a new thread via VisitServerUrlRunnable, which copies mStrUrl and mMsgCode and
 * posts the reply to mHandler for the main thread.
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
import android.widget.TextView;
import android.widget.Toast;

import com.px.svr.data.SvrDataParser;
import com.px.ui.CountDownTimerUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DevRegActivity extends Activity {

	public static String sRegUserID = "";
	/**
	 * Read in onCreate to set the title and in the confirm handler to pick the family registration
	 * URL; being static, it keeps its value across launches until something changes it.
	 */
	public static boolean sbIsRegFamily = false;
	private EditText mUserPwdEditText;
	private EditText mPhoneNumberEditText;
	private EditText mPinCodeEditText;
	private TextView mTitleTextView;
	/**
	 * Holds the pin from the last pin reply; while it is empty, confirm refuses to send anything.
	 */
	private String mRepSvrPinCode = "";
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
		    int msgId = msg.what;
		    switch (msgId) {
			
	        // 注册结果
	        case 161:
	        {
	        	// Return code 0 means success; 3 and 4 get specific messages, and any other code
	        	// is shown as a number.
	        	int nReturnCode = SvrDataParser.getRepCodeXMLData((String)msg.obj);
            	
            	if(0 == nReturnCode)//注册成功。
            	{
            		
            		Toast.makeText(DevRegActivity.this, "注册成功！"+ mPhoneNumberEditText.getText().toString(), Toast.LENGTH_SHORT).show();
            		
            		//注册成功后，在服务器验证用户，获取userid。
            		mStrUrl ="http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" + GlobalVarData.PX_PROD_FD_SERVER_PORT + "/aircondition/devcheck.jsp?devname=" + mPhoneNumberEditText.getText().toString() + "&pwd=" + Uri.encode(mUserPwdEditText.getText().toString())+ "&phonenumber=" + 
            				mPhoneNumberEditText.getText().toString();
            		 // The code is set right before the runnable is created, because the runnable
            		 // copies mStrUrl and mMsgCode when it is constructed; the phone number
            		 // doubles as the device name for the login check.
            		 mMsgCode = 166; 
            		Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
            		svrHttpThread.start();
            		
            	}             	
            	else if(3 == nReturnCode)
            	{
            		Toast.makeText(DevRegActivity.this, "注册失败。用户已经存在！"+ mPhoneNumberEditText.getText().toString(), Toast.LENGTH_SHORT).show();
            	}
            	else if(4 == nReturnCode)
            	{
            		Toast.makeText(DevRegActivity.this, "注册失败。电话号码已经被使用！"+ mPhoneNumberEditText.getText().toString(), Toast.LENGTH_SHORT).show();
            	}
            	else 
            	{
            		Toast.makeText(DevRegActivity.this, "注册失败。错误代码！"+ nReturnCode, Toast.LENGTH_SHORT).show();
				}
	        }
	        break;
	        
	        // 登录验证结果
	        case 166:
	        {
	        	 // A non-negative result is taken as the new user id; a negative one means the
	        	 // login failed.
	        	 int nUid = SvrDataParser.parserLoginRepXMLData((String)msg.obj);
	        	 
	             if(nUid >= 0)//登录成功。
	             {
	             	// finish() only asks for the activity to close, so the lines below still run
	             	// and save the name and id both in memory and through saveConfigData.
	             	finish();
	             	
	             	String strUserName = mPhoneNumberEditText.getText().toString();
	             	
	             	GlobalVarData.gCurUserId = nUid;
	        		GlobalVarData.gCurUserName = strUserName;
	        		
	        		GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_NAME, strUserName);
	        		GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_ID, Integer.toString(nUid));
	             }
	             else
	             {
	             	Toast.makeText(DevRegActivity.this, "登录失败，请确认用名或网络连接是否可用。", Toast.LENGTH_SHORT).show();
	             }
	        }
	        break;
	        
	        // 家庭成员注册结果
	        case 181:
	        {
	        	int nReturnCode = SvrDataParser.getRepCodeXMLData((String)msg.obj);
	        	if(0 == nReturnCode)
	        	{
	        		Toast.makeText(DevRegActivity.this, "注册成功！"+ mPhoneNumberEditText.getText().toString(), Toast.LENGTH_SHORT).show();
	        		finish();
	        	}
	        	else
	        	{
	        		Toast.makeText(DevRegActivity.this, "注册失败。错误代码！"+ nReturnCode, Toast.LENGTH_SHORT).show();
	        	}
	        }
	        break;
	        
	        // 获取验证码结果
	        case 176:
        	{
        		String strData = (String)msg.obj;
        		// getRepPinCodeXMLData returns an empty string when parsing fails or no pin is
        		// found, which shows the failure toast and keeps confirm blocked.
        		mRepSvrPinCode = getRepPinCodeXMLData(strData);
        		
        		if(mRepSvrPinCode.length() > 0)
        		{
        			
        			Toast.makeText(DevRegActivity.this, "验证码短信已经发送到指定的手机上，请注意查收!", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			Toast.makeText(DevRegActivity.this, "验证码短信发送失败!", Toast.LENGTH_SHORT).show();
        		}
        	}
        	break;
	        
	        
	        default:
	        	break;
		    }
		}
	};

	private String mStrUrl= "";
	private int mMsgCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		mUserPwdEditText = (EditText)findViewById(R.id.loginTxtPassword);
		mPhoneNumberEditText = (EditText)findViewById(R.id.phone_number_edittext);
		mPinCodeEditText =  (EditText)findViewById(R.id.pin_message_edtitext);
		mTitleTextView = (TextView)findViewById(R.id.title_textview);
		
		View backView = findViewById(R.id.back_view);
		
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button getPinView = (Button)findViewById(R.id.getpinBtn);
		getPinView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String strPhoneNumber = mPhoneNumberEditText.getText().toString();
				
				// Numbers shorter than 10 characters are rejected before any countdown or request
				// starts; digits are checked only at confirm.
				if(10 > strPhoneNumber.length())
				{
					Toast.makeText(DevRegActivity.this, "请输入至少10个字节电话号码", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The countdown starts before the request is sent, so it runs even when the
					// pin request later fails.
					CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(getPinView,  60000,  1000);
					countDownTimerUtils.start();
					
				  	   //根据电话号码获取验证码。
					
			  		mStrUrl ="http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" + GlobalVarData.PX_PROD_FD_SERVER_PORT + "/aircondition/util/etkey_pinpost.jsp?phonenumber=" + strPhoneNumber + "&msg=reg";
			  		 mMsgCode = 176; 
					Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());

			  		svrHttpThread.start();

				}
			  		

			}
		});

		View regBtn = findViewById(R.id.reg_confrim_layout);
		regBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strUserPassword = mUserPwdEditText.getText().toString();
				String strPhoneNumber = mPhoneNumberEditText.getText().toString();
				String strPinCode = mPinCodeEditText.getText().toString();
				
				if(10 > strPhoneNumber.length())
				{
					Toast.makeText(DevRegActivity.this, "请输入至少10个字节电话号码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(!isNumber(strPhoneNumber))
				{
					Toast.makeText(DevRegActivity.this, "电话号码应为数字.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The entered pin is compared, ignoring case, with the pin the server returned to
				// the app; no registration request is made unless they match.
				if(0 == mRepSvrPinCode.length() || !mRepSvrPinCode.equalsIgnoreCase(strPinCode))
				{
					Toast.makeText(DevRegActivity.this, "请输入正确的验证码.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(false == sbIsRegFamily)//用户注册
				{
					// The phone number is used as both the device name and the phone; only the
					// password is URL-encoded, dtype is always 1 and email is left empty.
					mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" + GlobalVarData.PX_PROD_FD_SERVER_PORT + "/aircondition/dev/devreg.jsp?devname=" + 
							strPhoneNumber + "&dtype="+ 1 + "&pwd=" + Uri.encode(strUserPassword)+ "&phonenumber=" + strPhoneNumber +
							"&email=";

					 mMsgCode = 161;
				}
				else//家庭成员注册
				{
					//添加家庭成员。
                    mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" + GlobalVarData.PX_PROD_FD_SERVER_PORT + "/doordev/room/familyreg.jsp?pdevname=" + 
										Uri.encode(GlobalVarData.gCurUserName) + "&devname=" + strPhoneNumber + "&dtype="+ 1 + "&pwd=" + Uri.encode(strUserPassword)+ "&phonenumber=" + strPhoneNumber +
										"&email=&opertype=regnew&rid="+ GlobalVarData.gCurRoomID;

					 // The family reply goes to case 181, which closes the activity on code 0
					 // without a login step; the parent is the current user name, and the room is
					 // gCurRoomID.
					 mMsgCode = 181;
				}

				Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
				svrHttpThread.start();
			}
		});
		
		// Only the title differs between the two modes; the layout stays the same.
		if(sbIsRegFamily)//家庭成员注册
		{
			mTitleTextView.setText("家庭成员注册");
		}
	}
	
	 /**
	  * Returns false as soon as any character falls outside '0' to '9'; for example "138-0013800"
	  * fails at index 3. Empty or null input returns true, which is why the length check runs
	  * first.
	  */
	 private boolean isNumber(String strText)
	    {
	    	boolean bIsNumber = true;
	    	if(null != strText)
	    	{
		    	for(int i=0; i<strText.length(); i++)
		        {
		        	if(('0' > strText.charAt(i)) || ('9' < strText.charAt(i)))
		        	{
		        		bIsNumber = false;
		        		break;
		        	}
		        }
	    	}
	    		    	
	    	return bIsNumber;
	    }

	/**
	 * Unlike the copy in CarNumberSetActivity, failures are only printed and whatever was read so
	 * far is returned. The result is never null, often empty, so failed requests still reach the
	 * handler under their normal code.
	 */
	private String getURLResponse(String urlString) {
		HttpURLConnection conn = null;
		InputStream is = null;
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

			
			String inputLine = "";

			while ((inputLine = bufferReader.readLine()) != null) {
				strBuf.append(inputLine);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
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
	 * Returns the text of the first child named pin (case-insensitive) under any rep element,
	 * scanned in document order. For example "<rep><pin>4821</pin></rep>" gives "4821". A parse
	 * error, or no such child, returns an empty string.
	 */
	public static String getRepPinCodeXMLData(String strXML)
	{    
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DTD与外部实体
		try {
			// Asks the parser to reject any document that contains a DOCTYPE; if the parser does
			// not know this feature, the exception is ignored and setup continues.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性
		}
		factory.setExpandEntityReferences(false);
      try {
          DocumentBuilder builder = factory.newDocumentBuilder();
          // getBytes uses the platform default charset to turn the reply back into bytes for the
          // parser.
          Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes()));
         
          NodeList nl = doc.getElementsByTagName("rep");        
          for(int i=0;i<nl.getLength();i++)
          {
              Node devs = nl.item(i);
              NodeList devList = devs.getChildNodes();              
              if(null != devList)
              {
                  for(int k=0; k<devList.getLength(); k++)
                  {
                      Node dev = devList.item(k);
                      
                      String strName = dev.getNodeName();
                      if("pin".equalsIgnoreCase(strName))
                      {
                    	  String strPinCode = dev.getTextContent();
                    	  return strPinCode;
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
      
			return "";
	}
	
	/***
	 * 描述：访问http请求的runnable接口
	 */
	class VisitServerUrlRunnable implements Runnable {
		// taken when the request is made: the next request sets the same fields
		String url = mStrUrl;
		int code =  mMsgCode;

		/**
		 * @see Runnable#run()
		 */
		public void run() {

			String data = getURLResponse(url);
			
			// Every reply, empty ones included, is also stored in GlobalVarData.gRecvSvrData
			// before it is posted.
			GlobalVarData.gRecvSvrData = data;
			
			Message msg = new Message();
			msg.obj = data;
			msg.what = code;
			mHandler.sendMessage(msg);
		}


	}

}
