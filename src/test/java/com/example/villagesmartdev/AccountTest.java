/*
 * Drives the account screens through Robolectric against the test server from ServerTestBase. Each
 * test types into EditTexts and clicks a control, then checks the latest toast, the rows stored on
 * the device, and the server's users and PINs. Checks that fail locally show their toast during
 * the click, so they are asserted at once. Server replies arrive later, so the tests wait for
 * them.
 */
package com.example.villagesmartdev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Log in, register, forgotten password, change password. */
public class AccountTest extends ServerTestBase {

    @Test
    public void loginSavesTheUserAndCloses() throws Exception {
        // setup() runs create, start and resume, so the click listeners exist before any click.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.loginTxtName, "13800000001");
        type(a, R.id.loginTxtPassword, "1234");
        a.findViewById(R.id.login_ok_layout).performClick();
        // The login reply arrives asynchronously, so the test waits for the activity to finish
        // rather than asserting right after the click.
        waitFor("login closes", a::isFinishing);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        // The server's user for this number has id 1 and village id 1, and all four values must be
        // written to the stored rows.
        assertEquals("13800000001", storedRow(GlobalVarData.REG_SVR_USER_NAME));
        assertEquals("1", storedRow(GlobalVarData.REG_SVR_USER_ID));
        assertEquals("1234", storedRow(GlobalVarData.REG_SVR_USER_PWD));
        assertEquals("1", storedRow(GlobalVarData.REG_SVR_USER_CID));
    }

    @Test
    public void loginChecksLengthsAndReportsAWrongPassword() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A three-character name fails the name-length check before any request is sent, so its
        // toast is already there after the click.
        type(a, R.id.loginTxtName, "138");
        type(a, R.id.loginTxtPassword, "1234");
        a.findViewById(R.id.login_ok_layout).performClick();
        assertEquals("请至少输入4个字符用户名手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.loginTxtName, "13800000001");
        // With a valid eleven-digit name, the three-digit password fails next.
        type(a, R.id.loginTxtPassword, "123");
        a.findViewById(R.id.login_ok_layout).performClick();
        assertEquals("密码长度至少4位", ShadowToast.getTextOfLatestToast());
        // A wrong four-digit password passes both local checks and is refused by the server. The
        // screen stays open and no user row is stored.
        type(a, R.id.loginTxtPassword, "9999");
        a.findViewById(R.id.login_ok_layout).performClick();
        waitForToast("登录失败");
        assertFalse(a.isFinishing());
        assertNull(storedRow(GlobalVarData.REG_SVR_USER_NAME));
    }

    /**
     * Opens the registration screen, fills in the number and password, and asks for a PIN. It then
     * waits for the PIN-sent toast and types the PIN the server recorded for that number. The
     * caller clicks confirm.
     */
    private DevRegActivity fillRegistration(String phone, String password) throws Exception {
        DevRegActivity a = Robolectric.buildActivity(DevRegActivity.class).setup().get();
        type(a, R.id.phone_number_edittext, phone);
        type(a, R.id.loginTxtPassword, password);
        a.findViewById(R.id.getpinBtn).performClick();
        waitForToast("验证码短信已经发送");
        type(a, R.id.pin_message_edtitext, server.pins.get(phone));
        return a;
    }

    @Test
    public void registrationWithThePinLogsInAndSavesTheUser() throws Exception {
        // The password contains & and #, and the devcheck reply for it must still hold a uid, so
        // the password must reach the server intact.
        DevRegActivity a = fillRegistration("13700000009", "43&21#a");
        a.findViewById(R.id.reg_confrim_layout).performClick();
        waitFor("registered and logged in", a::isFinishing);
        assertEquals("13700000009", storedRow(GlobalVarData.REG_SVR_USER_NAME));
        // The stored id must match the id the app kept in gCurUserId after its automatic login.
        assertEquals(Integer.toString(GlobalVarData.gCurUserId), storedRow(GlobalVarData.REG_SVR_USER_ID));
        assertTrue(server.reply("devcheck.jsp", java.util.Map.of("devname", "13700000009", "pwd", "43&21#a")).contains("<uid>"));
    }

