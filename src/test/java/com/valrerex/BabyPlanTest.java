/*
 * Drives the baby-plan screens end to end under Robolectric against the stub plan and member
 * servers. Each test checks what the server stores in Plans.plans, Plans.babys and
 * Plans.timetables, and which alarms the app's AlarmManager holds. A test signs in a fresh user
 * with user(), then moves through list, add and check screens with helpers that find views by
 * their text, fill picker dialogs and catch started intents. It waits with await wherever saves
 * and loads finish on worker threads. Alarms are tied to plans by receiver class and by a
 * PendingIntent request code equal to the plan's numeric id. Expected trigger times come from
 * at(), weekday() and next(), which rebuild the first future occurrence of a plan's hour and
 * minute, limited to chosen weekdays when any are given.
 */
package com.valrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrerex.alarm.dqq.BabyPlanAlarmAgainSettingHDEndAlarm_dqq;
import com.valrerex.alarm.dqq.BabyPlanAlarmAgainSettingJS_dqq;
import com.valrerex.db.dqq.DBManager;
import com.valrerex.reveiver.dqq.AlarmReceiverFY_dqq;
import com.valrerex.reveiver.dqq.AlarmReceiverHDEndAlarm_dqq;
import com.valrerex.reveiver.dqq.AlarmReceiverHDStartAlarm_dqq;
import com.valrerex.reveiver.dqq.AlarmReceiverJS_dqq;
import com.valrerex.reveiver.dqq.AlarmReceiverZDY_dqq;
import com.valrerex.scheduleshow.dqq.friView_dqq;
import com.valrerex.scheduleshow.dqq.monView_dqq;
import com.valrerex.scheduleshow.dqq.satView_dqq;
import com.valrerex.scheduleshow.dqq.sunView_dqq;
import com.valrerex.scheduleshow.dqq.thuView_dqq;
import com.valrerex.scheduleshow.dqq.tueView_dqq;
import com.valrerex.scheduleshow.dqq.wedView_dqq;
import com.valrerex.util.dqq.BabyInfo;

import stubserver.Members;
import stubserver.Plans;

public class BabyPlanTest extends AppTestBase {
	/**
	 * Milliseconds in one day; DAY / 60000 is 1440 minutes, so at(DAY / 60000 + 90) is tomorrow
	 * plus 90 minutes.
	 */
	static final long DAY = 86400000L;
	/**
	 * Indexed by weekday() - 1, where Monday is 1 and Sunday is 7, so the order must stay Monday
	 * first.
	 */
	static final int[] WEEKDAY_BOXES = { R.id.cb_Monday, R.id.cb_Tuesday, R.id.cb_Wednesday, R.id.cb_Thursday, R.id.cb_Friday,
			R.id.cb_Saturday, R.id.cb_Sunday };
	/**
	 * Same Monday-first indexing as WEEKDAY_BOXES; page() results are compared against these
	 * classes.
	 */
	static final Class<?>[] DAY_VIEWS = { monView_dqq.class, tueView_dqq.class, wedView_dqq.class, thuView_dqq.class,
			friView_dqq.class, satView_dqq.class, sunView_dqq.class };
	/**
	 * Set by user() and sent by addPlan() as the session header, so user() must run before any
	 * direct plan post.
	 */
	String token;

	// the hub lists the four plan kinds and the timetable, each row opening its screen
	@Test
	public void hubOpensEveryPlanKind() throws Exception {
		Activity hub = start(ActivityBabyPlanMain_dqq.class);
		// The hub's rows must appear in this order, because each position is matched to targets by
		// index below.
		assertTrue(texts(hub).contains("接送计划|服药计划|活动计划|自定义计划|课程表|"));
		Class<?>[] targets = { ActivityBabyPlanJieSongDisplay_dqq.class, ActivityBabyPlanFuYaoDisplay_dqq.class,
				ActivityBabyPlanCalendar_dqq.class, ActivityBabyPlanZiDingYiDisplay_dqq.class,
				ActivityBabyPlanScheduleBabyName_dqq.class };
		for (int i = 0; i < targets.length; i++) {
			// Clicking position i must start targets[i]; started() drops any other started intents
			// it meets while waiting for that one.
			shadowOf((AdapterView<?>) hub.findViewById(R.id.lv_babyplan_main)).performItemClick(i);
			started(targets[i]);
		}
	}

