/*
 * Lets the user view and submit a car plate number for the current user's group. About half a
 * second after creation it asks the server for the stored plate and fills the edit box with it,
 * and the save button sends the typed plate for review. Both requests run on a new worker thread
 * through VisitServerUrlRunnable. That runnable copies the URL and message code from mStrUrl and
 * mMsgCode, fetches the body with getURLResponse and posts the result to mHandler, so toasts and
 * view updates happen on the main thread. A null body is posted as code plus one and reported as a
 * network failure.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.px.svr.data.SvrDataParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CarNumberSetActivity extends Activity {
    private EditText mCarNumberEditText;
    /**
     * The Handler is created with no Looper argument, so it binds to the thread that constructs
     * the activity, which is the main thread; every UI change caused by a network reply goes
     * through here.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.what;
            switch (msgId) {
                // 查询车牌结果
                case 130:
                {
                    // msg.obj is non-null here, because run only sends 130 when getURLResponse
                    // returned a body.
                    String strRepData = (String)msg.obj;

                    String strCarNumber = "";
                    // The plate is pulled out by plain string search, not XML parsing. For
                    // "<rep><carnumber>AB123</carnumber></rep>", nStart is 5, the text begins at 5
                    // + 11 = 16, and nEnd is 21, giving "AB123"; if either tag is missing,
                    // strCarNumber stays empty.
                    int nStart = strRepData.indexOf("<carnumber>");
                    int nEnd = strRepData.indexOf("</carnumber>");
                    if(nStart > 0 && nEnd > 0)
                    {
                        strCarNumber = strRepData.substring(nStart + "<carnumber>".length(), nEnd);
                    }

                    // An empty result leaves whatever the user already typed in the edit box.
                    if(strCarNumber.length() > 0)
                    {
                        mCarNumberEditText.setText(strCarNumber);
                    }
                }

                break;
                case 131:
                    Toast.makeText(CarNumberSetActivity.this, "访问网络失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                // 提交车牌结果
                case 150:
                {
                    String strRepData = (String)msg.obj;
                    // Only return code 0 counts as success; the activity then closes right after
                    // the toast.
                    int nReturnCode = SvrDataParser.getRepCodeXMLData(strRepData);
                    if(0 == nReturnCode)
                    {
                        Toast.makeText(CarNumberSetActivity.this, "车牌提交审核成功！",
                                Toast.LENGTH_SHORT).show();

                        CarNumberSetActivity.this.finish();
                    }
                    else
                    {
                        Toast.makeText(CarNumberSetActivity.this, "车牌提交审核失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                    break;
                case 151:
                    Toast.makeText(CarNumberSetActivity.this, "访问网络失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * mStrUrl and mMsgCode are set just before each VisitServerUrlRunnable is built, and the
     * runnable copies them in its field initializers, so each request keeps its own URL and code.
     */
    private String mStrUrl= "";
    private int mMsgCode = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carnumber);

        View backView = findViewById(R.id.back_imageview);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarNumberSetActivity.this.finish();
            }
        });

        mCarNumberEditText = (EditText)findViewById(R.id.car_number_edittext);

        View saveView = findViewById(R.id.save_textview);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strCarNumber = mCarNumberEditText.getEditableText().toString();
                // Only the plate is URL-encoded; the user name, group id and group name go into
                // the query as they are.
                mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" + GlobalVarData.PX_PROD_FD_SERVER_PORT + "/doordev/village/cmp_carnumber_db.jsp?umac=" + GlobalVarData.gCurUserName +
                        "&cid=" + GlobalVarData.gCurGroupID + "&cmpname=" + GlobalVarData.gCurGroupName + "&carnumber=" + Uri.encode(strCarNumber);
                mMsgCode = 150;
                Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
                svrHttpThread.start();
            }
        });

        // The query is posted through mHandler with a 500 ms delay, so it runs on the main thread
        // after onCreate returns, and the shared fields are written there rather than on a worker.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" + GlobalVarData.PX_PROD_FD_SERVER_PORT + "/doordev/village/cmp_carnumber_query.jsp?umac=" + GlobalVarData.gCurUserName;
                mMsgCode = 130;
                Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
                svrHttpThread.start();
            }
        }, 500);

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

            Message msg = new Message();
            msg.what = data == null ? code + 1 : code; // 131 or 151 when the server could not be reached
            msg.obj = data;
            mHandler.sendMessage(msg);
        }


    }

    /**
     * Runs on the worker thread. It returns the whole body, or null on a malformed URL or any I/O
     * failure, which includes an error status raised by getInputStream. The stream and the
     * connection are released in finally on both paths.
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
                // readLine strips line breaks and the lines are joined without separators, so the
                // tag search in the handler sees one continuous string.
                strBuf.append(inputLine);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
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
}
