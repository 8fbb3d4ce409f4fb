/*
 * A started service that registers one receiver in onCreate and removes it in onDestroy, so its
 * actions are handled only between those two calls. Each broadcast is routed by its action. The
 * shake flag is written into GlobalVarData. An auto-open address starts a GATT connection, whose
 * callback writes the lock command sequence and then closes it. A remote-open command is sent from
 * a new thread over a plain socket. The debug action shows GlobalVarData.gDebugMsgData as a toast.
 */
package com.px.bluetooth.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.example.villagesmartdev.GlobalVarData;
import com.px.config.GlobalConfigData;
import com.px.net.NIOClient;

import java.io.OutputStream;
import java.net.Socket;
import java.util.UUID;

/**
 * 门禁后台服务: while it runs it acts on the app's door broadcasts, each carrying its data in
 * CTRL_CMD_DATA: the shake switch, a Bluetooth auto-open of a lock, a remote-open line for the
 * door server, and the debug toast.
 */
public class DoorCtrlService extends Service
{
	private static final String TAG = DoorCtrlService.class.getSimpleName();

	/**
	 * onReceive compares actions with equals, so a sender must use exactly these strings.
	 */
	public static final String ACTION_SET_SHANKE_OPEN = "com.px.bluetooth.ACTION_SET_SHANKE_OPEN";
	public static final String ACTION_AUTO_OPEN_ADDR = "com.px.bluetooth.ACTION_AUTO_OPEN_ADDR";
	public static final String ACTION_REMOTE_OPEN_CLOCK = "com.px.bluetooth.ACTION_REMOTE_OPEN_CLOCK";
	public static final String ACTION_SHOW_DEBUG_INFO = "com.px.bluetooth.ACTION_SHOW_DEBUG_INFO";
	/**
	 * One extra key is shared by all actions; the debug action ignores it.
	 */
	public static final String CTRL_CMD_DATA = "com.px.bluetooth.CTRL_CMD_DATA";

	private final BroadcastReceiver mCtrlReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			// This is null when the extra is missing, and each branch below handles null on its
			// own.
			String strData = intent.getStringExtra(CTRL_CMD_DATA);

