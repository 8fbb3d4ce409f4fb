/*
 * Base for the screen tests. Before each test it clears the app's static state, starts a
 * VillageDoorServer replacement loaded from stubs/village-data.txt, writes the replacement's
 * address into the app's config rows and reloads them; after each test it stops the server. The
 * helpers let tests store a user, poll the main looper until a condition holds, cut the server
 * off, and read texts, toasts, started screens and config rows.
 */
package com.example.villagesmartdev;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.px.svr.bean.DeviceState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.AppHost;
import stubs.VillageDoorServer;

/** Starts the door server replacement on a free port and points the app's config rows at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected VillageDoorServer server;

    @Before
    public void startServer() throws Exception {
        // GlobalVarData and the two screen flags are static, so they outlive a test. Resetting
        // them keeps one test's user, room, group or lock from leaking into the next.
        GlobalVarData.gCurUserName = "";
        GlobalVarData.gCurUserPwd = "";
        GlobalVarData.gCurUserPhone = "";
        GlobalVarData.gCurUserId = -1;
        GlobalVarData.gCurUserCmpID = -1;
        GlobalVarData.gCurVillageName = "";
        GlobalVarData.gCurBuildingName = "";
        GlobalVarData.gCurUnitName = "";
        GlobalVarData.gCurRoomName = "";
        GlobalVarData.gCurRoomID = -1;
        GlobalVarData.gCurRegAddr = "";
        GlobalVarData.gCurOperDevMac = "";
        GlobalVarData.gCurOperDeviceName = "";
        GlobalVarData.gCurGroupID = "";
        GlobalVarData.gSelectedDevAddr = null;
        GlobalVarData.gBleCtrlHandler = null;
        GlobalVarData.gLinkDevList = new ArrayList<DeviceState>();
        LoginActivity.mbLoginVisable = false;
        DevRegActivity.sbIsRegFamily = false;

        // The data path is relative to the working directory, so the tests must run from the
        // project root.
        server = new VillageDoorServer(Paths.get("stubs", "village-data.txt"));
        // The config rows must hold the replacement's address before loadGlobalConfigData runs, so
        // the globals pick up that address.
        AppHost.pointAppAt(server.start(0, linePorts()));
        GlobalVarData.loadGlobalConfigData();
    }

    /** The replacement's line ports a test needs. */
    protected int[] linePorts() {
        // No line ports by default; a test class overrides this to get some.
        return new int[0];
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores a user as LoginActivity does, and loads the rows as MainActivity does. */
    protected void storeUser(String name, String password) {
        AppHost.storeUser(server, name, password);
        GlobalVarData.loadGlobalConfigData();
    }

    /** Runs the main looper until the condition holds (the app's HTTP threads post their replies to it). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A condition that already holds returns without running the looper. Otherwise each of up
        // to 200 rounds advances the main looper 50 ms and sleeps 20 ms of real time so background
        // threads can answer. That allows 10 s of looper time and at least 4 s of real time before
        // the assertion fails.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            met = condition.getAsBoolean();
        }
        assertTrue("timed out waiting for " + what, met);
    }

    /** Points the app at a port where no server listens, as when the network is down. */
    protected static void serverUnreachable() throws java.io.IOException {
        // Binding port 0 gets a free port, and closing the socket at the end of the block leaves
        // nothing listening there, so connections are refused. Only the port global changes; the
        // config rows keep the replacement's port.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            GlobalVarData.PX_PROD_FD_SERVER_PORT = closed.getLocalPort();
        }
    }

    protected static void waitForToast(String text) throws InterruptedException {
        // Matches a prefix, because failure toasts may carry the server's reason after the fixed
        // text. While no toast has been shown the text is null, and the wait goes on.
        waitFor("toast " + text, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(text));
    }

    protected static String nextScreen(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Null when the activity started nothing; otherwise the class name without the app's
        // package.
        return next == null ? null : next.getComponent().getClassName().replace("com.example.villagesmartdev.", "");
    }

    protected static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((android.widget.TextView) a.findViewById(id)).setText(text);
    }

    protected static String storedRow(String name) {
        // Scans every config row, where column 1 holds the name and column 2 the value. The last
        // matching row wins, and a name with no row gives null.
        android.database.Cursor c = GlobalVarData.gConfigDB.select();
        String value = null;
        while (c.moveToNext()) {
            if (name.equals(c.getString(1))) value = c.getString(2);
        }
        c.close();
        return value;
    }

}
