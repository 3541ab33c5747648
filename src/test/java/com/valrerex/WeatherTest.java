/*
 * Exercises the weather screen, the area picker and the background refresh service in Robolectric
 * against stubbed location, geocoder and weather services. locate clears saved preferences, gives
 * the shadow geocoder an address or none, and then sends a GPS fix, so the screen walks from
 * position to address to area code to forecast. clock shifts the default time zone so local time
 * reads hour:30, and tests check the shown publication time against that hour. restoreZone puts
 * the original zone back after each test, and tests read and seed the default SharedPreferences
 * directly.
 */
package com.valrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.baidu.mapapi.SDKInitializer;
import com.valrerex.service.dqq.AutoUpdateServiceDqq;

public class WeatherTest extends AppTestBase {
	/**
	 * Captured when the class loads, before any test calls clock, so restoreZone can undo every
	 * shift.
	 */
	static final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// Without this, later tests would run in the shifted zone and date checks such as
		// published() would drift.
		TimeZone.setDefault(zone);
	}

	/** sets the local clock to hour:30 */
	static void clock(int hour) {
		// currentTimeMillis/60000 % 1440 is the UTC minute of day, and off is the minutes to add
		// to reach hour:30. Example: UTC 18:00 is 1080; hour 10 gives 630-1080=-450, floorMod
		// gives 990, and since 990>720 the zone is 990-1440=-450 minutes, UTC-07:30. Folding into
		// -720..720 keeps the offset within a day either way.
		long off = Math.floorMod(hour * 60 + 30 - System.currentTimeMillis() / 60000 % 1440, 1440);
		TimeZone.setDefault(new SimpleTimeZone((int) (off > 720 ? off - 1440 : off) * 60000, "test"));
	}

	static String published(String time) {
		// SimpleDateFormat uses the default zone, so after clock() the date part follows the
		// shifted local date.
		return new SimpleDateFormat("M月dd日").format(new Date()) + time + " 发布";
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** opens the weather screen with no saved weather, as the dashboard does, and the host gives a fix in city/district */
	WeatherActivityDqq locate(String city, String district) {
		// Clearing every preference drops saved weather and code, so the screen must locate
		// instead of showing old data.
		prefs().edit().clear().commit();
		Address place = new Address(Locale.CHINA);
		place.setLocality(city);
		place.setSubLocality(district);
		shadowOf(SDKInitializer.getGeocoder())
				.setFromLocation(city == null ? new ArrayList<Address>() : Arrays.asList(place));
		WeatherActivityDqq a = start(WeatherActivityDqq.class);
		// The fix is sent after the screen starts, so it reaches the listener the screen
		// registered.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.92);
		fix.setLongitude(116.46);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		return a;
	}

	static String items(Activity a) {
		ListView l = a.findViewById(R.id.list_view);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getCount(); i++)
			sb.append(i > 0 ? "|" : "").append(l.getItemAtPosition(i));
		return sb.toString();
	}

	static void pick(Activity a, String item) {
		ListView l = a.findViewById(R.id.list_view);
		for (int i = 0; i < l.getCount(); i++)
			if (item.equals(l.getItemAtPosition(i))) {
				// Clicks with a null view; idle() lets the click's loading or navigation run
				// before the caller checks. The test fails when the item is absent.
				l.performItemClick(null, i, i);
				idle();
				return;
			}
		fail("no item " + item);
	}

	static String started(Intent i) {
		return i.getComponent().getClassName();
	}

	// position → address → area code → forecast and indexes shown and kept; refresh; next start shows the saved weather
	@Test
	public void weatherScreenLocatesAndShowsForecastAndIndexes() throws Exception {
		signIn(newUser());
		// At 10:30 local the shown publication is 08:00; after the clock moves to 12:30 and
		// refresh, it is 11:00.
		clock(10);
		WeatherActivityDqq a = locate("北京市", "朝阳区");
		// cityName shows 朝阳 for 朝阳区, without the 区; waiting for index1 too ensures the indexes
		// arrived.
		await("forecast", () -> text(a, R.id.cityName).equals("朝阳") && !text(a, R.id.index1).isEmpty());
		assertTrue(texts(a), texts(a).startsWith("朝阳|30°|晴|南风|3-4级|" + published("08:00") + "|"));
		assertTrue(texts(a), texts(a).contains("|多云|31°~ 20°|") && texts(a).contains("|小雨|27°~ 18°|"));
		// The resolved area code is saved, so later starts and the service can reuse it.
		assertEquals("101010300", prefs().getString("weather_code", ""));
		click(a, R.id.iv_index);
		click(a, R.id.ll_cl);
		assertTrue(texts(a), texts(a).contains("|穿衣|炎热|宜着短衫、短裤等清凉夏装。|出游|适宜|舒适度|较不舒适|"));
		clock(12);
		click(a, R.id.refresh);
		await("refresh", () -> text(a, R.id.time).equals(published("11:00")));
		// A fresh start shows the saved, refreshed weather at once, with no await.
		WeatherActivityDqq next = start(WeatherActivityDqq.class);
		assertTrue(texts(next).startsWith("朝阳|30°|晴|南风|3-4级|" + published("11:00") + "|"));
	}

	// provinces from the asset, cities and counties from the city service then from SQLite; a county shows its weather
	@Test
	public void areaPickerListsAreasAndShowsPickedCountyWeather() throws Exception {
		signIn(newUser());
		click(start(WeatherActivityDqq.class), R.id.cityName);
		ChooseAreaActivity_dqq c = start(ChooseAreaActivity_dqq.class, nextStarted());
		// The second pass of picks below is checked without await, so those lists come from what
		// the first pass stored.
		assertEquals("北京|上海|广东|浙江", items(c));
		pick(c, "浙江");
		await("cities", () -> items(c).equals("杭州|宁波"));
		pick(c, "杭州");
		await("counties", () -> items(c).equals("杭州|萧山|桐庐"));
		// Back steps up one level: counties to cities, then cities to provinces, with the title
		// reset.
		c.onBackPressed();
		assertEquals("杭州|宁波", items(c));
		c.onBackPressed();
		assertEquals("中国", text(c, R.id.tvHeadtitle));
		pick(c, "浙江");
		pick(c, "杭州");
		assertEquals("杭州|萧山|桐庐", items(c));
		pick(c, "萧山");
		// Picking a county starts the weather screen with its area code and finishes the picker.
		Intent picked = nextStarted();
		assertEquals("101210102", picked.getStringExtra("code"));
		assertTrue(c.isFinishing());
		WeatherActivityDqq a = start(WeatherActivityDqq.class, picked);
		await("weather", () -> text(a, R.id.cityName).equals("萧山"));
	}

	// the weather screen starts the refresh; a run fetches the saved code and sets the next alarm, which restarts it
	@Test
	public void backgroundRefreshFetchesSavedCodeAndSetsNextAlarm() throws Exception {
		// A code in the intent skips locating.
		Intent code = new Intent(app(), WeatherActivityDqq.class).putExtra("code", "101280601");
		WeatherActivityDqq a = start(WeatherActivityDqq.class, code);
		await("weather", () -> text(a, R.id.cityName).equals("深圳"));
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(AutoUpdateServiceDqq.class.getName(), started(service));
		// Removing two saved values shows that the service run writes them again.
		prefs().edit().remove("city_name").remove("index1").commit();
		// startCommand runs one refresh with startId 1.
		Robolectric.buildService(AutoUpdateServiceDqq.class, service).create().startCommand(0, 1);
		await("refresh", () -> prefs().getString("city_name", "").equals("深圳")
				&& !prefs().getString("index1", "").isEmpty());
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The next run is set 8 hours ahead on the elapsed-time clock.
		assertEquals(SystemClock.elapsedRealtime() + 8 * 3600000L, alarm.triggerAtTime);
		// Firing the alarm sends its pending intent, which starts the service again.
		shadowOf(alarms).fireAlarm(alarm);
		idle();
		assertEquals(AutoUpdateServiceDqq.class.getName(), started(shadowOf(app()).getNextStartedService()));
	}

	// an unknown district falls back to its city's own weather; an unknown city reports failure; no address opens the picker
	@Test
	public void cityLookupFallsBackThenFailsThenAsksForArea() throws Exception {
		signIn(newUser());
		// 西湖区 has no code of its own, so the city's code 101210101 is used.
		WeatherActivityDqq a = locate("杭州市", "西湖区");
		await("city weather", () -> text(a, R.id.cityName).equals("杭州")
				&& prefs().getString("weather_code", "").equals("101210101"));
		// Sleeping a second then idling lets any late reply land; the name and code must stay as
		// they were.
		Thread.sleep(1000);
		idle();
		assertEquals("杭州", text(a, R.id.cityName));
		assertEquals("101210101", prefs().getString("weather_code", ""));
		// Neither the district nor the city yields a code: a failure toast, and cityName keeps its
		// placeholder.
		WeatherActivityDqq b = locate("成都市", "武侯区");
		await("failure", () -> "加载天气失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("选择城市", text(b, R.id.cityName));
		// With no address the screen finishes and opens the picker, flagged as opened from the
		// weather screen.
		WeatherActivityDqq c = locate(null, null);
		await("picker", () -> c.isFinishing());
		Intent picker = nextStarted();
		assertEquals(ChooseAreaActivity_dqq.class.getName(), started(picker));
		assertTrue(picker.getBooleanExtra("from_weather_activity", false));
	}

	// weather saved from an 18:00 publication shows the night values, and a two-digit month whole
	@Test
	public void eveningPublicationShowsNightValuesAndFullMonth() {
		// pubTime holds year, month, day, hour and minute as digits; at 18:00 the minimum
		// temperatures are shown as the night values.
		prefs().edit().putString("city_name", "杭州").putString("pubTime", "201510151800").putString("fb", "小雨")
				.putString("ff", "东北风").putString("fh", "微风").putString("minTemperature1", "16")
				.putString("minTemperature2", "15").putString("minTemperature3", "14").commit();
		WeatherActivityDqq a = start(WeatherActivityDqq.class);
		assertTrue(texts(a), texts(a).startsWith("杭州|16°|小雨|东北风|微风|10月15日18:00 发布|"));
		assertTrue(texts(a), texts(a).contains("|15°|") && texts(a).contains("|14°|"));
	}

	// a forecast the service refuses (an area it does not know) closes the dialog and shows no weather
	@Test
	public void refusedForecastShowsNoWeather() throws Exception {
		// The service refuses an unknown code; the loading dialog must still close, and cityName
		// stays empty.
		Intent unknown = new Intent(app(), WeatherActivityDqq.class).putExtra("code", "999999999");
		WeatherActivityDqq a = start(WeatherActivityDqq.class, unknown);
		await("reply", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(a, R.id.cityName));
	}

	// a fail: reply of the city service is reported and the list stays; back at the top returns to the weather screen
	@Test
	public void areaPickerReportsCityServiceFailure() throws Exception {
		Intent fromWeather = new Intent(app(), ChooseAreaActivity_dqq.class).putExtra("from_weather_activity", true);
		ChooseAreaActivity_dqq c = start(ChooseAreaActivity_dqq.class, fromWeather);
		// In this stub setup, picking 北京 gets a failure reply; the province list stays. With
		// from_weather_activity set, back at the top level starts the weather screen.
		pick(c, "北京");
		await("failure", () -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("北京|上海|广东|浙江", items(c));
		c.onBackPressed();
		assertEquals(WeatherActivityDqq.class.getName(), started(nextStarted()));
	}
}
