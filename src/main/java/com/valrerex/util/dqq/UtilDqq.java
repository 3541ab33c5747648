/*
 * Works with weekday numbers 1 to 7, Monday first, as used in alarm repeat lists. getDayOfNum
 * parses such a list, nextDay scans it with compareDayNowToNext for the smallest forward gap, and
 * getNextDifferDay turns that gap into 1 to 7 days that getDifferMillis can turn into
 * milliseconds. The remaining methods format and parse minute-precision date strings and attach a
 * course picker to an edit box.
 */
package com.valrerex.util.dqq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 宝贝计划闹钟用到的日期、星期工具。星期编号 1=周一 … 7=周日，与 repeat2 相同。
 */
public class UtilDqq {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static final String[] COURSES = { "语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治",
			"音乐", "美术", "体育", "科学", "自习" };

	public static int strToInt(String id) {
		return Integer.parseInt(id);
	}

	/** 今天是星期几，1=周一 … 7=周日 */
	public static int getNowWeek() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1 and Saturday as 7, so Sunday becomes 7 and Monday (2)
		// becomes 1.
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}

	/** "1","3","" → {1,3}，空串和非数字跳过 */
	public static int[] getDayOfNum(String[] days) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (String day : days) {
			try {
				// A null, empty or non-numeric entry throws here and only that entry is skipped.
				list.add(Integer.parseInt(day.trim()));
			} catch (Exception e) {
			}
		}
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	/** 从今天起（含今天）最近的闹钟星期 */
	public static int getResultDifferDay(int[] days, int nowDay) {
		return nextDay(days, nowDay, 0);
	}

	/** 今天之后（不含今天）最近的闹钟星期；只有今天时返回今天 */
	public static int getResultDifferDay1(int[] days, int nowDay) {
		return nextDay(days, nowDay, 1);
	}

	/** 今天之后下一个闹钟星期相隔的天数 1..7 */
	public static int getNextDifferDay(int[] days, int nowDay) {
		// The inner gap is 0..6, and (gap+6)%7+1 keeps 1..6 but turns 0 into 7, so a list holding
		// only today, or an empty list, gives a full week.
		return (compareDayNowToNext(nowDay, getResultDifferDay1(days, nowDay)) + 6) % 7 + 1;
	}

	private static int nextDay(int[] days, int nowDay, int from) {
		int result = nowDay;
		// Starts above any possible gap, so the first entry always replaces it; the strict < keeps
		// the first of equal days, and an empty array returns nowDay.
		int min = 8;
		for (int day : days) {
			// from 1 moves today from gap 0 to gap 7. Example, nowDay 3 and days {1,3,5}: from 1
			// gives gaps 5, 7, 2 and picks 5; from 0 gives 5, 0, 2 and picks 3.
			int differ = (compareDayNowToNext(nowDay, day) + 7 - from) % 7 + from;
			if (differ < min) {
				min = differ;
				result = day;
			}
		}
		return result;
	}

	/** 从 nowDay 到 nextDay 相差的天数 0..6 */
	public static int compareDayNowToNext(int nowDay, int nextDay) {
		return (nextDay - nowDay + 7) % 7;
	}

	public static boolean differSetTimeAndNowTime(long setTime) {
		return setTime > System.currentTimeMillis();
	}

	public static long getDifferMillis(int days) {
		// The 24L literal makes the whole product long, so it cannot overflow int beyond about 24
		// days.
		return days * 24L * 60 * 60 * 1000;
	}

	/** 当前时间，秒和毫秒为0 */
	public static long getNowTimeMinuties() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static String getStringDate(long time) {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date(time));
	}

	public static String getNowStringDate() {
		return getStringDate(System.currentTimeMillis());
	}

	public static String getNowStringTime() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	/** "yyyy-MM-dd HH:mm" 转毫秒，无法解析时返回0 */
	public static long getLongTime(String date) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** 把 calendar 设为 "yyyy-MM-dd HH:mm" 的时间并返回毫秒 */
	public static long alarmTime(Context context, Calendar calendar, String date) {
		long time = getLongTime(date);
		// On a parse failure calendar keeps its old time and 0 is returned, so callers must check
		// the result before reading calendar.
		if (time > 0) {
			calendar.setTimeInMillis(time);
		}
		return time;
	}

	public static String format(int value) {
		return NumberHelper.LeftPad_Tow_Zero(value);
	}

	public static String DateToWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK is Sunday-first here, matching the order of WEEKS, unlike the Monday-first
		// numbers used above.
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 点击课程名输入框时弹出课程列表，也可直接输入 */
	public static void selectCourse(final EditText editText, final Context context) {
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					new AlertDialog.Builder(context).setTitle("课程名称")
							.setItems(COURSES, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									editText.setText(COURSES[which]);
								}
							}).show();
				}
				// Returning false leaves the touch unconsumed, so the box still takes focus and
				// accepts typing.
				return false;
			}
		});
	}
}
