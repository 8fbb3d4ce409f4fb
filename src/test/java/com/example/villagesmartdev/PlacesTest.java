/*
 * Tests the address, audit-list, car-number, family-key and lock-linking screens against the door
 * server replacement that ServerTestBase starts for each test. Each test first stores a user in
 * the config rows and then builds a screen with Robolectric. The app's HTTP replies arrive on
 * background threads, so the tests poll with waitFor until the expected view, row or toast
 * appears. Results are checked in three places: the screen's views, the config rows read back with
 * storedRow, and the replacement's own records (requests, users, residents, links, groupLocks).
 * The helpers fileRequest, popupList and pick seed server state and drive the app's pop-up choice
 * lists.
 */
package com.example.villagesmartdev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Addresses, audit list, car number, family keys, linking a lock. */
public class PlacesTest extends ServerTestBase {

    /**
     * Files a pending address request straight through the replacement, without going through the
     * app, and fails the test unless the answer is code 0. Only the user and room vary; the
     * village, building, unit and ids stay fixed, so screens that list a user's requests have
     * something to show.
     */
    private void fileRequest(String user, String room) {
        assertEquals("<rep><cod>0</cod></rep>", server.reply("user_addr_check_db.jsp", Map.of("umac", user, "cid", "1",
                "cmpname", "阳光小区", "buildingname", "2栋", "unitname", "1单元", "rid", "4", "roomname", room)));
    }

