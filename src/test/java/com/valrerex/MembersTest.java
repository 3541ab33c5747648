/*
 * Robolectric tests of the member features: the member list, adding members and devices, reviewing
 * applications, the options screen, deleting, editing alias and relation, searching, and ticking
 * members for the map or the track. Users and member links are set up straight in the server's
 * Accounts and Members stores. The shared chat session is switched with chatIn to act as another
 * user. Screens are checked through the intents they queue, read with started, and through those
 * stores. ChatTest also uses chatIn, popupClick, started and NONE.
 */
package com.valrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonObject;
import com.valrerex.Model.MembersModel;
import com.valrerex.easemob.chatuidemo.activity.ChatActivity;
import com.valrerex.easemob.chatuidemo.activity.MainActivity;
import com.valrerex.easemob.chatuidemo.db.InviteMessgeDao;
import com.valrerex.easemob.chatuidemo.db.UserDao;

import stubserver.Accounts;
import stubserver.Members;
import stubserver.StandIns;

public class MembersTest extends AppTestBase {

	/**
	 * Clicks a view of the most recent popup window and idles so its follow-up runs before the
	 * next check.
	 */
	static void popupClick(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
		idle();
	}

	/**
	 * A callback that ignores every outcome, for calls whose effect the tests check in other ways.
	 */
	static final EMCallBack NONE = new EMCallBack() {
		public void onSuccess() {
		}

		public void onProgress(int progress, String status) {
		}

		public void onError(int code, String message) {
		}
	};

	static void chatIn(String name) {
		// Logs in to chat with an empty password in place of whichever user was signed in.
		EMChatManager.getInstance().login(name, "", NONE);
	}

	static boolean contact(String me, String other) {
		return chat(me, false).contains(other);
	}

	/** signs a user in to chat; answers their contacts, or the users asking to be one */
	static Collection<String> chat(String me, boolean asking) {
		chatIn(me);
		try {
			EMContactManager m = EMContactManager.getInstance();
			// asking picks the names of pending invitations instead of contacts; a failed query
			// fails the test.
			return asking ? m.getInvitations().keySet() : m.getContactUserNames();
		} catch (EaseMobException e) {
			throw new AssertionError(e);
		}
	}

	/** a signed-in user (also in chat) with a member; answers both names */
	String[] pair() throws Exception {
		// a is signed in to both the app and chat, so screens that touch chat work at once.
		String a = newUser(), b = newUser();
		Members.link(a, b);
		signIn(a);
		chatIn(a);
		return new String[] { a, b };
	}

	static void alias(String me, String member, String alias) {
		// Changes the alias in the server's link record of me to member; a missing link throws
		// NullPointerException.
		Members.links.get(me).get(member).addProperty("alias", alias);
	}

	static JsonObject link(String me, String member) {
		return Members.links.get(me).get(member);
	}

	static Intent started(Class<?> cls) {
		Intent i = nextStarted();
		// Asserts the next queued intent targets cls and answers it, so a test can check a screen
		// and then start it.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	static View row(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.lvLocationMembers);
		// Builds a fresh view for row i, so its widgets reflect the adapter's current state.
		return lv.getAdapter().getView(i, null, lv);
	}

	static CheckBox box(Activity a, int i) {
		return (CheckBox) row(a, i).findViewById(R.id.cbSelect);
	}

	static Intent options(String member) {
		// The extras the options screen reads: the member, the member name again as alias, grade 0
		// and s_MmIndex 0.
		return new Intent(RuntimeEnvironment.getApplication(), ActivityMemberOption.class).putExtra("username", member)
				.putExtra("alias", member).putExtra("grade", 0).putExtra("s_MmIndex", 0);
	}

	static String newDevice() throws Exception {
		// 100000000 + nextInt(899999999) runs from 100000000 to 999999998, so the name is d
		// followed by nine digits.
		String name = "d" + (100000000 + random.nextInt(899999999));
		// The device's password is sent hashed by Accounts.md5; the device test later types dev123
		// itself.
		post("http://api.example:6111/userregnew", "{\"username\":\"" + name + "\",\"mtel\":\"15" + random.nextInt(999999999)
				+ "\",\"email\":\"\",\"password\":\"" + Accounts.md5("dev123") + "\",\"terminaltype\":2}", null);
		return name;
	}

