/*
 * Drives a Bluetooth LE lock-and-sensor control screen: it scans for nearby devices, opens a GATT
 * connection, writes ASCII and binary commands to one write characteristic and parses the replies
 * that arrive as notifications on a read characteristic. Nearly all work goes through
 * mTimerHandler. A Timer tick, the scan callback, the GATT callback and two HTTP polling threads
 * post numbered message codes, and the handler turns them into scans, connects, queries, toasts
 * and screen updates. Connection status is kept in the shared GlobalVarData.mConnectionState, and
 * every command method checks it before writing. When no Bluetooth link is up, open and close
 * requests go to a server over HTTP instead, and the same server is polled for door-state and
 * message data.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.px.bean.BluetoothNodeMissionInfo;
import com.example.px.bean.BluetoothTemparetureCtrlInfo;
import com.px.bluetooth.service.DoorCtrlService;
import com.px.config.GlobalConfigData;
import com.px.db.SystemConfigDB;
import com.px.svr.bean.SensorData;
import com.px.svr.data.SvrDataParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MainActivityBT extends Activity {
	private static final String TAG = MainActivityBT.class.getSimpleName();
	public static final int BLE_SWITCH_DEV      = 4;
	public static final int BLE_EVENT_DEV       = 5;
	
	/**
	 * Runs the periodic tick scheduled by setTimerTask. onDestroy cancels it, and a cancelled
	 * java.util.Timer accepts no further tasks, so the tick cannot be restarted on this instance.
	 */
	private final Timer mTimer                  = new Timer();
	private ImageView   mBtStateImageView       = null;
	private ImageView   mCtrlImageView          = null;
	private ImageView   mHistoryImageView       = null;
	private ImageView   mSetingImageView        = null;
	private TextView    mCurDevNameTextView     = null;
	private TextView    mCurRoomTextView        = null;
    private TextView    mCurDevAddrTextView     = null;
    private ImageView   mListVisableStateImageView  = null;
    private ImageView   mWorkingImageView = null;
    
	private BluetoothAdapter mBluetoothAdapter  = null;            
	private List<BluetoothDevice> mBlDevInfoList = null; 
	private boolean mbShowDevListView = false;
	/**
	 * Time of the last connectGatt call. Both reply parsers drop any frame that arrives within 40
	 * ms of it.
	 */
	private long    mlPrvConnectTime  = 0;
	private Handler mHandler          = null;
	/**
	 * Last lock state reported by the device in a type '7' or type 'n' status frame.
	 */
	private boolean mbLocked          = false;
	private float   mfVoltage         = 0.0f;
	/**
	 * Restart counter taken from a type 'a' frame; clearCurDevData resets it to 0 on each new
	 * connection.
	 */
	private int     mDevRestartCount  = 0;
	private long    mlPrvPostCmdTime  = 0;
    private long    mlPrvRecvCmdTime  = 0;
    
    /**
     * Lets only the first timer tick start an automatic scan, and only if auto-scan is configured;
     * every later tick sends the periodic state query instead.
     */
    private boolean     mbFirstSearch   = true;
    private RelativeLayout mDevSelLayout = null;
    /**
     * Loop condition for both HTTP polling threads. It is set true just before each thread starts
     * and set false in onDestroy or when either poll throws, which ends both loops.
     */
    private boolean     mbQueryThreadKeepRun = false;
    /**
     * Start time of the link watchdog: queryDevAllState disconnects once more than 10 s have
     * passed since this time. A PX-CH#OK reply moves it one hour into the future, and 0 switches
     * the check off.
     */
    private long        mlConnectTime        = 0;
    /**
     * When true, each connection is used for a single command: the lock command goes out 1 s after
     * connecting and the link is closed at 2.8 s, and a tap on the control image reconnects
     * instead of toggling.
     */
    private boolean     mbShortConnect = false;
    /**
     * Flips on every tap of the control image, so taps alternate between the open variant and the
     * close variant of the command.
     */
    private boolean     mbIsOpenOper = true;
    
    private BluetoothGatt mBluetoothGatt          = null;
    /**
     * Set in onServicesDiscovered and never cleared here, so it stays null until services are
     * found on the first connection.
     */
    private BluetoothGattCharacteristic          mDevReadCharacteristic = null;
    /**
     * Target of every sendCtrlCmd2BleDev call. It is null until service discovery finds the write
     * UUID and again after disconnectBleDev, and while it is null every send is skipped without an
     * error.
     */
    private BluetoothGattCharacteristic          mDevWriteCharacteristic = null;
    
    /**
     * Readings from the latest sensor poll. handleSensorXMLData replaces the whole list on each
     * successful parse.
     */
    private List<SensorData>   mDevSensorData = new ArrayList<SensorData>();
    /**
     * Keeps connectBleDevEx from starting overlapping attempts. It is set when an attempt begins
     * and, in this class, cleared only when scanLeDevice starts a new scan.
     */
    private boolean            mbConnecting   = false;
    /**
     * Counts 105 ticks so that every third tick also sends code 121.
     */
    private int                mTimeCallCount = 0;
    private SoundPool           pool ;  
    /**
     * Maps the keys "open", "close" and "message" to the sound ids returned by SoundPool.load.
     */
    private Map<String,Integer> poolMap ;
    private SystemConfigDB          mConfigDB         = null;
    private Cursor                  mDbConfigCursor   = null;
    private TextView     mBTConnStateTextView = null;
    private TextView     mDevOnlineStateTextView = null;
    private TextView     mDoorStateTextView = null;
    private boolean      mbIsActiveApp      = true;
    
    /**
     * Created on the main thread together with the activity, so every case below runs on the UI
     * thread. Timer, GATT and polling threads send codes here instead of touching views
     * themselves.
     */
    Handler mTimerHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int msgId = msg.what;
			switch (msgId)
			{	
				case 101: 
				{
					// Code 101 is sent once, by the first timer tick, when auto-scan is enabled.
					scanLeDevice(true);
				}
				break;	
				case 102: 
				{
					mCurDevAddrTextView.setText("连接中...");
					// Code 102 forces a fresh connection: connectBleDev first closes any live
					// link, then reconnects to gSelectedDevAddr.
					connectBleDev();
				}
				break;	
				case 103: 
				{
					mCurDevAddrTextView.setText("连接中...");
					mCurRoomTextView.setText(GlobalVarData.gCurOperDeviceName);
					// Code 103 comes from the scan callback when the remembered auto-lock device
					// is close enough; it uses the guarded connect so repeated scan hits start
					// only one attempt.
					connectBleDevEx();
				}
				break;	
				case 105: 
				{
					queryDevAllState();
					// The post-increment means the test sees 0, 1 and then 2, so every third 105
					// tick sends code 121 and the counter starts again from 0.
					if(1 < mTimeCallCount++)
					{
						msg = new Message();
						msg.what = 121;
						mTimerHandler.sendMessage(msg);
						mTimeCallCount = 0;
					}
				}
				break;
                case 108: 
                {
                    // Code 108 marks a completed GATT connection. substring(9) keeps the last
                    // three octets of a colon-separated address, so AA:BB:CC:DD:EE:FF is shown as
                    // DD:EE:FF.
                    mCurDevAddrTextView.setText("蓝牙控制\r\n" + GlobalVarData.gSelectedDevAddr.substring(9));
                    mWorkingImageView.setVisibility(View.GONE);
                    // Persisting the address lets the Bluetooth icon reconnect to this device
                    // later, including after a restart.
                    GlobalVarData.gPrvOpenDevAddr = GlobalVarData.gSelectedDevAddr;
                    GlobalVarData.saveConfigData(GlobalVarData.REG_PRV_DEV_ADD,GlobalVarData.gPrvOpenDevAddr);
                    
                    String strNetMac = GlobalVarData.gSelectedDevAddr.replaceAll(":", "");
                    // The server-side id is the address with its colons removed behind a fixed
                    // prefix, e.g. ELOCKAABBCCDDEEFF. callRemoteOpenCmd and the sensor poll both
                    // use it.
                    GlobalVarData.gCurOperDevMac = "ELOCK" + strNetMac;
                    if(mbShortConnect)
                    {
                        // In short-connect mode the lock command waits 1 s so that service
                        // discovery, which starts 500 ms after connecting, has found the write
                        // characteristic; the link is closed at 2.8 s.
                        mTimerHandler.postDelayed(new Runnable()
                        {    
                            @Override
                            public void run( ) 
                            {
                                changeDevLockState(true);
                            }
                        }, 1000);  
                        
                        mTimerHandler.postDelayed(new Runnable()
                        {    
                            @Override
                            public void run( ) 
                            {
                                disconnectBleDev();
                            }
                        }, 2800);  
                    }
                }
                break;
                case 109: 
                {
                    // Code 109 follows a GATT disconnect or a failed connect attempt; the label
                    // shows that control has fallen back to the remote path.
                    mCurDevAddrTextView.setText("远程控制");
                }
                break;
                case 110: 
                {
                   changeDevName();
                }
                break;
                case 112: 
                {
                    queryDevMissionData();
                }
                break;
                case 116: 
                {
                    // Zeroing mlConnectTime first keeps the watchdog from firing again while this
                    // link is being closed.
                    mlConnectTime = 0;
                    disconnectBleDev();
                }
                break;
                case 126: 
                {
                    // Code 126 starts the full sensor sweep. It blocks the UI thread for at least
                    // 600 ms because of the sleeps inside querySensorData.
                    queryAllSensorData();
                }
                break;
                case 131: 
                {
                    postWIFIConfigCmd();
                }
                break;
                case 132: 
                {
                    postSvrConfigCmd();
                }
                break;
                case 135: 
                {
                    // Code 135 is sent when the MCU-WIFI reply arrives; by then the ID, PW, IP and
                    // PT replies from postCheckNetCmd have normally filled these fields.
                    GlobalVarData.gNetStateString = "网络配置: ID:" + mStrCurSSID + "  PWD:" + mStrCurPWD  
                                                                            + "\r\n IP:" + mStrCurSVRIP + " PORT:" + mStrCurSVRPORT + "\r\n CODE:" + mnWorkState;
                    Toast.makeText(MainActivityBT.this, GlobalVarData.gNetStateString,Toast.LENGTH_LONG).show();
                }
                break;
                case 136: 
                {
                   postCheckNetCmd();
                }
                break;
                case 240: 
                {
                    // Codes 240 to 248 are sent by handleRepCmd when the device answers a
                    // configuration command with the matching OK or FAIL text.
                    Toast.makeText(MainActivityBT.this, "配网成功!",Toast.LENGTH_SHORT).show();
                }
                break;
                case 241: 
                {
                    Toast.makeText(MainActivityBT.this, "配网失败!",Toast.LENGTH_SHORT).show();
                }
                break;
                case 242: 
                {
                    Toast.makeText(MainActivityBT.this, "设置IP成功!",Toast.LENGTH_SHORT).show();
                }
                break;
                case 243: 
                {
                    Toast.makeText(MainActivityBT.this, "设置IP失败!",Toast.LENGTH_SHORT).show();
                }
                break;
                case 244: 
                {
                    Toast.makeText(MainActivityBT.this, "设置MAC成功!",Toast.LENGTH_SHORT).show();
                }
                break;
                case 245: 
                {
                    Toast.makeText(MainActivityBT.this, "管理员密码检验成功!",Toast.LENGTH_SHORT).show();
                }
                break;
                case 246: 
                {
                    Toast.makeText(MainActivityBT.this, "管理员密码检验失败!",Toast.LENGTH_SHORT).show();
                }
                break;
                case 247: 
                {
                    Toast.makeText(MainActivityBT.this, "端口配置成功!",Toast.LENGTH_SHORT).show();
                }
                break;
                case 248: 
                {
                    Toast.makeText(MainActivityBT.this, "端口配置失败!",Toast.LENGTH_SHORT).show();
                }
                break;
                case 263: 
                {
                    // Code 263 carries the sensor poll reply; it is parsed into mDevSensorData
                    // first so that the refresh shows the new values.
                    handleSensorXMLData((String)msg.obj);
                    reflashSensorDataByXMLData();
                }
                break;
                case 265: 
                {
                    String strRepData = (String)msg.obj;
                    // Code 265 carries the reply to queryLinkDevData and replaces the shared
                    // linked-device list.
                    GlobalVarData.gLinkDevList = SvrDataParser.parserUserLinkDevXMLData(strRepData);
                }
                break;
                case 266: 
                {
                    String strRepData = (String)msg.obj;
                    // A reply code of 0 means the server accepted the remote command; any other
                    // code shows the failure toast.
                    int nRepCode = SvrDataParser.getRepCodeXMLData(strRepData);
                    if(0 == nRepCode)
                    {
                        Toast.makeText(MainActivityBT.this, "\u8fdc\u6330\u5f00\u9501\u6307\u4ee4\u5df2\u7ecf\u53d1\u9001!",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(MainActivityBT.this, "\u8fdc\u6330\u63a7\u5236\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u6216\u786e\u8ba4\u8bbe\u5907\u5728\u7ebf!",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
			}
		}
	};
 
	/**
	 * Called on a Bluetooth thread for each advertisement seen, so all work is moved to the UI
	 * thread, where the device list is also read.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(final BluetoothDevice device,
				final int rssi, final byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try
					{
					    int nNotifyFlag = 0;
		                LeDeviceListAdapter devListAdapter = null;
					    // Advertisements without a name or an address are ignored.
					    if(device.getName() == null || device.getAddress() == null)
					    {
					        return;
					    }
					    
					    String strName = device.getName();
					    
					    if( (device.getAddress() != null) && 
					    		(GlobalVarData.gAutoLockDevAddr != null) &&
					    		(GlobalVarData.gAutoLockDevAddr.equals(device.getAddress())) )
					    {
					    	// Auto-connect needs a signal stronger than -86 dBm, e.g. -80
					    	// qualifies and -90 does not. The scan is stopped first, and code 103
					    	// is sent 300 ms later, and only if no attempt is already running.
					    	if(-86 < rssi)
					    	{
					    		mBluetoothAdapter.stopLeScan(mLeScanCallback);
					    		GlobalVarData.gSelectedDevAddr = GlobalVarData.gAutoLockDevAddr;
						        mHandler.postDelayed(new Runnable(){ 
				                    @Override 
				                    public void run () { 
				                         if(false == mbConnecting)
				                         {
				                        	 Message message = new Message();
					                         message.what = 103; 
											 mTimerHandler.sendMessage(message); 
				                         }
				                    } 
				                    },300);
						        
					    	}
					    	
					    }
                        
                        // Only the first two characters of the name are checked for the listing
                        // filter below.
                        String strHead = strName.substring(0, 2);
                        
                        boolean bAdd = true;
                        // Addresses are compared case-insensitively, so each device is listed at
                        // most once however often it advertises.
                        for (int j = 0; j < mBlDevInfoList.size(); j++) 
                        {
                             if ((device.getAddress()).equalsIgnoreCase(mBlDevInfoList.get(j).getAddress())) 
                             {
                               bAdd = false;
                               break;
                             }
                        }
                        
                        // Devices weaker than -85 dBm, e.g. -88, stay off the list even if they
                        // pass the other checks.
                        if(-85 > rssi)
                        {
                            bAdd = false;
                        }
                        
                        // only devices whose name starts with "PX" are listed
                        if(0 > strHead.indexOf("PX"))
                        {
                        	bAdd = false;
                        }
                        
                        if(bAdd)
                        {
                            mBlDevInfoList.add(device);
                        }       
                        
                        if(0 != nNotifyFlag)
                        {
                            devListAdapter.notifyDataSetChanged();     
                        }
					}
					catch (Exception e)
					{
						Log.w(TAG, "Device scan exception.  " + device.getName());
					}
				}
			});
		}
	};
	
	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Only copies connection up and down into the shared state; the service-discovered and
			// data actions are accepted but do nothing.
			final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) 
            {
            	GlobalVarData.mConnectionState = BluetoothProfile.STATE_CONNECTED;
            } 
            else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
            		.equals(action)) 
            {
            	GlobalVarData.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
            } 
            else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
            		.equals(action)) 
            {
            } 
            else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE"
            		.equals(action)) 
            {
            }
		}
	};
	
	/**
	 * These callbacks run on a Bluetooth binder thread. They update shared fields and post work to
	 * the handlers rather than touching views.
	 */
	private final BluetoothGattCallback mGattCallback =
			new BluetoothGattCallback() 
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) 
		{
			if (newState == BluetoothProfile.STATE_CONNECTED) 
			{
				Log.e(TAG, "Connected to GATT server.");
				// Attempts to discover services after successful connection.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() 
					{
						Log.e(TAG, "Attempting to start service discovery:"
								+ mBluetoothGatt.discoverServices());
					}
				}, 500);
				// gBuletoothGatt exposes the live connection through GlobalVarData.
				GlobalVarData.mConnectionState = BluetoothProfile.STATE_CONNECTED;
				GlobalVarData.gBuletoothGatt = gatt;
				// Code 108 updates the screen, records this device as the last one opened and, in
				// short-connect mode, schedules the lock command and the disconnect.
				Message message = new Message();
				message.what = 108;
				mTimerHandler.sendMessage(message);
				
			} 
			else if (newState == BluetoothProfile.STATE_DISCONNECTED) 
			{
				Log.i(TAG, "Disconnected from GATT server.");
				// Code 109 follows so the screen switches to the remote-control label.
				GlobalVarData.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
				Message message = new Message();
				message.what = 109;
				mTimerHandler.sendMessage(message);
			}
		}
		
		@Override
		// New services discovered
		public void onServicesDiscovered(BluetoothGatt gatt, int status) 
		{
			// Walks every characteristic of every service. The one with the write UUID becomes the
			// target of sendCtrlCmd2BleDev, and the one with the read UUID is switched to
			// notifications.
			List<BluetoothGattService> serviceList = gatt.getServices();
			for (BluetoothGattService gattService : serviceList) 
            {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
                {
                	if(gattCharacteristic.getUuid().toString().equals(GlobalConfigData.WRITE_CMD_UUID_KEY_DATA))
                	{
                        mDevWriteCharacteristic = gattCharacteristic;
                        
                	}
                	
                	if(gattCharacteristic.getUuid().toString().equals(GlobalConfigData.READ_UUID_KEY_DATA))
                	{
                		// Notifications need both the local flag and the client-configuration
                		// descriptor written with ENABLE_NOTIFICATION_VALUE on the peripheral;
                		// without both, onCharacteristicChanged never receives the device's
                		// replies.
                		mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
        				
        				BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString(GlobalConfigData.CLIENT_CHARACTERISTIC_CONFIG));
                		
        				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        				mBluetoothGatt.writeDescriptor(descriptor);
        				
        				mDevReadCharacteristic = gattCharacteristic;
                	}
                }
            }

			Log.w(TAG, "onServicesDiscovered received: " + status);
		}

		
		@Override
		// Result of a characteristic read operation
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) 
		{
			if (status == BluetoothGatt.GATT_SUCCESS) 
			{
				// Read results are only logged; device replies are handled through notifications
				// instead.
				String strOutValue="读取的数据: "+characteristic.getValue();
				for (int i = 0; i < characteristic.getValue().length; i++)
				{
				    strOutValue=strOutValue+" "+characteristic.getValue()[i];
				}
				
				Log.e(TAG, strOutValue);
				Log.e(TAG, strOutValue);
			}
		}
		
		@Override
		// Characteristic notification
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			 // Every notification frame goes to handleRepCmd on this binder thread; anything that
			 // touches the UI is passed on as a message code.
			 handleRepCmd(characteristic.getValue());
		}
		
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
		{
			// Converts the RSSI to an estimated distance against the configured one-metre
			// reference value.
			GlobalVarData.gDevDistance = calculateAccuracy(GlobalVarData.ONE_MI_RSSI, rssi);
		}
	};
	
	/**
	 * The five fields below hold the network settings the device reports in its ID=, PW=, IP=, PT=
	 * and MCU-WIFI= replies.
	 */
	private String mStrCurSSID = "";
	private String mStrCurPWD  = "";
	private String mStrCurSVRIP = "";
	private String mStrCurSVRPORT = "";
	private int    mnWorkState = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_ex);
		mBtStateImageView        = (ImageView) findViewById(R.id.bluetooth_state_imageview);
		mCtrlImageView           = (ImageView) findViewById(R.id.lock_ctrl_imageview);
		mSetingImageView          = (ImageView) findViewById(R.id.menu_imageview);
		mCurDevNameTextView       = (TextView)  findViewById(R.id.cur_dev_textview1);
		mCurRoomTextView          = (TextView)  findViewById(R.id.room_title_textview);
        mCurDevAddrTextView       = (TextView)  findViewById(R.id.cur_dev_addr_textview);
        mWorkingImageView     = (ImageView) findViewById(R.id.working_imageview);
        mBTConnStateTextView       = (TextView)  findViewById(R.id.bt_connstate_textview);
        mDevOnlineStateTextView       = (TextView)  findViewById(R.id.wifi_state_textview);
        mDoorStateTextView       = (TextView)  findViewById(R.id.door_steate_textview);
        
		mDevSelLayout = (RelativeLayout) findViewById(R.id.dev_list_ctrl_layout);
	    pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
	    poolMap = new HashMap<String,Integer>();
	    // SoundPool.load returns its id at once and decodes in the background, so a play call made
	    // right after startup may not be heard.
	    poolMap.put("open",pool.load(this, R.raw.opendoor, 1)); 
	    poolMap.put("close",pool.load(this, R.raw.closedoor, 1)); 
	    poolMap.put("message",pool.load(this, R.raw.tick_1, 1)); 
	    mWorkingImageView.setVisibility(View.VISIBLE);
		mBlDevInfoList = new ArrayList<BluetoothDevice>();
		
		ImageView lockImageView = (ImageView) findViewById(R.id.new_lock_imageview);
		lockImageView.setOnClickListener(new View.OnClickListener() {//给按钮注册一个点击监听  
            
            //一旦控件上发送点击事件就会调用这里的方法  
            public void onClick(View v) {  
                        // While connected, the lock image sends the state command with false;
                        // otherwise it asks the server for remote code 2.
                        if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
                        {
                            changeDevLockState(false);
                        }
                        else
                        {
                            callRemoteOpenCmd(false);
                        }
            }  
 
		}); 
		
		ImageView backView = (ImageView) findViewById(R.id.back_imageview);
		backView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mCtrlImageView.setOnClickListener(new View.OnClickListener() {//给按钮注册一个点击监听  
            
            //一旦控件上发送点击事件就会调用这里的方法  
            public void onClick(View v) {  
                    
                    // The animation runs for 2.1 s, after which the image is reset to its stopped
                    // icon.
                    Animation operatingAnim = AnimationUtils.loadAnimation(MainActivityBT.this, R.drawable.lock_anim);
                    if(null != operatingAnim)
                    {
                    	mCtrlImageView.startAnimation(operatingAnim);
                    }
                    	
                    
                    mTimerHandler.postDelayed(new Runnable() {
                        public void run() {
                        	mCtrlImageView.clearAnimation();
                        	mCtrlImageView.setImageResource(R.drawable.ic_lock_stop); 
                        }
                    }, 2100);
                    
                    pool.play(poolMap.get("open"),1, 1, 0, 0, 1);//播放声音
                    
                    // Outside short-connect mode, taps alternate: the first sends
                    // changeDevLockState(true), or remote code 1 when offline, and the next sends
                    // the false variant or code 2.
                    if(!mbShortConnect)
                    {
	                    if(mbIsOpenOper)
	                    {
	                        if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
	                        {
	                            changeDevLockState(true);
	                        }
	                        else
	                        {
	                            callRemoteOpenCmd(true);
	                        }
	                    }
	                    else
	                    {
	                        if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
	                        {
	                            changeDevLockState(false);
	                        }
	                        else
	                        {
	                            callRemoteOpenCmd(false);
	                        }
	                    }
	                    mbIsOpenOper = !mbIsOpenOper;
                    }
                    else
                    {
                        // In short-connect mode a tap only reconnects; the command itself is sent
                        // from case 108 once the link is up.
                        Message message = new Message();
                        message.what = 102; 
                        mTimerHandler.sendMessage(message);
                    }
            }  
 
        }); 
		
		
		
		mBtStateImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    // Does nothing until a previously opened address is known. After that it toggles
			    // the link: it disconnects if connected and reconnects through code 102 if not.
			    if(null != GlobalVarData.gPrvOpenDevAddr && (0 < GlobalVarData.gPrvOpenDevAddr.length()))
                {
			        
                    GlobalVarData.gSelectedDevAddr = GlobalVarData.gPrvOpenDevAddr;
			        
			        if(!mbShortConnect)
	                {    
			            if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
	                    {
	                        disconnectBleDev();
	                    }
			            else
	                    {
			                sendMessage(102);
	                    }
	                }
                }
			    
			}
		});
		
		View checkWifiImageView = findViewById(R.id.wifi_state_imageview);
		checkWifiImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    // Asks the connected device for its network settings; the answers show up as one
			    // toast through code 135.
			    postCheckNetCmd();
			}
		});
		
		// The configuration is read before Bluetooth and the timer start, so the first tick
		// already sees the loaded settings.
		initConfigData();
		initBluetooth();
		mHandler = new Handler();
		setTimerTask();
		// Assigned again here because initBluetooth only sets it when an adapter exists.
		GlobalVarData.gBleCtrlHandler = mTimerHandler;
		// The two polling threads start 500 ms and 1500 ms after creation. They share
		// mbQueryThreadKeepRun, so stopping one ends the other as well.
		mTimerHandler.postDelayed(new Runnable() {    
            @Override
            public void run( ) {    
                mbQueryThreadKeepRun = true;
                Thread queryThread = new Thread(new QuerySensorDataRunnable());
                queryThread.start();
            }
        }, 500);
		
		mTimerHandler.postDelayed(new Runnable() {    
            @Override
            public void run( ) {    
                mbQueryThreadKeepRun = true;
                Thread queryThread = new Thread(new QueryMsgDataRunnable());
                queryThread.start();
            }
        }, 1500);
	}
	
	 private void setTimerTask() 
	 {
            // The first tick comes after 500 ms and later ones every 430 ms, all on the Timer's
            // own thread. run only posts codes, so the Bluetooth writes themselves happen in
            // handleMessage.
            mTimer.schedule(new TimerTask() {

                    @Override
                    public void run() 
                    {
                    	
                    	if( (true == mbFirstSearch) && GlobalVarData.gbAutoScanDev)
                    	{
                    		mbFirstSearch = false;
                    		Message message = new Message();
							message.what = 101; 
							mTimerHandler.sendMessage(message);
                    	}
                    	else
                    	{
                            Message message = new Message();
                            message.what = 105; 
                            mTimerHandler.sendMessage(message);
                    	}
                    	
                            
                    }
            }, 500, 430);
    }
	 
	 private void initConfigData()
	 {
	        try
	        {
	            mConfigDB = new SystemConfigDB(this);
	            mDbConfigCursor = mConfigDB.select();
	            GlobalVarData.gConfigDB                 = mConfigDB;
	            if(null != mDbConfigCursor)
	            {
	                // An empty configuration table is filled with defaults; otherwise the stored
	                // values are loaded into GlobalVarData.
	                if(0 == mDbConfigCursor.getCount())
	                {
	                    GlobalVarData.makeDefaultConfigDB();
	                }
	                else
	                {
	                    GlobalVarData.loadGlobalConfigData();
	                }  
	                // The cursor is used only to count rows, so it is closed straight away. A
	                // failure anywhere is logged and the activity carries on with whatever globals
	                // are already set.
	                mDbConfigCursor.close();
	            }
	        }
	        catch(Exception e)
	        {
	            Log.e(TAG,"initConfigData exception" + e.toString());
	        }
	    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The GATT link is closed first, then both polling loops are told to stop after their
        // current sleep, and finally the timer is cancelled.
        disconnectBleDev();
        mbQueryThreadKeepRun = false;
        mTimer.cancel();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the linked-device list from the server every time the screen returns to the
		// foreground.
		queryLinkDevData();
		mbIsActiveApp = true;
	}

	public void initBluetooth() {
		// 检查设备是否支持低功耗蓝牙功能
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "设备不支持低耗蓝牙特性",
					Toast.LENGTH_SHORT).show();
			finish();
		}

		// 得到蓝牙适配器
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "设备不支持蓝牙",
					Toast.LENGTH_SHORT).show();
			finish();
		}		
		else
		{
			// enable() switches the adapter on directly rather than asking the user.
			mBluetoothAdapter.enable();
			GlobalVarData.gBleCtrlHandler = mTimerHandler;
		}
	}
	
	/**
	 * Turns a 12-character address into colon form, inserting from the right so the earlier
	 * indices stay valid, e.g. aabbccddeeff becomes AA:BB:CC:DD:EE:FF. Any other length returns
	 * null.
	 */
	private String formatMacAddress(String macString)
	{

	    String strMac = null;
	    if(macString.length() == 12)
	    {
	    	StringBuilder stringBuilder = new StringBuilder(macString);
	        stringBuilder.insert(10, ":");
	        stringBuilder.insert(8, ":");
	        stringBuilder.insert(6, ":");
	        stringBuilder.insert(4, ":");
	        stringBuilder.insert(2, ":");
	        strMac = stringBuilder.toString().toUpperCase();
	    }
	    return strMac;
	}
 
	private void scanLeDevice(final boolean enable) {
		if (enable) {
		    
			// No scan is started while a link is up.
			if(BluetoothProfile.STATE_CONNECTED != GlobalVarData.mConnectionState)
		    {
				// isDiscovering reports classic discovery; a scan is skipped while one is running.
				if(mBluetoothAdapter.isDiscovering())
				{
					Log.w(TAG, "BluetoothAdapter is discovering , needn't start scaning now.  ");
				}
				else
				{
					// Stops scanning after a pre-defined scan period.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
							invalidateOptionsMenu();
							Message message = new Message();
	                        message.what = 120;
	                        GlobalVarData.gBleCtrlHandler.sendMessage(message);
						}
					}, GlobalVarData.BLUE_TOOTH_SCAN_TIME);
					
					mBluetoothAdapter.startLeScan(mLeScanCallback);
					mCurDevAddrTextView.setText("搜索周边设备...");
					
					// Clearing mbConnecting here is what allows connectBleDevEx to make its next
					// attempt.
					mbConnecting = false;
					GlobalVarData.gbFoundRegDev = false;
				}
		    }

		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		
	}
	private void getDevService()
	{
	}
	
	// Estimates the distance to the device from the RSSI.
	protected static double calculateAccuracy(int txPower, double rssi) {  
	        // An RSSI of 0 means no reading, and -1 is returned as the unknown marker.
	        if (rssi == 0) {  
                return -1.0; // if we cannot determine accuracy, return -1.  
            }  
	          
	        // Both values are negative dBm, so the ratio is positive. With txPower -59 and rssi
	        // -59 the ratio is 1.0 and the result is about 1.01; with rssi -30 the ratio is about
	        // 0.51 and the result is about 0.0012.
	        double ratio = rssi*1.0/txPower;  
	        if (ratio < 1.0) {  
	            return Math.pow(ratio,10);
	        }  
	        else {  
	            double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;      
	            return accuracy;  
	        }  
	}  
	
	/**
	 * Each byte becomes one char, so ASCII replies can be compared as text, e.g. the bytes of
	 * SN$OK match below and send code 240. Every test runs on every frame, there is no early
	 * return, and the method always returns false.
	 */
	private boolean handleRepCmd(byte[] repCmdBuf)
	{
	    String strCmdHead = "";
	    for (int i = 0; i < repCmdBuf.length; i++) 
        {
	    	strCmdHead = strCmdHead + (char)repCmdBuf[i];
	    }
	    // The receive time is recorded for every frame, whatever its type.
	    mlPrvRecvCmdTime = System.currentTimeMillis();
	    if("PX-CH#OK".equalsIgnoreCase(strCmdHead))
	    {
	        // An OK answer to the PX-CH# heartbeat moves the watchdog start one hour ahead, which
	        // keeps queryDevAllState from closing the link.
	        mlConnectTime = System.currentTimeMillis() + 60 * 60 * 1000;
	    }
	    
	    // Frames longer than the 6-character PX-PS# header go to the status parser; frames
	    // beginning with PS$ go to the mission parser.
	    if( (6 < strCmdHead.length()) && ("PX-PS#".equalsIgnoreCase(strCmdHead.substring(0, 6))))
	    {
	    	parserBleDevDataRepCmd(repCmdBuf);
	    }
	    else if("PS$".equalsIgnoreCase(strCmdHead.substring(0, 3)))
	    {
	    	parserBleDevDataRepCmdEx(repCmdBuf);
	    }
	    
	    if("SN$OK".equalsIgnoreCase(strCmdHead))
	    {
	    	sendMessage(240);
	    }
	    
	    if("SN$FAIL".equalsIgnoreCase(strCmdHead))
        {
            sendMessage(241);
        }
	    
	    if("IP$OK".equalsIgnoreCase(strCmdHead))
        {
            sendMessage(242);
        }
	    
	    if("IP$FAIL".equalsIgnoreCase(strCmdHead))
        {
            sendMessage(243);
        }
	    
	    if("SM$OK".equalsIgnoreCase(strCmdHead))
        {
            sendMessage(244);
        }
	    
	    if("root$ok".equalsIgnoreCase(strCmdHead))
        {
            sendMessage(245);
        }
	    
	    if("root$fail".equalsIgnoreCase(strCmdHead))
        {
            sendMessage(246);
        }
	    
	    if("PT$OK".equalsIgnoreCase(strCmdHead))
        {
            sendMessage(247);
        }
	    
	    if("PT$FAIL".equalsIgnoreCase(strCmdHead))
        {
            sendMessage(248);
        }
	    
		// Key=value replies need more than 4 characters, so the value must be at least 2 long:
		// ID=ab is stored as ab, but ID=a is ignored.
		if((4 < strCmdHead.length()) && ("ID=".equalsIgnoreCase(strCmdHead.substring(0, 3))))
        {
		    mStrCurSSID = strCmdHead.substring(3);
        }

		if((4 < strCmdHead.length()) && ("PW=".equalsIgnoreCase(strCmdHead.substring(0, 3))))
        {
		    mStrCurPWD = strCmdHead.substring(3);
        }

		if((4 < strCmdHead.length()) && ("IP=".equalsIgnoreCase(strCmdHead.substring(0, 3))))
        {
		    mStrCurSVRIP = strCmdHead.substring(3);
        }		

		if((4 < strCmdHead.length()) && ("PT=".equalsIgnoreCase(strCmdHead.substring(0, 3))))
        {
		    mStrCurSVRPORT = strCmdHead.substring(3);
        }

		// The work-state code is a 24-bit big-endian value in bytes 9 to 11, e.g. 0x01 0x02 0x03
		// gives 65536 + 512 + 3 = 66051. Code 135 then shows it together with the other network
		// fields.
		if((11 < strCmdHead.length()) && ("MCU-WIFI=".equalsIgnoreCase(strCmdHead.substring(0, 9))))
        {
		    mnWorkState = ((repCmdBuf[9] & 0xff) * 256 * 256) + ((repCmdBuf[10] & 0xff) * 256) + (repCmdBuf[11] & 0xff);
		    sendMessage(135);
        }
        
		return false;
	}
	
	
	/**
	 * Closing releases the GATT client. The state is set here directly, and the write
	 * characteristic is cleared so that later sends do nothing until a new discovery.
	 */
	private void disconnectBleDev()
	{
		try
		{
			if(mBluetoothGatt != null)
			{
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
			mDevWriteCharacteristic = null;
			GlobalVarData.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
		}
		catch(Exception e)
		{
			mDevWriteCharacteristic = null;
			GlobalVarData.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
		}
	}

	private void connectBleDev()
	{
		try
		{
			// An existing link is closed first, with a 400 ms pause, so the new connectGatt starts
			// from a released client.
			if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
	        {
				disconnectBleDev();
				Thread.sleep(400);
	        }
			
			// Resetting the receive time gives the new link a fresh starting point.
			mlPrvRecvCmdTime = System.currentTimeMillis();
			String strAddr = GlobalVarData.gSelectedDevAddr;
			final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(strAddr);
			if (device == null) 
			{
				Log.w(TAG, "Device not found.  Unable to connect.");
			}
			else
			{
				// We want to directly connect to the device, so we are setting the autoConnect
				// parameter to false.
				if(mBluetoothGatt != null)
				{
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				}
		
				// The connect is only attempted when the device reports both a name and an
				// address.
				if( (device.getName() != null) && (device.getAddress() != null))
				{
					mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
					Log.d(TAG, "Trying to create a new connection.");
					// Starts the 10 s watchdog, which only a PX-CH#OK reply can hold off.
					mlConnectTime = System.currentTimeMillis();
					mDevWriteCharacteristic = null;
				
					mlPrvConnectTime = System.currentTimeMillis();
					GlobalVarData.gSelectedDevAddr = strAddr;
					// Clears the voltage and restart values so that nothing from the previous
					// device is shown for this one.
					clearCurDevData();
					Thread.sleep(20);
					// Sends one 105 state query at once instead of waiting for the next tick;
					// while the write characteristic is still null, its sends are skipped.
					Message message = new Message();
					message.what = 105; 
					mTimerHandler.sendMessage(message);
					// The device becomes the auto-lock target, so a later scan that sees it
					// strongly enough reconnects by itself.
					GlobalVarData.gAutoLockDevAddr = device.getAddress();
					GlobalVarData.saveConfigData(GlobalVarData.AUTO_LOCK_DEV_ADDR_NAME, GlobalVarData.gAutoLockDevAddr);
		            GlobalVarData.saveConfigData(GlobalVarData.REG_PRV_DEV_NAME, GlobalVarData.gCurOperDeviceName);
				}
			}
		}
		catch(Exception e)
		{
			// Any failure, including an interrupted sleep or an invalid address, is reported
			// through code 109 as a fallback to remote control.
			Log.e(TAG, "connect error!" + e.toString());
			sendMessage(109);
		}
	}
	
	private void sendCtrlCmd2BleDev(String strCmd) throws Exception
	{
		
		if(mDevWriteCharacteristic == null)
        {
            getDevService();
        }
        
        // Does nothing when no write characteristic is known, e.g. before service discovery or
        // after disconnectBleDev.
        if(mDevWriteCharacteristic != null)
        {   
            byte[] value = new byte[20];
            
            value[0]= 0x00;
            
     
            mDevWriteCharacteristic.setValue(value[0],BluetoothGattCharacteristic.FORMAT_UINT8,0);
            mDevWriteCharacteristic.setValue(strCmd);
            
            //向io端发送；上一次写入未完成时写入被拒绝，稍后重试
            for(int nTry = 0; !mBluetoothGatt.writeCharacteristic(mDevWriteCharacteristic) && nTry < 50; nTry++)
            {
                // Gives up after 50 retries, about half a second in all, without telling the
                // caller whether the write went out.
                Thread.sleep(10);
            }
        }
	}
	
	/**
	 * Binary overload for commands whose trailing bytes are raw numbers rather than text; it uses
	 * the same retry loop.
	 */
	private void sendCtrlCmd2BleDev(byte[] byteCmd) throws Exception
	{
		 if(mDevWriteCharacteristic == null)
	        {
	            getDevService();
	        }
	        
	        if(mDevWriteCharacteristic != null)
	        {   
	            
	            mDevWriteCharacteristic.setValue(byteCmd);
	            //向io端发送；上一次写入未完成时写入被拒绝，稍后重试
	            for(int nTry = 0; !mBluetoothGatt.writeCharacteristic(mDevWriteCharacteristic) && nTry < 50; nTry++)
	            {
	                Thread.sleep(10);
	            }
	        }
	}
	
	/**
	 * Plays nothing when the notification stream is muted. An id of 0 selects one system sound
	 * file and any other id selects the second.
	 */
	private void alertSound(int nId)
    {
        try
        {
            AudioManager mgr = null;
            int cVolume = 0;
            mgr = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            cVolume = mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if(0 == cVolume)
            {
                return;
            }
            
            MediaPlayer shootMP = null;
            if( 0 == nId)
            {
                shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            }
            else 
            {
                 shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/VideoRecord.ogg"));    
            }
            
            if(null != shootMP)
            {
            	shootMP.start();
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "Play sound error " + e.toString());
        }
    }
	
	/**
	 * Sends the heartbeat, then the seven-byte text PX-GS#l followed by one slot byte, once for
	 * each slot 0 to 4. Slot 2, for example, is sent as the text bytes and then 2. Always returns
	 * false.
	 */
	private boolean queryDevMissionData()
	{
		boolean bHandleOk = false;
		
		try
        {
            int nLen = "".length();
            byte[] byteCmd;
        
            if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
            {
                sendCtrlCmd2BleDev("PX-CH#");
                Thread.sleep(10);
                
                nLen = "PX-GS#l".length();
                byteCmd = new byte[nLen + 1];
                for (int i = 0; i < "PX-GS#l".length(); i++) 
                {
                    byteCmd[i] = "PX-GS#l".getBytes()[i];
                }
                byteCmd[nLen] = 0;      
                sendCtrlCmd2BleDev(byteCmd);
                Thread.sleep(10);
                
                byteCmd[nLen] = 1;      
                
                sendCtrlCmd2BleDev(byteCmd);
                Thread.sleep(10);
                
                byteCmd[nLen] = 2;      
                
                sendCtrlCmd2BleDev(byteCmd);
                Thread.sleep(10);
                
                byteCmd[nLen] = 3;      
                
                sendCtrlCmd2BleDev(byteCmd);
                Thread.sleep(10);
                
                byteCmd[nLen] = 4;      
                
                sendCtrlCmd2BleDev(byteCmd);
                Thread.sleep(10);
            }
           
        }
        catch(Exception e)
        {
            Log.e(TAG, "oper buletooth error!" + e.toString());
        }
		
		return bHandleOk;
	}

        /**
         * Sends the password command and then an 11-byte frame: a fixed 7-byte header followed by
         * the current time as 32-bit little-endian seconds. Always returns false.
         */
        private boolean fixDevTime()
	{
	    boolean bHandleOk = false;
	    
	    try
	    {        
	    	 
	         if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
	         {
	        	 sendCtrlCmd2BleDev("PX-PW#" + GlobalVarData.gCurPassword);
	        	 Thread.sleep(10);
	        	 
	        	 byte[] missionCmdByte = new byte[11];
	        	 
	        	 missionCmdByte[0] = 80;
	        	 missionCmdByte[1] = 88;
	        	 missionCmdByte[2] = 45;
	        	 missionCmdByte[3] = 83;
	        	 missionCmdByte[4] = 80;
	        	 missionCmdByte[5] = 35;
                 missionCmdByte[6] = 113;
                 
                 // seconds elapsed since the device's base date
                 Calendar baseDate = Calendar.getInstance(); 
                 baseDate.set(2010,Calendar.JANUARY,1,0,0,0);
                 long lBaseTime = baseDate.getTimeInMillis();
                 // Seconds elapsed since the base date set on the Calendar. The int cast holds for
                 // about 68 years past that date.
                 long lCurTime = (System.currentTimeMillis() - lBaseTime) / 1000;
                 int nFixTime = (int)lCurTime;
                 
                 // Little-endian byte order, e.g. 0x12345678 is sent as 0x78, 0x56, 0x34, 0x12.
                 missionCmdByte[7]  = (byte)(nFixTime & 0x000000ff);
                 missionCmdByte[8]  = (byte)((nFixTime & 0x0000ff00) >> 8);
                 missionCmdByte[9]  = (byte)((nFixTime & 0x00ff0000) >> 16);
                 missionCmdByte[10] = (byte)((nFixTime & 0xff000000) >> 24);
                 
                 sendCtrlCmd2BleDev(missionCmdByte);
                 Thread.sleep(40);
	        
	         }
	     }
	     catch(Exception e)
	     {
	            bHandleOk = false;
	     }
	     
	     return(bHandleOk);
	 }
		
	int mRunCount = 0;
	
	/**
	 * Runs on every 105 tick: a PX-CH# heartbeat, the watchdog check, and a PX-GS#7 status query
	 * on most ticks. Always returns false.
	 */
	private boolean queryDevAllState()
	{
		boolean bHandleOk = false;
		
		try
        {
            if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
            {
                sendCtrlCmd2BleDev("PX-CH#");
                Thread.sleep(20);
                
                // If more than 10 s have passed since connecting without a PX-CH#OK pushing
                // mlConnectTime ahead, code 116 closes the link.
                if( (0 < mlConnectTime) && (System.currentTimeMillis() - mlConnectTime > 10000))
                {
                    Message msg = new Message();
                    msg.what = 116;
                    mTimerHandler.sendMessage(msg);
                }
            	
            	// mRunCount from 0 to 5 sends the query, and at 6 it resets without sending, so
            	// after the first cycle 5 of every 6 ticks query. The -6 set by queryAllSensorData
            	// skips six ticks while the sensor sweep runs.
            	if(0 <= mRunCount)
            	{
            		if(5 < mRunCount)
            		{
            			mRunCount = 0;
            		}
            		else
            		{
             		    sendCtrlCmd2BleDev("PX-GS#7");
                        Thread.sleep(20);
                        
            		}
            	}
                
                mRunCount++;
            }
        }
        catch(Exception e)
        {
        	Log.e(TAG, "oper buletooth error!" + e.toString());
        }
     
        return(bHandleOk);
    }
	
	private boolean parserDevTemparetureDataRepCmd(byte[] cmdBuf)
	{
		boolean bHandleOk = true;
		
		try
		{
			if(null != cmdBuf)
			{    				
				int nId = 0;
	    		
	    		// Frame layout: byte 7 holds the id, bytes 8 to 11 a little-endian temperature,
	    		// bytes 12 and 13 the lower and higher control commands, and byte 14 the flags.
	    		char cType = (char)cmdBuf[6];
	    		switch (cType)
	    		{
	    			case 'p':
	    			{
	    				int nSensorType      = 0;
	    				nId = cmdBuf[7];
	    				int nTempareture     = (((int)cmdBuf[8]) & 0xff) + ((((int)cmdBuf[9]) & 0xff) * 256) +
	    						               ((((int)cmdBuf[10]) & 0xff) * 256 * 256) + ((((int)cmdBuf[11]) & 0xff) * 256 * 256 * 256);
	    				
	    				int nLowerCtrl      = cmdBuf[12];
	    				int nHigherCtrl     = cmdBuf[13];
	    				// Bit 0 of byte 14 is the enable flag and the high nibble is the channel,
	    				// e.g. 0x31 gives enable 1 and channel 3.
	    				int nEnable         = cmdBuf[14] & 0x01;
	    				
	    				int nCtrlChannel = (cmdBuf[14] & 0xf0) >> 4;

	    				{
		    				if(1 == nSensorType)
		    				{
		    					nTempareture /= 100;
		    				}
		    				
		        		    BluetoothTemparetureCtrlInfo temparetureCtrl = new BluetoothTemparetureCtrlInfo();
		        		    temparetureCtrl.setDevAddr(new String(GlobalVarData.gSelectedDevAddr));
		        		    temparetureCtrl.setMissionID(nId);
		        		    temparetureCtrl.setChannel(nCtrlChannel);
		        		    temparetureCtrl.setCtrlTempareture(nTempareture);
		        		    temparetureCtrl.setHigherCtrlCmd(nHigherCtrl);
		        		    temparetureCtrl.setLowerCtrlCmd(nLowerCtrl);
		        		    temparetureCtrl.setEnable(nEnable);
		        		    temparetureCtrl.setSensorType(nSensorType);
		        		    
		        		    // Id 0 fills the high-temperature control entry and id 1 the low one;
		        		    // only the id 1 entry sends code 117 to the shared control handler.
		        		    if(0 == nId)
		        		    {
		        		    	GlobalVarData.gTemparetureCtrlHigh = temparetureCtrl;
		        		    	
		        		    }			                
			                
			                if(1 == nId)
			                {
			                	GlobalVarData.gTemparetureCtrlLow = temparetureCtrl;
			                	Message message = new Message();
								message.what = 117; 
								GlobalVarData.gBleCtrlHandler.sendMessage(message);
			                }
	    				}		        		    
	    			}
	    			break;
	    		
	    		}
			}
    	}
    	catch(Exception e)
    	{
    		// A short frame throws on the array access and makes the method return false.
    		bHandleOk = false;
    	}
		
		return bHandleOk;
	}
	
	private boolean parserBleDevDataRepCmdEx(byte[] cmdBuf)
	{
		try
		{
			long lCurTime = System.currentTimeMillis();
        	// Frames arriving within 40 ms of a connect are skipped but still reported as handled.
        	if( (lCurTime - mlPrvConnectTime) < 40)
        	{
	    	    return true;
        	}
        	
        	if(null != cmdBuf)
			{    				
	    		// The type byte follows the 3-character PS$ header; only type 'l' is decoded.
	    		char cType = (char)cmdBuf[3];
	    		switch (cType)
	    		{
	    			case 'l':
	    			{
	    				int nId 		  = cmdBuf[4];
	    				// Byte 4 is the mission id. Bytes 5 to 8 and 9 to 12 are little-endian
	    				// current and mission times, followed by command type, repeat, enable and
	    				// a 16-bit delay.
	    				int nCurTime      = (((int)cmdBuf[5]) & 0xff) + ((((int)cmdBuf[6]) & 0xff) * 256) +
	    						            ((((int)cmdBuf[7]) & 0xff) * 256 * 256) + ((((int)cmdBuf[8]) & 0xff) * 256 * 256 * 256);
	    				int nMissiontTime = (((int)cmdBuf[9]) & 0xff) + ((((int)cmdBuf[10]) & 0xff) * 256) +
						                    ((((int)cmdBuf[11]) & 0xff) * 256 * 256) + ((((int)cmdBuf[12]) & 0xff) * 256 * 256 * 256);
	    				int nCmdType      = cmdBuf[13];
	    				int nRepCtrl      = cmdBuf[14];
	    				boolean bEnable   = (1 == cmdBuf[15]) ? true : false;
	    				// Delay bytes 0x10 0x27 give 16 + 39 * 256 = 10000.
	    				int nDelay        = (((int)cmdBuf[16]) & 0xff) + ((((int)cmdBuf[17]) & 0xff) * 256);
	    				
	    				{

		        		    BluetoothNodeMissionInfo nodeMissionInfo = new BluetoothNodeMissionInfo();
		        		    nodeMissionInfo.setDevAddr(new String(GlobalVarData.gSelectedDevAddr));
		        		    nodeMissionInfo.setMissionID(nId);
		        		    nodeMissionInfo.setCurTime(nCurTime);
		        		    nodeMissionInfo.setMissionTime(nMissiontTime);
		        		    nodeMissionInfo.setCmdType(nCmdType);
		        		    nodeMissionInfo.setRepState(nRepCtrl);
		        		    nodeMissionInfo.setDelayTime(nDelay);
		        		    nodeMissionInfo.setEnable(bEnable);
		        		    
		        		    // Missions with a time of 0 are not logged or broadcast, but they
		        		    // still produce code 117 below.
		        		    if(0 < nMissiontTime)
		        		    {
		        		    	String strMsg = "通道:" + nId +" 当前时间:" + nCurTime +         " 任务时间：" + nMissiontTime +
		        		    			        " 操作：" + nCmdType + " 有效:" + bEnable;
		        		    	Log.e(TAG,strMsg);
		        		    	GlobalVarData.gDebugMsgData = strMsg;
		        		    	sendBroadcast(new Intent(DoorCtrlService.ACTION_SHOW_DEBUG_INFO));
		        		    }
		        		    
		        		    Message message = new Message();
							message.what = 117; 
							GlobalVarData.gBleCtrlHandler.sendMessage(message);
	    				}
	    				
	    			}
	    			break;
	    		}
	    		// Any non-null frame is reported as handled, even one with an unknown type.
	    		return true;
			}
    	}
    	catch(Exception e)
    	{
    		return false;
    	}
		return false;
	}
	
	private boolean parserBleDevDataRepCmd(byte[] cmdBuf)
	{
    	try
    	{
        	long lCurTime = System.currentTimeMillis();
        	if( (lCurTime - mlPrvConnectTime) < 40)
        	{
	    	    return true;
        	}
        	
        	if(null != cmdBuf)
			{    				
	    		// The type byte comes right after the 6-character PX-PS# header.
	    		char cType = (char)cmdBuf[6];
	    		switch (cType)
	    		{
	    			case '1':
	    			{
	    				int nDACValue = cmdBuf[7] + (cmdBuf[8] * 255);
	    			}
	    			break;
	    			
	    			case '2':
	    			{
	    				int nPWMValue = cmdBuf[7] + (cmdBuf[8] * 255);
	    			}
	    			break;
	    			
	    			case '3':
	    			{
	    				int nDATAMode = cmdBuf[7] & 0x01;
	    			}
	    			break;
	    			
	    			case '4':
	    			{
	    				int nVoltage = 0;
	    				// An 11-byte frame carries a 32-bit millivolt value and a 9-byte frame a
	    				// 16-bit one, e.g. 0xE4 0x0C gives 228 + 3072 = 3300 mV, stored as 3.3 V.
	    				// Any other length gives 0.
	    				if(11 == cmdBuf.length)
	    				{
			    			nVoltage = (((int)cmdBuf[7]) & 0xff) + ((((int)cmdBuf[8]) & 0xff) * 256)  
						                       + ((((int)cmdBuf[9]) & 0xff) * 65536)  + ((((int)cmdBuf[10]) & 0xff) * 256 * 256 * 256);
	    				}
	    				else if(9 == cmdBuf.length)
	    				{
	    					nVoltage = (((int)cmdBuf[7]) & 0xff) + ((((int)cmdBuf[8]) & 0xff) * 256);
	    				}
	    				
	    				mfVoltage = nVoltage / 1000.0f;
	    			}
	    			break;
	    			
	    			case '5':
	    			{
	    				// Byte 7 set to 1 marks a negative value; the magnitude follows in
	    				// little-endian order.
	    				boolean bNegative = (1 == cmdBuf[7]) ? true : false;
	    				int nTemperature = ((int)cmdBuf[8] & 0xff) + ((int)cmdBuf[9] & 0xff) * 256;
	    				if(bNegative)
	    				{
	    					nTemperature = -nTemperature;
	    				}
	    			}
	    			break;
	    			
	    			case '6':
	    			{
	    				int nRssi = ((int)cmdBuf[8] & 0xff) + ((int)cmdBuf[9] & 0xff) * 256;
	    				boolean bNegative = (1 == cmdBuf[7]) ? true : false;
	    				if(bNegative)
	    				{
	    					nRssi = -nRssi;
	    				}
	    			}
	    			break;
	    			
	    			case '7':
	    			{
	    				// The new lock state is stored and code 107 is sent to mTimerHandler.
	    				boolean bLocked = (1 == cmdBuf[7]) ? true : false;
	    				Message message = new Message();
						message.what = 107; 
						mTimerHandler.sendMessage(message);
	    				mbLocked = bLocked;
	    			}
	    			break;
	    			
	    			case '8':
	    			{
	    				GlobalVarData.gCurDevVersion = "";
	    				// Every byte from index 7 to the end of the frame is appended as one
	    				// character of the version text.
	    				for (int i = 7; i < cmdBuf.length; i++) 
	    				{
	    					GlobalVarData.gCurDevVersion = GlobalVarData.gCurDevVersion + ((char)cmdBuf[i]);
	    				}
	    			}
	    			break;
	    			
	    			case '9':
	    			{
	    				GlobalVarData.gCurFirewareVersion = "";
	    				for (int i = 7; i < cmdBuf.length; i++) 
	    				{
	    					GlobalVarData.gCurFirewareVersion = GlobalVarData.gCurFirewareVersion + ((char)cmdBuf[i]);
	    				}
	    			}
	    			break;
	    			
	    			case 'a':
	    			{
	    				mDevRestartCount = (((int)cmdBuf[7]) & 0xff) + ((((int)cmdBuf[8]) & 0xff) * 256) +
						                   ((((int)cmdBuf[9]) & 0xff) * 256 * 256) + ((((int)cmdBuf[10]) & 0xff) * 256 * 256 * 256); 
	    			}
	    			break;
	    			
	    			case 'n':
	    			{
	    				// Only sub-id 0 carries the lock state, in byte 8; other sub-ids are
	    				// ignored.
	    				if(cmdBuf[7] == 0)
	    				{
			    			boolean bLocked = (1 == cmdBuf[8]) ? true : false;
			    			Message message = new Message();
							message.what = 107; 
							mTimerHandler.sendMessage(message);
		    				mbLocked = bLocked;
	    				}
	    			}
	    			break;
	    			
	    			case 'o':
	    			{
	    				// Same sign convention as type '5', but with a 4-byte magnitude starting
	    				// at byte 9.
	    				boolean bNegative = (1 == cmdBuf[8]) ? true : false;
	    				int nTemperature = (((int)cmdBuf[9]) & 0xff) + (((int)cmdBuf[10]) & 0xff) * 256 + 
	    						           ((((int)cmdBuf[11]) & 0xff) * 256 * 256) + ((((int)cmdBuf[12]) & 0xff) * 256 * 256 * 256);
	    				if(bNegative)
    					{
	    					nTemperature = -nTemperature;
    					}
	    			}
	    			break;
	    			
	    			case 'p':
	    			{
	    				parserDevTemparetureDataRepCmd(cmdBuf);
	    			}
	    			break;
	    		}
	    		return true;
			}
			
    	}
    	catch(Exception e)
    	{
    		return false;
    	}
		return false;
	}
	
	private boolean changeDevName()
	{
		boolean bHandleOk = false;
		
		try
        {
			// Authenticates with the password, sends the new name with its token, and then sends
			// PX-RE#. Any exception shows the failure toast.
			if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
            {
			    Thread.sleep(10);
				sendCtrlCmd2BleDev("PX-PW#" + GlobalVarData.gCurPassword);
                Thread.sleep(10);
				sendCtrlCmd2BleDev("PX-CN#" + GlobalVarData.DEVICE_NAME_TOKEN + GlobalVarData.gNewDevName);
                Thread.sleep(10);
                Toast.makeText(this, "将名称修改为：。" + GlobalVarData.DEVICE_NAME_TOKEN + GlobalVarData.gNewDevName,Toast.LENGTH_SHORT).show();
                Thread.sleep(40);
                
                sendCtrlCmd2BleDev("PX-RE#");
                Thread.sleep(10);
            }
			else
			{
				Toast.makeText(this, "未连接设备，请先建立连接。",Toast.LENGTH_SHORT).show();
			}
        }
        catch(Exception e)
        {
             Toast.makeText(this, "修改名称失败，请确认蓝牙通讯是否稳定。",Toast.LENGTH_SHORT).show();
             Log.e(TAG, "oper buletooth error!" + e.toString());
        }
		
		return bHandleOk;
	}
	
	
	/**
	 * Called on each new connection so that values from a previous device are not reported.
	 */
	private void clearCurDevData()
	{
		mfVoltage = 0.0f;
		mDevRestartCount = 0;
		
	}	
	
	/**
	 * Sends PX-GS#u followed by the sensor type and a position byte, for positions 0 to 4, 40 ms
	 * apart. Errors stop the remaining sends silently.
	 */
	private void querySensorData(int nSensorType)
    {
	    try
	    {
            int nPost = 0;
            int nLenA = "PX-GS#u".length();
            byte[] byteCmdA = new byte[nLenA + 2];
            for (int i = 0; i < "PX-GS#u".length(); i++) 
            {
                byteCmdA[i] = "PX-GS#u".getBytes()[i];
            }
            byteCmdA[nLenA] = (byte)nSensorType;
            byteCmdA[nLenA + 1] = (byte)nPost;
            sendCtrlCmd2BleDev(byteCmdA);
            Thread.sleep(40);
            nPost = 1;
            byteCmdA[nLenA + 1] = (byte)nPost;
            sendCtrlCmd2BleDev(byteCmdA);
            Thread.sleep(40);
            nPost = 2;
            byteCmdA[nLenA + 1] = (byte)nPost;
            sendCtrlCmd2BleDev(byteCmdA);
            Thread.sleep(40);
            nPost = 3;
            byteCmdA[nLenA + 1] = (byte)nPost;
            sendCtrlCmd2BleDev(byteCmdA);
            Thread.sleep(40);
            nPost = 4;
            byteCmdA[nLenA + 1] = (byte)nPost;
            sendCtrlCmd2BleDev(byteCmdA);
            Thread.sleep(40);
	    }
	    catch(Exception e)
	    {
	    }
    }
	
	/**
	 * Resets the sensor counters and pauses the periodic status query for six ticks, then sweeps
	 * sensor types 1, 2 and 3: fifteen writes with at least 600 ms of sleeps.
	 */
	public void queryAllSensorData()
    {
        mRunCount = -6;
        GlobalVarData.gTempertureDataCount = 0;
        GlobalVarData.gWaterDataCount = 0;
        GlobalVarData.gLighttureDataCount = 0;
        
        querySensorData(1);
        querySensorData(2);
        querySensorData(3);
        
    }
	
	/**
	 * The five queries are spaced 200 ms apart. Their replies are parsed by handleRepCmd, and the
	 * last, MCU-WIFI, produces the summary toast.
	 */
	private void postCheckNetCmd()
	{
	    try
        {
            if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
            {
                sendCtrlCmd2BleDev("ID?");
                Thread.sleep(200);
                sendCtrlCmd2BleDev("PW?");
                Thread.sleep(200);
                sendCtrlCmd2BleDev("IP?");
                Thread.sleep(200);
                sendCtrlCmd2BleDev("PT?");
                Thread.sleep(200);
                sendCtrlCmd2BleDev("MCU-WIFI?");
                Thread.sleep(200);
            }
            else
            {
            	Toast.makeText(this, "蓝牙连接已经断开!",Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "oper buletooth error!" + e.toString());
        }   
	}
	
	/**
	 * Sends the heartbeat, the user id and the colon-free device address, then the 9-byte PX-SP#n
	 * frame. Always returns false, whatever the outcome.
	 */
	private boolean changeDevLockState(boolean bLock)
	{
		boolean bHandleOk = false;
		
		try
        {

			if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
            {
			    sendCtrlCmd2BleDev("PX-CH#");
                Thread.sleep(30);
				sendCtrlCmd2BleDev("UID$" + GlobalVarData.gCurUserName);
                Thread.sleep(30);
                String strMac = GlobalVarData.gSelectedDevAddr.replaceAll(":", "");
                sendCtrlCmd2BleDev("PX-FC#" + strMac);
                Thread.sleep(100);
                
                int nLen = "PX-SP#n".length();
                byte[] byteCmd = new byte[nLen + 2];
                for (int i = 0; i < "PX-SP#n".length(); i++) 
                {
                    byteCmd[i] = "PX-SP#n".getBytes()[i];
                }
                // The frame ends with the bytes 0 and then 1 for true or 0 for false, e.g.
                // changeDevLockState(true) ends 0, 1.
                byteCmd[nLen] = 0;
                byteCmd[nLen + 1] = (byte)(bLock ? 1 : 0);
                
                sendCtrlCmd2BleDev(byteCmd);
            }
			
			else
			{
			    Toast.makeText(this, "蓝牙未连接，请重新连接!",Toast.LENGTH_SHORT).show();
			}
        }
        catch(Exception e)
        {
            Toast.makeText(this, "操作蓝牙设备失败，请稍候再试。",Toast.LENGTH_SHORT).show();
        }
		
		return bHandleOk;
	}
	
	/**
	 * Sends SSID, password and the SN$ commit. The 350 ms gaps separate the writes, and the
	 * device's SN$OK or SN$FAIL answer becomes code 240 or 241.
	 */
	private void postWIFIConfigCmd()
	{
	    try
        {
            if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
            {
                sendCtrlCmd2BleDev("ID$" + GlobalVarData.gWifiSSID); 
                Thread.sleep(350);
                
                sendCtrlCmd2BleDev("PW$" + GlobalVarData.gWifiPWD);
                Thread.sleep(350);
                
                sendCtrlCmd2BleDev("SN$"); 
                Thread.sleep(30);
            }
            else
            {
            	Toast.makeText(this, "蓝牙未连接，请重新连接!",Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e)
        {
        }  
	}
	
	/**
	 * Authenticates with the admin command before each of the IP$ and PT$ settings; the root, IP
	 * and PT answers map to codes 242 to 248.
	 */
	private void postSvrConfigCmd()
	{
		try
        {
            if(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState)
            {
                sendCtrlCmd2BleDev("root$ADMIN_PASSWORD"); 
                Thread.sleep(100);
                sendCtrlCmd2BleDev("IP$" + GlobalVarData.PX_PROD_FD_SERVER); 
                Thread.sleep(300);
                
                sendCtrlCmd2BleDev("root$ADMIN_PASSWORD"); 
                Thread.sleep(100);
                sendCtrlCmd2BleDev("PT$" + GlobalVarData.PX_PROD_FD_SERVER_PORT); 
                Thread.sleep(300);
            }
            else
            {
            	Toast.makeText(this, "蓝牙未连接，请重新连接!",Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e)
        {
        }  
	}
	
	/**
	 * A first press of volume up or down sends the lock state command with true or false. It
	 * returns false for these keys, and held-key repeats fall through to the default handling.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bHandled = false;
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0)) 
		{
			changeDevLockState(true);
		} 
		else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0))
		{
			changeDevLockState(false);
		}
		else
		{
			bHandled = super.onKeyDown(keyCode, event);
		}
		
		
		return bHandled;
	}
	
	/**
	 * Shorthand for posting a code with no payload to mTimerHandler.
	 */
	private void sendMessage(int msgCode)
    {
        Message msg = new Message();
        msg.what = msgCode;
        mTimerHandler.sendMessage(msg);
    }
	
	private String mStrUrl = "";
	private int    mMsgCode = 0;
	/**
	 * Posts the server reply, empty on failure, to mTimerHandler under the code that was current
	 * when the runnable was built.
	 */
	class VisitServerUrlRunnable implements Runnable {
        // taken when the request is made: the next request sets the same fields
        String strUrl = mStrUrl;
        int nMsgCode = mMsgCode;
        public void run()  
        {
            String strServerReply = getURLResponse(strUrl);
            Message msg = new Message();
            msg.obj = strServerReply;
            msg.what = nMsgCode;
            mTimerHandler.sendMessage(msg);
           
        }
    }
    
    /**
     * Only posts code 100 to the shared control handler.
     */
    class QueryAllDevStateDataRunnable implements Runnable {
	  public void run() 
	  {
		  Message message = new Message();
		  message.what = 100;
		  GlobalVarData.gBleCtrlHandler.sendMessage(message);
	  }
    }
    
    /**
     * Polls the server every 3 s for readings of gCurOperDevMac and posts each reply as code 263.
     * An exception ends this loop and, through the shared flag, the message loop too.
     */
    class QuerySensorDataRunnable implements Runnable {
        public void run()  
        {
        	try
        	{
	        	while(mbQueryThreadKeepRun)
	        	{
		            String strUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":"
		                          + GlobalVarData.PX_PROD_FD_SERVER_PORT
		                          + "/aircondition/app/sensor_query_ex.jsp?mac=" + GlobalVarData.gCurOperDevMac;
		            String strServerReply = getURLResponse(strUrl);
		            Message msg = new Message();
		            msg.obj = strServerReply;
		            msg.what = 263;
		            mTimerHandler.sendMessage(msg);
		            Thread.sleep(3000);
	        	}
        	}
        	catch(Exception e)
        	{
        		mbQueryThreadKeepRun = false;
        	}
        }
    }

    /**
     * The first request adds all=yes and is posted as code 273; every later one, 5 s apart, asks
     * for new messages only and is posted as 272.
     */
    class QueryMsgDataRunnable implements Runnable {
        public void run()  
        {
        	boolean bFirstQuery = true;
        	try
        	{
	        	while(mbQueryThreadKeepRun)
	        	{
	        		Message message = new Message();
	        		message.what = 272;
	        		String strUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":"
			                      + GlobalVarData.PX_PROD_FD_SERVER_PORT
			                      + "/doordev/msg/usermsg_query.jsp?autoread=yes&mac=" + GlobalVarData.gCurUserName;
			                if(bFirstQuery)
			                {
			                	strUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":"
				                      + GlobalVarData.PX_PROD_FD_SERVER_PORT
				                      + "/doordev/msg/usermsg_query.jsp?autoread=yes&all=yes&mac=" + GlobalVarData.gCurUserName ;
				                message.what = 273;
			                	bFirstQuery = false;
			                }
		            String strServerReply = getURLResponse(strUrl);
		            message.obj = strServerReply;
		            mTimerHandler.sendMessage(message);
		            Thread.sleep(5000);
	        	}
        	}
        	catch(Exception e)
        	{
        		mbQueryThreadKeepRun = false;
        	}
        }
    }
    
    
    /**
     * Reads the whole body line by line, without line breaks, and returns it. On any error it
     * returns whatever was read before the failure, so the result is an empty string when nothing
     * arrived.
     */
    private String getURLResponse(String strUrl)
    {
        String strServerReply  = "";
            
        HttpURLConnection conn = null;
        InputStream is = null;
        StringBuffer strBuf = new StringBuffer(1024 * 100);
        try 
        {
                URL urlStr = new URL(strUrl);
                //使用urlStr对象的openConnection()方法获取httpurlConnection对象
                conn = (HttpURLConnection) urlStr.openConnection();
                conn.setDoInput(true); //允许输入流，即允许下载
                conn.setDoOutput(true); //允许输出流，即允许上传
                conn.setUseCaches(false); //不使用缓冲
                conn.setRequestMethod("GET"); //使用get请求
                is = conn.getInputStream();   //获取输入流，此时才真正建立链接
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bufferReader = new BufferedReader(isr);
                String inputLine  = "";
                while ((inputLine = bufferReader.readLine()) != null)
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
                if (is != null)
                {
                        try {
                                is.close();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
                if (conn != null)
                {
                        conn.disconnect();
                }
                strServerReply = strBuf.toString();
        }
        return strServerReply;
    }
    
    /**
     * A null parse result keeps the previous readings instead of clearing them.
     */
    private void handleSensorXMLData(String strData)
    {
        List<SensorData> parserDataList = SvrDataParser.parserDevGroupSensorXMLData(strData);
        if(null != parserDataList)
        {
            mDevSensorData.clear();
            for (SensorData sensorData : parserDataList) 
            {
                mDevSensorData.add(sensorData);
            }
        }
    }
    
    /**
     * Sensor type 31 sets the door text: 0 and 1 get fixed labels and any other value is shown
     * rounded, e.g. 2.0 shows 2. The device counts as offline once the last server reading is more
     * than 40 s old, e.g. 45000 ms.
     */
    private void reflashSensorDataByXMLData()
    {
        try
        {
            for (SensorData sensorData : mDevSensorData) 
            {
                if(30 == sensorData.getSensorType())
                {
                    String.format("%.0f", sensorData.getSensorValue());
                }
                
                // sensor type 31 reports the door state
                if(31 == sensorData.getSensorType())
                {
                    String strDoorText = String.format("%.0f", sensorData.getSensorValue());
                    if(0.0f == sensorData.getSensorValue())
                    {
                        strDoorText = "开门";
                    }
                    if(1.0 == sensorData.getSensorValue())
                    {
                        strDoorText = "关门";
                    }
                    mDoorStateTextView.setText(strDoorText);
                }
            }
            
            mBTConnStateTextView.setText(BluetoothProfile.STATE_CONNECTED == GlobalVarData.mConnectionState ? "已连接" : "未连接");
            
            long lCurTime = System.currentTimeMillis();
            long lOffset = lCurTime - SvrDataParser.lPrvSensorDataTime;
            if(40000 < lOffset)
            {
                mDevOnlineStateTextView.setText("离线");
            }
            else
            {
                mDevOnlineStateTextView.setText("在线");
            }
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * Connect variant used by the scan callback: it skips the disconnect pause, the watchdog
     * restart and the immediate query, and refuses to run while mbConnecting is set.
     */
    private void connectBleDevEx()
    {
        try
        {
            String strAddr = GlobalVarData.gSelectedDevAddr;
            mlPrvRecvCmdTime = System.currentTimeMillis();
            // mbConnecting is set before the connect, so repeated 103 codes start one attempt
            // until the next scan clears the flag.
            if(!mbConnecting)
            {
                mbConnecting = true;
                final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(strAddr);
                
                if (device == null) 
                {
                    Log.w(TAG, "Device not found.  Unable to connect.");
                }
                else
                {
                    if(mBluetoothGatt != null)
                    {
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
            
                    if( (device.getName() != null) && (device.getAddress() != null))
                    {
                        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
                        Log.d(TAG, "Trying to create a new connection.");
                        GlobalVarData.gSelectedDevAddr = strAddr;
                        Thread.sleep(20);
                        mlPrvConnectTime = System.currentTimeMillis();
                        GlobalVarData.gAutoLockDevAddr = device.getAddress();
                        GlobalVarData.saveConfigData(GlobalVarData.AUTO_LOCK_DEV_ADDR_NAME, GlobalVarData.gAutoLockDevAddr);
                        GlobalVarData.saveConfigData(GlobalVarData.REG_PRV_DEV_NAME, GlobalVarData.gCurOperDeviceName);
                    }        
                }
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "connect error!" + e.toString());
            sendMessage(109);
        }
    }
    
    private void queryLinkDevData()
	{
		// The URL and code are stored in fields because VisitServerUrlRunnable copies them when it
		// is constructed.
		mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" + GlobalVarData.PX_PROD_FD_SERVER_PORT + "/aircondition/app/like_dev_query.jsp?uid=" + GlobalVarData.gCurUserId;
         
       mMsgCode = 265;
       Thread queryRunnable = new Thread(new VisitServerUrlRunnable());
       queryRunnable.start();
	}
    
    /**
     * Needs a non-empty server-side device id, which in this class is set when a connection
     * reaches case 108. Open sends code 1 and close code 2, and the reply comes back as code 266.
     */
    private void callRemoteOpenCmd(boolean bOpen)
	{
		if(0 < GlobalVarData.gCurOperDevMac.length())
		{
		    mStrUrl = "http://" + GlobalVarData.PX_PROD_FD_SERVER + ":" + GlobalVarData.PX_PROD_FD_SERVER_PORT + "/aircondition/app/dev_ctrl_ex.jsp?mac=" + GlobalVarData.gCurOperDevMac + "&userid=" + GlobalVarData.gCurUserId + "&opertype=16&code=" + (bOpen ? 1 : 2);
		      
		    mMsgCode = 266;
		    Thread queryRunnable = new Thread(new VisitServerUrlRunnable());
		    queryRunnable.start();
		}
		else
		{
			Toast.makeText(this, "当前设备的远程控制地址为空！",Toast.LENGTH_SHORT).show();
		}
	}
}
