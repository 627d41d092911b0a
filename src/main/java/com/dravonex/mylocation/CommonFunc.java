/*
 * Formats a Date or a millisecond timestamp as the Context's locale date format, a space, then its
 * locale time format.
 */
package com.dravonex.mylocation;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class CommonFunc {
	String RetValue;
	
	public static String DateToStr(Context c,Date xDate) {
		return DateFormat.getDateFormat(c).format(xDate) + " " + DateFormat.getTimeFormat(c).format(xDate);
	}

	public static String sDateToStr(Context c,Date xDate) {
		String myDate = DateFormat.getDateFormat(c).format(xDate);
		String myTime = DateFormat.getTimeFormat(c).format(xDate);
		return myDate + " " + myTime;
	}

	/**
	 * The long is autoboxed and handed to java.text.DateFormat.format, which reads a Number as
	 * milliseconds since the epoch, so 0 gives the epoch instant in local time.
	 */
	public static String MillisecondToDate(Context c, long ms) {
		String myDate = DateFormat.getDateFormat(c).format(ms);
		String myTime = DateFormat .getTimeFormat(c).format(ms);
		return myDate + " " + myTime;
	}
	
}
