/*
 * Drives the lock scan, the Bluetooth door screen and DoorCtrlService under Robolectric, against
 * the server from ServerTestBase and LockStandIn objects that appear in scans, record each command
 * written to them and push replies back. Every test starts from the state set in bluetoothLe, then
 * builds activities or the service and polls view text, toasts, recorded commands or server state
 * through waitFor and waitForToast. Much of the state the code under test shares lives in static
 * GlobalVarData fields (selected address, the GATT object, debug text, shake flag), so a value one
 * step sets is what the next step reads. Commands are compared as ISO-8859-1 strings, so the zero
 * and one bytes at the end of the lock commands stay single chars.
 */
package com.example.villagesmartdev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.px.bluetooth.service.DoorCtrlService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.LockStandIn;

/** The lock scan, the Bluetooth door screen and the door service, with a lock stand-in. */
public class BluetoothTest extends ServerTestBase {

    /**
     * Lock address used by most tests; its hex digits without colons, after ELOCK, give the device
     * name ELOCKA0B1C2D3E4F5 that the link screen, the PX-FC# command and the server all use.
     */
    private static final String ADDR = "A0:B1:C2:D3:E4:F5";
    /**
     * Set before each test; used for the package-manager shadow, for broadcasts and as the context
     * given to LockStandIn.
     */
    private Application app;

    /**
     * The one line port this class asks the base class for; NetClientsTest asks for 7889 instead.
     */
    @Override
    protected int[] linePorts() {
        return new int[] {8689};
    }

