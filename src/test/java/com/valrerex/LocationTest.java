/*
 * Robolectric tests of the location features: the own map and its modes, the upload service and
 * its interval, saved common positions, members' current positions and track history, and SOS with
 * its settings. gps gives the phone a fix and sets the geocoder's answer. fix writes a member's
 * fix straight into the server's Locations store. Sms records every SMS send on the host. The
 * remaining helpers read the Baidu map's markers and info window, list rows and popups, and move
 * the main looper's clock. The SOS tests clear Sms.sent before use.
 */
package com.valrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfigeration.LocationMode;
import com.baidu.mapapi.map.Overlay;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubserver.Accounts;
import stubserver.Locations;
import stubserver.Members;
import stubserver.StandIns;

/**
 * Installs the Sms shadow for every test in this class, so SmsManager calls are recorded in
 * Sms.sent.
 */
@Config(shadows = LocationTest.Sms.class)
public class LocationTest extends AppTestBase {
	/**
	 * Pattern of both the times fix stores and the times the screens show; expected texts are
	 * built with it.
	 */
	static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** gives the host a GPS fix (with an address for the geocoder); answers its time */
	static Date gps(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Accuracy 12 and speed 5 come back on the own-map panel as 精度:12.0米 and 18.0, since 5 m/s
		// × 3.6 = 18.0 km/h.
		l.setAccuracy(12);
		l.setSpeed(5);
		l.setTime(new Date().getTime());
		// The geocoder's answer is set before the fix is delivered, so a reverse lookup started by
		// that fix already sees this address.
		place(lat, lng, "上海市黄浦区中山东一路");
		// simulateLocation hands the fix to the listeners registered with the LocationManager.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		return new Date(l.getTime());
	}

