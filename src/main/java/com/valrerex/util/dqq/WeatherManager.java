/*
 * Parses weather JSON, maps numeric codes to Chinese text, and stores the results in the default
 * SharedPreferences. handleWeather reads objects "c" and "f", takes three entries from the f1
 * array, and converts their codes through getWeatherPhenomenon, getWindDirection and getWindPower
 * before saveWeatherInfo writes them. handleWeatherIndex stores three index/detail pairs the same
 * way. Any exception before the save is printed and leaves the preferences unchanged.
 */
package com.valrerex.util.dqq;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherManager {
	/**
	 * The static fields hold values only between parsing and saving within one handleWeather call,
	 * and each call overwrites them.
	 */
	private static String dayWeatherText1 = "";
	private static String dayWeatherText2 = "";
	private static String dayWeatherText3 = "";
	private static String nightWeatherText = "";
	private static String nightWeatherPhenomenon = "";
	private static String maxTemperature1 = "";
	private static String maxTemperature2 = "";
	private static String maxTemperature3 = "";
	private static String minTemperature1 = "";
	private static String minTemperature2 = "";
	private static String minTemperature3 = "";
	private static String dayWindDirection = "";
	private static String nightWindDirection = "";
	private static String dayWindForce = "";
	private static String nightWindForce = "";
	private static String dayWindDirectionText = "";
	private static String nightWindDirectionText = "";
	private static String dayWindPowerText = "";
	private static String nightWindPowerText = "";
	/**
	 * These three start as null, which getWeatherPhenomenon maps to "".
	 */
	private static String dayWeatherPhenomenon1;
	private static String dayWeatherPhenomenon2;
	private static String dayWeatherPhenomenon3;
	public static synchronized void handleWeather(Context context, String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// getJSONObject and getString throw JSONException when a key is missing, which
			// abandons the whole update.
			JSONObject weatherInfo = jsonObject.getJSONObject("c");
			String city_name = weatherInfo.getString("c3");
			String weather_code = weatherInfo.getString("c1");
			JSONObject f = jsonObject.getJSONObject("f");
			String pubTime = f.getString("f0");
			// f1 needs at least three entries. Entry 0 alone supplies the night phenomenon and
			// both wind codes, while entries 1 and 2 supply only fa, fc and fd.
			JSONArray index = f.getJSONArray("f1");
			dayWeatherPhenomenon1 = index.getJSONObject(0).getString("fa");
			dayWeatherPhenomenon2 = index.getJSONObject(1).getString("fa");
			dayWeatherPhenomenon3 = index.getJSONObject(2).getString("fa");
			nightWeatherPhenomenon = index.getJSONObject(0).getString("fb");
			dayWindDirection = index.getJSONObject(0).getString("fe");
			dayWindForce = index.getJSONObject(0).getString("fg");
			nightWindDirection = index.getJSONObject(0).getString("ff");
			nightWindForce = index.getJSONObject(0).getString("fh");
			// Temperatures are kept as the raw strings, without any code mapping.
			maxTemperature1 = index.getJSONObject(0).getString("fc");
			maxTemperature2 = index.getJSONObject(1).getString("fc");
			maxTemperature3 = index.getJSONObject(2).getString("fc");
			minTemperature1 = index.getJSONObject(0).getString("fd");
			minTemperature2 = index.getJSONObject(1).getString("fd");
			minTemperature3 = index.getJSONObject(2).getString("fd");

			// A NumberFormatException from any mapping call skips saveWeatherInfo entirely, so the
			// earlier stored forecast stays as it was.
			dayWeatherText1 = getWeatherPhenomenon(dayWeatherPhenomenon1);
			dayWeatherText2 = getWeatherPhenomenon(dayWeatherPhenomenon2);
			dayWeatherText3 = getWeatherPhenomenon(dayWeatherPhenomenon3);
			dayWindDirectionText = getWindDirection(dayWindDirection);
			dayWindPowerText = getWindPower(dayWindForce);
			nightWindDirectionText = getWindDirection(nightWindDirection);
			nightWindPowerText = getWindPower(nightWindForce);
			nightWeatherText = getWeatherPhenomenon(nightWeatherPhenomenon);

			// The fields are static, so calls are serialized to keep each save's values together.
			saveWeatherInfo(context, city_name, weather_code, pubTime,
					dayWeatherText1, maxTemperature1, dayWindDirectionText,
					dayWindPowerText, dayWeatherText2, maxTemperature2,
					dayWeatherText3, maxTemperature3, minTemperature1,
					minTemperature2, minTemperature3, nightWeatherText,
					nightWindDirectionText, nightWindPowerText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void saveWeatherInfo(Context context, String city_name,
			String weather_code, String pTime, String dayWeatherText1,
			String temp1, String windDirectionText, String windPowerText,
			String dayWeatherText2, String temp2, String dayWeatherText3,
			String temp3, String minTemperature1, String minTemperature2,
			String minTemperature3, String nightWeatherText,
			String nightWindDirectionText, String nightWindPowerText) {
		// Some keys reuse JSON field names (fa1–fa3, fe, fg, fb, ff, fh) but hold the mapped text,
		// not the codes. Readers must use exactly these keys, and fe/fg carry the day wind.
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("city_name", city_name);
		editor.putString("weather_code", weather_code);
		editor.putString("pubTime", pTime);
		editor.putString("fa1", dayWeatherText1);
		editor.putString("fa2", dayWeatherText2);
		editor.putString("fa3", dayWeatherText3);
		editor.putString("maxTemperature1", temp1);
		editor.putString("maxTemperature2", temp2);
		editor.putString("maxTemperature3", temp3);
		editor.putString("minTemperature1", minTemperature1);
		editor.putString("minTemperature2", minTemperature2);
		editor.putString("minTemperature3", minTemperature3);
		editor.putString("fe", windDirectionText);
		editor.putString("fg", windPowerText);
		editor.putString("fb", nightWeatherText);
		editor.putString("ff", nightWindDirectionText);
		editor.putString("fh", nightWindPowerText);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * Uses only local variables, so unlike handleWeather it needs no synchronization.
	 */
	public static void handleWeatherIndex(Context context, String weatherIndex) {
		try {
			JSONObject jsonObject = new JSONObject(weatherIndex);
			// Array "i" needs at least three entries. Field i4 fills index1–index3 and i5 fills
			// details1–details3, matched by position.
			JSONArray index = jsonObject.getJSONArray("i");
			String index1 = index.getJSONObject(0).getString("i4");
			String details1 = index.getJSONObject(0).getString("i5");
			String index2 = index.getJSONObject(1).getString("i4");
			String details2 = index.getJSONObject(1).getString("i5");
			String index3 = index.getJSONObject(2).getString("i4");
			String details3 = index.getJSONObject(2).getString("i5");
			saveWeatherInfoIndex(context, index1, index2, index3, details1,
					details2, details3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void saveWeatherInfoIndex(Context context, String index1,
			String index2, String index3, String details1, String details2,
			String details3) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("index1", index1);
		editor.putString("index2", index2);
		editor.putString("index3", index3);
		editor.putString("details1", details1);
		editor.putString("details2", details2);
		editor.putString("details3", details3);
		editor.commit();
	}

	/**
	 * The empty check runs before trim, so null or "" gives "" but a whitespace-only string
	 * reaches parseInt and throws. Surrounding spaces are otherwise trimmed away, e.g. " 7 " maps
	 * like "7".
	 */
	public static String getWeatherPhenomenon(String WeatherPhenomenonNumber) {
		String WeatherPhenomenonText;
		if (WeatherPhenomenonNumber == null
				|| WeatherPhenomenonNumber.equals("")) {
			WeatherPhenomenonText = "";
		} else {
			// The code is parsed once here for printing and again for the switch, so a non-numeric
			// value throws at this line.
			System.out.println("Integer.parseInt(WeatherPhenomenonNumber.trim())----"
					+ Integer.parseInt(WeatherPhenomenonNumber.trim()));
			switch (Integer.parseInt(WeatherPhenomenonNumber.trim())) {

			// Valid codes are 0–31, 53 and 99. Any other number, e.g. 40, falls to default and
			// yields "date error".
			case 99:
				WeatherPhenomenonText = "无";
				break;
			case 0:
				WeatherPhenomenonText = "晴";
				break;
			case 1:
				WeatherPhenomenonText = "多云";
				break;
			case 2:
				WeatherPhenomenonText = "阴";
				break;
			case 3:
				WeatherPhenomenonText = "阵雨";
				break;
			case 4:
				WeatherPhenomenonText = "雷阵雨";
				break;
			case 5:
				WeatherPhenomenonText = "雷阵雨伴有冰雹";
				break;
			case 6:
				WeatherPhenomenonText = "雨夹雪";
				break;
			case 7:
				WeatherPhenomenonText = "小雨";
				break;
			case 8:
				WeatherPhenomenonText = "中雨";
				break;
			case 9:
				WeatherPhenomenonText = "大雨";
				break;
			case 10:
				WeatherPhenomenonText = "暴雨";
				break;
			case 11:
				WeatherPhenomenonText = "大暴雨";
				break;
			case 12:
				WeatherPhenomenonText = "特大暴雨";
				break;
			case 13:
				WeatherPhenomenonText = "阵雪";
				break;
			case 14:
				WeatherPhenomenonText = "小雪";
				break;
			case 15:
				WeatherPhenomenonText = "中雪";
				break;
			case 16:
				WeatherPhenomenonText = "大雪";
				break;
			case 17:
				WeatherPhenomenonText = "暴雪";
				break;
			case 18:
				WeatherPhenomenonText = "雾";
				break;
			case 19:
				WeatherPhenomenonText = "冻雨";
				break;
			case 20:
				WeatherPhenomenonText = "沙尘暴";
				break;
			case 21:
				WeatherPhenomenonText = "小到中雨";
				break;
			case 22:
				WeatherPhenomenonText = "中到大雨";
				break;
			case 23:
				WeatherPhenomenonText = "大到暴雨";
				break;
			case 24:
				WeatherPhenomenonText = "暴雨到大暴雨";
				break;
			case 25:
				WeatherPhenomenonText = "大暴雨到特大暴雨";
				break;
			case 26:
				WeatherPhenomenonText = "小到中雪";
				break;
			case 27:
				WeatherPhenomenonText = "中到大雪";
				break;
			case 28:
				WeatherPhenomenonText = "大到暴雪";
				break;
			case 29:
				WeatherPhenomenonText = "浮尘";
				break;
			case 30:
				WeatherPhenomenonText = "扬沙";
				break;
			case 31:
				WeatherPhenomenonText = "强沙尘暴";
				break;
			case 53:
				WeatherPhenomenonText = "霾";
				break;
			default:
				WeatherPhenomenonText = "date error";
				break;
			}
		}

		return WeatherPhenomenonText;
	}

	/**
	 * Unlike getWeatherPhenomenon this does not trim, so " 2" throws NumberFormatException. Codes
	 * 0–9 map to text, and e.g. 12 yields "date error".
	 */
	public static String getWindDirection(String windDirectionNumber) {
		String windDirectionText;
		if (windDirectionNumber == null || windDirectionNumber.equals("")) {
			windDirectionText = "";
		} else {
			switch (Integer.parseInt(windDirectionNumber)) {
			case 0:
				windDirectionText = "无持续风向";
				break;
			case 1:
				windDirectionText = "东北风";
				break;
			case 2:
				windDirectionText = "东风";
				break;
			case 3:
				windDirectionText = "东南风";
				break;
			case 4:
				windDirectionText = "南风";
				break;
			case 5:
				windDirectionText = "西南风";
				break;
			case 6:
				windDirectionText = "西风";
				break;
			case 7:
				windDirectionText = "西北风";
				break;
			case 8:
				windDirectionText = "北风";
				break;
			case 9:
				windDirectionText = "旋转风";
				break;
			default:
				windDirectionText = "date error";
				break;
			}
		}

		return windDirectionText;
	}

	/**
	 * Follows the same rules as getWindDirection: no trim, codes 0–9, e.g. "3" maps to 5-6级, and
	 * 10 or higher yields "date error".
	 */
	public static String getWindPower(String windPowerNumber) {
		String windPowerText;
		if (windPowerNumber == null || windPowerNumber.equals("")) {
			windPowerText = "";
		} else {
			switch (Integer.parseInt(windPowerNumber)) {
			case 0:
				windPowerText = "微风";
				break;
			case 1:
				windPowerText = "3-4级";
				break;
			case 2:
				windPowerText = "4-5级";
				break;
			case 3:
				windPowerText = "5-6级";
				break;
			case 4:
				windPowerText = "6-7级";
				break;
			case 5:
				windPowerText = "7-8级";
				break;
			case 6:
				windPowerText = "8-9级";
				break;
			case 7:
				windPowerText = "9-10级";
				break;
			case 8:
				windPowerText = "10-11级";
				break;
			case 9:
				windPowerText = "11-12级";
				break;
			default:
				windPowerText = "date error";
				break;
			}
		}

		return windPowerText;
	}

	/**
	 * Returns twelve digits of local time: the four-digit year, then month, day, 24-hour hour and
	 * minute, each as two digits. A new SimpleDateFormat is built on each call, so no formatter is
	 * shared between threads.
	 */
	public static String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String time = sdf.format(new Date());
		return time;
	}
}
