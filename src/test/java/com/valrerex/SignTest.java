package com.valrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

@Config(qualifiers = "w360dp-h1600dp")
public class SignTest extends AppTestBase {

	/** the face page holding a face name, and the face's cell in it */
	static View face(ViewPager vp, String name) {
		for (int p = 0; p < vp.getChildCount(); p++)
			for (int i = 0; i < ((ViewGroup) vp.getChildAt(p)).getChildCount(); i++)
				if (texts(((ViewGroup) vp.getChildAt(p)).getChildAt(i)).equals(name + "|"))
					return ((ViewGroup) vp.getChildAt(p)).getChildAt(i);
		return null;
	}

	static int faceShown(ListView lv) {
		return shadowOf(row(lv, "签到分享").findViewById(R.id.ivface).getBackground()).getCreatedFromResId();
	}

	// check-in with the girl faces: pages of faces, a face fills the sentence, the address from the position; submit
	// stores a type-1 share with the mood, and the feed, told to reload, shows it with that face
	@Test
	public void checkInStoresMoodShareAndFeedShowsIt() throws Exception {
		String me = newUser();
		signIn(me);
		app().setSex("2");
		SharesTest.fix(39.91, 116.40);
		ActivityController<ActivityShareList> feed = SharesTest.open(ActivityShareList.class,
				new Intent(app(), ActivityShareList.class));
		SignActivityDqq a = start(SignActivityDqq.class);
		await("address", () -> texts(a).contains("39.91,116.4"));
		ViewPager vp = (ViewPager) a.findViewById(R.id.myviewpager);
		assertEquals(3, vp.getAdapter().getCount());
		assertTrue(texts(vp).startsWith("困|吃惊|"));
		vp.setCurrentItem(1);
		idle();
		View cell = face(vp, "捡钱多好");
		((GridView) cell.getParent()).performItemClick(cell, 4, 4);
		assertEquals("土豪，我们做盆友吧", ((TextView) a.findViewById(R.id.sign_et_text)).getText().toString());
		click(a, R.id.btnComplete);
		await("stored", () -> a.isFinishing());
		JsonObject s = SharesTest.lastShareOf(me);
		assertEquals("1|f204|39.91,116.4|土豪，我们做盆友吧", s.get("sharetype") + "|" + s.get("moodimg").getAsString() + "|"
				+ s.get("address").getAsString() + "|" + s.get("body").getAsString());
		Intent back = nextStarted();
		assertTrue(back.getBooleanExtra("shareok", false));
		feed.newIntent(back);
		ListView lv = (ListView) feed.get().findViewById(R.id.lvShares);
		await("in the feed", () -> row(lv, "土豪，我们做盆友吧") != null);
		assertEquals(R.drawable.xinxin_caimi_dqq, faceShown(lv));
	}

	// a boy's check-in sent at once carries the face shown first, and the feed shows that face
	@Test
	public void checkInWithFirstFaceShowsThatFace() throws Exception {
		String me = newUser();
		signIn(me);
		app().setSex("1");
		SignActivityDqq a = start(SignActivityDqq.class);
		assertTrue(texts(a.findViewById(R.id.myviewpager)).startsWith("坏笑|色|"));
		click(a, R.id.btnComplete);
		await("stored", () -> a.isFinishing());
		assertEquals("f005", SharesTest.lastShareOf(me).get("moodimg").getAsString());
		ActivityShareList f = start(ActivityShareList.class, nextStarted());
		ListView lv = (ListView) f.findViewById(R.id.lvShares);
		await("in the feed", () -> row(lv, "赚到了，我太开心了!yeah!") != null);
		assertEquals(R.drawable.title_img_jianqian_dqq, faceShown(lv));
	}

	// a check-in the server refuses (the session ended) is reported and nothing is stored
	@Test
	public void refusedCheckInIsReported() throws Exception {
		String me = newUser();
		signIn(me);
		app().setToken("ended");
		SignActivityDqq a = start(SignActivityDqq.class);
		click(a, R.id.btnComplete);
		await("reported", () -> "签到没有成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, SharesTest.lastShareOf(me));
	}
}
