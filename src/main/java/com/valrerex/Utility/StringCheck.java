/*
 * Regex checks on strings, each of which treats null and "" as failing, plus a left-padding
 * helper.
 */
package com.valrerex.Utility;

public class StringCheck {
	public static boolean HasVal(String val) {
		return val != null && val.length() > 0;
	}

	public static boolean EmptyVal(String val) {
		return !HasVal(val);
	}

	// 纯数字
	public static boolean isMobileNum(String val) {
		// Accepts digits of any length, so "123" passes; there is no length or prefix check.
		return HasVal(val) && val.matches("\\d+");
	}

	public static boolean isEmail(String val) {
		return HasVal(val) && val.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	// 字母开头的5-16个字符
	public static boolean isPromiseAccount(String val) {
		// One letter followed by 4 to 15 letters, digits or underscores, giving 5 to 16 characters
		// in all.
		return HasVal(val) && val.matches("[a-zA-Z][a-zA-Z0-9_]{4,15}");
	}

	// 左边用pad补足len位
	public static String SizeCheck(int len, String val, String pad) {
		StringBuilder sb = new StringBuilder(val == null ? "" : val);
		// Adds the whole pad each time, so SizeCheck(4, "7", "0") gives "0007"; a pad longer than
		// one character can overshoot len. pad must be non-empty for the loop to end.
		while (sb.length() < len)
			sb.insert(0, pad);
		return sb.toString();
	}
}