	// pick-up plan added switched off, listed, switched on without re-picking its time, then deleted
	@Test
	public void pickUpPlans() throws Exception {
		// The linked account's alias 小明 is the name the picker dialog will offer.
		String me = user("小明");
		Activity list = start(ActivityBabyPlanJieSongDisplay_dqq.class);
		tap(list, "新增");
		// Robolectric only records the started intent, so the add screen is built here from that
		// recorded intent.
		Activity add = start(ActivityBabyPlanJieSong_dqq.class, started(ActivityBabyPlanJieSong_dqq.class));
		pickName(add, R.id.et_name, "小明");
		type(add, R.id.et_title, "接小明");
		click(add, R.id.rb_mt);
		// Two minutes in the past, so today's time has already gone and a daily plan's next ring
		// is tomorrow at the same minute.
		Calendar t = at(-2);
		pick(add, R.id.et_start_time, t);
		click(add, R.id.rb_no);
		click(add, R.id.btnComplete);
		JsonObject p = plan(me, 1);
		// Daily repeat is stored as repeat1 2, switched off as isopen 0, and a daily startTime
		// keeps only HH:mm.
		assertEquals("小明 2 0 " + hm(t), p.get("babyname").getAsString() + " " + p.get("repeat1") + " " + p.get("isopen") + " "
				+ p.get("startTime").getAsString());
		Activity shown = start(ActivityBabyPlanJieSongDisplay_dqq.class, started(ActivityBabyPlanJieSongDisplay_dqq.class));
		await("row", () -> texts(shown).contains("小明|接小明|" + hm(t) + "|每天|"));
		// A plan saved switched off must have no alarm.
		assertNull(alarm(AlarmReceiverJS_dqq.class, p));
		Activity check = open(shown, ActivityBabyPlanJieSongCheck_dqq.class);
		click(check, R.id.rb_yes);
		tap(check, "修改");
		// Only the switch is changed and the time is not picked again, so the alarm must be built
		// from the stored startTime; p is the server's own object, so isopen can be read after the
		// save.
		await("alarm on", () -> alarm(AlarmReceiverJS_dqq.class, p) != null);
		assertEquals(1, p.get("isopen").getAsInt());
		// For example, with now at 10:00 and t at 09:58, the trigger is tomorrow at 09:58:00.
		assertEquals(next(t), alarm(AlarmReceiverJS_dqq.class, p).triggerAtTime);
		delete(check);
		// Deleting must both remove the server record and cancel the alarm, so both are awaited
		// together.
		await("deleted", () -> !Plans.plans.contains(p) && alarm(AlarmReceiverJS_dqq.class, p) == null);
	}

	// medication plan rung once at a chosen date (a past pick is refused), with its medicine; switching it to daily keeps the time alone, off cancels the alarm
	@Test
	public void medicationPlans() throws Exception {
		String me = user("小明");
		Activity list = start(ActivityBabyPlanFuYaoDisplay_dqq.class);
		assertTrue(texts(list).contains("服药计划列表"));
		tap(list, "新增");
		Activity add = start(ActivityBabyPlanFuYao_dqq.class, started(ActivityBabyPlanFuYao_dqq.class));
		pickName(add, R.id.et_fuyao_name, "其他");
		type(add, R.id.et_fuyao_name, "奶奶");
		type(add, R.id.et_fuyao_title, "吃药");
		type(add, R.id.et_fuyao_medicinal, "板蓝根");
		click(add, R.id.rb_fuyao_ztxyc);
		// Tomorrow plus 90 minutes, picked as a one-time reminder (repeat1 1).
		Calendar t = at(DAY / 60000 + 90);
		pick(add, R.id.et_fuyao_start_time, t);
		// A pick an hour in the past is refused with a toast, and the earlier pick t stays in the
		// field; the startTime check below relies on this.
		pick(add, R.id.et_fuyao_start_time, at(-60));
		assertEquals("设置日期不能小于当前日期", ShadowToast.getTextOfLatestToast());
		click(add, R.id.btnComplete);
		JsonObject p = plan(me, 2);
		assertEquals("奶奶 板蓝根 1 " + ymdhm(t), p.get("babyname").getAsString() + " " + p.get("content").getAsString() + " "
				+ p.get("repeat1") + " " + p.get("startTime").getAsString());
		await("alarm", () -> alarm(AlarmReceiverFY_dqq.class, p) != null);
		// A one-time alarm fires at the exact picked minute, not at the next day.
		assertEquals(t.getTimeInMillis(), alarm(AlarmReceiverFY_dqq.class, p).triggerAtTime);
		Activity shown = start(ActivityBabyPlanFuYaoDisplay_dqq.class, started(ActivityBabyPlanFuYaoDisplay_dqq.class));
		await("row", () -> texts(shown).contains("奶奶|吃药|" + ymdhm(t) + "|只提醒一次|"));
		Activity check = open(shown, ActivityBabyPlanFuYaoCheck_dqq.class);
		assertEquals("板蓝根", text(check, R.id.et_fuyao_medicinal));
		click(check, R.id.rb_fuyao_mt);
		click(check, R.id.rb_fuyao_no);
		tap(check, "修改");
		await("off", () -> p.get("isopen").getAsInt() == 0);
		// Switching to daily cuts startTime to HH:mm and sets repeat1 to 2, even though the plan
		// is saved switched off.
		assertEquals("2 " + hm(t), p.get("repeat1") + " " + p.get("startTime").getAsString());
		await("alarm off", () -> alarm(AlarmReceiverFY_dqq.class, p) == null);
		delete(check);
		await("deleted", () -> !Plans.plans.contains(p));
	}

