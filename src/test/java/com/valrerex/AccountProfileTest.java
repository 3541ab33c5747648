/*
 * Robolectric tests for the main menu, the dashboard, the my-centre profile and its edit screens,
 * the portrait upload and the about and web pages. Each test makes its own users with newUser and
 * signIn, drives screens with click and type, follows each screen a step opens through nextStarted
 * or started, and waits with await wherever a backend reply is involved. Results are checked on
 * screen and in the static records of Accounts, Members and OssStore, which tests fill before
 * opening a screen. Profile edits open my centre through center(), which keeps its controller in a
 * field so the intent each edit screen starts back can be handed to that same instance.
 */
package com.valrerex;

import static com.valrerex.AccountTest.clickText;
import static com.valrerex.AccountTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.valrerex.yy.ActivityAboutAnxin_yy;
import com.valrerex.yy.ActivityClause_yy;
import com.valrerex.yy.ActivityWebHelp_yy;
import com.valrerex.yy.ActivityanxinFunctionIntroduce_yy;

import stubserver.Accounts;
import stubserver.Members;
import stubserver.OssStore;

public class AccountProfileTest extends AppTestBase {

	/**
	 * Set only by center(), so a test must call center() before it calls newIntent on this.
	 */
	ActivityController<ActivityMyCenter> center;

	/** a new user signed in, with my centre open and loaded */
	ActivityMyCenter center() throws Exception {
		String name = newUser();
		signIn(name);
		// The controller is kept so later steps can deliver intents to this instance with
		// newIntent.
		center = Robolectric.buildActivity(ActivityMyCenter.class).setup();
		// Returning only once the user name shows means the profile load has finished before the
		// test clicks anything.
		await("profile", () -> text(center.get(), R.id.tvUsername).equals(name));
		return center.get();
	}

	static String row(ListView lv, int i) {
		// The row view is passed as null and the position doubles as the id; started() then names
		// the screen the click opened, or gives "null".
		lv.performItemClick(null, i, i);
		return started();
	}

	// main menu rows and most-caring members, dashboard tiles and the bottom bar each open their target
	@Test
	public void menusOpenTargets() throws Exception {
		String me = newUser(), other = newUser();
		signIn(me);
		ListView lv = (ListView) start(ActivityForFind.class).findViewById(R.id.lvmemunavi);
		// The menu has six rows even with no most-caring member, and row 5 then opens the member
		// list.
		await("no most-caring member", () -> lv.getAdapter().getCount() == 6);
		assertEquals(".ActivityMemberList", row(lv, 5));
		Members.link(me, other);
		Members.links.get(me).get(other).addProperty("grade", 8);
		Members.links.get(me).get(other).addProperty("alias", "奶奶");
		// A freshly started menu is needed to pick up the grade and alias just set on the link,
		// which turn row 5 into that member.
		ActivityForFind f = start(ActivityForFind.class);
		ListView list = (ListView) f.findViewById(R.id.lvmemunavi);
		await("most-caring member", () -> list.getAdapter().getCount() == 6
				&& "奶奶".equals(((com.valrerex.Model.MemuNaviModel) list.getAdapter().getItem(5)).title));
		String[] rows = { ".ActivityShareList", ".MainActivity", ".ActivityMessageList", ".ActivityCommonPositionList",
				".InformationActivity" };
		for (int i = 0; i < rows.length; i++)
			assertEquals(rows[i], row(list, i));
		list.performItemClick(null, 5, 5);
		Intent member = nextStarted();
		assertEquals(ActivityShowTargetCurrentMap.class.getName(), member.getComponent().getClassName());
		assertEquals(other, member.getStringExtra("username"));
		assertEquals("奶奶", member.getStringExtra("alias"));
		ActivityHome h = start(ActivityHome.class);
		// tiles and targets pair by index, so both arrays change together; each tile is clicked
		// through its inner rlItem.
		int[] tiles = { R.id.bitmyms, R.id.bitdeingwei, R.id.bitfind, R.id.bitnormalposition, R.id.bitchengyuan,
				R.id.bitsos, R.id.bitqiandao, R.id.bitzixin, R.id.bittianqi, R.id.bitbaobei };
		String[] targets = { ".easemob.chatuidemo.activity.MainActivity", ".ActivityTargetList", ".MainActivity",
				".ActivityCommonPositionList", ".ActivityShareimg", ".ActivitySOS", ".SignActivityDqq",
				".ActivityBabyPlanMain_dqq", ".WeatherActivityDqq", ".ActivityShareList" };
		// Drops one pending started intent so the first tile check reads the tile's own target.
		nextStarted();
		for (int i = 0; i < tiles.length; i++) {
			h.findViewById(tiles[i]).findViewById(R.id.rlItem).performClick();
			assertEquals(targets[i], started());
		}
		int[] tabs = { R.id.btn_home, R.id.btn_msg, R.id.btn_found, R.id.btn_member, R.id.btn_mycenter };
		String[] tabTargets = { ".ActivityHome", ".easemob.chatuidemo.activity.MainActivity", ".ActivityForFind",
				".ActivityMemberList", ".ActivityMyCenter" };
		for (int i = 0; i < tabs.length; i++) {
			click(h, tabs[i]);
			assertEquals(tabTargets[i], started());
		}
		// None of the tab clicks, including the dashboard's own home tab, finishes the dashboard.
		assertTrue(!h.isFinishing());
	}

