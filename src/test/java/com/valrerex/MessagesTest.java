/*
 * Robolectric tests of the app's message screens against a stub server: messages are planted by
 * posting to the stub message API as their sender, then the list, detail, send, cropper and SOS
 * map activities are driven through their views. Results are checked in views, toasts and popups,
 * and in the stub's shared stores Messages.messages, OssStore.objects and StandIns.pushes. Each
 * test creates its own users with newUser, so rows and stored messages from other tests do not
 * match its lookups. Screen changes are checked through await conditions rather than by one
 * immediate check.
 */
package com.valrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.Accounts;
import stubserver.Members;
import stubserver.Messages;
import stubserver.OssStore;
import stubserver.StandIns;

/**
 * The tall screen qualifier gives every test the same large display, so many list rows can be laid
 * out as children at once.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class MessagesTest extends AppTestBase {

	/**
	 * Logs the named user in with the fixed password and returns the usertoken field of the reply;
	 * send uses it so each message is posted with its sender's token.
	 */
	static String token(String name) throws Exception {
		String reply = post("http://api.example:6111/userloginnew", "{\"username\":\"" + name + "\",\"password\":\"pw123456\"}", null);
		return JsonParser.parseString(reply).getAsJsonObject().get("usertoken").getAsString();
	}

	/** posts a message through the stand-in as the app does; answers its id */
	static String send(String from, String to, String text, int type, Date at) throws Exception {
		// Builds the same message fields the app posts; an attachment array holding one empty
		// string is what a text-only send stores, as sendTextAloneAndRefusals checks.
		JsonObject m = new JsonObject();
		JsonArray att = new JsonArray();
		att.add("");
		m.addProperty("msg", text);
		m.addProperty("senduser", from);
		m.addProperty("receiveuser", to);
		// The send date is formatted in local time to whole seconds, so the list's relative times
		// are only exact to about a second.
		m.addProperty("senddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at));
		m.addProperty("msgtype", type);
		m.addProperty("status", 0);
		m.add("attachment", att);
		String reply = post("http://msgapi.example:6111/postmessage", m.toString(), token(from));
		return JsonParser.parseString(reply).getAsJsonObject().get("msgid").getAsString();
	}

	/**
	 * Linear search of the stub's messages by _id; null means the message is no longer stored,
	 * which the delete tests use as proof of removal.
	 */
	static JsonObject stored(String id) {
		for (JsonObject m : Messages.messages)
			if (m.get("_id").getAsString().equals(id))
				return m;
		return null;
	}

	/**
	 * Keeps overwriting the match, so it returns the last message to that user in store order, or
	 * null when there is none.
	 */
	static JsonObject lastTo(String user) {
		JsonObject last = null;
		for (JsonObject m : Messages.messages)
			if (m.get("receiveuser").getAsString().equals(user))
				last = m;
		return last;
	}

	/**
	 * setup runs the activity through create, start and resume; idle then runs the work it queued
	 * before rows are looked up.
	 */
	static ActivityController<ActivityMessageList> list() {
		ActivityController<ActivityMessageList> c = Robolectric.buildActivity(ActivityMessageList.class).setup();
		idle();
		return c;
	}

	static ListView lv(Activity a) {
		return (ListView) a.findViewById(R.id.lvMessages);
	}

	static View row(Activity a, String text) {
		return row(lv(a), text);
	}

	static void tap(Activity a, String text) {
		View r = row(a, text);
		lv(a).performItemClick(r, lv(a).getPositionForView(r), 0);
		idle();
	}

	/**
	 * Scrolls to the last position and waits until it is really visible before taking the last
	 * child, which the first test clicks as the load-more footer.
	 */
	static View end(ListView lv) throws Exception {
		lv.setSelection(lv.getCount() - 1);
		await("end shown", () -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		return lv.getChildAt(lv.getChildCount() - 1);
	}

	/**
	 * One down at y=10, a move to y=600 and an up there, all at x=50 with the same time stamp,
	 * form a 590-pixel downward drag that the list answers by loading the newest page.
	 */
	static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } })
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		idle();
	}

	// an empty list, then a pull shows the newest page with labels and times, the footer appends the next page
	@Test
	public void listShowsPagesRefreshesAndAppends() throws Exception {
		String me = newUser(), mom = newUser();
		signIn(me);
		ActivityMessageList a = list().get();
		await("empty", () -> popup().contains("暂时没有消息"));
		// (3*3600+30)*1000 = 10,830,000 ms, so the oldest message is 3 hours 30 seconds old.
		long early = System.currentTimeMillis() - (3 * 3600 + 30) * 1000L;
		send(mom, me, "最早的一条", 1, new Date(early));
		// With the SOS and system messages this makes 21 messages, one more than the 20 on the
		// first page, so the oldest one is left for the footer.
		for (int i = 0; i < 18; i++)
			send(mom, me, "消息" + i, 1, new Date());
		send(mom, me, "39.9|116.4|救命", 4, new Date());
		send(mom, me, "今天下午三点在学校门口\r\n等你一起回家", 0, new Date());
		pull(lv(a));
		await("first page", () -> a.lMessages.size() == 20 && row(a, "消息17") != null);
		// The row shows the system text with its line break dropped and cut after its twelfth
		// character.
		View sys = row(a, "今天下午三点在学校门口等|");
		assertTrue(texts(sys).contains("系统消息") && texts(sys).contains(mom));
		assertTrue(texts(row(a, "39.9|116.4|救命")).contains("SOS消息"));
		// Member messages (type 1) show their label, the text and an age in seconds; type 0 shows
		// the system label and type 4 the SOS label.
		assertTrue(texts(row(a, "消息17")).matches(".*成员消息\\|消息17\\|\\d+秒前\\|"));
		assertNull(row(a, "最早的一条"));
		View footer = end(lv(a));
		footer.performClick();
		await("next page", () -> a.lMessages.size() == 21);
		end(lv(a));
		Matcher m = Pattern.compile("3小时0分(\\d+)秒前").matcher(texts(row(a, "最早的一条")));
		// The age label must read 3 hours 0 minutes S seconds; e.g. 10,832 seconds elapsed gives
		// S=32, and 10,832-10,800-32=0 lies within the 2-second allowance.
		assertTrue(m.find() && Math.abs((System.currentTimeMillis() - early) / 1000 - 3 * 3600 - Long.parseLong(m.group(1))) <= 2);
		footer.performClick();
		// All 21 messages are loaded, so a second footer click finds nothing more.
		await("no more", () -> popup().contains("没有消息了"));
	}

	// long-press and check rows, delete them, the list reloads without them; a refused delete says so
	@Test
	public void listDeletesSelectedMessages() throws Exception {
		String me = newUser(), mom = newUser();
		String a1 = send(mom, me, "第一条", 1, new Date()), b = send(mom, me, "第二条", 1, new Date()),
				c = send(mom, me, "第三条", 1, new Date());
		signIn(me);
		ActivityMessageList a = list().get();
		await("rows", () -> row(a, "第一条") != null);
		View rb = row(a, "第二条");
		// Calling the long-click listener directly puts the list into selection mode with the
		// pressed row already checked.
		lv(a).getOnItemLongClickListener().onItemLongClick(lv(a), rb, lv(a).getPositionForView(rb), 0);
		idle();
		assertTrue(((CheckBox) row(a, "第二条").findViewById(R.id.cbselect)).isChecked());
		row(a, "第三条").findViewById(R.id.cbselect).performClick();
		click(a, R.id.btndelselected);
		// Only the first message stays, both in the reloaded list and in the store.
		await("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && a.lMessages.size() == 1);
		assertTrue(stored(a1) != null && stored(b) == null && stored(c) == null);
		await("reloaded", () -> row(a, "第一条") != null && row(a, "第二条") == null);
		click(a, R.id.ivMoreOperate);
		row(a, "第一条").findViewById(R.id.cbselect).performClick();
		// The stub no longer holds the checked message, so this delete is refused and the failure
		// popup is expected.
		Messages.messages.remove(stored(a1));
		click(a, R.id.btndelselected);
		await("refused", () -> popup().contains("删除失败"));
	}

	// the detail shows text, sender and portrait; reply goes to the sender; delete removes it and reloads the list
	@Test
	public void detailShowsRepliesAndDeletes() throws Exception {
		String me = newUser(), mom = newUser();
		Members.link(me, mom);
		// A 70x70 portrait under the sender's path lets a bitmap width of 70 prove the detail
		// loaded that exact image.
		OssStore.objects.put("/zwwlanxin/userappfiles/userfiles/" + mom + "/portrait.jpg", jpeg(70, 70));
		Accounts.users.get(mom).addProperty("pushclientid", "cid-" + mom);
		String id = send(mom, me, "早点回家", 1, new Date());
		signIn(me);
		ActivityController<ActivityMessageList> lc = list();
		await("row", () -> row(lc.get(), "早点回家") != null);
		tap(lc.get(), "早点回家");
		Intent open = nextStarted();
		assertEquals(id, open.getStringExtra("_id"));
		ActivityMessageInfo d = start(ActivityMessageInfo.class, open);
		await("detail", () -> texts(d).contains("早点回家") && bitmapWidth(d.ivToMember) == 70);
		assertTrue(texts(d).contains(mom));
		// The click sits inside the condition, so each retry clicks again and inspects the newest
		// started intent until it targets the send screen.
		await("reply", () -> {
			d.btnReback.performClick();
			Intent r = nextStarted();
			return ActivitySendMessage.class.getName().equals(r.getComponent().getClassName())
					&& mom.equals(r.getStringExtra("username")) && ("cid-" + mom).equals(r.getStringExtra("pushClientID"));
		});
		click(d, R.id.btnDelete);
		assertTrue(popup().contains("您真的要删除消息？"));
		// Confirming shows the success popup; confirming that closes the detail and starts the
		// list with reload set.
		popupOk();
		await("deleted", () -> popup().contains("消息删除成功"));
		assertNull(stored(id));
		popupOk();
		assertTrue(d.isFinishing());
		Intent reload = nextStarted();
		assertTrue(reload.getBooleanExtra("reload", false));
		// The reload intent goes to the existing list instance, which must then drop the deleted
		// row.
		lc.newIntent(reload);
		await("list without it", () -> lc.get().lMessages.isEmpty() && row(lc.get(), "早点回家") == null);
	}

	// a picture through the cropper, both sizes uploaded, the message stored and pushed; the receiver sees it
	@Test
	public void sendMessageWithPicture() throws Exception {
		String me = newUser(), dad = newUser();
		Accounts.users.get(dad).addProperty("pushclientid", "cid-" + dad);
		signIn(me);
		ActivitySendMessage s = start(ActivitySendMessage.class, new Intent(app(), ActivitySendMessage.class)
				.putExtra("username", dad).putExtra("useralias", dad).putExtra("pushClientID", "cid-" + dad));
		assertTrue(texts(s).contains("发送给" + dad));
		click(s, R.id.btnAddpic);
		IntentForResult crop = shadowOf(s).getNextStartedActivityForResult();
		// The add-picture button starts the cropper for result with request code 10.
		assertEquals(10, crop.requestCode);
		ActivityCropper c = start(ActivityCropper.class, crop.intent);
		File photo = new File(app().getExternalCacheDir(), "photo.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), jpeg(640, 480));
		// The cropper's own request is answered with a 640x480 photo in the external cache
		// directory, after which the cropper returns its result.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		assertTrue(c.isFinishing());
		// The cropper's result code and intent are handed back to the send screen under the
		// original request.
		shadowOf(s).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertTrue(bitmapWidth(s.ivBroswer) > 0);
		type(s, R.id.etMessage, "看看这张照片");
		click(s, R.id.btnPostMessage);
		await("sent", () -> s.isFinishing() && lastTo(dad) != null);
		JsonObject m = lastTo(dad);
		String pic = m.getAsJsonArray("attachment").get(0).getAsString();
		assertEquals(me, m.get("senduser").getAsString());
		String dir = "/zwwlanxin/userappfiles/userfiles/" + dad + "/msgimgs/" + pic;
		// The picture is uploaded twice under the receiver's msgimgs folder: the full image and a
		// _sm copy, both named by the attachment value.
		assertTrue(OssStore.objects.containsKey(dir + ".jpg") && OssStore.objects.containsKey(dir + "_sm.jpg"));
		JsonObject push = StandIns.pushes.get(StandIns.pushes.size() - 1);
		assertEquals("cid-" + dad, push.get("CLIENTID").getAsString());
		// The push payload is the message id, type 1, sender and text joined by carets.
		assertEquals(m.get("_id").getAsString() + "^1^" + me + "^看看这张照片", push.get("TransmissionContent").getAsString());
		signIn(dad);
		ActivityMessageList a = list().get();
		await("thumbnail", () -> row(a, "看看这张照片") != null && bitmapWidth((ImageView) row(a, "看看这张照片").findViewById(R.id.ivFigure)) == 70);
		// Delivering that payload as a push opens the message detail for the receiver.
		PushTest.deliver(push.get("TransmissionContent").getAsString());
		ActivityMessageInfo d = start(ActivityMessageInfo.class, nextStarted());
		await("picture", () -> bitmapWidth(d.ivBroswer) == 70 && texts(d).contains("看看这张照片"));
		d.ivBroswer.performClick();
		await("viewer", () -> bitmapWidth(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.imgv)) == 70);
	}

	// text alone is stored and pushed (cut to 19 chars); an empty text and an unknown receiver are refused
	@Test
	public void sendTextAloneAndRefusals() throws Exception {
		String me = newUser(), dad = newUser();
		signIn(me);
		// Push count before sending; only the text send below may add to it.
		int pushes = StandIns.pushes.size();
		ActivitySendMessage s = start(ActivitySendMessage.class,
				new Intent(app(), ActivitySendMessage.class).putExtra("username", dad).putExtra("pushClientID", "cid"));
		click(s, R.id.btnPostMessage);
		assertTrue(popup().contains("请填写消息内容"));
		type(s, R.id.etMessage, "晚上回来吃饭，我做了你最爱吃的红烧肉和糖醋排骨");
		click(s, R.id.btnPostMessage);
		await("sent", () -> s.isFinishing());
		assertEquals("", lastTo(dad).getAsJsonArray("attachment").get(0).getAsString());
		// The 23-character text is cut to its first 19 characters plus "..." in the push.
		assertEquals("晚上回来吃饭，我做了你最爱吃的红烧肉和...", StandIns.pushes.get(pushes).get("text").getAsString());
		ActivitySendMessage x = start(ActivitySendMessage.class,
				new Intent(app(), ActivitySendMessage.class).putExtra("username", "nobody" + me));
		type(x, R.id.etMessage, "你好");
		click(x, R.id.btnPostMessage);
		await("refused", () -> "发送消息不成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(x.isFinishing());
		// The refused send adds no push.
		assertEquals(pushes + 1, StandIns.pushes.size());
	}

	// an SOS message opens the map: marker at the position, address, navigation and follow
	@Test
	public void sosMessageMap() throws Exception {
		String me = newUser(), mom = newUser();
		// An SOS message (type 4) carries latitude, longitude and text joined by bars.
		send(mom, me, "39.915|116.404|我遇到危险了", 4, new Date());
		signIn(me);
		Address addr = new Address(java.util.Locale.CHINA);
		addr.setAddressLine(0, "北京市东城区东长安街");
		// The shadow geocoder returns this address for any position, so it must appear in the
		// screen's address text.
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(addr));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.9);
		l.setLongitude(116.3);
		l.setTime(System.currentTimeMillis());
		// The simulated current location supplies the start point used later in the navigation
		// link.
		shadowOf((LocationManager) app().getSystemService(LocationManager.class)).simulateLocation(l);
		ActivityMessageList a = list().get();
		await("row", () -> row(a, "39.915|116.404|") != null);
		tap(a, "39.915|116.404|");
		Intent i = nextStarted();
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ActivityTempMessage t = start(ActivityTempMessage.class, i);
		// Navigation is enabled once the address has been shown.
		await("address", () -> texts(t).contains("（TA）在北京市东城区东长安街附近") && t.findViewById(R.id.btnNav).isEnabled());
		assertTrue(texts(t).contains(mom + "|我遇到危险了|"));
		Marker mk = (Marker) ((MapView) t.findViewById(R.id.bmapView)).getMap().getOverlays().get(0);
		assertEquals(39.915, mk.getPosition().latitude, 1e-9);
		assertEquals(116.404, mk.getPosition().longitude, 1e-9);
		click(t, R.id.btnNav);
		Intent nav = nextStarted();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		// The geo URI carries the message position as destination and the simulated current
		// location as saddr.
		assertTrue(nav.getDataString(), nav.getDataString().startsWith("geo:39.915,116.404?saddr=39.9,116.3"));
		click(t, R.id.btnFllow);
		Intent follow = nextStarted();
		assertEquals(ActivityShowTargetCurrentMap.class.getName(), follow.getComponent().getClassName());
		assertEquals(mom, follow.getStringExtra("username"));
		// The follow intent is also expected to carry an extra keyed by the sender's name with the
		// same name as its value.
		assertEquals(mom, follow.getStringExtra(mom));
		assertTrue(follow.getBooleanExtra("keeplocation", false));
	}
}
