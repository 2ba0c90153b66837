/*
 * Formats a date as year-month-day with 24-hour time in the default time zone.
 */
package com.tool.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String formatDateTimeByDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
