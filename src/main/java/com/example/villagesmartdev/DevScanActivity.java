/*
 * Scans for Bluetooth LE devices whose name contains "PX-LOCK", lists them, and on a tap stores
 * the chosen device in GlobalVarData, signals the BLE control handler and opens LinkDevActivity.
 * Each onResume builds a fresh list adapter and starts a scan, and onPause clears the list and
 * stops scanning. Every scan ends itself after GlobalVarData.BLUE_TOOTH_SCAN_TIME through a
 * delayed post on mHandler. Results arrive on a Bluetooth callback and are moved to the UI thread,
 * where they reach the adapter through the static field behind getDeviceListAdapter.
 * GlobalVarData.gbScanActivityShow records whether this screen is showing.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.px.bluetooth.le.BleDevInfo;

public class DevScanActivity extends Activity {

    private final static String TAG = DevScanActivity.class.getSimpleName();
    /**
     * Static, so the scan callback and any other class can reach the current list; null until the
     * first onResume, then replaced on every resume.
     */
    private static LeDeviceListAdapter mLeDeviceListAdapter = null;

    private ListView mDevListView;
    private ImageView mBackImageView;
    private Handler mHandler;

    private BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_dev);

        View deviceSearchImageView = findViewById(R.id.search_imageview1);
        deviceSearchImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restarts scanning on demand; scanLeDevice skips the start while classic
                        // discovery is running.
                        scanLeDevice(true);
                    }
                }
        );

        // Also set in onResume and cleared by the back icon and onDestroy; a top bar tap finishes
        // without clearing it, so onDestroy clears it.
        GlobalVarData.gbScanActivityShow = true;
        mDevListView = (ListView)findViewById(R.id.devices_listview_activity_scan_dev);
        mDevListView.setOnItemClickListener(mDevListOnItemClick);

        mBackImageView = (ImageView) findViewById(R.id.back_search_imageview);
        mBackImageView.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        GlobalVarData.gbScanActivityShow = false;
                        finish();
                    }
                }
        );
        RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.top_bar_layout);
        topLayout.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        // Must run before any scan, since scanLeDevice uses mBluetoothAdapter as well as mHandler,
        // and onResume starts a scan right after onCreate.
        initBluetooth();
        mHandler = new Handler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalVarData.gbScanActivityShow = true;

        // A new adapter each resume makes the list start empty, and the callback picks it up
        // because it reads the static field at the time each result arrives.
        mLeDeviceListAdapter = new LeDeviceListAdapter(DevScanActivity.this);
        mDevListView.setAdapter(mLeDeviceListAdapter);
        scanLeDevice(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Empties the list so stale entries are not shown when the screen comes back.
        mLeDeviceListAdapter.clear();
        scanLeDevice(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalVarData.gbScanActivityShow = false;
        scanLeDevice(false);
    }


    AdapterView.OnItemClickListener mDevListOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The row position is used directly as the adapter index and is also what gets
                // stored as gCurSelectDevIndex.
                BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
                // Devices with no name are refused with a toast and nothing is stored.
                if (device.getName() == null) {
                    Toast.makeText(DevScanActivity.this, "Device can't connect！", Toast.LENGTH_SHORT).show();
                } else {
                    // Publishes the index and address through GlobalVarData before any message is
                    // sent, so the handler receiving code 102 can already read them.
                    GlobalVarData.gCurSelectDevIndex = position;
                    GlobalVarData.gSelectedDevAddr = device.getAddress();
                    // The message is only sent when some control handler has been registered;
                    // otherwise the selection is just stored.
                    if (GlobalVarData.gBleCtrlHandler != null) {
                        Message msg = new Message();
                        msg.what = 102;
                        GlobalVarData.gBleCtrlHandler.sendMessage(msg);
                    }

                    // Marks the row and forces the list to redraw before this screen is replaced
                    // by LinkDevActivity.
                    mLeDeviceListAdapter.setSelected(position);
                    mLeDeviceListAdapter.notifyDataSetInvalidated();
                    Thread.sleep(200);

                    Intent intent = new Intent(DevScanActivity.this, LinkDevActivity.class);
                    DevScanActivity.this.startActivity(intent);
                    //关闭当前Activity
                    DevScanActivity.this.finish();
                }
            }catch (Exception e){

            }
        }
    };

    public static LeDeviceListAdapter getDeviceListAdapter() {
        return mLeDeviceListAdapter;
    }

    public void initBluetooth(){
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE is not supported", Toast.LENGTH_SHORT).show();
            finish();
        }

        final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth not supported.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Asks the system to switch Bluetooth on directly, without prompting the user.
            mBluetoothAdapter.enable();
        }
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // An ongoing classic discovery makes this a no-op, so neither the stop timer nor the
            // LE scan is started.
            if(mBluetoothAdapter.isDiscovering() == true){
                Log.w(TAG, "BluetoothAdapter is discovering , needn't start scaning now.  ");
                return;
            }

            // The stop is posted before the scan starts; each call posts its own stop, so the
            // earliest pending one ends the scan and a second tap cannot push that end later.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        // Refreshes the options menu, which onCreateOptionsMenu accepts without
                        // adding items.
                        invalidateOptionsMenu();
                    }catch (Exception e){
                    }
                }
            }, GlobalVarData.BLUE_TOOTH_SCAN_TIME);

            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            try{
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }catch (Exception e){
            }
        }

    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
        new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                // onLeScan runs off the UI thread, so every adapter change is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LeDeviceListAdapter devListAdapter = getDeviceListAdapter();
                        BleDevInfo devInfo = new BleDevInfo();

                        try {
                            // Both name and address must be present and the name must contain
                            // "PX-LOCK" anywhere, so "MY-PX-LOCK-01" passes and "PX-LAMP" does
                            // not.
                            if(device.getName() != null
                                    && device.getAddress() != null
                                    && device.getName() != null
                                    && device.getName().indexOf("PX-LOCK") >= 0) {
                                devInfo.setDevName(device.getName());
                                devInfo.setDevAddress(device.getAddress());
                                devInfo.setRssi(rssi);
                                // Results that arrive before onResume has created an adapter are
                                // dropped.
                                if(devListAdapter != null) {
                                    devListAdapter.addDevice(device);
                                    devListAdapter.notifyDataSetChanged();
                                }
                            }
                        }catch (Exception e){
                            // Exceptions thrown while adding a device are logged with the device
                            // name, and the scan goes on.
                            Log.w(TAG, "Device scan exception.  " + device.getName() + " " + e.toString());
                        }

                    }
                });
            }
        };
}
