/*
 * Formats a timestamp in the device's user-chosen short date and time formats, for a given time
 * zone.
 */
package com.wellaren.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {
	/** The date and time in the device's formats, as seen in the zone. */
	public static String formatDate(Context context, Date date, TimeZone zone) {
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		// Both formats take the zone, so the date and time parts agree even near midnight.
		dateFormat.setTimeZone(zone);
		timeFormat.setTimeZone(zone);
		return dateFormat.format(date) + " " + timeFormat.format(date);
	}
}
