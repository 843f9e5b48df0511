package com.brivano.until;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time and price texts. Server times come as epoch milliseconds or as "yyyy-MM-dd HH:mm[:ss]" text.
 */
public class DateUtil {

	/** The time as "yyyy-MM-dd HH:mm:ss"; a text that is no time is given back as it is. */
	public static String RealTime(String time) {
		Date date = parse(time);
		return date == null ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** The time as "yyyy-MM-dd HH:mm"; a text that is no time is given back as it is. */
	public static String RealTime_hour(String time) {
		Date date = parse(time);
		return date == null ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/** Now as "yyyy-MM-dd HH:mm". */
	public static String Time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** A price with two decimals, e.g. 12.5 gives "12.50". */
	public static String realPrice(double price) {
		return new DecimalFormat("0.00").format(price);
	}

	private static Date parse(String time) {
		if (time.matches("\\d+")) {
			return new Date(Long.parseLong(time));
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
			} catch (ParseException e1) {
				return null;
			}
		}
	}
}