	// the list shows the members by alias, a row opens the options, a reload shows a new member
	@Test
	public void memberList() throws Exception {
		String[] p = pair();
		alias(p[0], p[1], "老爸");
		ActivityController<ActivityMemberList> c = Robolectric.buildActivity(ActivityMemberList.class).setup();
		ActivityMemberList a = c.get();
		await("list", () -> texts(a).contains("老爸|"));
		((ListView) a.findViewById(R.id.lvLocationMembers)).performItemClick(null, 0, 0);
		// A row click opens the options with the member, their alias and row index 0.
		Intent i = started(ActivityMemberOption.class);
		assertEquals(p[1], i.getStringExtra("username"));
		assertEquals("老爸", i.getStringExtra("alias"));
		assertEquals(0, i.getIntExtra("s_MmIndex", -1));
		String d = newUser();
		Members.link(p[0], d);
		// The reload extra is what makes the running list fetch again.
		c.newIntent(new Intent().putExtra("reload", true));
		await("reload", () -> texts(a).contains(d + "|"));
		// a row rebound to another member before its alias lookup answers keeps that member's alias
		await("alias looked up", () -> MemberAliasDBOperator.getInstance(app()).searchData(d).size() > 0);
		ListView lv = a.findViewById(R.id.lvLocationMembers);
		// Finds d's position, since the order of the two rows is not fixed here.
		int di = ((MembersModel) lv.getItemAtPosition(0)).membername.equals(d) ? 0 : 1;
		View row = lv.getAdapter().getView(di, null, lv);
		// Rebinding d's row view to the other member must leave it showing 老爸 once pending work
		// has run.
		lv.getAdapter().getView(1 - di, row, lv);
		idle();
		assertEquals("老爸", ((TextView) row.findViewById(R.id.tvNickname)).getText().toString());
	}

	// with no members the list offers to add one; a reply without a member list is a failure
	@Test
	public void memberListEmptyOffersToAdd() throws Exception {
		signIn(newUser());
		ActivityMemberList a = start(ActivityMemberList.class);
		await("offer", () -> popup().contains("没有找到你的成员"));
		popupClick(R.id.btnok);
		started(ActivityAddMember.class);
		// Feeds the screen's handler message 100 with an object that has no member list.
		a.handler.sendMessage(Message.obtain(a.handler, 100, "{\"_id\":\"x\"}"));
		await("failure", () -> popup().contains("获取数据失败"));
	}

	// search a user by a spaced Chinese key and apply with a cause; the push and the chat request go out
	@Test
	public void addMember() throws Exception {
		String a = newUser(), b = newUser();
		// The nickname holds a space, so the search must find b by the spaced key.
		Accounts.users.get(b).addProperty("nickname", "小 明");
		Accounts.users.get(b).addProperty("pushclientid", "cid-" + b);
		signIn(a);
		chatIn(a);
		ActivityAddMember s = start(ActivityAddMember.class);
		type(s, R.id.etSearchkey, "小 明");
		click(s, R.id.btnSearch);
		await("found", () -> s.findViewById(R.id.llApply).getVisibility() == View.VISIBLE);
		// The result names the found user by user name, not by the nickname typed.
		assertEquals("恭喜你!找用户[" + b + "]", s.tvSearchResult.getText().toString());
		type(s, R.id.etApplyCause, "我是你哥");
		click(s, R.id.btnApply);
		await("applied", () -> popup().contains("提交申请成功"));
		JsonObject ap = Members.applies.stream().filter(x -> x.get("beapplyuser").getAsString().equals(b)).findFirst()
				.get();
		assertEquals(a, ap.get("applyuser").getAsString());
		assertEquals("我是你哥", ap.get("applycause").getAsString());
		// The server pushes to b's client id, with content beginning msgid^3^ and the applicant's
		// name.
		await("push", () -> StandIns.pushes.stream().anyMatch(x -> x.get("CLIENTID").getAsString().equals("cid-" + b)
				&& x.get("TransmissionContent").getAsString().startsWith("msgid^3^" + a + "^")));
		await("chat request", () -> ShadowToast.showedToast("发送添加聊天好友请求成功,等待对方验证"));
		// As b in chat, the invitation from a carries the cause as its reason.
		chatIn(b);
		assertEquals("我是你哥", EMContactManager.getInstance().getInvitations().get(a));
	}

