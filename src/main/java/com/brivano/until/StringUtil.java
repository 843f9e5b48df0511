package com.brivano.until;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks and conversions of input texts. Only letters, digits and Chinese count as legal characters.
 */
public class StringUtil {
	private static final String ILLEGAL = "[^A-Za-z0-9\\u4e00-\\u9fa5]";

	public static boolean isMobile(String text) {
		return text.matches("1[3-9]\\d{9}");
	}

	public static boolean checkEmail(String text) {
		return text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean hasChinese(String text) {
		return text.matches(".*[\\u4e00-\\u9fa5].*");
	}

	public static boolean isNumbersAndLetters(String text) {
		return text.matches("[A-Za-z0-9]+");
	}

	/** True when the text holds an illegal character. */
	public static boolean hasString(String text) {
		return text.matches(".*" + ILLEGAL + ".*");
	}

	/** The text without its illegal characters. */
	public static String StringFilter(String text) {
		return text.replaceAll(ILLEGAL, "");
	}

	/** The length with each Chinese character counted twice. */
	public static int getStringLengthIncludeChinese(String text) {
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			length += c >= '\u4e00' && c <= '\u9fa5' ? 2 : 1;
		}
		return length;
	}

	/** A size in bytes as text, e.g. 1258291 gives "1.20MB". */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String refFormatNowDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A server time for display, as DateUtil.RealTime gives it. */
	public static String Realtime(String time) {
		return DateUtil.RealTime(time);
	}
}