	/** what the host's geocoder answers */
	static void place(double lat, double lng, String line) {
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, line);
		a.setLocality("上海市");
		a.setLatitude(lat);
		a.setLongitude(lng);
		// Every later lookup answers this single address until place is called again; the keyword
		// search in the common-position test depends on that.
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(a));
	}

	/** stores a fix of a user made `ago` s before now, in UTC as the phone sends it; answers the time the app shows */
	static String fix(String user, double lat, double lng, int ago, int loctype) {
		// Example: ago 65 makes t 65 000 ms before now; the stored datatime is t minus eight
		// hours, while the answer is t itself, the time the app is expected to show.
		long t = new Date().getTime() - ago * 1000L;
		JsonObject f = new JsonObject();
		f.addProperty("username", user);
		f.addProperty("latitude", lat);
		f.addProperty("longitude", lng);
		f.addProperty("speed", 3.6);
		f.addProperty("accuracy", 10);
		f.addProperty("loctype", loctype);
		f.addProperty("datatime", F.format(new Date(t - 8 * 3600 * 1000L)));
		// Fixes pile up per user in insertion order in a synchronized list, as the app's uploads
		// can add to it while the test reads it.
		Locations.fixes.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<JsonObject>())).add(f);
		return F.format(new Date(t));
	}

	static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/**
	 * Keeps only Marker overlays, so point counts ignore any other overlays the map holds.
	 */
	static List<Marker> markers(BaiduMap map) {
		List<Marker> l = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker)
				l.add((Marker) o);
		return l;
	}

	static String info(BaiduMap map) {
		// An absent info window gives an empty string, so a contains assertion fails instead of
		// throwing.
		return map.getInfoWindow() == null ? "" : texts(map.getInfoWindow().getView());
	}

	static String rows(ListView lv) {
		String s = "";
		// Asks the adapter for a fresh view of every row and joins their texts; a list without an
		// adapter gives an empty string.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			s += texts(lv.getAdapter().getView(i, null, lv));
		return s;
	}

	static void ok() {
		// Clicks ok on the latest popup, then idles so the click's follow-up runs before the next
		// step.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnok).performClick();
		idle();
	}

	static void later(int seconds) {
		// Moves the main looper's clock on by the given seconds and runs all that is due by then;
		// the interval check steps to 119 s and then to 120 s with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static Intent of(Class<?> cls, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		// extras are key/value pairs, and an odd count throws on the missing value; a key may also
		// be a member's user name whose value is the alias the map screens show.
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	@Test
	public void myMapShowsOwnPositionModesAndTrack() throws Exception {
		String me = newUser();
		signIn(me);
		// The returned fix time is what the panel must show after 定位:.
		Date t = gps(31.2304, 121.4737);
		MainActivity a = start(MainActivity.class);
		BaiduMap map = map(a);
		await("own fix", () -> map.getMyLocationData() != null);
		assertEquals(121.4737, map.getMyLocationData().longitude, 1e-9);
		// Both the own-location layer and the map centre must sit at the fix.
		assertEquals(121.4737, map.getMapStatus().target.longitude, 1e-9);
		// Each click on the style button moves to the next mode: FOLLOWING, then COMPASS, then
		// NORMAL.
		click(a, R.id.btnMapLocationStyle);
		assertEquals(LocationMode.FOLLOWING, map.getMyLocationConfigeration().locationMode);
		// One second on the looper lets the info panel fill in before it is read.
		later(1);
		String panel = texts(a.findViewById(R.id.mLocationinfoView));
		assertTrue(panel, panel.contains("18.0|") && panel.contains("精度:12.0米") && panel.contains("经纬度:31.2304,121.4737")
				&& panel.contains("定位:" + F.format(t)));
		click(a, R.id.btnMapLocationStyle);
		assertEquals(LocationMode.COMPASS, map.getMyLocationConfigeration().locationMode);
		// Leaving FOLLOWING hides the panel again.
		assertFalse(a.findViewById(R.id.mLocationinfoView).isShown());
		click(a, R.id.btnMapLocationStyle);
		assertEquals(LocationMode.NORMAL, map.getMyLocationConfigeration().locationMode);
		click(a, R.id.btnText);
		// The track button opens the history map for the signed-in user, with the user name also
		// as alias.
		Intent track = nextStarted();
		assertEquals(ActivityTargetHistoryMap.class.getName(), track.getComponent().getClassName());
		assertEquals(me, track.getStringExtra("username"));
		assertEquals(me, track.getStringExtra("alias"));
	}

	// the upload service runs with the default interval; saved settings apply to it at once; a member's map shows the fix
	@Test
	public void locationSettingsAndUploadServiceFeedMembersMap() throws Exception {
		String me = newUser(), member = newUser();
		Members.link(me, member);
		signIn(me);
		ActivityLoctaionconfig a = start(ActivityLoctaionconfig.class);
		((CheckBox) a.findViewById(R.id.cbcanlocation)).setChecked(true);
		// Ticking the box stores the can-run flag at once and queues a start of the upload
		// service, taken below.
		assertTrue(ConfigSettings.getLOCATION_SERVICE_CANRUN(a));
		// Robolectric does not run a started service, so the service is built from the queued
		// intent and given its first start command by hand.
		RealtimeLacationService s = Robolectric.buildService(RealtimeLacationService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
		gps(31.2304, 121.4737);
		// The first fix must reach the server store as the user's only entry.
		await("first upload", () -> Locations.fixes.containsKey(me) && Locations.fixes.get(me).size() == 1);
		type(a, R.id.etLocationfrequency, "30");
		click(a, R.id.btnSet);
		// 30 s is refused before any request, as the popup is read without waiting.
		assertTrue(popup().contains("必须大于60秒"));
		type(a, R.id.etLocationfrequency, "120");
		click(a, R.id.btnSet);
		await("saved", () -> popup().contains("设置成功"));
		JsonObject set = Accounts.users.get(me).getAsJsonObject("TerminalLocationConfig");
		assertEquals(1, set.get("canlocation").getAsInt());
		// The 120 s typed is saved in milliseconds, 120 × 1000 = 120000, on the server and
		// locally.
		assertEquals(120000, set.get("locationfrequency").getAsInt());
		assertEquals(120000, ConfigSettings.getUploadInterval(a));
		Intent cmd = null;
		// Drains the queued service intents and keeps the last, which carries the new settings to
		// the running service.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			cmd = i;
		s.onStartCommand(cmd, 0, 2);
		gps(31.2404, 121.4737);
		// The fix has moved 0.01° north; after 119 s there is still one upload, and one more
		// second reaches the 120 s interval.
		later(119);
		assertEquals(1, Locations.fixes.get(me).size());
		later(1);
		await("upload after the interval", () -> Locations.fixes.get(me).size() == 2);
		((CheckBox) a.findViewById(R.id.cbcanlocation)).setChecked(false);
		// Unticking queues another start command; delivering it makes the service stop itself.
		s.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 3);
		assertTrue(shadowOf(s).isStoppedBySelf());

		signIn(member);
		// The member, now signed in, opens the map of me under the alias 妈妈 and must see the last
		// uploaded fix at 31.2404.
		ActivityShowTargetCurrentMap m = start(ActivityShowTargetCurrentMap.class, of(ActivityShowTargetCurrentMap.class,
				"username", me, "alias", "妈妈", me, "妈妈"));
		await("member's marker", () -> markers(map(m)).size() == 1);
		assertEquals(31.2404, markers(map(m)).get(0).getPosition().latitude, 1e-9);
		assertTrue(info(map(m)).contains("用户:妈妈"));
	}

	@Test
	public void commonPositionsPickSaveShowNavigateDelete() throws Exception {
		String me = newUser();
		signIn(me);
		gps(31.2304, 121.4737);
		// The list is held in a controller so that it can get newIntent later, as when it comes
		// back to the front.
		ActivityController<ActivityCommonPositionList> list = Robolectric.buildActivity(ActivityCommonPositionList.class,
				of(ActivityCommonPositionList.class)).setup();
		click(list.get(), R.id.ivMoreOperate);
		ActivityCommonPositionsSet pick = start(ActivityCommonPositionsSet.class, nextStarted());
		// The pick screen first reverse-geocodes the current fix and shows the address that gps
		// set.
		await("address of the fix", () -> texts(pick).contains("上海市黄浦区中山东一路"));
		type(pick, R.id.etKey, "外滩");
		// The lookup's answer is changed before searching, so the one result sits at 31.24,
		// 121.49.
		place(31.24, 121.49, "中山东一路1号");
		pick.serachPosition(null);
		await("poi marker", () -> markers(map(pick)).size() == 1);
		click(pick, R.id.btnSave);
		ActivityController<ActivitySaveCommonPosition> save = Robolectric.buildActivity(ActivitySaveCommonPosition.class,
				nextStarted()).setup();
		// The save screen is filled from the picked point: the key as title and description, then
		// longitude and latitude.
		assertTrue(texts(save.get()), texts(save.get()).contains("外滩|描述|外滩|经度|121.49|纬度|31.24|"));
		click(save.get(), R.id.btnSave);
		await("saved", () -> popup().contains("保存位置成功"));
		assertEquals("外滩", Locations.positions.get(me).get(0).get("title").getAsString());
		ok();
		// ok closes both the save screen and the pick screen behind it.
		assertTrue(save.get().isFinishing() && pick.isFinishing());
		save.destroy();
		// The intent the app then starts is handed to the list's newIntent so it loads again.
		list.newIntent(nextStarted());
		ListView lv = list.get().findViewById(R.id.lvcommonpositionlist);
		await("listed", () -> rows(lv).equals("外滩|"));
		lv.performItemClick(null, 0, 0);
		ActivityShowCommonPositionMap show = start(ActivityShowCommonPositionMap.class, nextStarted());
		BaiduMap map = map(show);
		Marker mk = markers(map).get(0);
		// Tapping the marker through the map's listener opens the info window with the position's
		// name.
		map.getOnMarkerClickListener().onMarkerClick(mk);
		assertTrue(info(map).contains("名称:外滩"));
		click(show, R.id.btnnav);
		// The navigation intent's URI holds the marker's latitude after daddr=.
		assertTrue(nextStarted().getData().toString().contains("daddr=" + mk.getPosition().latitude));
		click(show, R.id.ivMoreOperate);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// A touch on the open menu's content goes to its touch listener before the menu is opened
		// again for deleting.
		shadowOf(menu).getOnTouchListener().onTouch(menu, MotionEvent.obtain(0, 0, 0, 0, 0, 0));
		click(show, R.id.ivMoreOperate);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btndelete).performClick();
		// The first ok confirms the delete; the second, after the success popup, leads back to the
		// list, whose refresh is awaited empty.
		ok();
		await("deleted", () -> popup().contains("删除成功"));
		assertTrue(Locations.positions.get(me).isEmpty());
		ok();
		list.newIntent(nextStarted());
		await("list refreshed", () -> rows(lv).isEmpty());
	}

	@Test
	public void memberPositionInfoMenuRefreshAndRelay() throws Exception {
		String me = newUser(), mom = newUser();
		Members.link(me, mom);
		// Mom's fix is 65 s old, shown as 1分, and 0.01° south of my own fix, about 1.11 km, as the
		// info window must say.
		String shown = fix(mom, 31.2304, 121.4737, 65, 61);
		signIn(me);
		// The phone number set here appears in the relay commands awaited below.
		ConfigSettings.setCurrUserMtel(app(), "13800000000");
		gps(31.2404, 121.4737);
		ActivityShowTargetCurrentMap a = start(ActivityShowTargetCurrentMap.class,
				of(ActivityShowTargetCurrentMap.class, "username", mom, "alias", "妈妈", mom, "妈妈"));
		BaiduMap map = map(a);
		await("info window", () -> info(map).contains("用户:妈妈"));
		assertEquals("妈妈", ((TextView) a.findViewById(R.id.tvHeadtitle)).getText().toString());
		assertEquals(1, markers(map).size());
		assertTrue(info(map), info(map).contains("定位:" + shown + "\r\n时间:1分") && info(map).contains("离我:1.11km"));
		await("address", () -> texts(a).contains("上海市黄浦区中山东一路附近"));
		// The relay buttons are pressed only once the connection is up and named, so the test
		// waits on those fields first.
		await("relay login", () -> a.ConnectOBJ.isConnect && !a.ConnectOBJ.ConnectName.isEmpty());
		click(a, R.id.btnopenec);
		click(a, R.id.btncloseoil);
		// Each button sends its own command, and both must reach the server's relay record ending
		// with mom's name.
		await("relay commands", () -> Locations.relay.contains("013800000000CV00(1)" + mom)
				&& Locations.relay.contains("013800000000CV01(0)" + mom));

		click(a, R.id.btnHis);
		Intent track = nextStarted();
		assertEquals(ActivityTargetHistoryMap.class.getName(), track.getComponent().getClassName());
		assertEquals(mom + "|妈妈", track.getStringExtra("username") + "|" + track.getStringExtra("alias"));
		// On this screen btnnav opens the member options, and btnMember, after an ok, starts the
		// geo: intent for mom's position.
		click(a, R.id.btnnav);
		assertEquals(ActivityMemberOption.class.getName(), nextStarted().getComponent().getClassName());
		click(a, R.id.btnMember);
		ok();
		assertTrue(nextStarted().getData().toString().startsWith("geo:31.2304,121.4737"));

		// A newer fix, 5 s old, is stored before auto refresh is switched on; the single marker
		// must move to it, and the last click switches auto refresh off again.
		fix(mom, 31.25, 121.48, 5, 61);
		click(a, R.id.btnAutoRefresh);
		ok();
		await("refreshed", () -> markers(map).size() == 1 && markers(map).get(0).getPosition().latitude == 31.25);
		click(a, R.id.btnAutoRefresh);
	}

	@Test
	public void severalMembersTitleAndNextPoint() throws Exception {
		String me = newUser(), dad = newUser(), mom = newUser();
		fix(dad, 31.20, 121.40, 30, 61);
		fix(mom, 31.30, 121.50, 40, 61);
		signIn(me);
		ActivityShowTargetCurrentMap a = start(ActivityShowTargetCurrentMap.class, of(ActivityShowTargetCurrentMap.class,
				"usernames", "{\"usernames\":[\"" + dad + "\",\"" + mom + "\"]}", "title", "多人位置", dad, "爸爸", mom, "妈妈"));
		BaiduMap map = map(a);
		await("two markers", () -> markers(map).size() == 2);
		assertTrue(texts(a).contains("多人位置|"));
		// From the first marker, next point goes to mom, then to dad, and the map is then centred
		// on dad's latitude.
		click(a, R.id.btnNextpoint);
		assertTrue(info(map).contains("用户:妈妈"));
		click(a, R.id.btnNextpoint);
		assertTrue(info(map).contains("用户:爸爸"));
		assertEquals(31.20, map.getMapStatus().target.latitude, 1e-9);
	}

	// track history: the latest fixes played back, the statistics, then a date range and the filter from 时间段
	@Test
	public void trackHistoryPlaybackRangeFilterAndStatistics() throws Exception {
		String me = newUser(), mom = newUser();
		// Four fixes 300 s apart, from 1800 s to 900 s ago, each 0.001° further north; the second
		// has loctype 161, the others 61.
		String first = fix(mom, 31.2300, 121.47, 1800, 61);
		fix(mom, 31.2310, 121.47, 1500, 161);
		fix(mom, 31.2320, 121.47, 1200, 61);
		String last = fix(mom, 31.2330, 121.47, 900, 61);
		signIn(me);
		ActivityTargetHistoryMap a = start(ActivityTargetHistoryMap.class, of(ActivityTargetHistoryMap.class, "username", mom, "alias", "妈妈"));
		BaiduMap map = map(a);
		assertTrue(texts(a).contains("妈妈的轨迹"));
		played(a, 4);
		// Markers follow time order, oldest first and newest last.
		assertEquals(first, markers(map).get(0).getExtraInfo().getString("datatime"));
		assertEquals(last, markers(map).get(3).getExtraInfo().getString("datatime"));
		// Besides the four markers the map holds exactly three more overlays.
		assertEquals(3, map.getOverlays().size() - 4);
		a.showSportCounts(a.findViewById(R.id.btnRefresh));
		assertTrue(popup(), popup().contains("记录开始：" + first) && popup().contains("记录结束：" + last)
				&& popup().contains("本段行程：0.334公里"));

		range(a);
		// A start 1300 s ago leaves only the fixes from 1200 s and 900 s ago, so two are played.
		type(a, R.id.showtimeS, F.format(new Date(new Date().getTime() - 1300 * 1000L)));
		click(a, R.id.btnRefresh);
		played(a, 2);
		range(a);
		// A start three hours back covers all four fixes; with the filter box ticked only three
		// are played, and the third marker is still the newest fix.
		type(a, R.id.showtimeS, F.format(new Date(new Date().getTime() - 3 * 3600 * 1000L)));
		((CheckBox) a.findViewById(R.id.cbfiltration)).setChecked(true);
		click(a, R.id.btnRefresh);
		played(a, 3);
		map.getOnMarkerClickListener().onMarkerClick(markers(map).get(2));
		assertTrue(info(map).contains("用户:" + mom + "\r\n定位:" + last));
	}

	/** waits for a track playback of n points to end */
	/** opens the date range panel from the bottom menu (opened first from the head bar when hidden), as a user does */
	static void range(ActivityTargetHistoryMap a) {
		if (!a.findViewById(R.id.llLocationButtonMemu).isShown())
			click(a, R.id.ivMoreOperate);
		AccountTest.clickText(a, "时间段");
		assertTrue(a.findViewById(R.id.llLocationButtonMemuset).isShown());
	}

	static void played(ActivityTargetHistoryMap a, int n) throws Exception {
		// Playback has ended once n markers are on the map and the play-info text is hidden.
		await("playback of " + n, () -> markers(map(a)).size() == n && !a.findViewById(R.id.tvPlayInfo).isShown());
	}

	@Test
	public void trackPagesUseTheRangeQueryEvenBeforeARefresh() throws Exception {
		String me = newUser(), mom = newUser(), newest = null;
		// 201 fixes 40 s apart, from 8100 s to 100 s ago, each 0.001° further north; newest keeps
		// the time of the last one, i = 200.
		for (int i = 0; i <= 200; i++)
			newest = fix(mom, 31 + i * 0.001, 121.47, 8100 - i * 40, 61);
		signIn(me);
		ActivityTargetHistoryMap a = start(ActivityTargetHistoryMap.class, of(ActivityTargetHistoryMap.class, "username", mom, "alias", "妈妈"));
		// The next page is asked for while the first playback is still showing, before any
		// refresh.
		await("latest playback", () -> a.findViewById(R.id.tvPlayInfo).isShown());
		click(a, R.id.btnNextpage);
		String t = newest;
		// t copies newest because a lambda can only capture an effectively final variable.
		await("page 2", () -> markers(map(a)).stream().anyMatch(m -> t.equals(m.getExtraInfo().getString("datatime"))));
	}

	/** the host has no SMS service: records each SMS (without the app's 5 random chars) on a fresh manager */
	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		/**
		 * Each text sent is recorded as number:text.
		 */
		static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		protected static SmsManager getDefault() {
			// Each getDefault call builds a fresh manager by reflection, with a null context.
			return ReflectionHelpers.callConstructor(SmsManager.class, ClassParameter.from(Context.class, null), ClassParameter.from(int.class, 1));
		}

		@Implementation
		protected void sendTextMessage(String to, String sc, String text, PendingIntent s, PendingIntent d) {
			// Without SEND_SMS granted the send throws SecurityException, which the refused-SMS
			// case relies on.
			if (RuntimeEnvironment.getApplication().checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
				throw new SecurityException("no SEND_SMS");
			// The first five characters are dropped, so recorded texts compare equal across runs.
			sent.add(to + ":" + text.substring(5));
		}

		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			// Every message stays one part, so each text is one recorded send.
			return new ArrayList<String>(Collections.singletonList(text));
		}
	}

	// SOS: the countdown sends the SMS, then the position; the server tells the member by a message and a push, each of
	// which opens the map at that position
	@Test
	public void sosCountdownSendsSmsThenLocationAndPush() throws Exception {
		String me = newUser(), mom = newUser();
		Members.link(me, mom);
		// The member gets a push client id so that the server's push to them can be found below.
		Accounts.users.get(mom).addProperty("pushclientid", "cid" + mom);
		signIn(me);
		ConfigSettings.setCurrUserMtel(app(), "13900000000");
		// The SOS setting is the two numbers and the message, joined by '|'.
		ConfigSettings.setSOSMtel(app(), "110|120|救命");
		gps(31.2304, 121.4737);
		Sms.sent.clear();
		shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
		start(ActivitySOS.class);
		// Waiting for the server's SOS push puts the test past every SMS the countdown sends.
		await("sos push", () -> Locations.sosPushes.stream().anyMatch(p -> p.get("username").getAsString().equals(me)));
		String where = "百度坐标31.2304,121.4737，精度:12.0地址：上海市黄浦区中山东一路,", link = "[http://map.example/map/31.2304/121.4737]";
		// The message goes to each number first; then each number gets the position text and the
		// map link as two separate SMS.
		assertEquals(Arrays.asList("110:救命", "120:救命", "110:" + where, "110:" + link, "120:" + where, "120:" + link), Sms.sent);
		JsonObject push = Locations.sosPushes.stream().filter(p -> p.get("username").getAsString().equals(me)).findFirst().get();
		assertEquals("13900000000", push.get("mtel").getAsString());
		// The push lists both numbers, then the message with the address appended.
		assertEquals("[\"110\",\"120\",\"救命地址：上海市黄浦区中山东一路,\"]", push.get("sosmtel").toString());
		signIn(mom);
		ActivityMessageList list = MessagesTest.list().get();
		await("sos row", () -> MessagesTest.row(list, "SOS消息") != null);
		MessagesTest.tap(list, "SOS消息");
		ActivityTempMessage map = start(ActivityTempMessage.class, nextStarted());
		// The SOS row opens a map whose first overlay is the marker at the SOS position.
		Marker mk = (Marker) ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays().get(0);
		assertEquals(31.2304 + "," + 121.4737, mk.getPosition().latitude + "," + mk.getPosition().longitude);
		assertTrue(texts(map).contains(me + "|救命地址：上海市黄浦区中山东一路,|"));
		JsonObject told = StandIns.pushes.stream().filter(p -> new JsonPrimitive("cid" + mom).equals(p.get("CLIENTID"))).findFirst().get();
		// Opening the member's push content must start ActivityTempMessage with the position in
		// lat and lng.
		Intent opened = PushTest.opened(told.get("TransmissionContent").getAsString(), ActivityTempMessage.class);
		assertEquals(31.2304, opened.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(121.4737, opened.getDoubleExtra("lng", 0), 1e-9);
		// an SMS the phone refuses is told, not taken for sent
		signIn(me);
		// With the permission denied the Sms shadow throws, and the screen names the first number
		// in its toast.
		shadowOf(app()).denyPermissions(Manifest.permission.SEND_SMS);
		start(ActivitySOS.class);
		await("refused sms told", () -> ShadowToast.showedToast("求助短信发送失败：110"));
	}

	@Test
	public void sosDoubleTapStopsAndOnlyTheRightPasswordCloses() throws Exception {
		String me = newUser();
		signIn(me);
		ConfigSettings.setSOSMtel(app(), "110|120|救命");
		gps(31.2304, 121.4737);
		Sms.sent.clear();
		shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
		ActivitySOS a = start(ActivitySOS.class);
		for (int i = 0; i < 2; i++)
			a.findViewById(R.id.tv).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 0, 0, 0));
		assertTrue(a.findViewById(R.id.llpassword).isShown());
		idle();
		// The countdown text read now must be unchanged after 1.5 s of real time and idling, with
		// no SMS sent.
		String left = ((TextView) a.findViewById(R.id.tv)).getText().toString();
		Thread.sleep(1500);
		idle();
		assertEquals(left, ((TextView) a.findViewById(R.id.tv)).getText().toString());
		assertTrue(Sms.sent.toString(), Sms.sent.isEmpty());
		type(a, R.id.etpassword, "wrong");
		a.closewin(null);
		assertFalse(a.isFinishing());
		// The user's own name is accepted as the password, while the wrong one left the screen
		// open.
		type(a, R.id.etpassword, me);
		a.closewin(null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void sosWithoutNumbersLeadsToSettings() throws Exception {
		signIn(newUser());
		ConfigSettings.setSOSMtel(app(), "");
		// The check runs when the window gains focus, so the activity is driven up to
		// windowFocusChanged(true).
		ActivitySOS a = Robolectric.buildActivity(ActivitySOS.class, of(ActivitySOS.class)).setup().windowFocusChanged(true).get();
		assertTrue(popup().contains("您还没有设置SOS"));
		ok();
		assertEquals(ActivitySOSSet.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void sosSettingsLoadSaveRefuseEmptyAndShortcut() throws Exception {
		String me = newUser();
		// The numbers and message are put on the server first, with the token signIn answers, so
		// the screen loads them.
		post("http://api.example:6111/setsosmtel", "{\"username\":\"" + me + "\",\"sosmtel1\":\"110\",\"sosmtel2\":\"120\",\"sosmsg\":\"救命\"}",
				signIn(me));
		ActivitySOSSet a = start(ActivitySOSSet.class);
		await("loaded", () -> texts(a).contains("110|") && texts(a).contains("120|救命|"));
		click(a, R.id.btncreateico);
		// The shortcut is a launcher broadcast, found by its action among all broadcasts sent.
		Intent sc = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> i.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")).findFirst().get();
		assertEquals("安信SOS", sc.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(ActivitySOS.class.getName(), ((Intent) sc.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		type(a, R.id.etsostel1, "");
		click(a, R.id.btnSet);
		// An empty first number is refused before any request.
		assertTrue(popup().contains("请填写求助号码1"));
		ok();
		type(a, R.id.etsostel1, "119");
		type(a, R.id.etsosmsg, "快来");
		click(a, R.id.btnSet);
		await("saved", () -> popup().contains("设置成功"));
		// The server keeps the numbers as an array; locally they are joined with the message by
		// '|'.
		assertEquals("[\"119\",\"120\"]", Accounts.users.get(me).get("sosmtel").toString());
		assertEquals("119|120|快来", ConfigSettings.getSOSMtel(a));
		ok();
		assertTrue(a.isFinishing());
	}

	@Test
	public void noFixesNoHistoryAndUntitledPositionAreRefused() throws Exception {
		String me = newUser(), mom = newUser();
		signIn(me);
		start(ActivityShowTargetCurrentMap.class, of(ActivityShowTargetCurrentMap.class, "username", mom, "alias", "妈妈", mom, "妈妈"));
		await("no position", () -> popup().contains("没有位置信息"));
		start(ActivityTargetHistoryMap.class, of(ActivityTargetHistoryMap.class, "username", mom, "alias", "妈妈"));
		await("no history", () -> popup().contains("未找到历史数据"));
		Intent i = of(ActivitySaveCommonPosition.class, "des", "门口");
		ActivitySaveCommonPosition s = start(ActivitySaveCommonPosition.class, i.putExtra("lat", 31.2).putExtra("lng", 121.4));
		click(s, R.id.btnSave);
		assertTrue(popup().contains("请填写标题"));
		// The refused save sent nothing, so the user has no positions entry at all.
		assertNull(Locations.positions.get(me));
	}
}
