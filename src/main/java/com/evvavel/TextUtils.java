package com.evvavel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One token slot: the full driver path, the slot ID and the token name. Also holds the text
 * helpers the forms use.
 */
public class TextUtils {

	public String libraryPath;
	public long slotId;
	public String name;

	public TextUtils(String libraryPath, long slotId, String name) {
		this.libraryPath = libraryPath;
		this.slotId = slotId;
		this.name = name;
	}

	/**
	 * Cuts the text to at most max characters, ending it with "..." when it was longer.
	 */
	public static String truncate(String text, int max) {
		if (text == null || text.length() <= max) {
			return text;
		}
		return text.substring(0, Math.max(0, max - 3)) + "...";
	}

	public static String formatDate(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
