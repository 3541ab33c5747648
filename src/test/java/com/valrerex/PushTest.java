package com.valrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;

import stubserver.Accounts;

public class PushTest extends AppTestBase {

	/** delivers a payload to the app as the push service does */
	static void deliver(String payload) {
		Context app = RuntimeEnvironment.getApplication();
		Intent i = new Intent("com.igexin.sdk.action.jy11dw").setPackage(app.getPackageName());
		i.putExtra("action", 10001);
		i.putExtra("payload", payload.getBytes());
		i.putExtra("taskid", "task1");
		i.putExtra("messageid", "msg1");
		app.sendBroadcast(i);
		idle();
	}

	static Intent opened(String payload, Class<?> cls) {
		deliver(payload);
		Intent i = nextStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return i;
	}

	// on the dashboard the client id from the push service is kept and uploaded for the signed-in user
	@Test
	public void clientIdIsStoredAndUploaded() throws Exception {
		String me = newUser();
		signIn(me);
		start(ActivityHome.class);
		await("uploaded", () -> Accounts.users.get(me).has("pushclientid"));
		String cid = ConfigSettings.GetPushClientID(app());
		assertTrue(cid.length() > 0);
		assertEquals(cid, Accounts.users.get(me).get("pushclientid").getAsString());
	}

	// payloads of type 1, 3 and 4 open the message, the applications and the SOS map; type 2 opens nothing
	@Test
	public void payloadsOpenTheirScreens() throws Exception {
		String me = newUser(), mom = newUser();
		signIn(me);
		String id = MessagesTest.send(mom, me, "回电话", 1, new Date());
		assertEquals(id, opened(id + "^1^" + mom + "^回电话", ActivityMessageInfo.class).getStringExtra("_id"));
		opened("a1^3^" + mom + "^申请成为成员", ActivityMemberApplys.class);
		Intent sos = opened("s1^4^" + mom + "^39.915|116.404|我遇到危险了", ActivityTempMessage.class);
		assertEquals(39.915, sos.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(116.404, sos.getDoubleExtra("lng", 0), 1e-9);
		assertEquals(mom, sos.getStringExtra("senduser"));
		assertEquals("我遇到危险了", sos.getStringExtra("sosmsg"));
		deliver("w1^2^" + mom + "^警告");
		assertNull(nextStarted());
	}
}