	// the dashboard sends a signed-out user to the login screen once
	@Test
	public void dashboardSignedOut() throws Exception {
		app().setCurrentUsername(null);
		ActivityHome h = start(ActivityHome.class);
		assertTrue(h.isFinishing());
		assertEquals(".ActivityUserLogin", started());
		// A second read giving "null" proves the login screen was started only once.
		assertEquals("null", started());
	}

	// my centre shows the profile, the terminal type name and the portrait
	@Test
	public void myCenter() throws Exception {
		String name = newUser();
		signIn(name);
		Accounts.users.get(name).addProperty("nickname", "小明");
		Accounts.users.get(name).addProperty("affectiveState", 2);
		Accounts.users.get(name).addProperty("birthday", "1990-05-06 00:00:00");
		OssStore.objects.put("/zwwlanxin/userappfiles/userfiles/" + name + "/portrait.jpg", jpeg(70, 70));
		ActivityMyCenter c = start(ActivityMyCenter.class);
		await("profile", () -> text(c, R.id.tvterminaltype).equals("手机"));
		assertEquals("小明", text(c, R.id.tvNickname));
		assertEquals(Accounts.users.get(name).get("mtel").getAsString(), text(c, R.id.tvMtel));
		assertEquals(name + "@users.example", text(c, R.id.tvEmail));
		assertEquals("1990-05-06", text(c, R.id.tvbirthday));
		assertEquals("已婚", text(c, R.id.tvaffectiveState));
		ImageView header = (ImageView) c.findViewById(R.id.ivHeader);
		// The 70-pixel portrait stored under the user's key is expected on screen as a bitmap 120
		// pixels wide.
		await("portrait", () -> ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 120);
	}

	// edit the signature; it shows in my centre
	@Test
	public void editSignature() throws Exception {
		ActivityMyCenter c = center();
		click(c, R.id.tvSign);
		// The edit screen is built from the intent my centre started; the intent it starts back is
		// later handed to my centre with newIntent.
		ActivityEditSignature e = start(ActivityEditSignature.class, nextStarted());
		type(e, R.id.eteditval, "平安是福");
		click(e, R.id.btnComplete);
		await("saved", () -> popup().contains("成功"));
		popupOk();
		center.newIntent(nextStarted());
		assertEquals("平安是福", text(c, R.id.tvSign));
		assertEquals("平安是福", Accounts.users.get(app().getCurrentUsername()).get("signature").getAsString());
	}

	/**
	 * Opens the edit screen for one row, types the value and submits; the caller reads the popup,
	 * with or without await depending on whether the backend answers it.
	 */
	ActivityEditUniqueinfo editUnique(ActivityMyCenter c, int row, String value) {
		click(c, row);
		ActivityEditUniqueinfo e = start(ActivityEditUniqueinfo.class, nextStarted());
		type(e, R.id.eteditval, value);
		click(e, R.id.btnComplete);
		return e;
	}

	// edit phone, e-mail, user name and nickname; each shows in my centre, the new user name is the session's
	@Test
	public void editUniqueInfo() throws Exception {
		ActivityMyCenter c = center();
		// 100000000 + nextInt(899999999) lies in 100000000..999999998, always nine digits, so the
		// phone is 11 digits starting with 18 and the user name is a letter plus 11 digits, 12
		// characters.
		String mtel = "18" + (100000000 + random.nextInt(899999999)), name = "n" + mtel;
		// Each entry is the row to click, the value to type and the view that must then show it;
		// the user name edit comes last.
		Object[][] edits = { { R.id.rlMtel, mtel, R.id.tvMtel }, { R.id.rlEmail, name + "@mail.example", R.id.tvEmail },
				{ R.id.rlNickname, "阿明", R.id.tvnickname }, { R.id.rlUsername, name, R.id.tvUsername } };
		for (Object[] edit : edits) {
			editUnique(c, (Integer) edit[0], (String) edit[1]);
			await("saved", () -> popup().contains("成功"));
			popupOk();
			center.newIntent(nextStarted());
			assertEquals(edit[1], text(c, (Integer) edit[2]));
		}
		assertEquals(name, app().getCurrentUsername());
		assertEquals("阿明", ConfigSettings.getCurrNickName(app()));
		ActivityMyCenter fresh = start(ActivityMyCenter.class);
		await("reloaded", () -> text(fresh, R.id.tvUsername).equals(name));
		assertEquals(mtel, text(fresh, R.id.tvMtel));
		assertEquals("阿明", text(fresh, R.id.tvNickname));
	}