	// an unknown user, an "already a member" answer, and a device added with its password
	@Test
	public void addMemberNotFoundAlreadyMemberAndDevice() throws Exception {
		String[] p = pair();
		ActivityAddMember s = start(ActivityAddMember.class);
		// A name no user has: the pair's own name with an x in front.
		type(s, R.id.etSearchkey, "x" + p[0]);
		click(s, R.id.btnSearch);
		await("not found", () -> popup().contains("未找到用户"));
		type(s, R.id.etSearchkey, p[1]);
		click(s, R.id.btnSearch);
		await("found", () -> s.findViewById(R.id.llApply).getVisibility() == View.VISIBLE);
		type(s, R.id.etApplyCause, "again");
		click(s, R.id.btnApply);
		await("already", () -> popup().contains("已经是成员关系"));
		String d = newDevice();
		type(s, R.id.etSearchkey, d);
		click(s, R.id.btnSearch);
		// A device shows the password panel instead of the cause.
		await("device", () -> s.findViewById(R.id.llApplyTerminal).getVisibility() == View.VISIBLE);
		type(s, R.id.etApplyPassword, "wrong");
		click(s, R.id.btnApplyterminal);
		await("refused", () -> popup().contains("添加成员不成功"));
		// A wrong password leaves the two unlinked; the right one links them.
		assertFalse(Members.linked(p[0], d));
		type(s, R.id.etApplyPassword, "dev123");
		click(s, R.id.btnApplyterminal);
		await("added", () -> popup().contains("添加成员成功"));
		assertTrue(Members.linked(p[0], d));
		popupClick(R.id.btnok);
		started(ActivityMemberList.class);
	}

	// accept one application (members and chat contacts both ways) and refuse another; a refused fetch says so
	@Test
	public void reviewApplications() throws Exception {
		String a = newUser(), b = newUser(), c = newUser();
		for (String u : new String[] { b, c }) {
			// b and c each apply through the server with their own tokens and also send a chat
			// request to a.
			post("http://member-service.example:6111/applyMember", "{\"applyuser\":\"" + u + "\",\"beapplyuser\":\"" + a
					+ "\",\"status\":0,\"applycause\":\"hi\"}", signIn(u));
			chatIn(u);
			EMContactManager.getInstance().addContact(a, "hi");
		}
		signIn(a);
		chatIn(a);
		start(MainActivity.class);
		ActivityController<ActivityMemberApplys> ctl = Robolectric.buildActivity(ActivityMemberApplys.class).setup();
		ActivityMemberApplys s = ctl.get();
		// Each row shows the applicant, a line break and the cause.
		await("applications", () -> texts(s).contains(b + "\r\nhi|") && texts(s).contains(c + "\r\nhi|"));
		// row asserts the rows come as b, then c.
		View rb = row(s, 0, b);
		rb.findViewById(R.id.btn_accept).performClick();
		popupClick(R.id.btnok);
		await("accepted", () -> ((TextView) rb.findViewById(R.id.btn_accept)).getText().equals("已同意"));
		// Accepting makes a and b chat contacts, seen from a here and from b below, and members
		// both ways.
		await("chat contact", () -> contact(a, b));
		assertTrue(Members.linked(a, b) && Members.linked(b, a));
		assertTrue(contact(b, a));
		// contact(b, a) left the session as b, so a signs back in before refusing.
		chatIn(a);
		row(s, 1, c).findViewById(R.id.btn_refuse).performClick();
		popupClick(R.id.btnok);
		await("refused", () -> ShadowToast.showedToast("拒绝成员申请成功!"));
		// Refusing removes c's application from the server, then drops a's chat invitation from c
		// and its saved message, and links nothing.
		assertFalse(Members.applies.stream().anyMatch(x -> x.get("applyuser").getAsString().equals(c)));
		await("invitation dropped",
				() -> !chat(a, true).contains(c) && new InviteMessgeDao(app()).getMessagesList().isEmpty());
		assertFalse(Members.linked(a, c));
		ctl.pause().stop().destroy();
		// Closing the review screen sends the member list a reload.
		assertTrue(started(ActivityMemberList.class).getBooleanExtra("reload", false));
		// With an expired token the fetch fails, which the screen reports as a toast.
		app().setToken("expired");
		start(ActivityMemberApplys.class);
		await("refused fetch", () -> ShadowToast.showedToast("未获取到数据"));
	}

	static View row(ActivityMemberApplys s, int i, String who) {
		View v = s.lvMembersApply.getAdapter().getView(i, null, s.lvMembersApply);
		// Asserts the row's nickname starts with who, so the test fails if the rows come in
		// another order.
		assertTrue(((TextView) v.findViewById(R.id.tvNickname)).getText().toString().startsWith(who));
		return v;
	}

