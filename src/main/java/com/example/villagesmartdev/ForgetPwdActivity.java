/*
 * Resets a password by SMS pin on a screen with phone number, new password and pin fields. The pin
 * button checks the number length, starts a 60 second countdown on itself, and runs a worker
 * thread that GETs a server URL. The worker stores the response in GlobalVarData.gRecvSvrData and
 * posts it to mHandler under the code taken from mMsgCode. For code 176, mHandler extracts the pin
 * with DevRegActivity.getRepPinCodeXMLData into mRepSvrPinCode. The finish control then checks the
 * phone number and compares the typed pin against that stored pin.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.px.ui.CountDownTimerUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ForgetPwdActivity extends Activity {
    private EditText mPhoneNumberEditText;
    private EditText mNewPasswordEditText;
    private EditText mPinCodeEditText;
    private Button mGetPinButton;
    private RelativeLayout mFinishLayout;

    private TextView mBackTextView;

    /**
     * These three fields pass data between the UI thread and the worker: the URL and code are set
     * before the thread starts, and the pin is written back only on the UI thread.
     */
    private String mStrUrl = "";
    private int mMsgCode = 0;
    private String mRepSvrPinCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);

        mPhoneNumberEditText = (EditText)findViewById(R.id.phone_number_edittext);
        mNewPasswordEditText = (EditText)findViewById(R.id.loginTxtPassword);
        mPinCodeEditText = (EditText)findViewById(R.id.pin_message_edtitext);

        mGetPinButton = (Button)findViewById(R.id.getpinBtn);
        mFinishLayout = (RelativeLayout)findViewById(R.id.reg_confrim_layout);

        mBackTextView = (TextView)findViewById(R.id.back_view);

        // Prefills the phone number of the current user when one is known.
        if(GlobalVarData.gCurUserPhone.length() > 0) {
            mPhoneNumberEditText.setText(GlobalVarData.gCurUserPhone + "");
        }
        mBackTextView.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        mGetPinButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        String strPhoneNumber= mPhoneNumberEditText.getText().toString();
                        // Only the length is checked here; the finish control also requires digits
                        // only.
                        if(10 > strPhoneNumber.length()){
                            Toast.makeText(ForgetPwdActivity.this, "请输入至少10个字节电话号码", Toast.LENGTH_SHORT).show();
                        }else{
                            // Counts down 60000 ms in 1000 ms ticks on the button itself.
                            CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(mGetPinButton, 60000, 1000);
                            countDownTimerUtils.start();

                            Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
                            // The phone number is escaped with Uri.encode before it is added to
                            // the query string.
                            mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" + GlobalVarData.PX_PROD_FD_SERVER_PORT + "/aircondition/util/etkey_pinpost.jsp?" + "phonenumber=" + Uri.encode(strPhoneNumber)+"&msg=reg";
                            mMsgCode = 176;
                            // mStrUrl and mMsgCode are assigned before start(), so the new thread
                            // sees both values.
                            svrHttpThread.start();
                        }
                    }
                }
        );

        mFinishLayout.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        String strPassword = mNewPasswordEditText.getText().toString();
                        String strPhoneNumber= mPhoneNumberEditText.getText().toString();
                        String strPinCode= mPinCodeEditText.getText().toString();

                        if(10 > strPhoneNumber.length()){
                            Toast.makeText(ForgetPwdActivity.this, "请输入至少10个字节电话号码", Toast.LENGTH_SHORT).show();
                        }else if(!isNumber(strPhoneNumber)){
                            Toast.makeText(ForgetPwdActivity.this, "电话号码应为数字.", Toast.LENGTH_SHORT).show();
                        }else if(0 == mRepSvrPinCode.length() || !mRepSvrPinCode.equalsIgnoreCase(strPinCode)) {
                            Toast.makeText(ForgetPwdActivity.this, "请输入正确的验证码.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * True only if every char is an ASCII digit '0' to '9' (0x30 to 0x39); "138a" fails at index
     * 3, and null or "" give true.
     */
    private boolean isNumber(String strText){
        boolean bIsNumber = true;
        if(strText!= null) {
            for (int index=0;index<strText.length(); index++) {
                if((strText.charAt(index)<0x30) || (strText.charAt(index)>0x39)) {
                    bIsNumber = false;
                    break;
                }
            }
        }
        return bIsNumber;
    }

    /**
     * Created as a field on the main thread, so handleMessage runs on the UI thread and can show
     * toasts.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.what;

            switch (msgId){
                case 176:
                    // The whole response is parsed, and an empty result counts as a failed send.
                    mRepSvrPinCode = DevRegActivity.getRepPinCodeXMLData((String)msg.obj);
                    if(mRepSvrPinCode.length() > 0){
                        Toast.makeText(ForgetPwdActivity.this, "验证码短信已经发送到指定的手机上，请注意查收!", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ForgetPwdActivity.this, "验证码短信发送失败!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Returns the response body of a GET as one string; on a bad URL or I/O error the trace is
     * printed and whatever was read so far, often "", is returned.
     */
    private String getURLResponse(String urlString){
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

            // readLine drops line breaks, so a body "<a>" newline "<b>" comes back as "<a><b>".
            while ((inputLine = bufferReader.readLine()) != null) {
                strBuf.append(inputLine);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream and the connection are released whether or not the read succeeded.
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

    class VisitServerUrlRunnable implements Runnable {

        public void run() {
            // Copies the shared fields once at the start of run, so the request uses the values
            // set just before this thread was started.
            String url = mStrUrl;
            int code = mMsgCode;
            String data = getURLResponse(url);

            GlobalVarData.gRecvSvrData = data;
            Message msg = new Message();
            msg.obj = data;
            msg.what = code;

            // Hands the response to the UI thread, where the message code selects the parsing.
            mHandler.sendMessage(msg);
        }
    }
}