	// the format checks and a phone that another user has
	@Test
	public void editUniqueInfoRefusals() throws Exception {
		ActivityMyCenter c = center();
		// The first four refusals are read without await, so these format checks must run before
		// any request; only the duplicate phone needs the backend.
		editUnique(c, R.id.rlMtel, "23912345678");
		assertTrue(popup().contains("手机号应该1开头"));
		editUnique(c, R.id.rlMtel, "1391234");
		assertTrue(popup().contains("请填写正确的手机号码"));
		editUnique(c, R.id.rlUsername, "1abcdef");
		assertTrue(popup().contains("必须是字母开头的5-16个字符"));
		editUnique(c, R.id.rlEmail, "nomail");
		assertTrue(popup().contains("请填写正确的电子邮件地址"));
		editUnique(c, R.id.rlMtel, Accounts.users.get(newUser()).get("mtel").getAsString());
		await("duplicate", () -> popup().contains("修改手机号失败"));
	}

	// edit the profile (state 0 as handed in, sex, birthday and profession picked); my centre reloads it
	@Test
	public void editProfile() throws Exception {
		ActivityMyCenter c = center();
		click(c, R.id.tvmoreinfo);
		UserInfoActivityDqq u = start(UserInfoActivityDqq.class, nextStarted());
		// The form starts with the single state checked, and submitting it unchanged only shows a
		// toast.
		assertTrue(((android.widget.RadioButton) u.findViewById(R.id.rb_danshen)).isChecked());
		click(u, R.id.btnComplete);
		assertEquals("您还没有完善信息", ShadowToast.getTextOfLatestToast());
		click(u, R.id.rb_girl);
		click(u, R.id.tv_birthday);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are 0-based, so 4 is May and my centre shows 1990-05-06.
		d.updateDate(1990, 4, 6);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		long t = SystemClock.uptimeMillis();
		// The profession list opens on a touch, so a raw ACTION_DOWN at (0,0) is dispatched; item
		// 1 is compared with entry 1 of R.array.profession.
		u.findViewById(R.id.et_profession).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		type(u, R.id.tv_residence, "北京");
		type(u, R.id.et_signature, "hi");
		click(u, R.id.btnComplete);
		await("saved", () -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
		String job = u.getResources().getStringArray(R.array.profession)[1];
		center.newIntent(nextStarted());
		await("reloaded", () -> text(c, R.id.tvbirthday).equals("1990-05-06"));
		assertEquals(job, text(c, R.id.tvprofession));
		assertEquals("北京", text(c, R.id.tvresidence));
		assertEquals("单身", text(c, R.id.tvaffectiveState));
		// The girl button is stored as sex 2, and the untouched single state shows as 单身.
		assertEquals(2, Accounts.users.get(app().getCurrentUsername()).get("sex").getAsInt());
	}

	// set the portrait from a picked picture, then from a camera photo; each is cropped, uploaded through OSS as
	// 450- and 70-pixel images of its colour, and my centre shows it
	@Test
	public void setPortrait() throws Exception {
		ActivityMyCenter c = center();
		// Both rounds upload to the same keys, so only the centre colour tells the second upload
		// from the first.
		String key = "/zwwlanxin/userappfiles/userfiles/" + app().getCurrentUsername() + "/portrait";
		ImageView header = (ImageView) c.findViewById(R.id.ivHeader);
		Color[] colours = { Color.ORANGE, Color.BLUE };
		for (Color colour : colours) {
			click(c, R.id.rlHeader);
			ActivitySetHeader s = start(ActivitySetHeader.class, nextStarted());
			// Orange goes through the gallery, answered with a 900-pixel JPEG in the cache dir;
			// blue goes through the camera, whose JPEG is written to the output URI the screen put
			// in the capture intent.
			if (colour == Color.ORANGE) {
				click(s, R.id.btn_selectpic);
				Intent pick = nextStarted();
				assertEquals(Intent.ACTION_PICK, pick.getAction());
				File picked = new File(s.getCacheDir(), "picked.jpg");
				Files.write(picked.toPath(), jpeg(900, 900, colour));
				shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			} else {
				click(s, R.id.btn_docamara);
				IntentForResult cam = shadowOf(s).getNextStartedActivityForResult();
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
				try (OutputStream out = s.getContentResolver().openOutputStream(cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
					out.write(jpeg(900, 900, colour));
				}
				shadowOf(s).receiveResult(cam.intent, Activity.RESULT_OK, null);
			}
			// the crop app writes the picture it is given to the requested output
			Intent crop = nextStarted();
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			byte[] photo = Files.readAllBytes(new File(crop.getData().getPath()).toPath());
			Files.write(new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath(), photo);
			shadowOf(s).receiveResult(crop, Activity.RESULT_OK, null);
			click(s, R.id.uploadImage);
			// The plain .jpg object must be 70 pixels wide and the _sm.jpg one 450, each with the
			// chosen colour at its centre.
			await("uploaded", () -> shows(image(OssStore.objects.get(key + ".jpg")), 70, colour)
					&& shows(image(OssStore.objects.get(key + "_sm.jpg")), 450, colour));
			// A one-element array lets the await lambda keep the intent it took, since a lambda
			// cannot assign a local variable.
			Intent[] back = new Intent[1];
			await("back to my centre", () -> (back[0] = nextStarted()) != null);
			assertEquals(200, back[0].getIntExtra("type", 0));
			center.newIntent(back[0]);
			await("portrait", () -> header.getDrawable() instanceof BitmapDrawable
					&& near(centre(((BitmapDrawable) header.getDrawable()).getBitmap()), colour));
		}
	}

	/**
	 * Gives null for a missing object or bytes ImageIO cannot decode, so shows returns false and
	 * the await keeps waiting instead of failing.
	 */
	static BufferedImage image(byte[] jpeg) {
		try {
			return jpeg == null ? null : ImageIO.read(new ByteArrayInputStream(jpeg));
		} catch (IOException e) {
			return null;
		}
	}

	static boolean shows(BufferedImage image, int side, Color colour) {
		return image != null && image.getWidth() == side && near(image.getRGB(side / 2, side / 2), colour);
	}

	static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * The sum of channel differences must stay below 60 to allow for JPEG loss; orange (255,200,0)
	 * against a decoded (250,195,10) gives 5+5+10 = 20. The alpha byte of rgb is ignored.
	 */
	static boolean near(int rgb, Color colour) {
		Color c = new Color(rgb);
		return Math.abs(c.getRed() - colour.getRed()) + Math.abs(c.getGreen() - colour.getGreen())
				+ Math.abs(c.getBlue() - colour.getBlue()) < 60;
	}

	static String page(Activity a) throws Exception {
		// Fetches the URL last loaded into the WebView directly and prefixes the header title and
		// a space, so one string holds both title and page.
		String url = shadowOf((android.webkit.WebView) a.findViewById(R.id.web_main)).getLastLoadedUrl();
		return text(a, R.id.tvHeadtitle) + " " + new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	// the about list and its web pages, the clause link of registration, the safety news
	@Test
	public void aboutAndWebPages() throws Exception {
		signIn(newUser());
		ListView lv = (ListView) start(ActivityAboutAnxin_yy.class).findViewById(R.id.anxin_yy_list);
		lv.performItemClick(null, 0, 0);
		// Row 0 opens the store page and rows 1 to 3 open the web screens.
		assertEquals("market://details?id=com.valrerex", nextStarted().getData().toString());
		String[] titles = { "功能介绍", "帮助与反馈", "条款和隐私政策" };
		Class<?>[] screens = { ActivityanxinFunctionIntroduce_yy.class, ActivityWebHelp_yy.class,
				ActivityClause_yy.class };
		for (int i = 0; i < 3; i++) {
			lv.performItemClick(null, i + 1, i + 1);
			Intent web = nextStarted();
			assertEquals(screens[i].getName(), web.getComponent().getClassName());
			// The web screen is built from the intent the list started. In matches the dot does
			// not cross line breaks, so the page must be one line apart from trailing whitespace
			// taken by the final \s*.
			assertTrue(page(Robolectric.buildActivity((Class<? extends Activity>) screens[i], web).setup().get())
					.matches(titles[i] + " .*<h3>" + titles[i] + "</h3>.*\\s*"));
		}
		clickText(start(ActivityUserReg.class), "条款和隐私政策");
		assertTrue(page(start(ActivityClause_yy.class, nextStarted())).contains("<h3>条款和隐私政策</h3>"));
		ListView menu = (ListView) start(ActivityForFind.class).findViewById(R.id.lvmemunavi);
		// Row 4 of the main menu opens the safety news screen.
		menu.performItemClick(null, 4, 4);
		assertTrue(page(start(InformationActivity.class, nextStarted())).contains("<h3>安全资讯</h3>"));
	}
}
