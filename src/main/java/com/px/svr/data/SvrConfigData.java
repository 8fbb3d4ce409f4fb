/*
 * Holds the server port and the root URL built from it.
 */
package com.px.svr.data;

public class SvrConfigData {			
	public final static int SVR_PORT = 8080;              //默认的连接的svr端口号
	public final static String URL_ROOT = "http://203.0.113.31:"+SVR_PORT+"/";        //服务器的地址
}