    /**
     * The BLE flag is set true because both the scan and door screens finish in onCreate without
     * it, as scanWithoutBluetoothLeCloses shows; the two static fields are reset so a connection
     * state or auto-lock address left by an earlier test can't steer this one.
     */
    @Before
    public void bluetoothLe() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        GlobalVarData.mConnectionState = 0;
        GlobalVarData.gAutoLockDevAddr = "";
    }

    /**
     * ISO-8859-1 maps each byte 0 to 255 to the char of the same value, so a recorded command
     * turns into a string that equals LOCK_CMD or UNLOCK_CMD exactly, including the zero byte.
     */
    private static List<String> lines(LockStandIn lock) {
        List<String> out = new ArrayList<>();
        for (byte[] b : lock.commands) out.add(new String(b, StandardCharsets.ISO_8859_1));
        return out;
    }

    /**
     * The two commands differ only in their last byte, 1 or 0; volume up, the lock picture click
     * and the service's auto-open all write the 1 form, volume down writes the 0 form.
     */
    private static final String LOCK_CMD = "PX-SP#n\0\1";
    private static final String UNLOCK_CMD = "PX-SP#n\0\0";

    /**
     * The door screen is built before the scan so it is already running when the pick sets the
     * selected address; the last wait relies on that screen reacting and connecting to the lock.
     */
    @Test
    public void scanListsLocksOnlyAndAPickGoesToTheDoorScreenAndLinking() throws Exception {
        storeUser("13800000001", "1234");
        MainActivityBT door = Robolectric.buildActivity(MainActivityBT.class).setup().get();
        LockStandIn lock = new LockStandIn(app, ADDR, "PX-LOCK-E4F5", -60);
        LockStandIn phone = new LockStandIn(app, "11:11:11:11:11:11", "PX-PHONE", -50);
        DevScanActivity scan = Robolectric.buildActivity(DevScanActivity.class).setup().get();
        // The lock appears twice and the phone once, so a count of 1 at the assert below shows
        // both that non-lock names are left out and that a repeated address is listed once.
        lock.appearInScans(app);
        phone.appearInScans(app);
        lock.appearInScans(app);
        // Scan results are delivered through the main looper, so it is idled before the adapter is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = scan.findViewById(R.id.devices_listview_activity_scan_dev);
        assertEquals(1, list.getAdapter().getCount());
        // populateItems builds the row views; without it the device_address text could not be
        // found in the scan screen.
        shadowOf(list).populateItems();
        assertEquals(ADDR, text(scan, R.id.device_address));

        shadowOf(list).performItemClick(0);
        assertEquals(ADDR, GlobalVarData.gSelectedDevAddr);
        assertTrue(scan.isFinishing());
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(LinkDevActivity.class.getName(), next.getComponent().getClassName());
        LinkDevActivity link = Robolectric.buildActivity(LinkDevActivity.class, next).setup().get();
        // The link screen names the lock ELOCK plus the address with its colons removed:
        // A0:B1:C2:D3:E4:F5 gives ELOCKA0B1C2D3E4F5.
        assertEquals("ELOCKA0B1C2D3E4F5", text(link, R.id.setupDevTxtApName));

        // A label starting with 蓝牙控制 is the connected state; after a failed connection the same
        // view reads 远程控制 instead, as the failed-connection test shows.
        waitFor("the door screen took 102 and connected", () -> text(door, R.id.cur_dev_addr_textview).startsWith("蓝牙控制"));
        assertTrue(lock.isConnected());
    }

    @Test
    public void scanWithoutBluetoothLeCloses() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Only create() is run because both screens call finish during onCreate; each shows its
        // own toast, so the latest toast is checked after each build.
        DevScanActivity scan = Robolectric.buildActivity(DevScanActivity.class).create().get();
        assertTrue(scan.isFinishing());
        assertEquals("BLE is not supported", ShadowToast.getTextOfLatestToast());
        MainActivityBT door = Robolectric.buildActivity(MainActivityBT.class).create().get();
        assertTrue(door.isFinishing());
        assertEquals("设备不支持低耗蓝牙特性", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Saves the lock address as the auto-lock address and its device name as the current MAC
     * before the screen is built, so the screen goes for this lock; appearInScans is repeated
     * inside the poll because one appearance could come before the screen's scan has begun.
     */
    private MainActivityBT doorScreenBeside(LockStandIn lock) throws Exception {
        storeUser("13800000001", "1234");
        GlobalVarData.saveConfigData(GlobalVarData.AUTO_LOCK_DEV_ADDR_NAME, ADDR);
        GlobalVarData.saveConfigData(GlobalVarData.REG_PRV_DEV_MAC, "ELOCKA0B1C2D3E4F5");
        MainActivityBT a = Robolectric.buildActivity(MainActivityBT.class).setup().get();
        waitFor("scan", () -> { lock.appearInScans(app); return text(a, R.id.cur_dev_addr_textview).length() > 0; });
        return a;
    }

    @Test
    public void doorScreenConnectsToTheSavedLockAndLocksAndUnlocksIt() throws Exception {
        LockStandIn lock = new LockStandIn(app, ADDR, "PX-LOCK-E4F5", -60);
        MainActivityBT a = doorScreenBeside(lock);
        // The connected label shows only the last three octets of ADDR, D3:E4:F5, after the prefix
        // and a CRLF.
        waitFor("connected", () -> text(a, R.id.cur_dev_addr_textview).equals("蓝牙控制\r\nD3:E4:F5"));
        // Status queries are written once services are found; clearing them afterwards leaves only
        // what the click below writes.
        waitFor("services found: status queries written", () -> !lock.commands.isEmpty());
        lock.commands.clear();
        // the lock is still busy with an earlier write for a moment: each command waits its turn
        shadowOf(GlobalVarData.gBuletoothGatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        // The reset to SUCCESS runs on its own thread because performClick on the test thread does
        // not return until the writes succeed; the asserts right after the click read the full
        // sequence with no wait, so nothing is lost while the writes are refused.
        new Thread(() -> {
            try { Thread.sleep(100); } catch (InterruptedException e) { }
            shadowOf(GlobalVarData.gBuletoothGatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        }).start();
        a.findViewById(R.id.lock_ctrl_imageview).performClick();
        List<String> sent = lines(lock);
        // indexOf gives -1 when the command is missing, and at >= 3 also keeps subList from
        // starting below zero.
        int at = sent.indexOf(LOCK_CMD);
        assertTrue(sent.toString(), at >= 3);
        // The lock command follows three writes in this order: PX-CH#, UID$ with the stored user,
        // and PX-FC# with the address digits.
        assertEquals(List.of("PX-CH#", "UID$13800000001", "PX-FC#A0B1C2D3E4F5", LOCK_CMD), sent.subList(at - 3, at + 1));

        lock.commands.clear();
        // onKeyDown is called straight away with the volume keys; each writes one command over the
        // open connection.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(lines(lock).contains(UNLOCK_CMD));
        lock.commands.clear();
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(lines(lock).contains(LOCK_CMD));
    }

    @Test
    public void lockRepliesBecomeToasts() throws Exception {
        LockStandIn lock = new LockStandIn(app, ADDR, "PX-LOCK-E4F5", -60);
        MainActivityBT a = doorScreenBeside(lock);
        waitFor("connected", lock::isConnected);
        // Each pair is a reply the lock sends and the toast it must produce; waitForToast is used
        // because replies arrive off the main thread.
        String[][] replies = {{"SN$OK", "配网成功!"}, {"IP$FAIL", "设置IP失败!"}, {"root$ok", "管理员密码检验成功!"}, {"PT$OK", "端口配置成功!"}};
        for (String[] r : replies) {
            lock.notifyReply(r[0]);
            waitForToast(r[1]);
        }
        // The four setting replies show nothing alone; they are held and shown together when the
        // MCU-WIFI= reply arrives.
        lock.notifyReply("ID=village");
        lock.notifyReply("PW=secret");
        lock.notifyReply("IP=10.1.2.3");
        lock.notifyReply("PT=8080");
        // The bytes after '=' are 0, 1, 2; read big-endian they give 1*256 + 2 = 258, the CODE in
        // the toast.
        lock.notifyReply(new byte[] {'M', 'C', 'U', '-', 'W', 'I', 'F', 'I', '=', 0, 1, 2});
        waitForToast("网络配置: ID:village  PWD:secret\r\n IP:10.1.2.3 PORT:8080\r\n CODE:258");
        // With a last byte of 0x80 the CODE is 256 + 128 = 384, so the byte is read unsigned; read
        // signed it would give 256 - 128 = 128.
        lock.notifyReply(new byte[] {'M', 'C', 'U', '-', 'W', 'I', 'F', 'I', '=', 0, 1, (byte) 0x80});
        waitForToast("网络配置: ID:village  PWD:secret\r\n IP:10.1.2.3 PORT:8080\r\n CODE:384");

        // a mission report with a mission time goes to the door service's debug toast
        lock.notifyReply(new byte[] {'P', 'S', '$', 'l', 1, 10, 0, 0, 0, 20, 0, 0, 0, 3, 0, 1, 0, 0});
        // Checked at once with no wait: the broadcast and the debug text are already in place when
        // notifyReply returns.
        assertEquals(DoorCtrlService.ACTION_SHOW_DEBUG_INFO, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertTrue(GlobalVarData.gDebugMsgData, GlobalVarData.gDebugMsgData.contains("任务时间：20"));
    }

    @Test
    public void doorScreenShowsAFailedConnectionAndStopsItsTimerAndQueriesWhenClosed() throws Exception {
        storeUser("13800000001", "1234");
        ActivityController<MainActivityBT> c = Robolectric.buildActivity(MainActivityBT.class).setup();
        MainActivityBT a = c.get();
        // The first message query after start asks for all messages with the user name as mac.
        waitFor("first message query, for all messages", () -> server.log.stream().anyMatch(l -> l.startsWith("/doordev/msg/usermsg_query.jsp {autoread=yes, all=yes, mac=13800000001}")));

        // An address that is no real device, so the forced 102 message ends in the failed state,
        // shown by the 远程控制 label.
        GlobalVarData.gSelectedDevAddr = "lock-address";
        a.mTimerHandler.sendEmptyMessage(102);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("远程控制", text(a, R.id.cur_dev_addr_textview));

        // After destroy, a second of real time passes; no 105 message may still be queued, so the
        // timer does not keep running past the screen.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        assertFalse("the timer stopped with the screen", a.mTimerHandler.hasMessages(105));
    }

    @Test
    public void outOfRangeLockIsNotConnectedAndCommandsGoToTheServer() throws Exception {
        // A signal of -92 against -60 in the other tests; one second of looper time later the lock
        // is still not connected.
        LockStandIn far = new LockStandIn(app, ADDR, "PX-LOCK-E4F5", -92);
        MainActivityBT a = doorScreenBeside(far);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(far.isConnected());

        // The volume keys use only Bluetooth, so with no connection they toast and send nothing
        // elsewhere.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("蓝牙未连接，请重新连接!", ShadowToast.getTextOfLatestToast());

        // The lock picture falls back to the server: the first click opens the door there and the
        // second closes it, and the state label follows each change.
        a.findViewById(R.id.lock_ctrl_imageview).performClick();
        waitFor("door opened remotely", () -> server.isDoorOpen("ELOCKA0B1C2D3E4F5"));
        waitForToast("\u8fdc\u6330\u5f00\u9501\u6307\u4ee4\u5df2\u7ecf\u53d1\u9001!");
        waitFor("door state", () -> text(a, R.id.door_steate_textview).equals("开门"));
        assertEquals("在线", text(a, R.id.wifi_state_textview));
        a.findViewById(R.id.lock_ctrl_imageview).performClick();
        waitFor("door closed remotely", () -> !server.isDoorOpen("ELOCKA0B1C2D3E4F5"));
        waitFor("door state", () -> text(a, R.id.door_steate_textview).equals("关门"));

        // A MAC the server does not know, so the new-lock control's remote request fails and
        // toasts.
        GlobalVarData.gCurOperDevMac = "ELOCK000000000000";
        a.findViewById(R.id.new_lock_imageview).performClick();
        waitForToast("\u8fdc\u6330\u63a7\u5236\u5931\u8d25");
    }

    @Test
    public void doorServiceFromMainActivityOpensByBluetoothAndByTheServerLine() throws Exception {
        storeUser("13800000001", "1234");
        LockStandIn lock = new LockStandIn(app, ADDR, "PX-LOCK-E4F5", -60);
        Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the start request from MainActivity but creates no service, so the
        // service is built from that intent here.
        Intent started = shadowOf(app).getNextStartedService();
        DoorCtrlService service = Robolectric.buildService(DoorCtrlService.class, started).create().get();

        app.sendBroadcast(new Intent(DoorCtrlService.ACTION_AUTO_OPEN_ADDR).putExtra(DoorCtrlService.CTRL_CMD_DATA, ADDR));
        // The auto-open broadcast makes the service connect, write the same four commands as the
        // door screen, then disconnect.
        waitFor("unlock written", () -> lock.commands.size() == 4);
        assertEquals(List.of("PX-CH#", "UID$13800000001", "PX-FC#A0B1C2D3E4F5", LOCK_CMD), lines(lock));
        assertFalse("connection closed", lock.isConnected());

        // A server-line command with a leading space and trailing CRLF; tm carries the address
        // digits, which become the ELOCK name opened at the server.
        app.sendBroadcast(new Intent(DoorCtrlService.ACTION_REMOTE_OPEN_CLOCK)
                .putExtra(DoorCtrlService.CTRL_CMD_DATA, " ctrldev?tm=A0B1C2D3E4F5&dt=car&opr=3&oco=2\r\n"));
        waitFor("door opened at the server", () -> server.isDoorOpen("ELOCKA0B1C2D3E4F5"));

        // The string false turns the shake flag off.
        app.sendBroadcast(new Intent(DoorCtrlService.ACTION_SET_SHANKE_OPEN).putExtra(DoorCtrlService.CTRL_CMD_DATA, "false"));
        waitFor("shake off", () -> !GlobalVarData.gbShankOpen);
        GlobalVarData.gDebugMsgData = "debug 42";
        app.sendBroadcast(new Intent(DoorCtrlService.ACTION_SHOW_DEBUG_INFO));
        waitForToast("debug 42");

        // After onDestroy the receivers must be gone: the flag is set true first, so it still
        // being true after the broadcast proves nothing handled it.
        service.onDestroy();
        GlobalVarData.gbShankOpen = true;
        app.sendBroadcast(new Intent(DoorCtrlService.ACTION_SET_SHANKE_OPEN).putExtra(DoorCtrlService.CTRL_CMD_DATA, "false"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no longer listening", GlobalVarData.gbShankOpen);
    }

    @Test
    public void splashStopsTheServiceSendsTheDebugBroadcastAndCloses() {
        // The stop button stops DoorCtrlService, the sleep button sends the debug broadcast and
        // the screen finishes some time between 4.2 and 4.4 seconds of looper time later.
        ServiceSplashActivity a = Robolectric.buildActivity(ServiceSplashActivity.class).setup().get();
        a.findViewById(R.id.service_stop_button).performClick();
        assertEquals(DoorCtrlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        a.findViewById(R.id.service_sleep_button).performClick();
        assertEquals(DoorCtrlService.ACTION_SHOW_DEBUG_INFO, shadowOf(app).getBroadcastIntents().get(0).getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(a.isFinishing());
    }
}