    @Test
    public void registrationNeedsThePinTheServerSent() throws Exception {
        // No PIN was requested for this number, so no PIN is valid.
        DevRegActivity a = Robolectric.buildActivity(DevRegActivity.class).setup().get();
        type(a, R.id.phone_number_edittext, "13700000012");
        type(a, R.id.loginTxtPassword, "4321");
        type(a, R.id.pin_message_edtitext, "123456");
        a.findViewById(R.id.reg_confrim_layout).performClick();
        assertEquals("请输入正确的验证码.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.pin_message_edtitext, "");
        a.findViewById(R.id.reg_confrim_layout).performClick();
        assertEquals("请输入正确的验证码.", ShadowToast.getTextOfLatestToast());
        // Idling the main looper for 500 ms lets any late work run, and the server must still have
        // no such user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(server.users.containsKey("13700000012"));
    }

    @Test
    public void registrationChecksNumberPinAndServerRefusals() throws Exception {
        DevRegActivity a = Robolectric.buildActivity(DevRegActivity.class).setup().get();
        // A six-digit number is refused before any PIN is requested.
        type(a, R.id.phone_number_edittext, "137000");
        a.findViewById(R.id.getpinBtn).performClick();
        assertEquals("请输入至少10个字节电话号码", ShadowToast.getTextOfLatestToast());

        a = fillRegistration("13800000001", "4321");
        // A wrong PIN is refused locally. The correct PIN then reaches the server, which refuses a
        // number that already has a user.
        type(a, R.id.pin_message_edtitext, "000000x");
        a.findViewById(R.id.reg_confrim_layout).performClick();
        assertEquals("请输入正确的验证码.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.pin_message_edtitext, server.pins.get("13800000001"));
        a.findViewById(R.id.reg_confrim_layout).performClick();
        waitForToast("注册失败。用户已经存在！");

        // For this number the server refuses with the number-in-use message rather than the
        // user-exists one.
        a = fillRegistration("13600000006", "4321");
        a.findViewById(R.id.reg_confrim_layout).performClick();
        waitForToast("注册失败。电话号码已经被使用！");

        // A letter in the number is caught before anything is sent, and the screen stays open.
        type(a, R.id.phone_number_edittext, "1360000000a");
        a.findViewById(R.id.reg_confrim_layout).performClick();
        assertEquals("电话号码应为数字.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void familyRegistrationAddsTheMemberToTheRoom() throws Exception {
        // The logged-in user and room 1 are set first. The static family flag is set before the
        // activity is built, so the screen opens with the family title.
        storeUser("13800000001", "1234");
        GlobalVarData.gCurRoomID = 1;
        DevRegActivity.sbIsRegFamily = true;
        DevRegActivity a = fillRegistration("13700000010", "4321");
        assertEquals("家庭成员注册", text(a, R.id.title_textview));
        a.findViewById(R.id.reg_confrim_layout).performClick();
        // Success is judged by the family list the server returns for room 1.
        waitFor("family member registered", () -> server.reply("family_query.jsp", java.util.Map.of("rid", "1")).contains("13700000010"));
        waitFor("closes", a::isFinishing);
        assertEquals("注册成功！13700000010", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordRequestsAPinAndChecksTheNumber() throws Exception {
        ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // A five-digit number is refused before any request is sent.
        type(a, R.id.phone_number_edittext, "13800");
        a.findViewById(R.id.getpinBtn).performClick();
        assertEquals("请输入至少10个字节电话号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.phone_number_edittext, "13800000001");
        a.findViewById(R.id.getpinBtn).performClick();
        waitFor("PIN issued", () -> server.pins.containsKey("13800000001"));
        // While the PIN request is in flight, a letter in the number is refused on confirm.
        type(a, R.id.phone_number_edittext, "1380000000x");
        a.findViewById(R.id.reg_confrim_layout).performClick();
        assertEquals("电话号码应为数字.", ShadowToast.getTextOfLatestToast());

        type(a, R.id.phone_number_edittext, "13800000001");
        // With the number restored, this waits for the reply toast of the PIN request before it
        // tests the PIN.
        waitFor("PIN reply", () -> ShadowToast.showedToast("验证码短信已经发送到指定的手机上，请注意查收!"));
        type(a, R.id.pin_message_edtitext, "");
        a.findViewById(R.id.reg_confrim_layout).performClick();
        assertEquals("请输入正确的验证码.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.pin_message_edtitext, server.pins.get("13800000001"));
        // Clearing the toasts shows that a correct PIN with a valid number raises no toast during
        // the click.
        ShadowToast.reset();
        a.findViewById(R.id.reg_confrim_layout).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the server unreachable, a fresh screen's PIN request must end in the send-failure
        // toast.
        serverUnreachable();
        ForgetPwdActivity down = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(down, R.id.phone_number_edittext, "13800000001");
        down.findViewById(R.id.getpinBtn).performClick();
        waitForToast("验证码短信发送失败!");
    }

    /**
     * Stores user 13800000001 with password 1234, opens the change-password screen, and fills in
     * the old, new and confirm fields.
     */
    private SetPasswordActivity passwordScreen(String oldPwd, String newPwd, String confirm) {
        storeUser("13800000001", "1234");
        SetPasswordActivity a = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(a, R.id.old_password_editText, oldPwd);
        type(a, R.id.new_password_editText, newPwd);
        type(a, R.id.new_password_confirm_editText, confirm);
        return a;
    }

    @Test
    public void changePasswordAtTheServerAndSaveIt() throws Exception {
        SetPasswordActivity a = passwordScreen("1234", "4321", "4321");
        a.findViewById(R.id.pw_ok_button).performClick();
        waitFor("password changed", a::isFinishing);
        assertEquals("4321", storedRow(GlobalVarData.REG_DEV_PASSWORD));
        // The server must now accept 4321 for that user and answer with uid 1.
        assertTrue(server.reply("devcheck.jsp", java.util.Map.of("devname", "13800000001", "pwd", "4321")).contains("<uid>1</uid>"));
    }

    @Test
    public void changePasswordChecksAndReportsAWrongOldPassword() throws Exception {
        // A two-character new password is refused first. Next a new password that differs from its
        // confirmation is refused. Then a wrong old password is sent, which only the server can
        // refuse.
        SetPasswordActivity a = passwordScreen("1234", "43", "43");
        a.findViewById(R.id.pw_ok_button).performClick();
        assertEquals("\u65b0\u5bc6\u7801\u957f\u5ea6\u81f3\u5c11\u56db\u4f4d.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.new_password_editText, "4321");
        a.findViewById(R.id.pw_ok_button).performClick();
        assertEquals("\u8bf7\u786e\u8ba4\u4e24\u6b21\u8f93\u5165\u7684\u65b0\u7801\u4e00\u81f4.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.old_password_editText, "9999");
        type(a, R.id.new_password_confirm_editText, "4321");
        a.findViewById(R.id.pw_ok_button).performClick();
        waitForToast("\u5bc6\u7801\u4fee\u6539\u5931\u8d25!");
        assertFalse(a.isFinishing());
        // Nothing is stored when the server refuses.
        assertNull(storedRow(GlobalVarData.REG_DEV_PASSWORD));
    }

    @Test
    public void changePasswordByPin() throws Exception {
        SetPasswordActivity a = passwordScreen("", "5555", "5555");
        // The old-password field is left empty, and the current password, which contains &, is set
        // both at the server and in gCurUserPwd.
        server.users.get("13800000001").pwd = "12&34";
        GlobalVarData.gCurUserPwd = "12&34";
        // The same button first requests a PIN; once the PIN is typed in, a second click changes
        // the password.
        a.findViewById(R.id.forget_pwd_button).performClick();
        waitFor("PIN issued", () -> server.pins.containsKey("13800000001"));
        waitForToast("\u9a8c\u8bc1\u7801\u77ed\u4fe1\u5df2\u7ecf\u53d1\u9001");
        type(a, R.id.pincode_edittext, server.pins.get("13800000001"));
        a.findViewById(R.id.forget_pwd_button).performClick();
        waitFor("password changed", a::isFinishing);
        assertEquals("5555", storedRow(GlobalVarData.REG_DEV_PASSWORD));
        // Both the stored row and the server's record must hold the new password.
        assertEquals("5555", server.users.get("13800000001").pwd);
    }
}
