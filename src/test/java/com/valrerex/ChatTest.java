/*
 * Robolectric tests of the chat side of the app, driven through the chat library's singletons.
 * Each test creates fresh users and uses chatIn to switch the one shared chat session between
 * them. This sets up messages and contact requests from other users. The test then signs in the
 * user under test and drives the screens. Because the session is shared, every step after a chatIn
 * acts as that user.
 */
package com.valrerex;

import static com.valrerex.MembersTest.chatIn;
import static com.valrerex.MembersTest.popupClick;
import static com.valrerex.MembersTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.valrerex.easemob.chatuidemo.activity.ChatActivity;
import com.valrerex.easemob.chatuidemo.activity.MainActivity;
import com.valrerex.easemob.chatuidemo.db.InviteMessgeDao;
import com.valrerex.easemob.chatuidemo.db.UserDao;

public class ChatTest extends AppTestBase {

	/**
	 * Answers whether chat is signed in by asking for the contact names; an EaseMobException from
	 * that query is read as signed out.
	 */
	static boolean inChat() {
		try {
			EMContactManager.getInstance().getContactUserNames();
			return true;
		} catch (EaseMobException e) {
			return false;
		}
	}

	// the dashboard's 消息 tile opens the chat home: conversations, contacts and requests; a row opens the chat
	@Test
	public void chatHome() throws Exception {
		String a = newUser(), b = newUser(), c = newUser(), d = newUser();
		// b sends a text to a, c's request is accepted by a, and d's request stays pending with
		// its reason, so the chat home must show one entry of each kind.
		chatIn(b);
		EMChatManager.getInstance().sendTextMessage(a, "你好");
		chatIn(c);
		EMContactManager.getInstance().addContact(a, "x");
		chatIn(d);
		EMContactManager.getInstance().addContact(a, "我是d");
		signIn(a);
		chatIn(a);
		EMChatManager.getInstance().acceptInvitation(c);
		ActivityHome h = start(ActivityHome.class);
		h.findViewById(R.id.bitmyms).findViewById(R.id.rlItem).performClick();
		// The tile click only queues the intent; started checks that it names MainActivity, and
		// the activity is built from it.
		MainActivity m = start(MainActivity.class, started(MainActivity.class));
		String t = texts(m);
		// In the joined text each view's text is followed by '|', so the rows expected are b's
		// message preview, contact c and d's request with its reason.
		assertTrue(t, t.contains(b + ": 你好|") && t.contains(c + "|") && t.contains(d + " 请求加为好友: 我是d|"));
		assertTrue(new UserDao(app()).getContactList().containsKey(c) && app().getContactList().containsKey(c));
		assertEquals("我是d", new InviteMessgeDao(app()).getMessagesList().get(d));
		((ListView) m.findViewById(R.id.lvChat)).performItemClick(null, 0, 0);
		// Row 0 is b's conversation, so clicking it must open ChatActivity with userId b.
		assertEquals(b, started(ChatActivity.class).getStringExtra("userId"));
	}

	// the chat with a member shows the messages, sends a text (kept for the other user); nothing empty is sent
	@Test
	public void chatWithMember() throws Exception {
		String a = newUser(), b = newUser();
		chatIn(b);
		EMChatManager.getInstance().sendTextMessage(a, "在吗");
		signIn(a);
		chatIn(a);
		ChatActivity c = start(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("userId", b));
		assertTrue(texts(c).contains(b + "|") && texts(c).contains(b + ": 在吗|"));
		click(c, R.id.btnSend);
		// The field is still empty, so the send must add nothing and the conversation keeps only
		// b's message.
		assertEquals(1, EMChatManager.getInstance().getConversation(b).size());
		type(c, R.id.etMessage, "在");
		click(c, R.id.btnSend);
		assertTrue(texts(c).contains(a + ": 在|"));
		chatIn(b);
		// Switched to b, the text reached the other side as the second message, index 1, of b's
		// conversation with a.
		assertEquals("在", EMChatManager.getInstance().getConversation(a).get(1).getText());
		// With chat logged out, the next send fails and the screen shows the library's error text
		// in a toast.
		EMChatManager.getInstance().logout(MembersTest.NONE);
		type(c, R.id.etMessage, "x");
		click(c, R.id.btnSend);
		assertTrue(ShadowToast.showedToast("发送失败:not logged in"));
	}

	// logging in signs in to chat; the app's log out signs out of chat too
	@Test
	public void chatLoginAndLogout() throws Exception {
		String a = newUser();
		// Clearing the current user makes the login screen start signed out of the app.
		app().setCurrentUsername(null);
		ActivityUserLogin l = start(ActivityUserLogin.class);
		type(l, R.id.etUserName, a);
		type(l, R.id.etPassword, "pw123456");
		click(l, R.id.btnLogin);
		await("login", () -> popup().contains("登录成功"));
		assertTrue(inChat());
		start(ActivityMyCenter.class);
		ActivityConfig c = start(ActivityConfig.class);
		click(c, R.id.btnLogout);
		// Log out asks first in a popup; its ok button carries it out, and the config screen then
		// finishes.
		popupClick(R.id.btnok);
		await("logged out", () -> c.isFinishing());
		assertFalse(inChat());
	}
}
