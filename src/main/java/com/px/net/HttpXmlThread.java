/*
 * Holds the settings and the two helpers that the query threads share. getURLResponse does a
 * blocking GET, which is why it runs on this thread and not on the main one. sendMessage hands
 * strResult back through the Handler, which delivers it on its own looper's thread.
 */
package com.px.net;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the HTTP/XML query threads: the caller sets the URL, the message code and its Handler,
 * then starts the thread; the subclass fetches strUrl into strResult and sends msgCode back.
 * An empty reply with msgCode means the fetch or its parse failed.
 */
public class HttpXmlThread extends Thread
{
	protected String strUrl = "";
	protected String strResult = "";
	protected int msgCode = 0;
	private Handler mHandler = null;

	public void setUrl(String url)
	{
		strUrl = url;
	}

	public void setMsgCode(int code)
	{
		msgCode = code;
	}

	public void setHandler(Handler handler)
	{
		mHandler = handler;
	}

	/**
	 * GETs the URL and returns its lines joined with no separator; empty on any failure.
	 */
	protected String getURLResponse(String urlString)
	{
		HttpURLConnection conn = null;
		InputStream is = null;
		// The buffer starts with room for 102400 characters and grows if the reply is longer.
		StringBuffer strBuf = new StringBuffer(100 * 1024);
		try
		{
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			is = conn.getInputStream();
			// An InputStreamReader without a charset decodes the body with the platform default.
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));
			String inputLine;
			// readLine drops line ends, so a body of "<a>\n<b>" comes back as "<a><b>".
			while ((inputLine = bufferReader.readLine()) != null)
			{
				strBuf.append(inputLine);
			}
		}
		catch (IOException e)
		{
			// A MalformedURLException is also an IOException, so a bad URL yields the empty
			// string, as does an HTTP error status, whose getInputStream throws. If reading fails
			// midway, the lines read so far are returned.
			e.printStackTrace();
		}
		finally
		{
			if (is != null)
			{
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			// disconnect runs whether or not the read succeeded.
			if (conn != null) { conn.disconnect(); }
		}
		return strBuf.toString();
	}

	/**
	 * Posts the code, with strResult as its object, to the caller's Handler.
	 */
	protected void sendMessage(int code)
	{
		// Without a Handler the message is dropped.
		if (mHandler != null)
		{
			Message msg = new Message();
			msg.what = code;
			// The strResult field is sent, not a value passed in, so a subclass must set it before
			// calling.
			msg.obj = strResult;
			mHandler.sendMessage(msg);
		}
	}
}
