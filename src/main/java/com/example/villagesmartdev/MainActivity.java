/*
 * Runs the app's main screen, a two-tab view: a home tab with door-lock and service shortcuts, and
 * a personal tab with account settings. It talks to the server over plain HTTP GET on short-lived
 * threads. Each request writes the shared fields mStrUrl and mMsgCode and then builds a runnable,
 * which copies both values at that moment. The worker thread fetches the reply and posts it to
 * mTimerHandler, and the handler switches on the code to parse the XML and update the views or the
 * GlobalVarData statics. Door opening is done by broadcasting intents to DoorCtrlService or by
 * calling the server's control URL for the chosen device.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.px.bluetooth.service.DoorCtrlService;
import com.px.db.SystemConfigDB;
import com.px.net.NIOClient;
import com.px.svr.bean.DeviceState;
import com.px.svr.data.SvrDataParser;
import com.px.village.bean.RoomInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Listens for clicks on the personal-tab rows, the current-lock row and the lock button through
 * the shared onClick switch; other views get their own anonymous listeners in onCreate.
 */
public class MainActivity extends Activity implements OnClickListener {

	private static  final String TAG = MainActivity.class.getSimpleName();
	
	private LinearLayout mHomeLayout = null;
	private LinearLayout mMyLayout = null;
	private ImageView mHomeButtonImageView = null;
	private ImageView mMyButtonImageView = null;
	private TextView mTitleTextView = null;
	
	private ImageView mUserHeadImageView = null;
	private TextView mLoginTipsTextView = null;
	private TextView mLogoutTipsTextView = null;
	private TextView mBordMsgTextView = null;
	private TextView mOpenLockTipsTextView = null;
	private TextView mCurAddrTextView = null;//当前地址
	
	private TextView mCurLockerTextView = null;
	private RelativeLayout mCurLockerLayout = null;
	
	/**
	 * Filled only by parserRoomInfoRepXMLData, which appends each roominfo it finds; the 132 reply
	 * handler checks its size after parsing.
	 */
	private ArrayList<RoomInfo> mCurRoomList = new ArrayList<RoomInfo>();
	
	private ImageView mLockBackgroundImageView = null;
	private ImageView mLockIconImageView = null;
	
	/**
	 * True shows the home tab, false the personal tab; the tab buttons set it and then call
	 * selectMainTab, which reads it.
	 */
	private boolean mbShowHome = true;
	
	/**
	 * The cursor is used only inside initConfigData to count rows and is closed there; the DB
	 * object is also published as GlobalVarData.gConfigDB.
	 */
	private SystemConfigDB mConfigDB = null;
	private Cursor mDbConfigCursor = null;
	
	/**
	 * Shared slot for the next request: set both fields, then construct VisitServerUrlRunnable at
	 * once, because its field initialisers read them during construction.
	 */
	private String mStrUrl; //服务器地址
	private int mMsgCode;
	