	// activity plan from a calendar day with start and end alarms; off cancels both, on sets them again
	@Test
	public void activityPlans() throws Exception {
		String me = user("小明");
		Activity cal = start(ActivityBabyPlanCalendar_dqq.class);
		Calendar today = Calendar.getInstance();
		AdapterView<?> grid = cal.findViewById(R.id.gv_calendar);
		// Clicks every grid cell whose text equals today's day of the month.
		for (int i = 0; i < grid.getCount(); i++)
			if (String.valueOf(today.get(Calendar.DAY_OF_MONTH)).equals(grid.getItemAtPosition(i)))
				shadowOf(grid).performItemClick(i);
		Intent intent = started(ActivityBabyPlanHuoDong_dqq.class);
		// The calendar hands the chosen date to the add screen as the first element of
		// scheduleDate, in yyyy-MM-dd form.
		assertEquals(ymd(today), intent.getStringArrayListExtra("scheduleDate").get(0));
		Activity add = start(ActivityBabyPlanHuoDong_dqq.class, intent);
		assertTrue(text(add, R.id.et_huo_start_time).startsWith(ymd(today) + " "));
		pickName(add, R.id.et_huo_name, "小明");
		type(add, R.id.et_huo_title, "春游");
		// Start is tomorrow plus one hour and end is tomorrow plus three hours, so both alarms lie
		// in the future.
		Calendar s = at(DAY / 60000 + 60), e = at(DAY / 60000 + 180);
		pick(add, R.id.et_huo_start_time, s);
		pick(add, R.id.et_huo_end_time, e);
		click(add, R.id.btnComplete);
		JsonObject p = plan(me, 3);
		assertEquals(ymd(s) + " " + hm(s) + " " + ymd(e) + " " + hm(e), p.get("calStart").getAsString() + " "
				+ p.get("startTime").getAsString() + " " + p.get("calEnd").getAsString() + " " + p.get("endTime").getAsString());
		// Only the end alarm is awaited before both are checked.
		await("alarms", () -> alarm(AlarmReceiverHDEndAlarm_dqq.class, p) != null);
		assertEquals(s.getTimeInMillis(), alarm(AlarmReceiverHDStartAlarm_dqq.class, p).triggerAtTime);
		assertEquals(e.getTimeInMillis(), alarm(AlarmReceiverHDEndAlarm_dqq.class, p).triggerAtTime);
		// Saving starts the calendar again; that intent is drained here so the list screen's
		// intent comes next.
		started(ActivityBabyPlanCalendar_dqq.class);
		tap(cal, "列表");
		Activity shown = start(ActivityBabyPlanHuoDongDisplay_dqq.class, started(ActivityBabyPlanHuoDongDisplay_dqq.class));
		await("row", () -> texts(shown).contains("春游"));
		// The first pass switches the plan off and the second switches it back on; each pass
		// reopens the check screen and waits for its fields to load first.
		for (int on : new int[] { R.id.rb_activity_no, R.id.rb_activity_yes }) {
			Activity check = open(shown, ActivityBabyPlanHuoDongCheck_dqq.class);
			await("loaded", () -> text(check, R.id.et_huo_title).equals("春游"));
			click(check, on);
			tap(check, "修改");
			await("saved", () -> p.get("isopen").getAsInt() == (on == R.id.rb_activity_yes ? 1 : 0));
			// Start and end alarms must both be present when on and both gone when off.
			await("alarms", () -> (alarm(AlarmReceiverHDStartAlarm_dqq.class, p) != null) == (on == R.id.rb_activity_yes));
			assertEquals(on == R.id.rb_activity_yes, alarm(AlarmReceiverHDEndAlarm_dqq.class, p) != null);
		}
		// After switching back on, the end alarm is set again at the original end minute.
		assertEquals(e.getTimeInMillis(), alarm(AlarmReceiverHDEndAlarm_dqq.class, p).triggerAtTime);
		Activity check = open(shown, ActivityBabyPlanHuoDongCheck_dqq.class);
		delete(check);
		await("deleted", () -> !Plans.plans.contains(p) && alarm(AlarmReceiverHDStartAlarm_dqq.class, p) == null);
		assertNull(alarm(AlarmReceiverHDEndAlarm_dqq.class, p));
	}

