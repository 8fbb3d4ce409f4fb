// Stand-in for the phone that hosts the app: starts the door server replacement, then one screen of the app under Robolectric, and prints what it shows.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.villagesmartdev.GlobalVarData;
import com.px.db.SystemConfigDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: mvn -B test -Dtest=AppHost [-Dscreen=MainActivity] [-Duser=13800000001 -Dpassword=1234]
 * [-Dseconds=8] [-Dlock=A0:B1:C2:D3:E4:F5 (a lock stand-in in range, the one the app used last)]
 * [-Dtap=my_button_imageview (a view the user taps once the screen is up)]. It does the host's part and no more: it points the app's own config rows at the
 * replacement, stores a user as LoginActivity would, starts the screen, runs its main looper,
 * and prints the screen's texts, its toasts and the screens it opens, then saves a PNG in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** Points the app's config rows (px_db) at the replacement, as a settings screen would. */
    public static void pointAppAt(int port) {
        SystemConfigDB db = new SystemConfigDB(RuntimeEnvironment.getApplication());
        GlobalVarData.gConfigDB = db;
        GlobalVarData.saveConfigData(GlobalVarData.REG_TARGET_SVR_IP, "127.0.0.1");
        GlobalVarData.saveConfigData(GlobalVarData.REG_TARGET_SVR_PORT, Integer.toString(port));
    }

    /** Stores a user in the rows LoginActivity saves after a login. */
    public static void storeUser(VillageDoorServer server, String name, String password) {
        VillageDoorServer.User u = server.users.get(name);
        GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_NAME, name);
        GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_ID, Integer.toString(u == null ? -1 : u.uid));
        GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_PHONE, name);
        GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_PWD, password);
        GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_CID, Integer.toString(u == null ? -1 : u.cid));
    }

    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen", "MainActivity");
        String user = System.getProperty("user", "");
        long seconds = Long.parseLong(System.getProperty("seconds", "8"));

        VillageDoorServer server = new VillageDoorServer(Paths.get("stubs", "village-data.txt"));
        int port;
        try {
            port = server.start(0, 8689);
        } catch (java.net.BindException e) {
            System.out.println("== line port 8689 is taken: the door service's remote line goes to whoever holds it");
            port = server.start(0);
        }
        System.out.println("== door server replacement on 127.0.0.1:" + port);
        pointAppAt(port);
        if (!user.isEmpty()) storeUser(server, user, System.getProperty("password", ""));
        GlobalVarData.loadGlobalConfigData();   // as the launcher has done before any other screen

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        String lockAddress = System.getProperty("lock", "");
        LockStandIn lock = null;
        if (!lockAddress.isEmpty()) {
            lock = new LockStandIn(app, lockAddress, "PX-LOCK-" + lockAddress.replace(":", "").substring(8), -60);
            GlobalVarData.saveConfigData(GlobalVarData.AUTO_LOCK_DEV_ADDR_NAME, lockAddress);   // the lock the app used last
        }

        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.example.villagesmartdev." + screen);
        Activity activity = Robolectric.buildActivity(c, new Intent(app, c)).setup().get();
        String tap = System.getProperty("tap", "");
        if (!tap.isEmpty()) {
            System.out.println("taps: " + tap);
            activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
        }
        int toasts = 0;
        for (long t = 0; t < seconds * 10; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            if (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (lock != null) lock.appearInScans(app);
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("starts service: " + service.getComponent().getShortClassName());
                // Android gives each start request a new start id and keeps one running instance
                // of the service. This host always passes flags 0 and start id 1, and it builds a
                // fresh service instance for every start.
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
            }
            Intent next;
            // Screens the app opens are only printed and never started, unlike on Android, which
            // would launch them; the run keeps driving the first screen.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("opens: " + next.getComponent().getShortClassName());
            }
            if (activity.isFinishing()) break;
        }
        for (String line : server.log) System.out.println("server: " + line);
        if (lock != null) {
            for (byte[] cmd : lock.commands) System.out.println("lock got: " + new String(cmd, java.nio.charset.StandardCharsets.ISO_8859_1).replace("\0", "\\0").replace("\1", "\\1"));
        }
        System.out.println("== " + screen + (activity.isFinishing() ? " (closed)" : "") + " shows:");
        View root = activity.getWindow().getDecorView();
        print(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target", "host-" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getPath());
        server.stop();
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : (tv.getHint() == null ? "" : "(" + tv.getHint() + ")");
            if (!text.isEmpty()) System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
        } else if (v instanceof ImageView && v.getContentDescription() != null) {
            System.out.println("  [" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
