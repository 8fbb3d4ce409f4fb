// Stand-in for a "PX-LOCK" Bluetooth LE door lock (a device, not rebuilt): on Robolectric's Bluetooth shadows it shows up in scans, accepts a connection, offers the lock's service, keeps every command written to it and can notify a reply line.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.px.config.GlobalConfigData;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One lock at an address and signal strength. It offers the service GlobalConfigData names
 * (fff0: write fff6, notify fff7 with its 2902 descriptor), keeps each command the app writes,
 * in order, and sends a reply line as a notification when asked.
 */
public class LockStandIn {
    public final String address;
    public final int rssi;
    public final BluetoothDevice device;
    /** Every command written to the lock, as the bytes written. */
    public final List<byte[]> commands = new CopyOnWriteArrayList<>();
    private final BluetoothGattCharacteristic notifyCharacteristic;
    private final BluetoothGattService service;
    private final Set<BluetoothAdapter.LeScanCallback> seenBy = new HashSet<>();
    private volatile BluetoothGatt gatt;

    public LockStandIn(Context context, String address, String name, int rssi) {
        this.address = address;
        this.rssi = rssi;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);   // the adapter hands the app this same device
        shadowOf(device).setName(name);

        service = new BluetoothGattService(UUID.fromString(GlobalConfigData.SERVICE_UUID_KEY_DATA), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(GlobalConfigData.WRITE_CMD_UUID_KEY_DATA),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(GlobalConfigData.READ_UUID_KEY_DATA),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GlobalConfigData.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);

        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** A new connection from the app: offer the service, keep what is written, report it connected. */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).setGattCallback(new Recorder(shadowOf(newGatt).getGattCallback()));
        new Handler(Looper.getMainLooper()).post(() ->
                shadowOf(newGatt).getGattCallback().onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** Reports the lock to each scan the app has running that has not seen it yet. */
    public void appearInScans(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // The lock reaches the app's scan callback with an empty scan record, whereas a real
            // advertising device delivers its advertisement bytes.
            if (seenBy.add(callback)) callback.onLeScan(device, rssi, new byte[0]);
        }
    }

    /** Whether the app holds an open connection to the lock. */
    public boolean isConnected() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    /** The lock sends a reply line (for example "SN$OK" or "IP=10.0.0.9") as a notification. */
    public void notifyReply(byte[] line) {
        notifyCharacteristic.setValue(line);
        // The notification is delivered whether or not the app has written the 2902 descriptor to
        // enable it. A real GATT server only notifies a client that has enabled notifications.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic);
    }

    public void notifyReply(String line) {
        notifyReply(line.getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps each written command, then hands every event on to the app's own callback. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            commands.add(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }
}