	// custom plan on chosen weekdays; a time already past today rings on the next chosen day
	@Test
	public void customPlans() throws Exception {
		String me = user("小明");
		Activity list = start(ActivityBabyPlanZiDingYiDisplay_dqq.class);
		tap(list, "新增");
		Activity add = start(ActivityBabyPlanZiDingYi_dqq.class, started(ActivityBabyPlanZiDingYi_dqq.class));
		pickName(add, R.id.et_name, "小明");
		type(add, R.id.et_title, "练琴");
		click(add, R.id.rb_zdy);
		Calendar t = at(-2);
		// d2 is three days after d1, wrapping around the week; for example, d1 6 (Saturday) gives
		// (8 % 7) + 1 = 2 (Tuesday).
		int d1 = weekday(t), d2 = (d1 + 2) % 7 + 1;
		click(add, WEEKDAY_BOXES[d1 - 1]);
		click(add, WEEKDAY_BOXES[d2 - 1]);
		pick(add, R.id.et_start_time, t);
		click(add, R.id.btnComplete);
		JsonObject p = plan(me, 4);
		// Picking chosen weekdays is stored as repeat1 4.
		assertEquals(4, p.get("repeat1").getAsInt());
		await("alarm", () -> alarm(AlarmReceiverZDY_dqq.class, p) != null);
		// Today's time is already past, so the next ring is on d2, three days on, which comes
		// before d1 a week later.
		assertEquals(next(t, d1, d2), alarm(AlarmReceiverZDY_dqq.class, p).triggerAtTime);
		Activity shown = start(ActivityBabyPlanZiDingYiDisplay_dqq.class, started(ActivityBabyPlanZiDingYiDisplay_dqq.class));
		await("row", () -> texts(shown).contains("小明|练琴|" + hm(t) + "|自定义|"));
		Activity check = open(shown, ActivityBabyPlanZiDingYiCheck_dqq.class);
		// Unticking d2 leaves only d1, so the alarm moves to the same weekday next week.
		click(check, WEEKDAY_BOXES[d2 - 1]);
		type(check, R.id.et_title, "练字");
		tap(check, "修改");
		await("moved", () -> p.get("title").getAsString().equals("练字")
				&& alarm(AlarmReceiverZDY_dqq.class, p).triggerAtTime == next(t, d1));
		delete(check);
		await("deleted", () -> !Plans.plans.contains(p) && alarm(AlarmReceiverZDY_dqq.class, p) == null);
	}