	// details (no alias: the nickname), call, chat, locate and most-caring on and off (shown in the main menu)
	@Test
	public void memberOptions() throws Exception {
		String[] p = pair();
		JsonObject u = Accounts.users.get(p[1]);
		// No alias is set, so the screen shows the nickname.
		u.addProperty("nickname", "明明");
		u.addProperty("signature", "天天向上");
		u.addProperty("sex", 1);
		u.addProperty("birthday", "1960-01-02 00:00:00");
		String mtel = u.get("mtel").getAsString();
		ActivityMemberOption o = start(ActivityMemberOption.class, options(p[1]));
		await("details", () -> o.findViewById(R.id.btnSendmsg).getVisibility() == View.VISIBLE);
		String t = texts(o);
		// Each expected text must be a whole view text, followed by '|'.
		for (String s : new String[] { "安信号:" + p[1], "昵称:明明", "天天向上", mtel, "1960-01-02", "定位他", "通话" })
			assertTrue(s + " in " + t, t.contains(s + "|"));
		click(o, R.id.btnCall);
		await("call", () -> popup().contains("您将拨打" + mtel));
		popupClick(R.id.btnok);
		Intent i = nextStarted();
		// After the confirmation the call intent dials the member's phone directly.
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:" + mtel, i.getDataString());
		click(o, R.id.btnSendmsg);
		assertEquals(p[1], started(ChatActivity.class).getStringExtra("userId"));
		click(o, R.id.btnLocation);
		i = started(ActivityShowTargetCurrentMap.class);
		assertEquals(p[1], i.getStringExtra("username"));
		// The map extra keyed by the member holds the nickname, as no alias was set then.
		assertEquals("明明", i.getStringExtra(p[1]));
		alias(p[0], p[1], "老爸");
		// Ticking sets the link's grade to 8 on the server and unticking sets it back to 0; the
		// alias set just before shows in the main menu.
		click(o, R.id.cbPrecedence);
		await("most caring", () -> link(p[0], p[1]).get("grade").getAsInt() == 8);
		await("toast", () -> ShadowToast.showedToast("修改最关注成员成功"));
		ActivityForFind f = start(ActivityForFind.class);
		await("main menu", () -> texts(f).contains("老爸|"));
		click(o, R.id.cbPrecedence);
		await("not most caring", () -> link(p[0], p[1]).get("grade").getAsInt() == 0);
	}

	// deleting a member drops both sides, the chat contact everywhere, and reloads the list
	@Test
	public void deleteMember() throws Exception {
		String[] p = pair();
		chatIn(p[1]);
		// p[1] requests and p[0] accepts, so both are chat contacts, and the app's contact list
		// holds p[1] once MainActivity starts.
		EMContactManager.getInstance().addContact(p[0], "hi");
		chatIn(p[0]);
		EMChatManager.getInstance().acceptInvitation(p[1]);
		start(MainActivity.class);
		assertTrue(app().getContactList().containsKey(p[1]));
		ActivityMemberOption o = start(ActivityMemberOption.class, options(p[1]));
		click(o, R.id.ivMoreOperate);
		popupClick(R.id.btndelete);
		await("confirm", () -> popup().contains("您真的要删除该成员吗"));
		popupClick(R.id.btnok);
		// The array lets the lambda keep the intent, as nextStarted answers null until the delete
		// ends.
		Intent[] i = new Intent[1];
		await("back to the list", () -> (i[0] = nextStarted()) != null);
		assertEquals(ActivityMemberList.class.getName(), i[0].getComponent().getClassName());
		assertTrue(i[0].getBooleanExtra("reload", false));
		assertFalse(Members.linked(p[0], p[1]) || Members.linked(p[1], p[0]));
		assertFalse(contact(p[0], p[1]) || contact(p[1], p[0]));
		assertFalse(new UserDao(app()).getContactList().containsKey(p[1]));
		assertFalse(app().getContactList().containsKey(p[1]));
	}