			if (ACTION_SET_SHANKE_OPEN.equals(strAction))
			{
				// Only a case-insensitive "true" turns the flag on: "TRUE" gives true, while null,
				// "1" or "yes" all give false.
				GlobalVarData.gbShankOpen = "true".equalsIgnoreCase(strData);
			}
			else if (ACTION_AUTO_OPEN_ADDR.equals(strAction))
			{
				// onReceive runs on the main thread. connectGatt returns at once, and the rest of
				// the work happens in OpenLockGattCallback.
				openLockByBluetooth(strData);
			}
			else if (ACTION_REMOTE_OPEN_CLOCK.equals(strAction))
			{
				// Socket work must not run on the main thread, so this call only starts a worker
				// thread.
				postRemoteOpenCmd(strData);
			}
			else if (ACTION_SHOW_DEBUG_INFO.equals(strAction))
			{
				Toast.makeText(DoorCtrlService.this, GlobalVarData.gDebugMsgData, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SET_SHANKE_OPEN);
		filter.addAction(ACTION_AUTO_OPEN_ADDR);
		filter.addAction(ACTION_REMOTE_OPEN_CLOCK);
		filter.addAction(ACTION_SHOW_DEBUG_INFO);
		// From Android 13 an exported flag is passed. RECEIVER_NOT_EXPORTED lets only this app's
		// own broadcasts reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(mCtrlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(mCtrlReceiver, filter);
		}
	}

	@Override
	public void onDestroy()
	{
		// This pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(mCtrlReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service can be started but not bound.
		return null;
	}

	//本地蓝牙开锁: 连接门锁, 发现服务后写入开锁命令, 然后断开
	private void openLockByBluetooth(String strAddr)
	{
		try
		{
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter adapter = bluetoothManager.getAdapter();
			// With no Bluetooth adapter or no address, nothing happens. An address that
			// getRemoteDevice rejects throws IllegalArgumentException, which the catch below logs.
			if (adapter == null || strAddr == null)
			{
				return;
			}
			// autoConnect false asks for a direct connection attempt now. Each call builds its own
			// callback holding its address, so two broadcasts open two separate connections.
			adapter.getRemoteDevice(strAddr).connectGatt(this, false, new OpenLockGattCallback(strAddr));
		}
		catch (Exception e)
		{
			Log.e(TAG, "auto open lock failed: " + e.toString());
		}
	}

	/**
	 * Handles one lock connection. On connect it discovers services; on discovery it writes the
	 * command sequence and closes; if the link drops before that, it closes on disconnect.
	 */
	class OpenLockGattCallback extends BluetoothGattCallback
	{
		private final String mStrAddr;

		OpenLockGattCallback(String strAddr)
		{
			mStrAddr = strAddr;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				// Services must be discovered before getService can find them in
				// onServicesDiscovered.
				gatt.discoverServices();
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				gatt.close();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			try
			{
				// The service and the write characteristic are looked up by the UUID strings in
				// GlobalConfigData. If either is absent, no command is written, but the connection
				// is still closed below.
				BluetoothGattService service = gatt.getService(UUID.fromString(GlobalConfigData.SERVICE_UUID_KEY_DATA));
				if (service != null)
				{
					BluetoothGattCharacteristic writeCharacteristic =
							service.getCharacteristic(UUID.fromString(GlobalConfigData.WRITE_CMD_UUID_KEY_DATA));
					if (writeCharacteristic != null)
					{
						// The four writes go out in this order, and writeCmd makes each wait for
						// the one before it. The third write carries the lock's own address
						// without colons, so "A0:B1:C2:D3:E4:F5" is sent as "A0B1C2D3E4F5".
						writeCmd(gatt, writeCharacteristic, "PX-CH#".getBytes());
						writeCmd(gatt, writeCharacteristic, ("UID$" + GlobalVarData.gCurUserName).getBytes());
						writeCmd(gatt, writeCharacteristic, ("PX-FC#" + mStrAddr.replaceAll(":", "")).getBytes());

						// This builds a nine-byte array: the seven bytes of the text, followed by
						// the raw bytes 0 and then 1.
						byte[] byteCmd = new byte["PX-SP#n".length() + 2];
						System.arraycopy("PX-SP#n".getBytes(), 0, byteCmd, 0, "PX-SP#n".length());
						byteCmd["PX-SP#n".length()] = 0;
						byteCmd["PX-SP#n".length() + 1] = 1;
						writeCmd(gatt, writeCharacteristic, byteCmd);
					}
				}
			}
			catch (Exception e)
			{
				// This catch also covers a malformed UUID string and an interrupted sleep in
				// writeCmd, which ends the remaining writes.
				Log.e(TAG, "write lock command failed: " + e.toString());
			}
			// This runs in every case, so each connection serves exactly one command sequence.
			gatt.close();
		}

		/**
		 * Puts the bytes into the characteristic, then writes it. The sleeps block the GATT
		 * callback thread until the write has been handed over.
		 */
		private void writeCmd(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] byteCmd)
				throws InterruptedException
		{
			characteristic.setValue(byteCmd);
			// the lock takes one write at a time: retry while the previous one is in progress
			for (int nTry = 0; !gatt.writeCharacteristic(characteristic) && nTry < 50; nTry++)
			{
				// A refused write is retried after 10 ms, giving at most 51 attempts and 50
				// sleeps, about 500 ms in all. After that the sequence goes on whether or not any
				// attempt was accepted.
				Thread.sleep(10);
			}
			// A fixed 30 ms pause follows every command, accepted or not, before the next one.
			Thread.sleep(30);
		}
	}

	//远程开锁: 把命令行发给门禁服务器的命令端口
	private void postRemoteOpenCmd(final String strCmd)
	{
		// A broadcast without the extra sends nothing.
		if (strCmd == null)
		{
			return;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The client is used only to get the port from getSvrPort; the host comes from
				// GlobalVarData.PX_PROD_FD_SERVER.
				NIOClient client = new NIOClient();
				try
				{
					Socket socket = new Socket(GlobalVarData.PX_PROD_FD_SERVER, client.getSvrPort());
					OutputStream os = socket.getOutputStream();
					// The command is sent as its UTF-8 bytes with nothing added, and the socket is
					// closed straight after the flush.
					os.write(strCmd.getBytes("UTF-8"));
					os.flush();
					socket.close();
				}
				catch (Exception e)
				{
					// Failures to connect or to write are only logged, and the sender of the
					// broadcast hears nothing back.
					Log.e(TAG, "remote open failed: " + e.toString());
				}
			}
		}).start();
	}
}