	/**
	 * Built during field initialisation, so it is bound to the thread that creates the activity;
	 * worker threads post replies here, and all view updates happen in handleMessage.
	 */
	Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msgId) {
				// Posted by getURLResponse whenever a request fails, in addition to the normal
				// reply message, which then carries whatever text was read.
				case 288: {
					Toast.makeText(MainActivity.this,
							"网络不可用。",
							Toast.LENGTH_SHORT).show();
				} 
				break;

				// Whatever SvrDataParser returns, including null, replaces the linked-device list.
				case 265: {
					String strRepData = (String)msg.obj;
					
					//解析服务器返回的请求状态
					GlobalVarData.gLinkDevList = SvrDataParser.parserUserLinkDevXMLData(strRepData);
				} 
				break;
				
				case 269: {
					String strRepData = (String)msg.obj;
					
					//解析服务器返回的请求状态；解析失败时保留原有列表
					List<DeviceState> devList = parserUserDevXMLData(strRepData);
					// parserUserDevXMLData returns an empty list when the reply parses but holds
					// no devinfo element, and that empty list still replaces the old one.
					if( devList != null ) {
						GlobalVarData.gLinkDevList = devList;
					}
				} 
				break;
				
				case 260:
				{
					String strBordMsgData = (String)msg.obj;
					String strBordMsg = "" ;
					
					if( strBordMsgData != null ) {
						// Pulls the text between the first msgtxt tags by string search, e.g.
						// "<r><msgtxt>Hi</msgtxt></r>" gives nStart 3, then substring(3 + 8, 13)
						// is "Hi"; a tag found at index 0 is treated as absent.
						int nStart = strBordMsgData.indexOf("<msgtxt>");
						int nEnd = strBordMsgData.indexOf("</msgtxt>");
						
						if( nStart > 0 && nEnd > 0 ) {
							strBordMsg = strBordMsgData.substring(nStart + "<msgtxt>".length(), nEnd);
						}
					}
					
					// An empty or missing message, including the empty text from a failed request,
					// shows the fixed "no new messages" line.
					if( strBordMsg.length() > 0 ) {
						mBordMsgTextView.setText("今天|" + strBordMsg);
					} else {
						mBordMsgTextView.setText("今天|未有新的消息");
					}
					
				} 
				break;
				
				case 160:
				{
					String strMsgData = (String)msg.obj;
					
					// A user id above zero counts as a successful login; zero or less shows the
					// failure toast and leaves the labels unchanged.
					int nUid = SvrDataParser.parserLoginRepXMLData(strMsgData);
					
					if( nUid > 0 ) {
						mLoginTipsTextView.setText(GlobalVarData.gCurUserName);
						mLogoutTipsTextView.setText("退出当前帐号");
					} else {
						Toast.makeText(MainActivity.this,
								"登录失败，请确认用户名或网络连接是否可用。",
								Toast.LENGTH_SHORT).show();
					}
				} 
				break;
				
				// Reply to the room query sent 200 ms after onCreate; it parses the rooms into
				// mCurRoomList and then, if there is exactly one room, saves its address as the
				// current one.
				case 132: {
					String strRepData = (String)msg.obj;
					
					//解析服务器返回的请求状态
					parserRoomInfoRepXMLData(strRepData);
					
					// The fields are re-read from the raw text by tag search, not taken from the
					// parsed RoomInfo, so each value comes from the first matching tag anywhere in
					// the reply.
					if( 1 == mCurRoomList.size() ) {
						String strVillageName = "";
						String strBuildingName = "";
						String strUnitName = "";
						String strRoomName = "";
						int nRid = 0;
							
						int nStart = 0;
						int nEnd = 0;
						
						nStart = strRepData.indexOf("<buildingname>");
						nEnd = strRepData.indexOf("</buildingname>");
						if ( nStart > 0 && nEnd > 0 ) {
							strBuildingName = strRepData.substring(nStart + "<buildingname>".length(), nEnd);
						}
						
						nStart = strRepData.indexOf("<unitname>");
						nEnd = strRepData.indexOf("</unitname>");
						if ( nStart > 0 && nEnd > 0 ) {
							strUnitName = strRepData.substring(nStart + "<unitname>".length(), nEnd);
						}
						
						nStart = strRepData.indexOf("<roomname>");
						nEnd = strRepData.indexOf("</roomname>");
						if ( nStart > 0 && nEnd > 0  ) {
							strRoomName = strRepData.substring(nStart + "<roomname>".length(), nEnd);
						}
						
						nStart = strRepData.indexOf("<cmpname>");
						nEnd = strRepData.indexOf("</cmpname>");
						if ( nStart > 0 && nEnd > 0 ) {
							strVillageName = strRepData.substring(nStart + "<cmpname>".length(), nEnd);
						}
						
						nStart = strRepData.indexOf("<rid>");
						nEnd = strRepData.indexOf("</rid>");
						if ( nStart > 0 && nEnd > 0 ) {
							// A non-numeric rid throws here; the outer catch logs it, and nothing
							// in this branch is saved.
							nRid = Integer.valueOf(strRepData.substring(nStart + "<rid>".length(), nEnd));
						}
						
						//保存小区地址
						GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_VILLAGE, strVillageName);
						GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_BUILDING, strBuildingName);
						GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_UNIT, strUnitName);
						GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_ROOM, strRoomName);
						GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_ROOM_ID, Integer.toString(nRid));
						// Reloads the statics from the config just saved, so gCurVillageName and
						// the other globals reflect the new address before the check below.
						GlobalVarData.loadGlobalConfigData();
						
						// The dash-joined address is only a fallback, used when the reload leaves
						// gCurRegAddr null or empty; e.g. "A-1-2-301".
						if( GlobalVarData.gCurRegAddr == null || GlobalVarData.gCurRegAddr.length() == 0 ) {
							GlobalVarData.gCurRegAddr = strVillageName + "-" + strBuildingName + "-" + strUnitName + "-" + strRoomName;
						}
					}
					
					//检测是否有默认地址
					if( GlobalVarData.gCurVillageName.length() <= 0) {	
					
						// The static flag on LoginActivity keeps the address screen from opening
						// while the login screen is showing.
						if( !LoginActivity.mbLoginVisable) {
							Intent intent = new Intent(MainActivity.this, AddressSetRoomActivity.class);
							
							startActivity(intent);
							
							Toast.makeText(MainActivity.this, 
									"请先添加地址", 2000).show();
						}						
					} 
					
				} break;
				
				// The bitmap comes from LoadBmpUrlRunnable, which posts only a non-null decode
				// result.
				case 177: {
					Bitmap bitmap = (Bitmap)msg.obj;
					
					mUserHeadImageView.setImageBitmap(bitmap);
					
				} break;
				
				case 102: {
					//开锁命令
					postOpenClockCmd();
				} break;
				
				// Reached from onCreate through sendMessage, so the service starts from the
				// handler after onCreate has returned.
				case 107: {
					startSmartLockService();
				} break;
				
				
				default:
					break;
				}
			} catch (Exception e) {
				// Any parse or view error in a case, for example a NumberFormatException from a
				// numeric tag, ends that case early and is only logged.
				Log.e(TAG, "handleMessage " + msg.what + " exception" + e.toString() );
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initUI();
		
		View view =  findViewById(R.id.baoxiu_imageview);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(MainActivity.this, ErrorReportActivity.class);
				MainActivity.this.startActivity(mainIntent);
			}
		});
		
		view =  findViewById(R.id.jiaofei_imageview);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(MainActivity.this, FullMoneyActivity.class);
				MainActivity.this.startActivity(mainIntent);
			}
		});
		
		view =  findViewById(R.id.gonggao_imageview);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(MainActivity.this, BordCastActivity.class);
				MainActivity.this.startActivity(mainIntent);
			}
		});
		
		view =  findViewById(R.id.show_imageview);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Toast.makeText(MainActivity.this, 
						"建设中... ", Toast.LENGTH_SHORT).show();
				
			}
		});
		
		mMyButtonImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//个人中心
				mbShowHome = false;
				selectMainTab();
			}
		});
		
		mHomeButtonImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mbShowHome = true;
				selectMainTab();
			}
		});
		
		initConfigData();
		selectMainTab();
		
		initConfigData();
		
		// Either a stored user name or a positive user id counts as logged in; otherwise the login
		// screen opens unless it is already visible.
		if( (GlobalVarData.gCurUserName != null && GlobalVarData.gCurUserName.length() != 0) 
				|| GlobalVarData.gCurUserId > 0) {
			mLoginTipsTextView.setText(GlobalVarData.gCurUserName);
			mLogoutTipsTextView.setText("退出当前帐号");	
		} else {
			
			if( !LoginActivity.mbLoginVisable) {
				Intent mainIntent = new Intent(this, LoginActivity.class);
				
				startActivity(mainIntent);
			}			
		}
				
		//显示当前地址
		if( GlobalVarData.gCurVillageName.length() > 0 ) {
			
			mCurAddrTextView.setText(GlobalVarData.gCurVillageName);
		}
			
		
		// A registered full address, when present, replaces the village name set just above.
		if( GlobalVarData.gCurRegAddr != null && GlobalVarData.gCurRegAddr.length() > 0 ) {
			
			mCurAddrTextView.setText(GlobalVarData.gCurRegAddr);
		}	
		
		//检测是否有用户名，自动登录
		autoCheckCurUserAccount();
		
		//启动门禁服务
		sendMessage(107);
		
		// The startup requests are staggered: rooms at 200 ms, the broadcast message at 1500 ms
		// and the avatar at 2000 ms, all after the auto-login request made synchronously above.
		mTimerHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					queryBordCast();
				} catch (Exception e) {
				}
			}
		}, 1500);
		
		mTimerHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// The user name goes into the query unencoded, unlike in autoCheckCurUserAccount.
				mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" 
						+ GlobalVarData.PX_PROD_FD_SERVER_PORT
						+ "/doordev/village/cmp_room_query.jsp?umac=" + GlobalVarData.gCurUserName;
				mMsgCode = 132;
				
				Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
				svrHttpThread.start();
			}
		}, 200);		
		
		//下载服务器的头像图片
		mTimerHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					// The avatar is fetched as the user name plus ".jpg" from the upload folder;
					// mMsgCode is set before the runnable is built, because LoadBmpUrlRunnable
					// copies it as its reply code.
					mStrImageUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" 
							+ GlobalVarData.PX_PROD_FD_SERVER_PORT + "/uploadfile/" + GlobalVarData.gCurUserName + ".jpg";
					mMsgCode = 177;
					
					Thread svrHttpThread = new Thread(new LoadBmpUrlRunnable());
					svrHttpThread.start();
				} catch (Exception e) {
				}
			}
		}, 2000);
		
		
		// Shows the previously selected lock only when a device MAC was loaded from the config.
		if( GlobalVarData.gCurOperDevMac != null && GlobalVarData.gCurOperDevMac.length() > 0  ) {
			
			mCurLockerTextView.setText("当前门禁：" + GlobalVarData.gCurOperDeviceName);
		}
		
		
		
		NIOClient client = new NIOClient();
		client.runTestThread();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		queryUserAvailableDev();
		
		if( (GlobalVarData.gCurUserName != null && GlobalVarData.gCurUserName.length() != 0) 
				|| GlobalVarData.gCurUserId > 0) {
			mLoginTipsTextView.setText(GlobalVarData.gCurUserName);
			mLogoutTipsTextView.setText("退出当前帐号");	
		}
	}

	/**
	 * Asks for the broadcast message of the user's community id; the reply is handled under code
	 * 260.
	 */
	private void queryBordCast() {
		
		mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" 
				+ GlobalVarData.PX_PROD_FD_SERVER_PORT
				+ "/aircondition/sys/bordmsg_query.jsp?cid=" + GlobalVarData.gCurUserCmpID;
		mMsgCode = 260;
		
		Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
		svrHttpThread.start();
		
	}
	
	/**
	 * Asks for the devices bound to the user; reply code 269 swaps the result into
	 * GlobalVarData.gLinkDevList.
	 */
	private void queryUserAvailableDev() {
		
		mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" 
				+ GlobalVarData.PX_PROD_FD_SERVER_PORT
				+ "/doordev/room/user_dev_query.jsp?umac=" + GlobalVarData.gCurUserName;
		mMsgCode = 269;
		
		Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
		svrHttpThread.start();
	}
	
	/**
	 * Linked-device query whose reply, code 265, is parsed by SvrDataParser instead of the local
	 * parser.
	 */
	private void queryLinkDevData() {
		
		mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" 
				+ GlobalVarData.PX_PROD_FD_SERVER_PORT
				+ "/aircondition/app/like_dev_query.jsp?nio=yes&username=" + GlobalVarData.gCurUserName;
		mMsgCode = 265;
		
		Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
		svrHttpThread.start();
	}
	
	/**
	 * Re-validates the stored credentials at startup; name, password and phone number are
	 * URL-encoded, and the phone number is the user name sent a second time.
	 */
	private void autoCheckCurUserAccount()
	{
		//检测是否有用户名，自动登录
		if (GlobalVarData.gCurUserName != null
				&& GlobalVarData.gCurUserName.length() > 0)
		{


			mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":"
					+ GlobalVarData.PX_PROD_FD_SERVER_PORT
					+ "/aircondition/devcheck.jsp?devname=" + Uri.encode(GlobalVarData.gCurUserName)
					+ "&pwd=" + Uri.encode(GlobalVarData.gCurUserPwd)
					+ "&phonenumber=" + Uri.encode(GlobalVarData.gCurUserName);
			mMsgCode = 160;

			Thread svrHttpThread = new Thread(new VisitServerUrlRunnable());
			svrHttpThread.start();
		}

	}

	/**
	 * Every later method assumes these findViewById results are non-null, so the layout must
	 * contain all of these ids.
	 */
	private void initUI() {
		mHomeLayout = (LinearLayout)findViewById(R.id.home_layout);
		mMyLayout = (LinearLayout)findViewById(R.id.my_layout);
		
		mHomeButtonImageView = (ImageView)findViewById(R.id.home_button_imageview);
		mMyButtonImageView = (ImageView)findViewById(R.id.my_button_imageview);
		mUserHeadImageView = (ImageView)findViewById(R.id.login_imageview_activity_my);
		mTitleTextView = (TextView)findViewById(R.id.title_textview1);
		
		mLoginTipsTextView = (TextView)findViewById(R.id.login_textview_activity_my);
		mLogoutTipsTextView = (TextView)findViewById(R.id.logout_textView1_activity_my);
		mBordMsgTextView = (TextView)findViewById(R.id.bord_msg_textview);
		mOpenLockTipsTextView = (TextView)findViewById(R.id.lock_tips_textview);
		mCurAddrTextView = (TextView)findViewById(R.id.cur_addr_textview);
		
		
		mCurLockerTextView = (TextView)findViewById(R.id.lock_name_textview);
		mCurLockerLayout = (RelativeLayout)findViewById(R.id.cur_lock_layout);		
		mCurLockerLayout.setOnClickListener(this);
		
		
		//注册点击监听
		View view = findViewById(R.id.address_man_activity_my);
		view.setOnClickListener(this);
		view = findViewById(R.id.car_number_layout_activity_my);
		view.setOnClickListener(this);
		view = findViewById(R.id.password_man_layout_activity_my);
		view.setOnClickListener(this);
		view = findViewById(R.id.user_con_layout_activity_my);
		view.setOnClickListener(this);
		view = findViewById(R.id.about_us_layout_activity_my);
		view.setOnClickListener(this);
		view = findViewById(R.id.bar_login_layout_activity_my);
		view.setOnClickListener(this);
		view = findViewById(R.id.logout_layout_activity_my);
		view.setOnClickListener(this);
		view = findViewById(R.id.set_password_layout_activity_my);
		view.setOnClickListener(this);
	
		mLockBackgroundImageView = (ImageView)findViewById(R.id.lock_background_imageview1);
		mLockIconImageView= (ImageView)findViewById(R.id.lock_icon_imageView1);
		mLockBackgroundImageView.setOnClickListener(this);
	}
	
	/**
	 * Toggles the two tab layouts' visibility, swaps the selected and unselected icons, and sets
	 * the title to match mbShowHome.
	 */
	private void selectMainTab() {
		if( mbShowHome ) {
			mHomeLayout.setVisibility(View.VISIBLE);
			mMyLayout.setVisibility(View.GONE);
			
			mHomeButtonImageView.setImageResource(R.drawable.ic_home_selected);
			mMyButtonImageView.setImageResource(R.drawable.ic_my_unselected);
			mTitleTextView.setText("叮冬");
		} else {
			mHomeLayout.setVisibility(View.GONE);
			mMyLayout.setVisibility(View.VISIBLE);
			
			mHomeButtonImageView.setImageResource(R.drawable.ic_home_unselected);
			mMyButtonImageView.setImageResource(R.drawable.ic_my_selected);
			mTitleTextView.setText("个人中心");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * A config table with no rows gets defaults written; otherwise the globals are loaded from it.
	 * A null cursor skips both, and any exception is logged and leaves the globals unchanged.
	 */
	private void initConfigData() {
		try {
			mConfigDB = new SystemConfigDB(this); 
			mDbConfigCursor = mConfigDB.select();
			
			GlobalVarData.gConfigDB = mConfigDB;
			
			if(mDbConfigCursor != null) {
				if( 0 == mDbConfigCursor.getCount() ) {
					GlobalVarData.makeDefaultConfigDB();
				} else {
					 GlobalVarData.loadGlobalConfigData();
				}
				mDbConfigCursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "initConfigData exception" + e.toString() );
		}
	}
	
	/**
	 * The shake-open setting is broadcast one second after startService is called, as the string
	 * "true" or "false" taken from gbShankOpen.
	 */
	private void startSmartLockService() {
		Intent i = new Intent(this, DoorCtrlService.class);		
		this.startService(i);
		
		//通知闪克模块开关状态
		mTimerHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					String strValue = "false";
					
					if( GlobalVarData.gbShankOpen ) {
						strValue = "true";
					} else {
						strValue = "false";
					}
					
					
					Intent intentA = new Intent(DoorCtrlService.ACTION_SET_SHANKE_OPEN);
					intentA.putExtra(DoorCtrlService.CTRL_CMD_DATA, strValue );
					sendBroadcast(intentA);
					
					// This sleep runs on the handler's thread and blocks it for 100 ms.
					Thread.sleep(100);
				
				} catch (Exception e) {
				}
			}
		},1000);
		
	}
	
	/**
	 * Opens through the server: it targets the selected device if a MAC is stored, otherwise the
	 * first linked device; with no device and no selection nothing is sent. A null gLinkDevList
	 * throws, and the empty catch swallows it.
	 */
	private void postOpenNetClockCmd() {
		
		try {
			
			if( GlobalVarData.gCurOperDevMac != null && GlobalVarData.gCurOperDevMac.length() > 0 ) {
				//开锁命令
						
				mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" 
						+ GlobalVarData.PX_PROD_FD_SERVER_PORT
						+ "/svrcomm/nioctrl.jsp?" 
						+ "mac=" + GlobalVarData.gCurOperDevMac
						+ "&uid=" + GlobalVarData.gCurUserId 
						+ "&tk=tk123456&cmd=%26o%3D3%26c%3D2";
				mMsgCode = 166;
				
				Thread svrHttpThread = new Thread( new VisitServerUrlRunnable());
				svrHttpThread.start();
			} else {
				//门禁
				{
					int i = 0;
					
					if( i < GlobalVarData.gLinkDevList.size() ) {
						//开锁命令
						DeviceState devInfo =  GlobalVarData.gLinkDevList.get(i);
						String strMac = devInfo.getUserName();
						
						String strBTAddr = macdev2BTMac(strMac);
						
						
						mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" 
								+ GlobalVarData.PX_PROD_FD_SERVER_PORT
								+ "/svrcomm/nioctrl.jsp?" 
								+ "mac=" + strMac
								+ "&uid=" + GlobalVarData.gCurUserId 
								+ "&tk=tk123456&cmd=%26o%3D3%26c%3D2";
						mMsgCode = 166;
						
						Thread svrHttpThread = new Thread( new VisitServerUrlRunnable());
						svrHttpThread.start();
					}
				}
				
			}
			
		} catch (Exception e) {
		}	
	}
	
	
	//开始运行，本地和远程都开锁
	private void postOpenClockCmd() {
		
		try {
			
				//门禁
				
					int i = 0;
					
					if( i < GlobalVarData.gLinkDevList.size() ) {
						
						DeviceState devInfo =  GlobalVarData.gLinkDevList.get(i);
						String strMac = devInfo.getUserName();		
						
						String strBTAddr = macdev2BTMac(strMac);
						
						//本地开锁
						Intent intent = new Intent(DoorCtrlService.ACTION_AUTO_OPEN_ADDR);
						// If the device MAC is not 12 characters, macdev2BTMac returns null and
						// the extra carries null.
						intent.putExtra(DoorCtrlService.CTRL_CMD_DATA, strBTAddr );
						sendBroadcast(intent);
						
						// Spaces the two broadcasts 100 ms apart while blocking the handler's
						// thread.
						Thread.sleep(100);
						
						//远程开锁
						Intent intentA = new Intent(DoorCtrlService.ACTION_REMOTE_OPEN_CLOCK);
						intentA.putExtra(DoorCtrlService.CTRL_CMD_DATA, 
								" ctrldev?tm=" + strMac + "&dt=car&opr=3&oco=2\r\n" );
						sendBroadcast(intentA);
					}
				
			}
			
		 catch (Exception e) {
		}	
	}
		
	/**
	 * Inserts colons every two characters, e.g. "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"; any
	 * length other than 12 returns null, and a null argument throws.
	 */
	private String macdev2BTMac( String strMac ) {
		//FFFFFFFFFFFA
		
		if( 12 != strMac.length() ) {
			return null;
		}
		
		String strBtMac = strMac.substring(0,2) + ":"
				+ strMac.substring(2,4) + ":"
				+ strMac.substring(4,6) + ":"
				+ strMac.substring(6,8) + ":"
				+ strMac.substring(8,10) + ":"
				+ strMac.substring(10,12);
		
		return strBtMac;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent mainIntent = null;
		switch (v.getId()) {
		case R.id.bar_login_layout_activity_my: {
			// The choice rests on the label text: logout sets it to the text containing the login
			// word, and a successful login replaces it with the user name, which then leads to the
			// info screen.
			if( mLoginTipsTextView.getText().toString().contains("登录")) {
				//登录
				mainIntent = new Intent(this, LoginActivity.class);
				
				startActivity(mainIntent);
				
				break;
			} 
			
			//信息
			mainIntent = new Intent(this, InfoActivity.class);
			
			startActivity(mainIntent);
			
		} break;
		
		case R.id.address_man_activity_my: {
			mainIntent = new Intent(this, AddressSetActivity.class);
			
			startActivity(mainIntent);
		} break;
		
		case R.id.car_number_layout_activity_my: {
			mainIntent = new Intent(this, CarNumberSetActivity.class);
			
			startActivity(mainIntent);
		} break;
		
		case R.id.set_password_layout_activity_my: {
			mainIntent = new Intent(this, SetPasswordActivity.class);		
			
			startActivity(mainIntent);
		} break;
		

		case R.id.password_man_layout_activity_my: {
			mainIntent = new Intent(this, KeyManActivity.class);
			
			startActivity(mainIntent);
		} break;
		
		case R.id.user_con_layout_activity_my: {
			mainIntent = new Intent(this, UserConActivity.class);
			
			startActivity(mainIntent);
		} break;
		
		case R.id.about_us_layout_activity_my: {
			mainIntent = new Intent(this, AboutUsActivity.class);
			
			startActivity(mainIntent);
		} break;
		
		// Logout clears the user fields in memory; only name, id and phone, plus the auto-lock
		// address, are written back to the config.
		case R.id.logout_layout_activity_my: {
			//注销帐号
			GlobalVarData.gCurUserId = -1;
			GlobalVarData.gCurUserName = "";
			GlobalVarData.gCurUserPwd = "";
			GlobalVarData.gCurUserPhone = "";
			if( GlobalVarData.gLinkDevList != null ) {
				GlobalVarData.gLinkDevList.clear();
			}
			
			
			GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_NAME, GlobalVarData.gCurUserName);
			GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_ID, Integer.toString(GlobalVarData.gCurUserId));
			GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_PHONE, GlobalVarData.gCurUserPhone);
			
			//清除开机蓝牙自动开锁
			GlobalVarData.gAutoLockDevAddr = "";		
			GlobalVarData.gSelectedDevAddr = "";
			GlobalVarData.saveConfigData(GlobalVarData.AUTO_LOCK_DEV_ADDR_NAME, GlobalVarData.gAutoLockDevAddr);
						
			Toast.makeText(this, 
					"用户已经注销！", Toast.LENGTH_SHORT).show();
			
			mLoginTipsTextView.setText("登录/注册");	
			mLogoutTipsTextView.setText("已退出登录");
			
			//通知断开蓝牙
			if( GlobalVarData.gBleCtrlHandler != null ) {
				Message msg = new Message();
				
				// Message 128 goes to the BLE control handler, when one is registered, to drop the
				// Bluetooth link as the label above states.
				msg.what = 128;
				GlobalVarData.gBleCtrlHandler.sendMessage(msg);
			}
			
			if( !LoginActivity.mbLoginVisable) {
				mainIntent = new Intent(this, LoginActivity.class);
				
				startActivity(mainIntent);
			}
			
		} break;
		
		case R.id.cur_lock_layout: {
			//弹窗
			initPopWindow();
		} 
		break;
		
		case R.id.lock_background_imageview1:{
			
			// An unbound user gets a toast; returning here skips both the animation and the open
			// request.
			if( GlobalVarData.gLinkDevList == null || GlobalVarData.gLinkDevList.size() <= 0) {
				Toast.makeText(this, 
						"当前用户未绑定任何门禁设备! ", Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			mLockBackgroundImageView.setImageResource(R.drawable.ic_lock_runing);
			
			// 加载动画    
            Animation operatingAnim = AnimationUtils.loadAnimation(this,R.drawable.lock_anim);  
            if (operatingAnim != null) {  
            	mLockBackgroundImageView.startAnimation(operatingAnim);  
            }  
            
            mOpenLockTipsTextView.setText("开锁中...");
            // The "done" text appears 5100 ms later and the prompt returns at 9100 ms, whatever
            // the server answers, since the reply to code 166 has no case in the handler.
            mTimerHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mLockBackgroundImageView.clearAnimation();
					mLockBackgroundImageView.setImageResource(R.drawable.ic_clock_background);
					mOpenLockTipsTextView.setText("开锁完成");
				}
			}, 5100);
            
            //恢复点击开锁继续文本
            mTimerHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					mOpenLockTipsTextView.setText("点击开锁 ");
				}
			}, 9100);
            
            //开锁  
			postOpenNetClockCmd();
			
		} break;
		
		
		default: break;
		}
		
	}
	
	String mStrImageUrl = "";
	
	/**
	 * Always posts a reply message, even after a failure, so the handler receives the empty or
	 * partial text along with the separate 288 message.
	 */
	class VisitServerUrlRunnable implements Runnable {
		// taken when the request is made: the next request sets the same fields
		String url = mStrUrl;
		
		int code = mMsgCode;
		
		public void run() {
			
			String urlresult = getURLResponse(url);
			
			Message msg = new Message();
			msg.obj = urlresult;
			msg.what = code;
			
			mTimerHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Joins the response lines with no separators, so the XML arrives on one line; every failure
	 * posts 288 and still returns what was read, often an empty string, and never null.
	 */
	private String getURLResponse(String urlString) {
		HttpURLConnection conn = null;
		InputStream is = null;
		// 102400 is only the buffer's starting capacity; longer replies still grow it.
		final StringBuffer strBuf = new StringBuffer(102400);
		
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			is = conn.getInputStream();
			String inputLine;
			
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bufferReader = new BufferedReader(isr);
			while ((inputLine = bufferReader.readLine()) != null) {
				strBuf.append(inputLine);
			}
		} catch (MalformedURLException e) {
			sendMessage(288);
			
			e.printStackTrace();
		} catch (IOException e) {
			sendMessage(288);

			e.printStackTrace();
		} catch (Exception e) {
			

			sendMessage(288);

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
	 * Shows a drop-down list of gLinkDevList under the current-lock row; tapping an entry makes it
	 * the current device, saves it, updates the label and closes the popup.
	 */
	private void initPopWindow() {
		// 获取自定义布局文件的视图
		View popupWindow_view = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.menu_sel_locker_view, null);

		// 获取PopupWindow实例
		Resources res = getResources();
		int nWidth = res.getDimensionPixelSize(R.dimen.room_popwindow_width);
		int nHeight = res.getDimensionPixelSize(R.dimen.room_popwindow_height);

		// This constructor takes a view as the content, and setContentView below replaces it with
		// the inflated list layout.
		final PopupWindow popupWindow = new PopupWindow(findViewById(R.id.village_sel_imageview),
				nWidth, nHeight);
		// 设置PopupWindow的内容视图
		popupWindow.setContentView(popupWindow_view);

		// 触摸可点击
		popupWindow.setTouchable(true);

		popupWindow.setOutsideTouchable(true);

		// 设置空背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));

		// 创建数据对象
		ListView listView = (ListView) popupWindow_view
				.findViewById(R.id.village_listview);
		BaseDevListAdapter villageListAdapter = new BaseDevListAdapter(this);

		
		// The adapter and the click handler use the same GlobalVarData list, so a click position
		// maps straight to a list index as long as that list is not replaced while the popup is
		// open.
		villageListAdapter.setDataList(GlobalVarData.gLinkDevList);

		listView.setAdapter(villageListAdapter);

		popupWindow.setFocusable(true);
		
		popupWindow.showAsDropDown(mCurLockerLayout);
			
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				try {
					DeviceState selLocker = GlobalVarData.gLinkDevList.get(position);
					
					GlobalVarData.gCurOperDevMac = selLocker.getUserName();
					GlobalVarData.gCurOperDeviceName = selLocker.getShowName();
					
					GlobalVarData.saveConfigData(GlobalVarData.REG_PRV_DEV_NAME, GlobalVarData.gCurOperDeviceName);
					GlobalVarData.saveConfigData(GlobalVarData.REG_PRV_DEV_MAC, GlobalVarData.gCurOperDevMac);
					
					//显示
					if( 0 == selLocker.getState() ) {
						mCurLockerTextView.setText("当前门禁：" + GlobalVarData.gCurOperDeviceName + " - (设备离线)");
					} else {
						mCurLockerTextView.setText("当前门禁：" + GlobalVarData.gCurOperDeviceName);
					}
					
					if (null != popupWindow) {
						if (null != popupWindow && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	/**
	 * Posts a message with only a code and no payload; it is used for 288 failures and for
	 * starting the door service.
	 */
	private void sendMessage( int msgCode ) {
		 Message msg = new Message();
		 msg.what = msgCode;
		 mTimerHandler.sendMessage(msg);
	}
	
	//访问URL获取图片
		public Bitmap getBitmap(String path) throws IOException {
		    try {
		        URL url = new URL(path);
		        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		        conn.setConnectTimeout(5000);
		        conn.setRequestMethod("GET");
		        if (conn.getResponseCode() == 200) {  
		            InputStream inputStream = conn.getInputStream();  
		  
		            Bitmap bitmap= BitmapFactory.decodeStream(inputStream);  
		            inputStream.close();
		            conn.disconnect();
		            return bitmap;  
		           
		        }  
		        conn.disconnect();
		    } catch (IOException e) {  
		        e.printStackTrace();  
		    }  
	 
		    return null;
		}

		//下载照片
		class LoadBmpUrlRunnable implements Runnable {
			String url = mStrImageUrl;
			
			int code = mMsgCode;
			
			public void run() {
				
				try {
					Bitmap bitmap = getBitmap(url);
					
					if( bitmap != null ) {
						Message msg = new Message();
						msg.obj = bitmap;
						msg.what = code;
					
						mTimerHandler.sendMessage(msg);
					}
					
				} catch (Exception e) {
				}
				
			}
		}
		
		/**
		 * Walks rep and then devinfo elements; devmac is stored as the device's user name, and the
		 * rest of the app uses that as the device MAC. Parser, SAX and IO errors return null, and
		 * any other exception propagates.
		 */
		private List<DeviceState> parserUserDevXMLData(String strXML) {

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 不展开实体引用
			factory.setExpandEntityReferences(false);

			try {
				List<DeviceState> devNodeInfoList = new ArrayList<DeviceState>();
				DocumentBuilder builder = factory.newDocumentBuilder();

				// The text is encoded to bytes with the default charset before parsing.
				Document doc = builder.parse(new ByteArrayInputStream(strXML
						.getBytes()));

				NodeList nl = doc.getElementsByTagName("rep");
				for (int i = 0; i < nl.getLength(); i++) 
				{
					//获取每个节点的子节点,组装bean对象
					Node devs = nl.item(i);
					
					NodeList devList = devs.getChildNodes();
					
					if( devList != null ) {
						for(int k=0; k<devList.getLength(); k++)
						{

							Node dev = devList.item(k);
							
							String strName = dev.getNodeName();
							
							if( "devinfo".equalsIgnoreCase(strName)) {
								DeviceState nodeInfo = new DeviceState();

								NodeList infoList = dev.getChildNodes();

								for (int n=0; n<infoList.getLength(); n++) {

									Node infoItem= infoList.item(n);

									if(infoItem.getNodeName().equalsIgnoreCase("devmac")) 
									{
										nodeInfo.setUserName(infoItem.getTextContent());
									} else if(infoItem.getNodeName().equalsIgnoreCase("showname")) {
										
										nodeInfo.setShowName(infoItem.getTextContent());
									}  else if(infoItem.getNodeName().equalsIgnoreCase("devtype")) {
										
										// A non-numeric devtype throws a NumberFormatException
										// that none of the catches below handle, so it reaches
										// handleMessage's catch and the device list keeps its old
										// value.
										nodeInfo.setDType(Integer.valueOf(infoItem.getTextContent()));
									}  else if(infoItem.getNodeName().equalsIgnoreCase("bindtype")) {
										
										nodeInfo.setExValue1(infoItem.getTextContent());
									}	
								}

								devNodeInfoList.add(nodeInfo);
							}
							
						}
					}
				}

				return devNodeInfoList;
			} catch (ParserConfigurationException e) {

				e.printStackTrace();
			} catch (SAXException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			return null;
		}
		
		/**
		 * Walks repdata and then roominfo elements; both name and roomname set the room name, and
		 * whichever comes later in the element wins. Parse errors are printed, and rooms parsed
		 * before the error stay in the list.
		 */
		public void parserRoomInfoRepXMLData(String strXML) { 
			
			DocumentBuilderFactory  factory =  DocumentBuilderFactory.newInstance();  
			// 不展开实体引用
			factory.setExpandEntityReferences(false);
			
			try {
				DocumentBuilder  builder  =  factory.newDocumentBuilder();
				
				Document  doc = builder.parse(new ByteArrayInputStream(strXML.getBytes()));
				  
				NodeList  nl =  doc.getElementsByTagName("repdata");  
				  
				for  (int  i=0;i<nl.getLength();i++)  
				{
					//获取每个节点的子节点,组装bean对象
					Node  devs  =  nl.item(i);
					 
					NodeList  devList  =  devs.getChildNodes();
					 
					if( devList != null ) {
						for(int k=0; k<devList.getLength(); k++)
						{
							Node mission= devList.item(k);

							String strName = mission.getNodeName();
							
							if( "roominfo".equalsIgnoreCase(strName) ) {
								RoomInfo roomInfo = new RoomInfo();
								
								NodeList missionInfoList = mission.getChildNodes();
								
								for (int n=0; n<missionInfoList.getLength(); n++) {
									Node info = missionInfoList.item(n);
									
									String infoName = info.getNodeName();
									
									if("cid".equalsIgnoreCase(infoName))  
									{
										//获取cid
										roomInfo.setCid(Integer.valueOf(info.getTextContent()));
									}
									
									if("name".equalsIgnoreCase(infoName))  
									{
										//获取name
										roomInfo.setRoomName(info.getTextContent());
									}
									
									if("cmpname".equalsIgnoreCase(infoName))  
									{
										//获取cmpname
										roomInfo.setCmpName(info.getTextContent());
									}
									
									if("buildingname".equalsIgnoreCase(infoName))  
									{
										//获取buildingname
										roomInfo.setBuildingName(info.getTextContent());
									}
									
									if("unitname".equalsIgnoreCase(infoName))  
									{
										//获取unitname
										roomInfo.setUnitName(info.getTextContent());
									}
									
									if("roomname".equalsIgnoreCase(infoName))  
									{
										//获取roomname
										roomInfo.setRoomName(info.getTextContent());
									}			
									
									if("did".equalsIgnoreCase(infoName))  
									{
										//获取did
										roomInfo.setDid(Integer.valueOf(info.getTextContent()));
									}
									
									if("uid".equalsIgnoreCase(infoName))  
									{
										//获取uid
										roomInfo.setUid(Integer.valueOf(info.getTextContent()));
									}
									
									if("rid".equalsIgnoreCase(infoName))  
									{
										//rid
										roomInfo.setRid(Integer.valueOf(info.getTextContent()));
									}
									
									if("checkstate".equalsIgnoreCase(infoName))  
									{
										//state
										roomInfo.setState(Integer.valueOf(info.getTextContent()));
									}								
								}
								
								// Each room found is appended to the shared list, so its size
								// after a reply is what the 132 case compares with one.
								mCurRoomList.add(roomInfo);
							}
						}
					}
				}
				
			} catch( ParserConfigurationException e ) {
				
				e.printStackTrace();
			} catch( SAXException  e) {
				
				e.printStackTrace();
			} catch( IOException  e) {
				
				e.printStackTrace();
			}
			
			
		}
}