	// edit the alias and the relation (picked from the list); both show back in the options screen
	@Test
	public void editAliasAndRelation() throws Exception {
		String[] p = pair();
		// A controller lets the test hand this screen its restart intent through newIntent later.
		ActivityController<ActivityMemberOption> oc = Robolectric.buildActivity(ActivityMemberOption.class, options(p[1]))
				.setup();
		ActivityMemberOption o = oc.get();
		await("details", () -> texts(o).contains("安信号:"));
		click(o, R.id.ivMoreOperate);
		popupClick(R.id.btnsetalias);
		ActivityEditMemberInfo e = start(ActivityEditMemberInfo.class, started(ActivityEditMemberInfo.class));
		type(e, R.id.eteditval, "大哥");
		click(e, R.id.btnComplete);
		await("saved", () -> popup().contains("修改成功"));
		popupClick(R.id.btnok);
		// After each edit the app starts the options screen again; passing that intent to
		// newIntent shows the new values.
		oc.newIntent(started(ActivityMemberOption.class));
		assertEquals("大哥", link(p[0], p[1]).get("alias").getAsString());
		click(o, R.id.ivMoreOperate);
		popupClick(R.id.btnsetrelative);
		ActivityEditRelativeForMe r = start(ActivityEditRelativeForMe.class, started(ActivityEditRelativeForMe.class));
		// Item 0 of the relation list is 爸爸.
		pick(r, 0);
		click(r, R.id.btnComplete);
		await("saved", () -> popup().contains("修改关系成功"));
		popupClick(R.id.btnok);
		oc.newIntent(started(ActivityMemberOption.class));
		assertEquals("爸爸", link(p[0], p[1]).get("relativeforme").getAsString());
		// The header shows the alias, then the relation in brackets.
		assertTrue(texts(o).contains("大哥 [爸爸]|"));
	}

