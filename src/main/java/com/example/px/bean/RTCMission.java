/*
 * Timed command whose date fields convert to and from epoch milliseconds as in RTCDateTime. It
 * also holds a command type, ids, enable flags, a length, and a weekday bitmask in nWeek that
 * toWeekDesc turns into text.
 */
package com.example.px.bean;

import java.util.Calendar;

public class RTCMission {
	/**
	 * All fields default to 0; in Calendar's default lenient mode, toTime turns nMonth 0 into
	 * month -1, which rolls back to December of the previous year.
	 */
	public int nYear;
	public int nMonth;
	public int nDay;
	public int nHour;
	public int nMinutes;
	public int nSeconds;
	public int nWeek;
	public int nEnable;
	public long lSystemTime;
	public int nCmdType;
	public int nId;
	public int nSwitchId;
	public int nWeekEnable;
	public int nMissionLen;
	
	public static final int CLOSE_OPER 	= 0;
	public static final int OPEN_OPER 	= 1;
	public static final int TURN_OPER 	= 2;
	
	public String timeToString() {
		return nYear + "-" + nMonth + "-" + nDay + "  " + nHour + ":" + nMinutes + ":" + nSeconds;
	}
	
	public long toTime() {
		lSystemTime = System.currentTimeMillis();
		Calendar curDate = Calendar.getInstance();
		curDate.set(Calendar.YEAR, nYear);
		curDate.set(Calendar.MONTH, nMonth - 1);
		curDate.set(Calendar.DAY_OF_MONTH, nDay);
		curDate.set(Calendar.HOUR_OF_DAY, nHour);
		curDate.set(Calendar.MINUTE, nMinutes);
		curDate.set(Calendar.SECOND, nSeconds);
		lSystemTime = curDate.getTimeInMillis();
		return lSystemTime;
	}
	
	public void setTime(long lTime) {
		lSystemTime = lTime;
		Calendar curDate = Calendar.getInstance();
		curDate.setTimeInMillis(lTime);
		nYear = curDate.get(Calendar.YEAR);
		nMonth = curDate.get(Calendar.MONTH) + 1;
		nDay = curDate.get(Calendar.DAY_OF_MONTH);
		nHour = curDate.get(Calendar.HOUR_OF_DAY);
		nMinutes = curDate.get(Calendar.MINUTE);
		nSeconds = curDate.get(Calendar.SECOND);
	}
	
    ///获取重复描述
    public String toWeekDesc()
    {
        int nRepState = nWeek;
        String strRep = "";
        int nWeekF;
        for (int i = 0; i < 7; i++)
        {
            // Bit i means day i + 1, and bits above 6 are never tested. Example: nWeek 69 (bits 0,
            // 2, 6) gives "1 ", then "3 ", then "日", so the result is "周 1 3 日".
            if ((nRepState & (1 << i)) != 0)
            {
                nWeekF = i + 1;
                if (7 <= nWeekF)
                {
                    strRep += "日";
                }
                else
                {
                    strRep += Integer.toString(nWeekF) + " ";
                }
            }
        }
        // If no bit is set, the result is an empty string with no prefix.
        if (strRep.length() > 0)
        {
            strRep = "周 " + strRep;
        }
        return strRep;
    }
}