	// a ring shows the plan and sets the next ring, which rings again; an activity's end says 结束
	@Test
	public void alarmsRing() throws Exception {
		String me = user("小明");
		// Built directly without the list screen; the add screen works without a launch intent.
		Activity add = start(ActivityBabyPlanJieSong_dqq.class);
		pickName(add, R.id.et_name, "小明");
		type(add, R.id.et_title, "放学");
		click(add, R.id.rb_mt);
		// One minute ahead, with daily repeat.
		pick(add, R.id.et_start_time, at(1));
		click(add, R.id.btnComplete);
		JsonObject p = plan(me, 1);
		// Two rounds show that a ring reschedules and the rescheduled alarm rings again.
		for (int ring = 0; ring < 2; ring++) {
			await("alarm", () -> alarm(AlarmReceiverJS_dqq.class, p) != null);
			// Delivers the alarm's saved intent and returns the intent of the screen its receiver
			// starts.
			Intent screen = ring(alarm(AlarmReceiverJS_dqq.class, p));
			assertEquals(id(p), screen.getStringExtra("alarm_id"));
			// Read before the screen starts, so the new trigger should be about one day after this
			// instant.
			long now = System.currentTimeMillis();
			// Clears earlier dialogs so the await below only sees the one this ring opens.
			ShadowAlertDialog.reset();
			start(BabyPlanAlarmAgainSettingJS_dqq.class, screen);
			await("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("放学计划时间开始!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ScheduledAlarm again = alarm(AlarmReceiverJS_dqq.class, p);
			// A two-minute tolerance covers the gap between now and the first trigger, which was
			// set up to one minute ahead.
			assertTrue(Math.abs(again.triggerAtTime - now - DAY) < 120000);
		}
		JsonObject hd = addPlan("{\"plantype\":3,\"title\":\"春游\",\"isopen\":1,\"babyname\":\"小明\"}");
		// The end-of-activity receiver is called straight with the plan id under alarm_id2, the
		// extra its scheduled alarm carries.
		app().sendBroadcast(new Intent(app(), AlarmReceiverHDEndAlarm_dqq.class).putExtra("alarm_id2", id(hd)));
		ShadowAlertDialog.reset();
		start(BabyPlanAlarmAgainSettingHDEndAlarm_dqq.class, started(BabyPlanAlarmAgainSettingHDEndAlarm_dqq.class));
		await("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("春游计划时间结束!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	// the baby table: a row added alone is found by its title and deleted by it
	@Test
	public void babyTableKeepsRows() {
		// Uses only the local database; no server is involved.
		DBManager db = new DBManager(app());
		db.add(0, "喂奶", "100ml", "1", "08:00", "08:30");
		assertEquals("100ml", db.searchData("喂奶").get(0).content);
		db.delData("喂奶");
		// The table must be empty again after deleting by title.
		assertTrue(db.searchAllData().isEmpty());
		BabyInfo nap = new BabyInfo();
		nap.title = "午睡";
		// The list form of add stores a BabyInfo that has only a title set.
		db.add(Collections.singletonList(nap));
		assertEquals(1, db.searchData("午睡").size());
	}

	// at boot the signed-in user's open plans of all four kinds get their alarms again
	@Test
	public void bootRestoresAlarms() throws Exception {
		user("小明");
		// once is two days ahead; t is two minutes past; s is tomorrow at the current minute; e is
		// one hour after s.
		Calendar once = at(2 * DAY / 60000), t = at(-2), s = at(DAY / 60000), e = at(DAY / 60000 + 60);
		// The weekday after today, wrapping Sunday (7) to Monday (1).
		int d = weekday(t) % 7 + 1;
		// repeat1 1 stores a full date and time and rings once at that instant.
		JsonObject js1 = addPlan("{\"plantype\":1,\"isopen\":1,\"repeat1\":1,\"repeat2\":\"\",\"startTime\":\"" + ymdhm(once) + "\"}");
		JsonObject js2 = addPlan("{\"plantype\":1,\"isopen\":1,\"repeat1\":2,\"repeat2\":\"\",\"startTime\":\"" + hm(t) + "\"}");
		// Switched off, so boot must skip it.
		JsonObject off = addPlan("{\"plantype\":1,\"isopen\":0,\"repeat1\":2,\"repeat2\":\"\",\"startTime\":\"" + hm(t) + "\"}");
		// Medication with repeat1 3 is expected to ring Monday to Friday, as the next(t, 1, 2, 3,
		// 4, 5) check shows.
		JsonObject fy = addPlan("{\"plantype\":2,\"isopen\":1,\"repeat1\":3,\"repeat2\":\"\",\"startTime\":\"" + hm(t) + "\"}");
		// Custom weekdays go in repeat2 as a comma-terminated list.
		JsonObject zdy = addPlan("{\"plantype\":4,\"isopen\":1,\"repeat1\":4,\"repeat2\":\"" + d + ",\",\"startTime\":\"" + hm(t) + "\"}");
		JsonObject hd = addPlan("{\"plantype\":3,\"isopen\":1,\"startTime\":\"" + hm(s) + "\",\"endTime\":\"" + hm(e) + "\",\"calStart\":\""
				+ ymd(s) + "\",\"calEnd\":\"" + ymd(e) + "\"}");
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Six alarms: two pick-up, one medication, one custom, and the activity's start and end;
		// the switched-off plan adds none.
		await("alarms", () -> alarms().size() == 6);
		// each receiver keeps the broadcast alive until its plans are back
		for (BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)))
			assertTrue(r.getClass().getName(), shadowOf(r).wentAsync());
		assertEquals(once.getTimeInMillis(), alarm(AlarmReceiverJS_dqq.class, js1).triggerAtTime);
		assertEquals(next(t), alarm(AlarmReceiverJS_dqq.class, js2).triggerAtTime);
		assertNull(alarm(AlarmReceiverJS_dqq.class, off));
		assertEquals(next(t, 1, 2, 3, 4, 5), alarm(AlarmReceiverFY_dqq.class, fy).triggerAtTime);
		assertEquals(next(t, d), alarm(AlarmReceiverZDY_dqq.class, zdy).triggerAtTime);
		assertEquals(s.getTimeInMillis(), alarm(AlarmReceiverHDStartAlarm_dqq.class, hd).triggerAtTime);
		ScheduledAlarm end = alarm(AlarmReceiverHDEndAlarm_dqq.class, hd);
		assertEquals(e.getTimeInMillis(), end.triggerAtTime);
		// The end alarm carries the plan id under alarm_id2, the same extra that alarmsRing sends.
		assertEquals(id(hd), shadowOf(end.operation).getSavedIntent().getStringExtra("alarm_id2"));
	}

	// timetable people: add a member (twice: already added), week view hosting the days, edit a day, multi-delete
	@Test
	public void timetable() throws Exception {
		String me = user("小红");
		Activity people = start(ActivityBabyPlanScheduleBabyName_dqq.class);
		tap(people, "管理");
		Activity manage = start(ActivityBabyPlanManage_dqq.class, started(ActivityBabyPlanManage_dqq.class));
		AdapterView<?> members = manage.findViewById(R.id.lv_manage);
		// The linked person plus the fixed 其他 entry.
		await("members", () -> members.getCount() == 2);
		assertEquals("其他", members.getItemAtPosition(1));
		shadowOf(members).performItemClick(0);
		Intent intent = started(ActivityBabyPlanAddBabyName_dqq.class);
		// The same intent is started twice, so the second save repeats the same name and is
		// refused with a toast.
		for (int i = 0; i < 2; i++) {
			Activity add = start(ActivityBabyPlanAddBabyName_dqq.class, intent);
			assertEquals("小红", text(add, R.id.et_babyname));
			click(add, R.id.btnComplete);
		}
		await("already added", () -> "您已添加这个人员".equals(ShadowToast.getTextOfLatestToast()));
		// The refused second save leaves exactly one stored name.
		assertEquals("[小红]", Plans.babys.get(me).toString());
		Activity list = start(ActivityBabyPlanScheduleBabyName_dqq.class, started(ActivityBabyPlanScheduleBabyName_dqq.class));
		AdapterView<?> names = list.findViewById(R.id.lv_manage);
		await("people", () -> names.getCount() == 1);
		shadowOf(names).performItemClick(0);
		// The week screen is an ActivityGroup that hosts one day screen at a time.
		ActivityGroup week = start(ActivityBabyPlanScheduleShow_dqq.class, started(ActivityBabyPlanScheduleShow_dqq.class));
		int today = weekday(Calendar.getInstance()), next = today % 7 + 1;
		// It opens on today's day view.
		assertEquals(DAY_VIEWS[today - 1], page(week));
		// Day tabs are tagged with their weekday number as a string.
		week.findViewById(R.id.ll_schedule_week).findViewWithTag(String.valueOf(next)).performClick();
		// Today at 08:mm, keeping the current minute.
		Calendar eight = at(0);
		eight.set(Calendar.HOUR_OF_DAY, 8);
		// courses[0] is the empty text the day holds before the first edit.
		String[] courses = { "", "语文", "数学" };
		for (int i = 1; i < 3; i++) {
			tap(week, "编辑");
			intent = started(ActivityBabyPlanScheduleUpdate_dqq.class);
			// The edit screen receives the chosen weekday and the person's name.
			assertEquals(next + " 小红", intent.getStringExtra("currIndex") + " " + intent.getStringExtra("name"));
			Activity edit = start(ActivityBabyPlanScheduleUpdate_dqq.class, intent);
			String was = courses[i - 1], course = courses[i];
			await("loaded", () -> text(edit, R.id.scheduleInsert_et1_2).equals(was));
			type(edit, R.id.scheduleInsert_et1_2, course);
			pick(edit, R.id.scheduleInsert_et1_4, eight);
			click(edit, R.id.btnComplete);
			// Saving starts the week screen again, which must open on the edited day.
			ActivityGroup shown = week = start(ActivityBabyPlanScheduleShow_dqq.class, started(ActivityBabyPlanScheduleShow_dqq.class));
			assertEquals(DAY_VIEWS[next - 1], page(shown));
			await("course", () -> texts(shown).contains("|小红|") && texts(shown).contains("|" + course + "|" + hm(eight) + "|"));
		}
		// Editing twice updates one timetable record for 小红 rather than adding another.
		assertEquals(1, Plans.timetables.stream().filter(o -> o.get("name").getAsString().equals("小红")).count());
		// Enters select mode, selects all, then deletes, which must remove both the person and
		// their timetable.
		click(list, R.id.tv_schedule_select);
		tap(list, "全选");
		tap(list, "删除");
		await("removed", () -> Plans.babys.get(me).isEmpty()
				&& Plans.timetables.stream().noneMatch(o -> o.get("name").getAsString().equals("小红")));
		assertEquals(0, names.getCount());
	}

	// add screens check their fields in order before saving
	@Test
	public void addScreensCheckFields() throws Exception {
		String me = user("小明");
		Activity js = start(ActivityBabyPlanJieSong_dqq.class);
		// With every field empty, the name is checked first.
		click(js, R.id.btnComplete);
		assertEquals("姓名不能为空！！", ShadowToast.getTextOfLatestToast());
		type(js, R.id.et_name, "小明");
		// Custom repeat with no weekday ticked is refused.
		click(js, R.id.rb_zdy);
		click(js, R.id.btnComplete);
		assertEquals("星期不能为空！！", ShadowToast.getTextOfLatestToast());
		Activity fy = start(ActivityBabyPlanFuYao_dqq.class);
		type(fy, R.id.et_fuyao_name, "小明");
		click(fy, R.id.btnComplete);
		assertEquals("标题不能为空！！", ShadowToast.getTextOfLatestToast());
		type(fy, R.id.et_fuyao_title, "吃药");
		// Title and time are now set, so the medicine name is the next field found missing.
		pick(fy, R.id.et_fuyao_start_time, at(5));
		click(fy, R.id.btnComplete);
		assertEquals("药品名称不能为空！！", ShadowToast.getTextOfLatestToast());
		// No failed check may store a plan.
		assertTrue(Plans.plans.stream().noneMatch(o -> o.get("username").getAsString().equals(me)));
	}

	// a plan gone from the server: editing and deleting report the failure and stay
	@Test
	public void failedRepliesAreReported() throws Exception {
		user("小明");
		// A daily custom plan posted directly so the check screen has something to load.
		JsonObject p = addPlan("{\"plantype\":4,\"isopen\":1,\"repeat1\":2,\"repeat2\":\"\",\"startTime\":\"08:00\",\"title\":\"练琴\","
				+ "\"babyname\":\"小明\",\"content\":\"\"}");
		Activity list = start(ActivityBabyPlanZiDingYiDisplay_dqq.class);
		await("row", () -> texts(list).contains("练琴"));
		Activity check = open(list, ActivityBabyPlanZiDingYiCheck_dqq.class);
		// Removed from the server after the screen loaded, so the server now fails both the edit
		// and the delete.
		Plans.plans.remove(p);
		tap(check, "修改");
		await("edit failed", () -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		delete(check);
		await("delete failed", () -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed edit or delete starts no other screen.
		assertNull(nextStarted());
	}

	/**
	 * Creates two fresh accounts, links the second to the first with the given alias, and signs in
	 * the first; the alias is what the name pickers list.
	 */
	String user(String alias) throws Exception {
		String me = newUser(), kid = newUser();
		Members.link(me, kid);
		Members.links.get(me).get(kid).addProperty("alias", alias);
		token = signIn(me);
		return me;
	}

	/**
	 * Posts to the plan server with the session token and returns the stored object for the
	 * reply's _id, so later reads see server-side changes.
	 */
	JsonObject addPlan(String json) throws Exception {
		String id = JsonParser.parseString(post("http://api.example:6112/addplan", json, token)).getAsJsonObject().get("_id")
				.getAsString();
		return Plans.plan(app().getName(), id);
	}

	/**
	 * Polls until this user has exactly one plan of the given type; the list is cleared on each
	 * poll so matches are not counted twice.
	 */
	static JsonObject plan(String me, int type) throws Exception {
		List<JsonObject> l = new ArrayList<JsonObject>();
		await("plan saved", () -> {
			l.clear();
			Plans.plans.stream().filter(o -> o.get("username").getAsString().equals(me) && o.get("plantype").getAsInt() == type)
					.forEach(l::add);
			return l.size() == 1;
		});
		// Returns the server's own object, so tests can await its later changes.
		return l.get(0);
	}

	static String id(JsonObject p) {
		return p.get("_id").getAsString();
	}

	static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Matches on the receiver class of the saved intent and on a request code equal to the plan
	 * id, so plan ids must parse as int; answers the first match or null.
	 */
	static ScheduledAlarm alarm(Class<?> receiver, JsonObject plan) {
		for (ScheduledAlarm a : alarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())
					&& shadowOf(a.operation).getRequestCode() == Integer.parseInt(id(plan)))
				return a;
		return null;
	}

	static Intent ring(ScheduledAlarm a) throws InterruptedException {
		// Takes the intent before cancelling the PendingIntent, then delivers it as the alarm
		// would.
		Intent i = shadowOf(a.operation).getSavedIntent();
		a.operation.cancel();
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		idle();
		// Only the pick-up receiver's screen is expected, so this fits pick-up alarms.
		return started(BabyPlanAlarmAgainSettingJS_dqq.class);
	}

	/**
	 * Pops started intents until one targets cls, dropping any that do not; the one-element array
	 * carries the match out of the lambda.
	 */
	static Intent started(Class<?> cls) throws InterruptedException {
		Intent[] found = new Intent[1];
		await(cls.getSimpleName() + " started", () -> {
			for (Intent i; (i = nextStarted()) != null;)
				if (i.getComponent().getClassName().equals(cls.getName()))
					return (found[0] = i) != null;
			return false;
		});
		return found[0];
	}

	<T extends Activity> T open(Activity list, Class<T> cls) throws InterruptedException {
		// Always opens the first row, so the wanted plan must be listed first.
		shadowOf((AdapterView<?>) list.findViewById(R.id.lv_main)).performItemClick(0);
		return start(cls, started(cls));
	}

	static Class<?> page(ActivityGroup week) {
		LocalActivityManager m = week.getLocalActivityManager();
		// The class of the day screen the group is showing at the moment.
		return m.getActivity(m.getCurrentId()).getClass();
	}

	static void delete(Activity a) {
		tap(a, "删除");
		// Confirms the delete by pressing the positive button of the latest alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void touch(Activity a, int id) {
		// Sends a single ACTION_UP event at (0, 0) with zero times, then runs main-thread tasks.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	static void pickName(Activity a, int id, String name) throws Exception {
		touch(a, id);
		// Moves the main looper clock 300 ms ahead so tasks posted with a delay in that window run
		// and the name dialog shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AdapterView<?> lv = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		// The names load asynchronously, so this waits until the adapter holds the wanted one.
		await("names", () -> ((ArrayAdapter<String>) lv.getAdapter()).getPosition(name) >= 0);
		int pos = ((ArrayAdapter<String>) lv.getAdapter()).getPosition(name);
		// The position is also passed as the row id.
		lv.performItemClick(null, pos, pos);
		idle();
	}

	/**
	 * Handles two dialog shapes: a TimePickerDialog for time-only fields, or a dialog holding
	 * date_picker and time_picker for date and time; either way the positive button confirms.
	 */
	static void pick(Activity a, int id, Calendar c) {
		touch(a, id);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof TimePickerDialog)
			((TimePickerDialog) d).updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		else {
			((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			((TimePicker) d.findViewById(R.id.time_picker)).setHour(c.get(Calendar.HOUR_OF_DAY));
			((TimePicker) d.findViewById(R.id.time_picker)).setMinute(c.get(Calendar.MINUTE));
		}
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Clicks the first view, in depth-first order, whose text equals the given text exactly; the
	 * test fails if there is none.
	 */
	static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("no view " + text, v);
		v.performClick();
		idle();
	}

	/**
	 * Preorder search; a child that holds a match is searched a second time to return that match.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i), text) != null)
				return find(((ViewGroup) v).getChildAt(i), text);
		return null;
	}

	/**
	 * Now plus the given minutes, with seconds and milliseconds zeroed to match minute-level
	 * picks; for example, at(-2) at 10:00:37 gives 09:58:00.
	 */
	static Calendar at(long minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, (int) minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	static int weekday(Calendar c) {
		// Turns Calendar's Sunday = 1 … Saturday = 7 into Monday = 1 … Sunday = 7: Monday 2 gives
		// (7 % 7) + 1 = 1, and Sunday 1 gives 6 + 1 = 7.
		return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	/**
	 * Starts today at t's hour and minute and steps one day at a time until the time is in the
	 * future and, when days are given, falls on one of them; with no days, the first future day is
	 * taken.
	 */
	static long next(Calendar t, int... days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// For example, on Wednesday at 10:00 with t at 09:58 and days {2, 5}: Wednesday is past,
		// Thursday (4) is not listed, so Friday at 09:58 is returned.
		while (c.getTimeInMillis() <= System.currentTimeMillis() || days.length > 0
				&& !java.util.Arrays.stream(days).anyMatch(x -> x == weekday(c)))
			c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	static String hm(Calendar c) {
		// %tR gives a 24-hour HH:mm, the form plans store for times.
		return String.format("%tR", c);
	}

	static String ymd(Calendar c) {
		// %tF gives yyyy-MM-dd.
		return String.format("%tF", c);
	}

	static String ymdhm(Calendar c) {
		return ymd(c) + " " + hm(c);
	}
}
