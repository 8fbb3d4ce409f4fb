/*
 * Lets the user change a device password by two routes and sends each change to the server over
 * HTTP. The confirm text and OK button run setNewPassword, which checks the old, new and
 * confirmation fields before submitting. The forget button first requests a verification code,
 * then on a later press checks that code and submits using the stored current password. Every
 * request sets mStrUrl and mMsgCode, starts a VisitServerUrlRunnable thread that fetches the URL,
 * and posts the response body to mHandler, which handles it on the UI thread according to that
 * code.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.px.svr.data.SvrDataParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SetPasswordActivity extends Activity {
	
	private ImageView mBackImageView;
	private EditText mOldPasswordEdit;
	private EditText mNewPasswordEdit;
	private EditText mConfirmPasswordEdit;
	private EditText mPinCodeEdit;
	private Button mSetPasswordBtn;
	private Button mForgetPasswordBtn;
	
	private RelativeLayout mPinCodeLayout; //GONE or VISIBLE

	// true once a verification code has been requested
	private boolean   mbPinCodeCheck = false;
	
	// Visit Server Data
	private String mStrUrl = "";
	private int    mMsgCode = 0; 
	
	/**
	 * Null until the reply to the code request arrives, and equalsIgnoreCase(null) is false, so a
	 * submit before then is rejected with the wrong-code message.
	 */
	private String mRepSvrPinCode; // verification code returned by the server
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_set);
		
		mBackImageView = (ImageView) findViewById(R.id.back_setpassword_imageview);	
		mOldPasswordEdit = (EditText) findViewById(R.id.old_password_editText);
		mNewPasswordEdit = (EditText) findViewById(R.id.new_password_editText);
		mConfirmPasswordEdit = (EditText) findViewById(R.id.new_password_confirm_editText);
		mPinCodeEdit = (EditText) findViewById(R.id.pincode_edittext);
		mSetPasswordBtn = (Button) findViewById(R.id.pw_ok_button);
		mForgetPasswordBtn = (Button) findViewById(R.id.forget_pwd_button);
		mPinCodeLayout = (RelativeLayout) findViewById(R.id.pin_code_layout);
		
		mBackImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				SetPasswordActivity.this.finish();
			}
		});   
		
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
		// Setting a listener makes the bar clickable, so taps on it are taken here and do nothing.
		topLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
			}
		});

		TextView setPasswordTextView = (TextView) findViewById(R.id.confirm_textview);
		setPasswordTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				setNewPassword();
			}
		});
		
		mSetPasswordBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				setNewPassword();
			}
		});
		
		mForgetPasswordBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// The first press requests a code and reveals the pin field; later presses
				// validate and submit.
				if(!mbPinCodeCheck)
				{
					// Ask the server to send a verification code for the logged-in account.
					Thread svrHttpThread = new Thread( new VisitServerUrlRunnable() );
					// The logged-in user name is sent as the phonenumber parameter.
					String strUserName = GlobalVarData.gCurUserName;
					   
					Toast.makeText(SetPasswordActivity.this, "\u9a8c\u8bc1\u5df2\u7ecf\u53d1\u9001\u7528\u6237\u9884\u7559\u624b\u673a\u4e0a\uff0c\u53ef\u901a\u8fc7\u9a8c\u8bc1\u7801\u4fee\u6539\u65b0\u5bc6\u7801.", Toast.LENGTH_SHORT).show();
				    mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" + GlobalVarData.PX_PROD_FD_SERVER_PORT + 
				    		  "/aircondition/util/etkey_pinpost.jsp?phonenumber=" + strUserName + "&msg=reg";
				    mMsgCode = 176;
				    // Both fields are set just before start(), and the runnable reads them only
				    // once it runs.
				    svrHttpThread.start();
				    
					// Nothing in this class clears the flag, so every later press takes the submit
					// branch.
					mbPinCodeCheck = true;
					mPinCodeLayout.setVisibility(View.VISIBLE);
					mForgetPasswordBtn.setText("\u9a8c\u8bc1\u7801\u65b9\u5f0f\u4fee\u6539\u5bc6\u7801\u3002");
				}
				else
				{
					// Check the new password and the verification code, then submit.
					String strNewPassword = mNewPasswordEdit.getText().toString();
					String strConfirmPassword = mConfirmPasswordEdit.getText().toString();
					String strPincode = mPinCodeEdit.getText().toString();

					if(4 > strNewPassword.length())
					{	
						Toast.makeText(SetPasswordActivity.this, "\u65b0\u5bc6\u7801\u957f\u5ea6\u81f3\u5c11\u56db\u4f4d.", Toast.LENGTH_SHORT).show();
					}
					else if(!strNewPassword.equals(strConfirmPassword))
					{
						Toast.makeText(SetPasswordActivity.this, "\u8bf7\u786e\u8ba4\u4e24\u6b21\u8f93\u5165\u7684\u65b0\u7801\u4e00\u81f4.", Toast.LENGTH_SHORT).show();
					}
					else if(!strPincode.equalsIgnoreCase(mRepSvrPinCode))
					{
						Toast.makeText(SetPasswordActivity.this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u9a8c\u8bc1\u7801.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Thread svrHttpThread = new Thread( new VisitServerUrlRunnable() );
						// URLEncoder.encode declares UnsupportedEncodingException, which this try
						// absorbs.
						try
						{
						   // Sends the stored current password as pwd, so this route needs no old
						   // password typed in.
						   mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" + GlobalVarData.PX_PROD_FD_SERVER_PORT + 
								     "/aircondition/app/set_dev_info.jsp?uid=" + GlobalVarData.gCurUserId + 
								     "&mac=" + GlobalVarData.gCurOperDevMac + "&opertype=repwd&pwd=" +
								     URLEncoder.encode(GlobalVarData.gCurUserPwd, "UTF-8") + "&newpwd=" + URLEncoder.encode(strNewPassword, "UTF-8");
						   mMsgCode = 160;
						   svrHttpThread.start();
						}
						catch(Exception e)
						{
							
						}
						mPinCodeLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		
		// The pin field starts hidden and appears only after a code has been requested.
		mPinCodeLayout.setVisibility(View.GONE);

	}
	
	// Validates the entered passwords and submits the change to the server.
	private void setNewPassword()
	{
		try
		{
			String strOldPassword = mOldPasswordEdit.getText().toString();
			String strNewPassword = mNewPasswordEdit.getText().toString();
			String strConfirmPassword = mConfirmPasswordEdit.getText().toString();
				
			// Checks run in order and only the first failure is shown: old "abc" with a valid new
			// pair reports the old-password length message.
			if(4 > strOldPassword.length())
			{	
				Toast.makeText(SetPasswordActivity.this, "\u8bbe\u5907\u539f\u59cb\u5bc6\u7801\u957f\u5ea6\u81f3\u5c11\u56db\u4f4d.", Toast.LENGTH_SHORT).show();
			}
			else if(4 > strNewPassword.length())
			{	
				Toast.makeText(SetPasswordActivity.this, "\u65b0\u5bc6\u7801\u957f\u5ea6\u81f3\u5c11\u56db\u4f4d.", Toast.LENGTH_SHORT).show();
			}
			else if(!strNewPassword.equals(strConfirmPassword))
			{
				Toast.makeText(SetPasswordActivity.this, "\u8bf7\u786e\u8ba4\u4e24\u6b21\u8f93\u5165\u7684\u65b0\u7801\u4e00\u81f4.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Thread svrHttpThread = new Thread( new VisitServerUrlRunnable() );
				try
				{
				   // Unlike the forget route, pwd here comes from the old-password field the user
				   // typed.
				   mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" + GlobalVarData.PX_PROD_FD_SERVER_PORT + 
						     "/aircondition/app/set_dev_info.jsp?uid=" + GlobalVarData.gCurUserId + 
						     "&mac=" + GlobalVarData.gCurOperDevMac + "&opertype=repwd&pwd=" +
						     URLEncoder.encode(strOldPassword, "UTF-8") + "&newpwd=" + URLEncoder.encode(strNewPassword, "UTF-8");
				   mMsgCode = 160;
				   svrHttpThread.start();
				}
				catch(Exception e)
				{
					
				}
			}				
		}
		catch(Exception e)
		{
			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu is empty.
		return true;
	}
	
	class VisitServerUrlRunnable implements Runnable
	{
		@Override
		public void run() {
			
			// Copied once at start, so this request uses the URL and code that were set before
			// start().
			String url = mStrUrl;
			int    code = mMsgCode;
			
			String data = getURLResponse(url);
			
			Message msg = new Message();
			msg.what = code;
			msg.obj = data;
			
			// mHandler delivers the message on the thread that created it, not on this worker
			// thread.
			mHandler.sendMessage(msg);
		}
	}
	
	private String getURLResponse(String urlString)
	{	        
		HttpURLConnection conn = null;
		InputStream is = null;		
		final int  TEST_MAX_LEN = 1024 * 100;
		// Only an initial capacity; the buffer grows for longer responses.
		StringBuffer strBuf = new StringBuffer(TEST_MAX_LEN);
		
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
            // readLine drops line terminators and lines are joined with no separator, so "<rep>"
            // then "<pin>1</pin>" becomes "<rep><pin>1</pin>".
            while((inputLine = bufferReader.readLine()) != null)
            {
                strBuf.append(inputLine);  
            }
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally
        {
        	// Runs on success and failure alike, closing the stream before releasing the
        	// connection.
        	if(null != is)
        	{
				try {
					is.close();
				} catch (IOException e) {
				    e.printStackTrace();
				}
        	}
			if( null != conn ){
				conn.disconnect();
			}
        }
        
        return strBuf.toString();
	}
	
	/**
	 * Static and free of activity state, so it can run on any thread.
	 */
	public static String getRepPinCodeXMLData(String strXML)
	{
		// Returns the text of the "pin" child of a "rep" element, or "" if none.
		String strPinCodeValue = "";
		String strRepTag =  "rep";
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    // Refuse DOCTYPE declarations so external entities are never resolved.
	    try {
	        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    } catch (ParserConfigurationException e) {
	        // Feature not supported by this parser; keep the defaults.
	    }
	    // Entity references stay as nodes instead of being replaced by their text.
	    factory.setExpandEntityReferences(false);

	    try {
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        // getBytes uses the platform default charset; an empty string, as after a failed
	        // fetch, makes parse throw SAXException, which is caught and gives "".
	        Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes()));
	        // Matches "rep" elements at any depth, in document order.
	        NodeList nl = doc.getElementsByTagName(strRepTag);
	        
            for (int i = 0; i < nl.getLength(); i++) {
                Node devs = nl.item(i);
            	            	
                NodeList devList = devs.getChildNodes();
                if(null != devList)
                {
                   for (int k = 0; k < devList.getLength(); k++) 
                   {
            	      Node dev = devList.item(k);
            	      String strName = dev.getNodeName();
            	      // Only direct children are checked, the name case-insensitively, and the
            	      // first match wins: "<rep><PIN>42</PIN></rep>" yields "42".
            	      if("pin".equalsIgnoreCase(strName))
            	      {
            	    	  strPinCodeValue = dev.getTextContent();
            	    	  return strPinCodeValue;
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
	    return strPinCodeValue;
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so it runs there and can show
	 * Toasts and call finish.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			int msgId = msg.what;
			
			switch(msgId)
			{
				case 160: // password change response
				{
					String strData  = (String)msg.obj;
					// Zero is the only code taken as success; anything else shows the failure
					// Toast and keeps the screen open.
					int nCode = SvrDataParser.getRepCodeXMLData(strData);
					if( 0 == nCode)
					{
						Toast.makeText(SetPasswordActivity.this, "\u5bc6\u7801\u4fee\u6539\u6210\u529f!", Toast.LENGTH_SHORT).show();
						   
						// Store the new password.
						GlobalVarData.saveConfigData(GlobalVarData.REG_DEV_PASSWORD, mNewPasswordEdit.getEditableText().toString());
						      
						SetPasswordActivity.this.finish();
					}
					else
					{
						Toast.makeText(SetPasswordActivity.this, "\u5bc6\u7801\u4fee\u6539\u5931\u8d25!" + GlobalVarData.gRecvSvrData, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 176: // verification code request response
				{
					String strData  = (String)msg.obj;
					mRepSvrPinCode = getRepPinCodeXMLData(strData);
					// An empty result means the response held no pin element or did not parse.
					if( 0 < mRepSvrPinCode.length())
					{
						Toast.makeText(SetPasswordActivity.this, "\u9a8c\u8bc1\u7801\u77ed\u4fe1\u5df2\u7ecf\u53d1\u9001\u5230\u6307\u5b9a\u7684\u624b\u673a\u4e0a\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536!", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(SetPasswordActivity.this, "\u9a8c\u8bc1\u7801\u77ed\u4fe1\u53d1\u9001\u5931\u8d25!", Toast.LENGTH_SHORT).show();
					}					
					break;
				}
				default:
					break;
			}
		}
	};

}
