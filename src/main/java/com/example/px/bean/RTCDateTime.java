/*
 * Calendar date and time with public fields, converted to and from epoch milliseconds through
 * java.util.Calendar in the default time zone. toTime reads the fields and setTime writes them,
 * and both store the millisecond value in lSystemTime.
 */
package com.example.px.bean;

import java.util.Calendar;

public class RTCDateTime {
	public int nYear = 2000;
	public int nMonth = 1;
	public int nDay = 1;
	public int nHour;
	public int nMinutes;
	public int nSeconds;
	public int nWeek;
	public long lSystemTime;
	@Override
	public String toString() {
		return nYear + "-" + nMonth + "-" + nDay + "  " + nHour + ":" + nMinutes + ":" + nSeconds;
	}
	
	public long toTime() {
		lSystemTime = System.currentTimeMillis();
		Calendar curDate = Calendar.getInstance();
		curDate.set(Calendar.YEAR, nYear);
		// The fields keep months 1 to 12 while Calendar counts from 0, so nMonth 1 becomes JANUARY
		// (0); setTime adds the 1 back.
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
}
