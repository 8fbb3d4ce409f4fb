/*
 * Holds the app's shared state as public static fields and saves part of it in the SystemConfigDB
 * held by gConfigDB as name/value rows. loadGlobalConfigData copies stored rows into fields.
 * saveConfigData writes one pair, saveAllConfigData writes the four click and open settings
 * through it, and makeDefaultConfigDB seeds three flags. gConfigDB must be assigned before any of
 * these calls; while it is null each of them returns false and touches nothing. No field here is
 * synchronized or guarded.
 */
package com.example.villagesmartdev;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.database.Cursor;
import android.os.Handler;

import com.example.px.bean.BluetoothNodeInfo;
import com.example.px.bean.BluetoothTemparetureCtrlInfo;
import com.example.px.bean.DevAutoCtrlTriger;
import com.example.px.bean.RTCMission;
import com.px.bluetooth.le.BleDevInfo;
import com.px.db.SystemConfigDB;
import com.px.svr.bean.DeviceState;
import com.px.svr.bean.UserMessage;

import java.util.ArrayList;
import java.util.List;

public class GlobalVarData {

	/**
	 * Walks every row from gConfigDB.select() and, for each name equal (ignoring case) to a known
	 * key constant, overwrites the matching field. Rows with unknown names are skipped. A
	 * non-numeric value for an integer key makes Integer.valueOf throw, which ends the loop and
	 * returns false, yet fields set from earlier rows keep their new values.
	 */
	public static boolean loadGlobalConfigData() {
		Cursor cursor = null;
		try {
			if (GlobalVarData.gConfigDB != null) {
				cursor = GlobalVarData.gConfigDB.select();
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							// Column positions come from SystemConfigDB, so the row layout is
							// defined there, not here.
							String strConfigName = cursor.getString(SystemConfigDB.NAME_FIELD_INDEX);
							String strConfigValue = cursor.getString(SystemConfigDB.VALUE_FIELD_INDEX);

							// The checks are separate ifs, not else-ifs, but the key strings are
							// distinct, so one row sets at most one field. Because the constant is
							// on the left, a row with a null name matches nothing instead of
							// throwing.
							if (GlobalVarData.REG_SVR_USER_NAME
									.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurUserName = strConfigValue;
							}

							// REG_PRV_DEV_ADD holds "CUR_BLE_DEV_ADDR", so this matches rows
							// stored under that name, not under the constant's identifier.
							if (GlobalVarData.REG_PRV_DEV_ADD
									.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gPrvOpenDevAddr = strConfigValue;
							}

							if (GlobalVarData.REG_SVR_USER_ID
									.equalsIgnoreCase(strConfigName)) {
								// Parses the text, so "42" gives 42, while "abc" or null throws
								// and stops loading the rows after it.
								GlobalVarData.gCurUserId = Integer
										.valueOf(strConfigValue);
							}

							if (GlobalVarData.REG_SVR_USER_PWD
									.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurUserPwd = strConfigValue;
							}

							if (GlobalVarData.AUTO_LOCK_DEV_ADDR_NAME.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gAutoLockDevAddr = strConfigValue;
							}

							if (GlobalVarData.REG_SVR_USER_CID
									.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurUserCmpID = Integer
										.valueOf(strConfigValue);
							}

							if (GlobalVarData.DB_CLICK_SPAN
									.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurDelaySpan = Integer
										.valueOf(strConfigValue);
							}

							if (GlobalVarData.DB_VAR_OPEN_SPAN
									.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurVarOpenSpan = Integer
										.valueOf(strConfigValue);
							}

							if (GlobalVarData.REG_SVR_USER_PHONE
									.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurUserPhone = strConfigValue;
							}

							if (GlobalVarData.DB_OPEN_TURN
									.equalsIgnoreCase(strConfigName)) {
								// Only a case-insensitive "true" gives true; "TRUE" gives true,
								// and "yes", "1" or null give false. This matches the
								// "true"/"false" text that saveAllConfigData writes.
								GlobalVarData.gbOpenTurn = "true"
										.equalsIgnoreCase(strConfigValue);
							}

							if (GlobalVarData.DB_DOUBLE_CLICK
									.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gbDoubleClick = "true"
										.equalsIgnoreCase(strConfigValue);
							}

							if (GlobalVarData.REG_PRV_DEV_NAME
									.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurOperDeviceName = strConfigValue;
							}
							
							if (GlobalVarData.REG_PRV_DEV_PWD
									.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurOperDevPwd = strConfigValue;
							}

							if (GlobalVarData.REG_PRV_DEV_MAC
									.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurOperDevMac = strConfigValue;
							}

							// A stored address replaces the built-in default of PX_PROD_FD_SERVER,
							// so the default applies only when no such row exists or before this
							// load runs.
							if (GlobalVarData.REG_TARGET_SVR_IP
									.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.PX_PROD_FD_SERVER = strConfigValue;
							}

							if (GlobalVarData.REG_TARGET_SVR_PORT
									.equalsIgnoreCase(strConfigName)) {
								// The port is parsed like the other integers, so a malformed value
								// aborts the rest of the load.
								GlobalVarData.PX_PROD_FD_SERVER_PORT = Integer.valueOf(strConfigValue);
							}

							if (GlobalVarData.REG_PRV_NET_SSID.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gWifiSSID = strConfigValue;
							}

							if (GlobalVarData.REG_PRV_NET_PWD.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gWifiPWD = strConfigValue;
							}

							if (GlobalVarData.REG_CUR_VILLAGE.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurVillageName = strConfigValue;
							}

							if (GlobalVarData.REG_CUR_BUILDING.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurBuildingName = strConfigValue;
							}

							if (GlobalVarData.REG_CUR_UNIT.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurUnitName = strConfigValue;
							}

							if (GlobalVarData.REG_CUR_ROOM.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurRoomName = strConfigValue;
							}

							if (GlobalVarData.REG_CUR_ROOM_ID.equalsIgnoreCase(strConfigName)) {
								GlobalVarData.gCurRoomID = Integer.valueOf(strConfigValue);
							}

						} while (cursor.moveToNext());
					}
				}
				// True means the table was read, not that any key matched; an empty table or a
				// null cursor also lands here.
				return true;
			}
		} catch (Exception ex) {
		} finally {
			// Runs on both the normal and the exception path, so the cursor is released even when
			// parsing fails.
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when gConfigDB is null or when any exception was caught above.
		return false;
	}

	/**
	 * Writes "true" for three keys through makeConfigIfNotExist. loadGlobalConfigData reads none
	 * of these three names, so this does not change gbAutoScanDev, gbAutoFixDevTime or
	 * gbShowAllState.
	 */
	public static boolean makeDefaultConfigDB() {
		try {
			if (GlobalVarData.gConfigDB != null) {
				gConfigDB.makeConfigIfNotExist(GlobalVarData.AUTO_SCAN_DEV,
						"true");
				gConfigDB.makeConfigIfNotExist(
						GlobalVarData.AUTO_FIX_DEV_TIME, "true");
				gConfigDB.makeConfigIfNotExist(GlobalVarData.SHOW_ALL_DEV,
						"true");
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Calls update and then makeConfigIfNotExist with the same pair. It returns true only if both
	 * return without throwing. If the second call throws, the first call's write remains and the
	 * result is false.
	 */
	public static boolean saveConfigData(String strName, String strValue) {
		try {
			if (gConfigDB != null) {
				gConfigDB.update(strName, strValue);
				gConfigDB.makeConfigIfNotExist(strName, strValue);
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Turns the four settings into text, for example gCurVarOpenSpan 5 into "5" and gbOpenTurn
	 * false into "false", forms that loadGlobalConfigData parses back. The && chain stops at the
	 * first failed save, so later keys are not written while earlier ones stay stored.
	 */
	public static boolean saveAllConfigData() {
		boolean bSaveOk = false;
		String strCurDelaySpan = Integer.toString(gCurDelaySpan);
		String strCurVarOpenSpan = Integer.toString(gCurVarOpenSpan);
		String strOpenTurn = gbOpenTurn ? "true" : "false";
		String strDoubleClick = gbDoubleClick ? "true" : "false";
		if (saveConfigData(GlobalVarData.DB_CLICK_SPAN, strCurDelaySpan)
				&& saveConfigData(GlobalVarData.DB_VAR_OPEN_SPAN,
						strCurVarOpenSpan)
				&& saveConfigData(GlobalVarData.DB_OPEN_TURN, strOpenTurn)
				&& saveConfigData(GlobalVarData.DB_DOUBLE_CLICK,
						strDoubleClick)) {
			bSaveOk = true;
		}
		return bSaveOk;
	}

	/**
	 * These scan values are not read from the store by loadGlobalConfigData. They keep these
	 * defaults unless other code assigns them.
	 */
	public static int BLUE_TOOTH_SCAN_SPAN = 20000;
	public static int BLUE_TOOTH_SCAN_TIME = 10000;

	public static boolean AUTO_CTRL_DEV = false;
	public static boolean REG_OPER_HISTORY = true;
	public static boolean AUTO_LOCK_CAR = false;

	public static int AUTO_CTRL_DISTANCE = 10;
	public static int ONE_MI_RSSI = 70;
	public static String DEVICE_NAME_TOKEN = "PX";

	public static List<RTCMission> gNodeMissionList = null;
	public static RTCMission gCurMission = null;
	public static int gCurMissionId = -1;

	public static boolean gbAutoScanDev = true;
	public static boolean gbAutoFixDevTime = true;
	public static boolean gbShowAllState = true;
	public static boolean gbAutoOpen = true;
	public static boolean gbLockDev = false;
	public static boolean gbShankOpen = true;
	public static boolean gbConfigActivityShow = false;

	public static BluetoothTemparetureCtrlInfo gTemparetureCtrlHigh = null;
	public static BluetoothTemparetureCtrlInfo gTemparetureCtrlLow = null;

	public static BluetoothTemparetureCtrlInfo gHumidityCtrlHigh = null;
	public static BluetoothTemparetureCtrlInfo gHumidityCtrlLow = null;

	public static BluetoothTemparetureCtrlInfo gLightCtrlHigh = null;
	public static BluetoothTemparetureCtrlInfo gLightCtrlLow = null;

	public static DevAutoCtrlTriger gCurDevAutoCtrlTriger = null;

	public static String gDebugMsgData = "";

	/**
	 * Starts null, unlike gLinkDevList and gUserMsgList, so readers must check it before
	 * iterating.
	 */
	public static List<BleDevInfo> gCurDevInfoList = null;

	public static double gStandardVoltage = 0.00;
	public static double gSingleBatteryVoltage = 0.00;
	public static int gnBatteryCount = 0;
	public static String gRegVoltageParamDevAddr = "";

	/**
	 * Every load and save method here depends on this being non-null; it starts null and is never
	 * assigned in this class.
	 */
	public static SystemConfigDB gConfigDB = null;

	/**
	 * Starts as Android's BluetoothProfile.STATE_DISCONNECTED and only changes when other code
	 * assigns it.
	 */
	public static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
	public static double gDevDistance = 1.0;
	public static String gSelectedDevAddr = null;
	public static String gDevReturnData = null;
	/**
	 * Filled by the loader from the row named "CUR_BLE_DEV_ADDR".
	 */
	public static String gPrvOpenDevAddr = null;
	public static boolean gbFoundRegDev = false;

	public static float gCurVoltage = 0.0f;
	public static float gCurTemperture = 0.0f;
	public static int gCurEnergyPercent = 0;

	public static BluetoothGatt gBuletoothGatt = null;
	public static Handler gBleCtrlHandler = null;
	public static BluetoothNodeInfo gCurBlNodeInfo = null;

	public static String gCurDevName = "";
	public static String gNewDevName = null;

	public static String gCurPassword = "12345678";
	/**
	 * Unlike gCurPassword, which starts with a fixed default, this stays null until set.
	 */
	public static String gNewPassword = null;

	public static String gCurDevVersion = null;
	public static String gCurFirewareVersion = null;

	public static int gCurSelectDevIndex = -1;

	public static String gWifiSSID = null;
	public static String gWifiPWD = null;

	public static String gNetStateString = "";
	public static int gTempertureDataCount = 0;
	public static int gWaterDataCount = 0;
	public static int gLighttureDataCount = 0;

	/**
	 * Loaded from the AUTO_LOCK_DEV_ADDR row; it stays empty when that row is absent.
	 */
	public static String gAutoLockDevAddr = "";

	/**
	 * Saved and loaded under CLICK_SPAN; 1 until a row is stored.
	 */
	public static int gCurDelaySpan = 1;
	/**
	 * Saved and loaded under VAR_OPEN_SPAN; it stays 5 until such a row is loaded.
	 */
	public static int gCurVarOpenSpan = 5;
	/**
	 * Both flags round-trip through the store as the text "true" or "false", under OPEN_TURN and
	 * DOUBLE_CLICK.
	 */
	public static boolean gbOpenTurn = false;
	public static boolean gbDoubleClick = false;

	public static boolean gbScanActivityShow = false;
	public static boolean gbLightCtrling = false;

	public static String gRecvSvrData = "";
	/**
	 * Created empty rather than null, so callers can add to it right away.
	 */
	public static List<DeviceState> gLinkDevList = new ArrayList<DeviceState>();

	/**
	 * These strings are the row names in the config table. The stored name is the string value,
	 * which can differ from the identifier; REG_TARGET_SVR_IP, for example, stores under
	 * "REG_TARGET_SVR".
	 */
	public static final String REG_SVR_USER_NAME = "REG_SVR_USER_NAME";
	public static final String REG_SVR_USER_ID = "REG_SVR_USER_ID";
	public static final String REG_SVR_USER_PWD = "REG_SVR_USER_PWD";
	public static final String REG_SVR_USER_CID = "REG_SVR_USER_CID";
	public static final String REG_CUR_ROOM = "REG_CUR_ROOM";
	public static final String REG_CUR_ROOM_ID = "REG_CUR_ROOM_ID";
	public static final String REG_CUR_VILLAGE = "REG_CUR_VILLAGE";
	public static final String REG_CUR_BUILDING = "REG_CUR_BUILDING";
	public static final String REG_CUR_UNIT = "REG_CUR_UNIT";
	public static final String REG_CUR_ADDR = "REG_CUR_ADDR";
	public static final String REG_SVR_USER_PHONE = "REG_SVR_USER_PHONE";
	public static final String REG_DEV_ADDR = "REG_DEV_ADDR";
	public static final String REG_DEV_COUNT_NAME = "REG_DEV_COUNT";
	public static final String REG_PRV_DEV_ADD = "CUR_BLE_DEV_ADDR";
	public static final String REG_PRV_DEV_MAC = "REG_PRV_DEV_MAC";
	public static final String REG_PRV_DEV_NAME = "REG_PRV_DEV_NAME";
	public static final String REG_PRV_DEV_PWD = "REG_PRV_DEV_PWD";
	public static final String REG_PRV_NET_PWD = "REG_PRV_NET_PWD";
	public static final String REG_PRV_NET_SSID = "REG_PRV_NET_SSID";
	public static final String REG_TARGET_SVR_IP = "REG_TARGET_SVR";
	public static final String REG_TARGET_SVR_PORT = "REG_TARGET_SVR_PORT";
	public static final String AUTO_SCAN_DEV = "AUTO_SCAN_DEV";
	public static final String AUTO_FIX_DEV_TIME = "AUTO_FIX_DEV_TIME";
	public static final String SHOW_ALL_DEV = "SHOW_ALL_DEV";
	public static final String REG_DEV_NAME = "REG_DEV_NAME";
	public static final String REG_DEV_PASSWORD = "REG_DEV_PASSWORD";
	public static final String AUTO_CTRL_DEV_NAME = "AUTO_CTRL_DEV";
	public static final String AUTO_CTRL_DISTANCE_NAME = "AUTO_CTRL_DISTANCE";
	public static final String AUTO_LOCK_CAR_NAME = "AUTO_LOCK_CAR";
	public static final String AUTO_LOCK_DEV_ADDR_NAME = "AUTO_LOCK_DEV_ADDR";
	public static final String AUTO_LOCK_DELAY_NAME = "AUTO_LOCK_DELAY";
	public static final String ONE_MI_RSSI_NAME = "ONE_MI_RSSI";
	public static final String REG_OPER_HISTORY_NAME = "REG_OPER_HISTORY";
	public static final String DEVICE_NAME_TOKEN_NAME = "DEVICE_NAME_TOKEN";
	public static final String DEVICE_PASSWORD_TOKEN_NAME = "DEVICE_PASSWORD_TOKEN";
	public static final String BLUE_TOOTH_SCAN_SPAN_NAME = "BLUE_TOOTH_SCAN_SPAN";
	public static final String BLUE_TOOTH_SCAN_TIME_NAME = "BLUE_TOOTH_SCAN_TIME";

	public static final String DB_OPEN_TURN = "OPEN_TURN";
	public static final String DB_DOUBLE_CLICK = "DOUBLE_CLICK";
	public static final String DB_CLICK_SPAN = "CLICK_SPAN";
	public static final String DB_VAR_OPEN_SPAN = "VAR_OPEN_SPAN";

	public static final String REG_VOLTAGE_DEV_ADDR = "VOLTAGE_DEV_ADDR";
	public static final String REG_MAX_DISTANCE = "MAX_MILEAGE";
	public static final String REG_STANDARD_VOLTAGE = "STANDARD_VOLTAGE";
	public static final String REG_BATTERY_VOLTAGE = "BATTERY_VOLTAGE";
	public static final String REG_BATTERY_COUNT = "BATTERY_COUNT";
	public static final String CONTROL_TIME_OUT_NAME = "CONTROL_TIME_OUT";

	public static final String REG_DEV_PICTURE = "DEV_PICTURE";

	/**
	 * Both fields are plain statics, so a loaded REG_TARGET_SVR or REG_TARGET_SVR_PORT row
	 * replaces these defaults for the rest of the process.
	 */
	public static String PX_PROD_FD_SERVER = "fd-server.example";
	public static int PX_PROD_FD_SERVER_PORT = 8080;

	public static List<DevAutoCtrlTriger> gCurDevTriggerList = null;
	public static List<UserMessage> gUserMsgList = new ArrayList<UserMessage>();

	public static boolean gbIsDevMapVisable = false;
	public static String gCurWeatherTips = "";

	public static String gCurRegAddr = "";

	// Current User Information
	public static String gCurUserName = "";
	public static String gCurUserPhone = "";
	/**
	 * -1 marks no loaded id; a REG_SVR_USER_ID row replaces it, and REG_SVR_USER_CID does the same
	 * for gCurUserCmpID.
	 */
	public static int gCurUserId = -1;
	public static String gCurUserPwd = "";
	public static int gCurUserCmpID = -1;

	// Current Operation Device Information
	public static int gCurOperDevId = -1;
	/**
	 * Name, MAC and password come from the REG_PRV_DEV_* rows. gCurOperDevId is not loaded and
	 * stays -1 until assigned elsewhere.
	 */
	public static String gCurOperDeviceName = "";
	public static String gCurOperDevMac = "";
	public static String gCurOperDevPwd = "";
	public static long gCurSvrTime = 0;
	public static int gCurOperDevState = 1;
	public static String gCurSvrIP = "";
	public static int gnDevUsingTime = 0;

	public static int gCurGare = 0;
	public static int gCurPurifier = 0;
	public static int gCurLCDState = 0;
	public static int gCurRelated = 0;

	public static String gCurLikeMacAddr = "";

	// Current Operation Region Information
	public static int gCurVillageID = -1;
	public static String gCurVillageName = "";
	public static int gCurBuildingID = -1;
	public static String gCurBuildingName = "";
	public static int gCurUnitID = -1;
	public static String gCurUnitName = "";
	public static int gCurRoomID = -1;
	public static String gCurRoomName = "";

	public static String gQueryDevMac0 = "";
	public static String gQueryDevMac1 = "";
	public static String gQueryDevMac2 = "";

	public static String gCurGroupID = "";
	public static String gCurGroupName = "";
}
