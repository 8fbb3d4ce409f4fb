/*
 * Exercises MainActivity against the server from ServerTestBase: starting with a stored user logs
 * in, fills GlobalVarData with the bulletin, the one room and the lock list, starts
 * DoorCtrlService and may open a follow-on screen that nextScreen reports by simple class name.
 * Tests steer the start through storeUser, server.users or a stopped server, then check view text,
 * stored config rows, toasts and the server's request log. Because GlobalVarData fields are
 * static, values set before an activity is built are what it starts with, which the
 * unreachable-server test uses to preload the lock list.
 */
package com.example.villagesmartdev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.px.bluetooth.service.DoorCtrlService;
import com.px.svr.bean.DeviceState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** MainActivity, the launcher: start, tabs, log out, opening the door and choosing the lock. */
public class MainScreenTest extends ServerTestBase {

    /**
     * The name the server gives the first user's one lock.
     */
    private static final String LOCK = "ELOCKA0B1C2D3E4F5";

    /**
     * A null user skips storeUser, so the activity starts with no login stored; setup takes it
     * through create, start and resume.
     */
    private MainActivity startAs(String user, String password) {
        if (user != null) storeUser(user, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startLogsInShowsBulletinTakesTheOneRoomAndLoadsLocks() throws Exception {
        MainActivity a = startAs("13800000001", "1234");
        // The picture before login is kept so the later wait can see a different drawable object
        // once the user's picture loads.
        Drawable before = ((ImageView) a.findViewById(R.id.login_imageview_activity_my)).getDrawable();
        assertEquals("叮冬", text(a, R.id.title_textview1));
        assertEquals("13800000001", text(a, R.id.login_textview_activity_my));

        waitFor("bulletin", () -> text(a, R.id.bord_msg_textview).equals("今天|本周六上午九点至十二点停水"));
        waitFor("current address", () -> "阳光小区".equals(GlobalVarData.gCurVillageName));
        assertEquals("1栋", GlobalVarData.gCurBuildingName);
        assertEquals("1单元", GlobalVarData.gCurUnitName);
        assertEquals("101", GlobalVarData.gCurRoomName);
        assertEquals(1, GlobalVarData.gCurRoomID);
        waitFor("locks", () -> GlobalVarData.gLinkDevList.size() == 1);
        assertEquals(LOCK, GlobalVarData.gLinkDevList.get(0).getUserName());
        waitFor("picture", () -> ((ImageView) a.findViewById(R.id.login_imageview_activity_my)).getDrawable() != before);
        // The devcheck request in the log shows that the auto-login reached the server.
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("/aircondition/devcheck.jsp")));

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DoorCtrlService.class.getName(), service.getComponent().getClassName());
        // With exactly one room the address must be taken automatically, so no screen is started.
        assertNull("one room: no address screen", nextScreen(a));
    }

    @Test
    public void startWithoutUserOpensLogin() {
        assertEquals("LoginActivity", nextScreen(startAs(null, null)));
    }

    @Test
    public void startWithoutRoomOpensAddAddress() throws Exception {
        // This user has no room on the server, so the add-address screen opens once the reply
        // comes back.
        MainActivity a = startAs("13900000003", "5678");
        waitFor("add address screen", () -> "AddressSetRoomActivity".equals(nextScreen(a)));
    }

    @Test
    public void autoLoginWithAChangedPasswordFails() throws Exception {
        // The stored password no longer matches the server's, so the auto-login fails with a
        // toast.
        startAs("13800000001", "wrong");
        waitForToast("登录失败");
    }

    @Test
    public void autoLoginSendsAPasswordWithAnAmpersandWhole() throws Exception {
        // In a query string an unescaped & would cut the password at 12; success shows as no toast
        // after half a second, since a failed login toasts as in the test above.
        server.users.get("13800000001").pwd = "12&34";
        startAs("13800000001", "12&34");
        waitFor("auto-login", () -> server.log.stream().anyMatch(l -> l.startsWith("/aircondition/devcheck.jsp")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableServerKeepsTheLockList() throws Exception {
        storeUser("13800000001", "1234");
        // The lock list is filled before the activity is built and the server is stopped, so the
        // failed fetch must leave the list as it was, not null and not emptied.
        DeviceState lock = new DeviceState();
        lock.setUserName(LOCK);
        GlobalVarData.gLinkDevList.add(lock);
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("网络不可用。");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(GlobalVarData.gLinkDevList);
        assertEquals(1, GlobalVarData.gLinkDevList.size());
    }

    /** A finger on the word that the layout lays over an image button: the tap must reach the button. */
    private static void tapTheWordOn(View button) {
        // The word is taken as the second child of the button's parent and must carry the button's
        // content description as its text.
        TextView word = (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
        assertEquals(button.getContentDescription(), word.getText());
        int[] at = new int[2];
        word.getLocationInWindow(at);
        // The tap lands on the centre of the word in window coordinates.
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        View root = word.getRootView();
        // Down and up are sent through the root view so hit-testing picks the view that gets them,
        // as with a real finger; idling runs the click the up event posts.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchWithTheirIcons() {
        MainActivity a = startAs("13800000001", "1234");
        ImageView home = a.findViewById(R.id.home_button_imageview);
        ImageView my = a.findViewById(R.id.my_button_imageview);
        tapTheWordOn(my);
        assertEquals("个人中心", text(a, R.id.title_textview1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.home_layout).getVisibility());
        // getCreatedFromResId tells which icon resource each tab shows, selected or unselected.
        assertEquals(R.drawable.ic_my_selected, shadowOf(my.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_home_unselected, shadowOf(home.getDrawable()).getCreatedFromResId());
        home.performClick();
        assertEquals("叮冬", text(a, R.id.title_textview1));
        assertEquals(R.drawable.ic_home_selected, shadowOf(home.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_my_unselected, shadowOf(my.getDrawable()).getCreatedFromResId());

        a.findViewById(R.id.show_imageview).performClick();
        assertEquals("建设中... ", ShadowToast.getTextOfLatestToast());
        // Takes any start left pending so the next check sees only the start the bulletin image
        // causes.
        nextScreen(a);
        a.findViewById(R.id.gonggao_imageview).performClick();
        assertEquals("BordCastActivity", nextScreen(a));
        a.findViewById(R.id.bar_login_layout_activity_my).performClick();
        assertEquals("the logged-in name bar", "InfoActivity", nextScreen(a));
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        MainActivity a = startAs("13800000001", "1234");
        // Clears the start left from startup before logout is tapped.
        nextScreen(a);
        a.findViewById(R.id.logout_layout_activity_my).performClick();
        assertEquals("登录/注册", text(a, R.id.login_textview_activity_my));
        // Logout leaves an empty user name and a user ID of -1 in the stored config.
        assertEquals("", storedRow(GlobalVarData.REG_SVR_USER_NAME));
        assertEquals("-1", storedRow(GlobalVarData.REG_SVR_USER_ID));
        assertEquals("LoginActivity", nextScreen(a));
    }

    @Test
    public void lockPictureOpensTheDoorOverTheNetwork() throws Exception {
        MainActivity a = startAs("13800000001", "1234");
        waitFor("locks", () -> GlobalVarData.gLinkDevList.size() == 1);
        a.findViewById(R.id.lock_background_imageview1).performClick();
        // The tip changes at once on click; after the door opens at the server, 5.2 seconds of
        // looper time must pass before the tip reads complete.
        assertEquals("开锁中...", text(a, R.id.lock_tips_textview));
        waitFor("door open at the server", () -> server.isDoorOpen(LOCK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
        assertEquals("开锁完成", text(a, R.id.lock_tips_textview));
    }

    @Test
    public void lockPictureWithoutLockToasts() throws Exception {
        MainActivity a = startAs("13900000003", "5678");
        // Waits for the lock query and half a second more so the empty lock list is in place
        // before the click.
        waitFor("lock query", () -> server.log.stream().anyMatch(l -> l.startsWith("/doordev/room/user_dev_query.jsp")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        a.findViewById(R.id.lock_background_imageview1).performClick();
        assertEquals("当前用户未绑定任何门禁设备! ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockBarPopupSavesThePickedLock() throws Exception {
        MainActivity a = startAs("13800000001", "1234");
        waitFor("locks", () -> GlobalVarData.gLinkDevList.size() == 1);
        // The popup lists the locks; picking one stores its MAC and name, shows it with the
        // offline suffix and closes the popup.
        a.findViewById(R.id.cur_lock_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.village_listview);
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(LOCK, storedRow(GlobalVarData.REG_PRV_DEV_MAC));
        assertEquals("东门", storedRow(GlobalVarData.REG_PRV_DEV_NAME));
        assertEquals("当前门禁：东门 - (设备离线)", text(a, R.id.lock_name_textview));
        assertFalse(popup.isShowing());
    }

    @Test
    public void lockListRowOfALockWithoutANameShowsNoOtherName() {
        DeviceState named = new DeviceState();
        named.setShowName("东门");
        DeviceState unnamed = new DeviceState();
        unnamed.setShowName("");
        BaseDevListAdapter adapter = new BaseDevListAdapter(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        adapter.setDataList(java.util.List.of(named, unnamed));
        // The second getView gets the first row back as convertView, so an empty name must
        // overwrite 东门 and not leave it in the reused row.
        View row = adapter.getView(0, null, null);
        assertEquals("东门", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        row = adapter.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
    }
}