	static void pick(Activity r, int item) {
		// A touch down on the field opens the relation dialog, the item is clicked there, and idle
		// lets the choice reach the field.
		r.findViewById(R.id.eteditval).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	// an empty relation, a custom relation typed after "自定义", and a refused alias change
	@Test
	public void editRelationCustomEmptyAndAliasRefused() throws Exception {
		String[] p = pair();
		Intent i = new Intent(app(), ActivityEditRelativeForMe.class).putExtra("editname", "成员关系").putExtra("membername",
				p[1]);
		ActivityEditRelativeForMe r = start(ActivityEditRelativeForMe.class, i);
		// Nothing is picked yet, so the save is refused.
		click(r, R.id.btnComplete);
		assertTrue(popup().contains("请先输入关系名称"));
		// Item 9 clears the field and sets the hint for a typed relation.
		pick(r, 9);
		TextView f = (TextView) r.findViewById(R.id.eteditval);
		assertEquals("", f.getText().toString());
		assertEquals("请输入TA与您的关系", f.getHint().toString());
		type(r, R.id.eteditval, "干爹");
		click(r, R.id.btnComplete);
		await("saved", () -> link(p[0], p[1]).get("relativeforme").getAsString().equals("干爹"));
		// The member name is one no user has, so the alias change is refused.
		i = new Intent(app(), ActivityEditMemberInfo.class).putExtra("editname", "备注").putExtra("field", "alias")
				.putExtra("membername", "x" + p[1]);
		ActivityEditMemberInfo e = start(ActivityEditMemberInfo.class, i);
		type(e, R.id.eteditval, "大哥");
		click(e, R.id.btnComplete);
		await("refused", () -> popup().contains("修改失败"));
	}

	/** a signed-in user with members 老爸 and 老 妈; answers the user and the two members */
	String[] family() throws Exception {
		String[] p = pair();
		String c = newUser();
		Members.link(p[0], c);
		alias(p[0], p[1], "老爸");
		// Both aliases start with 老 and 老 妈 holds a space, for the searches below.
		alias(p[0], c, "老 妈");
		return new String[] { p[0], p[1], c };
	}

	// search my members with a spaced Chinese key; one opens the map; several go to the map, one to the track;
	// a reply without a member list is a failure
	@Test
	public void searchMembers() throws Exception {
		String[] p = family();
		ActivitySearchMember s = start(ActivitySearchMember.class);
		type(s, R.id.etSearchkey, "老 妈");
		click(s, R.id.btnSearch);
		// Only 老 妈 matches the spaced key.
		await("one found", () -> s.mymemberList.size() == 1 && texts(s).contains("老 妈|"));
		((ListView) s.findViewById(R.id.lvLocationMembers)).performItemClick(null, 0, 0);
		Intent i = started(ActivityShowTargetCurrentMap.class);
		assertEquals(p[2], i.getStringExtra("username"));
		// The alias travels in an extra keyed by the member name.
		assertEquals("老 妈", i.getStringExtra(p[2]));
		type(s, R.id.etSearchkey, "老");
		click(s, R.id.btnSearch);
		// 老 matches both aliases.
		await("two found", () -> s.mymemberList.size() == 2);
		selectPaths(s, 0);
		s.handler.sendMessage(Message.obtain(s.handler, 100, "{\"_id\":\"x\"}"));
		await("failure", () -> popup().contains("获取数据失败"));
	}

	/** ticks two members from the ⋯ menu: the map takes both, the track only one */
	static void selectPaths(Activity s, int first) {
		ListView lv = (ListView) s.findViewById(R.id.lvLocationMembers);
		// m and n are read before any click, as the rows the test will tick.
		MembersModel m = (MembersModel) lv.getItemAtPosition(first), n = (MembersModel) lv.getItemAtPosition(first + 1);
		click(s, R.id.ivMoreOperate);
		// The ⋯ button shows the menu along with the row check boxes.
		assertEquals(View.VISIBLE, s.findViewById(R.id.rlMenu).getVisibility());
		CheckBox b = box(s, first), c = box(s, first + 1);
		b.performClick();
		c.performClick();
		click(s, R.id.btnLocation);
		Intent i = started(ActivityShowTargetCurrentMap.class);
		assertEquals("多人位置", i.getStringExtra("title"));
		// Both ticked members go to the map in row order, as a JSON list.
		assertEquals("{\"usernames\":[\"" + m.membername + "\",\"" + n.membername + "\"]}", i.getStringExtra("usernames"));
		assertEquals(n.alias, i.getStringExtra(n.membername));
		click(s, R.id.btnHistory);
		// With two ticked, the track button starts nothing; unticking n leaves m for it.
		assertNull(nextStarted());
		c.performClick();
		click(s, R.id.btnHistory);
		i = started(ActivityTargetHistoryMap.class);
		assertEquals(m.membername, i.getStringExtra("username"));
		assertEquals(m.alias, i.getStringExtra("alias"));
	}

	// the dashboard opens the target list; a row opens the map, the same selection paths, add and search
	@Test
	public void targetList() throws Exception {
		family();
		ActivityHome h = start(ActivityHome.class);
		h.findViewById(R.id.bitdeingwei).findViewById(R.id.rlItem).performClick();
		ActivityTargetList t = start(ActivityTargetList.class, started(ActivityTargetList.class));
		await("list", () -> t.mymemberList.size() == 2 && texts(t).contains("老爸|"));
		ListView lv = (ListView) t.findViewById(R.id.lvLocationMembers);
		// Row 1 opens the map of the member in that row.
		lv.performItemClick(null, 1, 0);
		assertEquals(((MembersModel) lv.getItemAtPosition(1)).membername,
				started(ActivityShowTargetCurrentMap.class).getStringExtra("username"));
		// The same selection checks as the search screen, starting from row 1.
		selectPaths(t, 1);
		click(t, R.id.btn_addmember);
		started(ActivityAddMember.class);
		click(t, R.id.btn_head_search);
		started(ActivitySearchMember.class);
	}

	// at most 8 members can be ticked; the warning shows only on the ninth tick
	@Test
	public void selectAtMostEight() throws Exception {
		String[] p = pair();
		for (int k = 0; k < 8; k++)
			Members.link(p[0], newUser());
		ActivityTargetList t = start(ActivityTargetList.class);
		// p[1] and the eight new users make nine members.
		await("list", () -> t.mymemberList.size() == 9);
		click(t, R.id.ivMoreOperate);
		CheckBox[] b = new CheckBox[10];
		// The toast count is taken first so that only toasts from the ticks count.
		int n = ShadowToast.shownToastCount();
		for (int k = 1; k <= 9; k++)
			(b[k] = box(t, k)).performClick();
		// Nine ticks leave eight selected and show exactly one toast.
		assertEquals(8, t.locMemberAdp.getSelectUsernames().size());
		assertEquals(n + 1, ShadowToast.shownToastCount());
		assertEquals("最多只能选择8成员", ShadowToast.getTextOfLatestToast());
		b[1].performClick();
		assertEquals(7, t.locMemberAdp.getSelectUsernames().size());
		// Unticking one goes to seven without another toast.
		assertEquals(n + 1, ShadowToast.shownToastCount());
	}

	// dashboard → 定位 → its three-tab bar → the member hub, its menu, and the member location list it leads to
	@Test
	public void memberHubAndLocationList() throws Exception {
		String[] p = pair();
		start(ActivityHome.class).findViewById(R.id.bitdeingwei).findViewById(R.id.rlItem).performClick();
		ActivityTargetList t = start(ActivityTargetList.class, started(ActivityTargetList.class));
		// The target list and the member hub both show the three-tab bar.
		assertTrue(texts(t).contains("成员|发现|定位|"));
		click(t, R.id.btnMember);
		ActivityMembers m = start(ActivityMembers.class, started(ActivityMembers.class));
		// Switching tabs finishes the screen left behind.
		assertTrue(t.isFinishing());
		assertTrue(texts(m).contains("成员列表|") && texts(m).contains("成员|发现|定位|"));
		Class<?>[] rows = { ActivityMemberList.class, ActivityMemberApplys.class, ActivityAddMember.class };
		// Rows 0 to 2 of the hub menu open the member list, the applications and the add screen,
		// in that order.
		for (int i = 0; i < 3; i++) {
			((ListView) m.findViewById(R.id.lvmemunavi)).performItemClick(null, i, 0);
			started(rows[i]);
		}
		click(m, R.id.button_targetlocation);
		ActivityLocation l = start(ActivityLocation.class, started(ActivityLocation.class));
		assertTrue(m.isFinishing());
		await("members", () -> texts(l).contains(p[1] + "|"));
		// A row click still opens the map with a box ticked.
		box(l, 0).performClick();
		((ListView) l.findViewById(R.id.lvLocationMembers)).performItemClick(null, 0, 0);
		assertEquals(p[1], started(ActivityShowTargetCurrentMap.class).getStringExtra("username"));
		click(l, R.id.btnMember);
		started(ActivityMembers.class);
		assertTrue(l.isFinishing());
	}

	// an alias comes from the server, is kept in SQLite and read from there next time
	@Test
	public void aliasResolvedAndCached() throws Exception {
		String[] p = pair();
		alias(p[0], p[1], "老爸");
		Intent i = new Intent(app(), ActivityUserShareList.class).putExtra("username", p[1]);
		ActivityUserShareList s = start(ActivityUserShareList.class, i);
		await("alias", () -> s.tvHeadtitle.getText().toString().equals("老爸"));
		// The alias fetched from the server is stored in SQLite under the member's name.
		assertEquals("老爸", MemberAliasDBOperator.getInstance(app()).searchData(p[1]).get(0).alias);
		alias(p[0], p[1], "爸爸");
		// After the server's alias changes, a new screen still shows the cached 老爸.
		assertEquals("老爸", start(ActivityUserShareList.class, i).tvHeadtitle.getText().toString());
	}

	// the screens nothing starts open with the extras they read; the old detail screen shows and dials the phone
	@Test
	public void unreachedScreensOpen() throws Exception {
		String[] p = pair();
		String mtel = Accounts.users.get(p[1]).get("mtel").getAsString();
		// The old detail screen takes the same extras as the options screen.
		Intent i = options(p[1]).setClass(app(), ActivityMemberInfo.class);
		ActivityMemberInfo m = start(ActivityMemberInfo.class, i);
		await("details", () -> texts(m).contains("安信号:" + p[1] + "|"));
		assertEquals(mtel, ((TextView) m.findViewById(R.id.tvMtel)).getText().toString());
		click(m, R.id.btnCall);
		await("call", () -> popup().contains("您将拨打" + mtel));
		popupClick(R.id.btnok);
		assertEquals("tel:" + mtel, nextStarted().getDataString());
		post("http://api.example:6111/userlaloReceive", "{\"username\":\"" + p[1]
				+ "\",\"latitude\":30.5,\"longitude\":114.3,\"datatime\":\"2024-01-02 03:04:05\",\"loctype\":61}", signIn(p[1]));
		signIn(p[0]);
		ActivityTargetLocation t = start(ActivityTargetLocation.class,
				new Intent(app(), ActivityTargetLocation.class).putExtra("username", p[1]));
		// The stored time is shown eight hours later: 03:04:05 reads back as 11:04:05.
		await("position", () -> texts(t).contains(p[1] + " lat:30.5 lng:114.3 datatime:2024-01-02 11:04:05"));
		// The friend search screen only has to start without failing.
		start(ActivityFriendSearch.class);
	}
}