    private ListView popupList() {
        // The choice lists open as pop-up windows, so the latest one the application showed is the
        // one just tapped open. populateItems makes the ListView build child views from its
        // adapter, so the clicks and row reads that follow have views to act on.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.village_listview);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Taps the view that opens a choice list, checks that the list holds count entries (what names
     * them in the failure message), then chooses the entry at position, counting from 0.
     */
    private void pick(Activity a, int viewId, String what, int count, int position) throws Exception {
        a.findViewById(viewId).performClick();
        ListView list = popupList();
        assertEquals(what, count, list.getCount());
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void myAddressShowsTheCurrentAddressRequestsAndSwitchesRooms() throws Exception {
        storeUser("13800000001", "1234");
        // Registers the user in room 5 as well, so the room pop-up below is expected to offer two
        // rooms, and the second of them, room id 5, is the one chosen.
        server.reply("family_reg.jsp", Map.of("devname", "13800000001", "rid", "5"));
        // One pending request, which the screen reports as a count in textview1.
        fileRequest("13800000001", "301");
        // A current address unlike the room picked later, so the assertions after pick show the
        // switch. loadGlobalConfigData makes the saved rows take effect before the screen starts.
        GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_VILLAGE, "阳光小区");
        GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_BUILDING, "1栋");
        GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_UNIT, "1单元");
        GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_ROOM, "101");
        GlobalVarData.loadGlobalConfigData();

        AddressSetActivity a = Robolectric.buildActivity(AddressSetActivity.class).setup().get();
        assertEquals("阳光小区", text(a, R.id.village_name_textview));
        assertEquals("1栋-1单元", text(a, R.id.building_unit_textview));
        assertEquals("101", text(a, R.id.room_name_textview));
        // The request count comes from a server reply, so the test waits for it instead of reading
        // it at once.
        waitFor("request count", () -> text(a, R.id.textview1).equals("您有1个住址正在"));
        assertEquals(1, ((ListView) a.findViewById(R.id.addr_listview)).getAdapter().getCount());

        // Choosing the second of the user's two rooms must update both the shown address and every
        // saved current-address row, including the room id 5 registered above.
        pick(a, R.id.sel_area_layout, "the user's rooms", 2, 1);
        assertEquals("翠湖花园", text(a, R.id.village_name_textview));
        assertEquals("A座-1单元", text(a, R.id.building_unit_textview));
        assertEquals("1501", storedRow(GlobalVarData.REG_CUR_ROOM));
        assertEquals("5", storedRow(GlobalVarData.REG_CUR_ROOM_ID));
        assertEquals("A座", storedRow(GlobalVarData.REG_CUR_BUILDING));
        assertEquals("1单元", storedRow(GlobalVarData.REG_CUR_UNIT));

        // nextScreen reads the intent that the tap started, so each tap is checked right after it
        // is made.
        a.findViewById(R.id.audit_list).performClick();
        assertEquals("AduitActivity", nextScreen(a));
        a.findViewById(R.id.sel_address_textview).performClick();
        assertEquals("AddressSetRoomActivity", nextScreen(a));
    }

    @Test
    public void myAddressTakesTheOneRoomAsCurrent() throws Exception {
        storeUser("13800000002", "2345");
        // No current address is saved here, so with a single room the screen is expected to save
        // that room as current by itself once the server has answered.
        AddressSetActivity a = Robolectric.buildActivity(AddressSetActivity.class).setup().get();
        waitFor("the one room", () -> "101".equals(storedRow(GlobalVarData.REG_CUR_ROOM)));
        assertEquals("1栋", storedRow(GlobalVarData.REG_CUR_BUILDING));
        assertEquals("1单元", storedRow(GlobalVarData.REG_CUR_UNIT));
        assertEquals("1栋-1单元", text(a, R.id.building_unit_textview));
    }

    @Test
    public void addAddressPicksVillageBuildingUnitRoomAndFilesTheRequest() throws Exception {
        storeUser("13900000003", "5678");
        AddressSetRoomActivity a = Robolectric.buildActivity(AddressSetRoomActivity.class).setup().get();
        // The village list is queried when the screen starts. Waiting for that query in the server
        // log keeps the first pick from opening an empty pop-up.
        waitFor("villages", () -> server.log.stream().anyMatch(l -> l.startsWith("/doordev/village/cmp_room_query.jsp")));
        pick(a, R.id.sel_village, "villages", 2, 0);
        assertEquals("阳光小区", text(a, R.id.village_edittext));
        waitFor("buildings", () -> server.log.stream().anyMatch(l -> l.contains("qtype=building")));
        // The building, unit and room lists each load only after the previous choice. The tap is
        // therefore repeated on each poll until the pop-up shows the expected number of entries,
        // and then the entry is clicked in the latest pop-up.
        waitFor("buildings shown", () -> { a.findViewById(R.id.sel_building_imageview).performClick(); return popupList().getCount() == 2; });
        shadowOf(popupList()).performItemClick(0);
        waitFor("units", () -> { a.findViewById(R.id.sel_unit_imageview).performClick(); return popupList().getCount() == 2; });
        shadowOf(popupList()).performItemClick(1);
        assertEquals("2单元", text(a, R.id.unit_edittext));
        waitFor("rooms", () -> { a.findViewById(R.id.sel_room_imageview).performClick(); return popupList().getCount() == 1; });
        shadowOf(popupList()).performItemClick(0);
        assertEquals("201", text(a, R.id.room_edittext));

        // Saving must file exactly one request and close the screen. Reading the user's requests
        // back afterwards must show room 201 among them.
        a.findViewById(R.id.save_textview2).performClick();
        waitFor("request filed", a::isFinishing);
        assertEquals("地址提交审核成功！ 请稍待物业审核结果.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests.size());
        assertTrue(server.reply("useradd_check_query.jsp", Map.of("umac", "13900000003")).contains("<roomname>201</roomname><did>1</did><uid>2</uid><rid>3</rid>"));
    }

    @Test
    public void addAddressWithoutABuildingIsRefused() throws Exception {
        storeUser("13900000003", "5678");
        AddressSetRoomActivity a = Robolectric.buildActivity(AddressSetRoomActivity.class).setup().get();
        // Only a room is typed, with no village, building or unit chosen. The save must be refused
        // with a toast, the screen must stay open, and no request may reach the replacement.
        type(a, R.id.room_edittext, "808");
        a.findViewById(R.id.save_textview2).performClick();
        waitForToast("地址提交审核失败！");
        assertFalse(a.isFinishing());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void auditListShowsTheUsersRequests() throws Exception {
        storeUser("13900000003", "5678");
        // Two requests from different users are filed. The list must show only the one filed by
        // the stored user, room 301.
        fileRequest("13900000003", "301");
        fileRequest("13800000001", "302");
        ActivityController<AduitActivity> c = Robolectric.buildActivity(AduitActivity.class).setup();
        ListView list = c.get().findViewById(R.id.addr_listview);
        waitFor("requests", () -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("301", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        // Leaving the screen and coming back runs the lifecycle again. The list must still hold
        // one entry, neither emptied nor doubled.
        c.pause().stop().restart().start().resume();
        assertEquals("back on the list", 1, list.getAdapter().getCount());
    }

    @Test
    public void carNumberIsShownAndSaved() throws Exception {
        storeUser("13800000001", "1234");
        CarNumberSetActivity a = Robolectric.buildActivity(CarNumberSetActivity.class).setup().get();
        waitFor("stored number", () -> text(a, R.id.car_number_edittext).equals("粤A12345"));
        // An empty number is refused with a toast before the valid one is saved, and the screen
        // finishes only on success.
        type(a, R.id.car_number_edittext, "");
        a.findViewById(R.id.save_textview).performClick();
        waitForToast("车牌提交审核失败！");
        type(a, R.id.car_number_edittext, "苏E55555");
        a.findViewById(R.id.save_textview).performClick();
        waitFor("saved", a::isFinishing);
        assertEquals("车牌提交审核成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("苏E55555", server.users.get("13800000001").carNumber);

        // A fresh screen saves a number that holds a space, and the replacement must store it
        // exactly as typed, space included.
        CarNumberSetActivity b = Robolectric.buildActivity(CarNumberSetActivity.class).setup().get();
        type(b, R.id.car_number_edittext, "苏E 66666");
        b.findViewById(R.id.save_textview).performClick();
        waitFor("saved", b::isFinishing);
        assertEquals("苏E 66666", server.users.get("13800000001").carNumber);
    }

    @Test
    public void screensReportAnUnreachableServer() throws Exception {
        storeUser("13800000001", "1234");
        // A current room is set, as in the family-key test, so that KeyManActivity has a room to
        // work on.
        GlobalVarData.gCurRoomID = 1;
        // From here every screen points at a port where nothing listens, and each must report the
        // failed request with the same toast.
        serverUnreachable();
        Class<?>[] screens = {AddressSetActivity.class, AddressSetRoomActivity.class, AduitActivity.class, KeyManActivity.class, CarNumberSetActivity.class};
        for (Class<?> screen : screens) {
            // Clearing toasts for each screen keeps waitForToast from matching the toast left by
            // the previous screen.
            ShadowToast.reset();
            Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            waitForToast("访问网络失败！");
            // The car-number screen must also report a failed save and stay open.
            if (a instanceof CarNumberSetActivity) {
                ShadowToast.reset();
                a.findViewById(R.id.save_textview).performClick();
                waitForToast("访问网络失败！");
                assertFalse(a.isFinishing());
            }
        }
    }

    @Test
    public void familyKeysListDeleteAndAdd() throws Exception {
        storeUser("13800000001", "1234");
        GlobalVarData.gCurRoomID = 1;
        KeyManActivity k = Robolectric.buildActivity(KeyManActivity.class).setup().get();
        ListView list = k.findViewById(R.id.family_listview);
        // The current room is expected to list two keys; the second row shows a phone number
        // joined to its state.
        waitFor("family", () -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        assertEquals("13800000002-有效", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.item_value)).getText().toString());

        // Removes 13800000002 from room 1 at the replacement, behind the app's back. The list is
        // then stale, and deleting that row must fail with the server's reason appended to the
        // toast.
        server.reply("family_delete.jsp", Map.of("rid", "1", "removemac", "13800000002"));
        list.getChildAt(1).findViewById(R.id.delete_textview).performClick();
        waitForToast("删除失败！not a member of this room");
        // Deleting the first row removes the stored user 13800000001 from room 1. Both members are
        // now gone, so the refreshed list must end up with no rows.
        list.getChildAt(0).findViewById(R.id.delete_textview).performClick();
        waitForToast("删除成功！");
        assertFalse(server.residents.get(1).contains("13800000001"));
        waitFor("the last key gone from the list", () -> { shadowOf(list).populateItems(); return list.getChildCount() == 0; });

        // Adding to room 1 needs a user the replacement knows. An unknown name fails with its
        // reason appended; zhangsan is added and the screen closes.
        AddCurUser2RoomActivity add = Robolectric.buildActivity(AddCurUser2RoomActivity.class).setup().get();
        type(add, R.id.user_mac_edittext, "nobody");
        add.findViewById(R.id.add_ok_layout).performClick();
        waitForToast("注册用户到房间失败！unknown user");
        type(add, R.id.user_mac_edittext, "zhangsan");
        add.findViewById(R.id.add_ok_layout).performClick();
        waitFor("added", add::isFinishing);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.residents.get(1).contains("zhangsan"));
    }

    @Test
    public void linkALockWithItsPassword() throws Exception {
        storeUser("13900000003", "5678");
        // The chosen lock's address becomes the AP name shown: 11:22:33:44:55:66 gives
        // ELOCK112233445566, with the colons dropped.
        GlobalVarData.gSelectedDevAddr = "11:22:33:44:55:66";
        LinkDevActivity a = Robolectric.buildActivity(LinkDevActivity.class).setup().get();
        assertEquals("ELOCK112233445566", text(a, R.id.setupDevTxtApName));
        // The replacement refuses password 0000 with a toast, and the screen stays open for a
        // second try. Password 6666 with a name then links the lock for this user, stored under
        // the AP name.
        type(a, R.id.setupDevTxtApPwd, "0000");
        a.findViewById(R.id.confirm_link_dev_btn1).performClick();
        waitForToast("Add Device fail!");
        type(a, R.id.setupDevTxtApPwd, "6666");
        type(a, R.id.setup_dev_name_edittext, "后门");
        a.findViewById(R.id.confirm_link_dev_btn1).performClick();
        waitFor("linked", a::isFinishing);
        assertEquals("后门", server.links.get("13900000003").get("ELOCK112233445566"));
    }

    @Test
    public void linkALockWhosePasswordHoldsAnAmpersand() throws Exception {
        storeUser("13900000003", "5678");
        GlobalVarData.gSelectedDevAddr = "0A:0B:0C:0D:0E:0F";
        LinkDevActivity a = Robolectric.buildActivity(LinkDevActivity.class).setup().get();
        // A password holding & must reach the replacement whole. With no name typed, the link is
        // expected under 北门.
        type(a, R.id.setupDevTxtApPwd, "12&34");
        a.findViewById(R.id.confirm_link_dev_btn1).performClick();
        waitFor("linked", a::isFinishing);
        assertEquals("北门", server.links.get("13900000003").get("ELOCK0A0B0C0D0E0F"));

        // With a current group set, the same link must also put the lock into group 9.
        GlobalVarData.gCurGroupID = "9";
        LinkDevActivity g = Robolectric.buildActivity(LinkDevActivity.class).setup().get();
        type(g, R.id.setupDevTxtApPwd, "12&34");
        g.findViewById(R.id.confirm_link_dev_btn1).performClick();
        waitFor("in group", g::isFinishing);
        assertEquals("9", server.groupLocks.get("ELOCK0A0B0C0D0E0F"));
    }

    @Test
    public void linkALockIntoTheCurrentGroup() throws Exception {
        storeUser("13900000003", "5678");
        GlobalVarData.gSelectedDevAddr = "A0:B1:C2:D3:E4:F5";
        // Here the group is set before the first screen is built, rather than after an earlier
        // link.
        GlobalVarData.gCurGroupID = "9";
        LinkDevActivity a = Robolectric.buildActivity(LinkDevActivity.class).setup().get();
        type(a, R.id.setupDevTxtApPwd, "8888");
        a.findViewById(R.id.confirm_link_dev_btn1).performClick();
        waitFor("in group", a::isFinishing);
        assertEquals("9", server.groupLocks.get("ELOCKA0B1C2D3E4F5"));
    }
}
