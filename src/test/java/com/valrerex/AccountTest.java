/*
 * Robolectric tests for the loading screen, login from its screen and from the main-menu panel,
 * registration, password recovery and change, settings, logout and the version update. Tests
 * preload or read user records in the static Accounts store, fill forms with type, press buttons
 * with click or clickText and read popups with popup and popupOk, waiting with await whenever the
 * backend answers. The static helpers clickText, field and started are also used by other test
 * classes. Session state is read back through app() and ConfigSettings, and started services
 * through the application's shadow.
 */
package com.valrerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.Accounts;

public class AccountTest extends AppTestBase {

	/** the texts of the confirm popup that is showing, "" when none */
	/** clicks the view that shows this text */
	static void clickText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT collects views whose text contains the given text, ignoring case;
		// the first in view-tree order is clicked, and no match fails with an index error.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	static String field(String name, String key) {
		return Accounts.users.get(name).get(key).getAsString();
	}

	static String started() {
		Intent i = nextStarted();
		// Gives "null" when nothing was started, the intent's own text when it has no component,
		// otherwise the class name without the package prefix, e.g. ".ActivityUserLogin" or
		// ".yy.ActivityAboutAnxin_yy".
		return i == null || i.getComponent() == null ? String.valueOf(i) : i.getComponent().getShortClassName();
	}

	// the launcher routes to the login screen, or to the main menu when someone is signed in
	@Test
	public void launcherRoutes() throws Exception {
		app().setCurrentUsername(null);
		start(ActivityLoading_yy.class);
		// Moves the main looper's clock on two seconds so work the loading screen posted for that
		// span has run before the started screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(".ActivityUserLogin", started());
		signIn(newUser());
		start(ActivityLoading_yy.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(".ActivityForFind", started());
	}

	// log in on the login screen: session, location setting, phone and SOS numbers, service, main menu
	@Test
	public void loginScreen() throws Exception {
		app().setCurrentUsername(null);
		String name = newUser(), mtel = field(name, "mtel");
		Accounts.users.get(name).add("sosmtel", JsonParser.parseString("['13800000001','13800000002']"));
		Accounts.users.get(name).addProperty("sosmsg", "help");
		Accounts.users.get(name).addProperty("sex", 2);
		ActivityUserLogin a = start(ActivityUserLogin.class,
				new Intent(app(), ActivityUserLogin.class).putExtra("mtel", mtel));
		assertEquals(mtel, ((android.widget.EditText) a.findViewById(R.id.etUserName)).getText().toString());
		type(a, R.id.etPassword, "pw123456");
		click(a, R.id.btnLogin);
		await("login", () -> popup().contains("登录成功"));
		assertEquals(name, app().getCurrentUsername());
		assertTrue(app().getToken().length() > 0);
		assertEquals("2", app().getSex());
		assertEquals(mtel, ConfigSettings.getCurrUserMtel(app()));
		assertEquals("13800000001|13800000002|help", ConfigSettings.getSOSMtel(app()));
		// Login starts the location service for the signed-in user.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(RealtimeLacationService.class.getName(), service.getComponent().getClassName());
		assertEquals(name, service.getStringExtra("username"));
		// With no stored setting, login makes the backend save a default one whose frequency is
		// 300000.
		await("default location setting", () -> Accounts.users.get(name).has("TerminalLocationConfig"));
		assertEquals(300000, Accounts.users.get(name).getAsJsonObject("TerminalLocationConfig")
				.get("locationfrequency").getAsInt());
		popupOk();
		// The main menu opens only once the success popup is confirmed, and the login screen then
		// finishes.
		assertEquals(".ActivityForFind", started());
		assertTrue(a.isFinishing());
	}

	// a stored location setting is loaded at login; a wrong password shows the code's message; the links
	@Test
	public void loginSettingWrongPasswordAndLinks() throws Exception {
		app().setCurrentUsername(null);
		String name = newUser();
		Accounts.users.get(name).add("TerminalLocationConfig",
				JsonParser.parseString("{canlocation:0,locationfrequency:600000}"));
		ActivityUserLogin a = start(ActivityUserLogin.class);
		type(a, R.id.etUserName, name);
		type(a, R.id.etPassword, "wrong");
		click(a, R.id.btnLogin);
		await("refusal", () -> popup().contains("登录失败!用户名或密码不正确"));
		// A refused login leaves the current user name empty rather than null.
		assertEquals("", app().getCurrentUsername());
		type(a, R.id.etPassword, "pw123456");
		click(a, R.id.btnLogin);
		await("login", () -> popup().contains("登录成功"));
		// The stored setting with canlocation 0 turns location off: the run flag is false and the
		// service gets a stop command.
		assertEquals(600000, ConfigSettings.getUploadInterval(app()));
		assertTrue(!ConfigSettings.getLOCATION_SERVICE_CANRUN(app()));
		assertEquals("stop", shadowOf(app()).getNextStartedService().getStringExtra("servicecommand"));
		// Discards the screen the login started so the button checks below read their own targets.
		nextStarted();
		click(a, R.id.btnReg);
		assertEquals(".ActivityUserReg", started());
		click(a, R.id.btnRetrievepw);
		assertEquals(".ActivityRetrievepw", started());
	}

	// log in from the head-bar panel of the main menu once the session is gone
	@Test
	public void loginPanel() throws Exception {
		String name = newUser();
		signIn(name);
		ActivityForFind f = start(ActivityForFind.class);
		// Clearing the session after the menu is open makes the head-bar button show the inline
		// login view.
		app().setCurrentUsername(null);
		click(f, R.id.btnMoreopt);
		assertTrue(f.findViewById(R.id.mLoginView).isShown());
		type(f, R.id.etUserName, name);
		type(f, R.id.etPassword, "pw123456");
		click(f, R.id.btnLogin);
		await("login", () -> popup().contains("登录成功"));
		assertTrue(!f.findViewById(R.id.mLoginView).isShown());
		assertEquals(name, app().getCurrentUsername());
		assertTrue(ChatTest.inChat());
	}

	// a token the backend doesn't know (the session ended) sends the user to the login screen
	@Test
	public void endedSessionGoesToLogin() throws Exception {
		signIn(newUser());
		app().setToken("ended");
		start(ActivityMyCenter.class);
		await("login screen", () -> ShadowToast.showedToast("你的帐号已下线，请重新登录"));
		assertEquals(".ActivityUserLogin", started());
	}

	// register, then the login screen with the phone filled in; the same phone again is refused
	@Test
	public void register() throws Exception {
		// 100000000 + nextInt(899999999) always has nine digits, so the phone is 11 digits
		// starting with 15.
		String mtel = "15" + (100000000 + random.nextInt(899999999));
		ActivityUserReg a = start(ActivityUserReg.class);
		type(a, R.id.et_mtel, mtel);
		type(a, R.id.et_password, "secret1");
		type(a, R.id.et_password_re, "secret1");
		click(a, R.id.btnReg);
		await("registered", () -> popup().contains("注册成功"));
		JsonObject u = Accounts.find(mtel);
		// The record holds Accounts.md5 of the typed password, not the text itself.
		assertEquals(Accounts.md5("secret1"), u.get("password").getAsString());
		// Integer division truncates: an expiry 30 days out, read a few milliseconds after
		// registering, is just under 30 days and gives 29, hence the 29..30 range.
		long days = (java.sql.Timestamp.valueOf(u.get("overdate").getAsString()).getTime() - System.currentTimeMillis())
				/ 86400000L;
		assertTrue(days >= 29 && days <= 30);
		popupOk();
		Intent login = nextStarted();
		assertEquals(mtel, login.getStringExtra("mtel"));
		ActivityUserReg b = start(ActivityUserReg.class);
		type(b, R.id.et_mtel, mtel);
		type(b, R.id.et_password, "other1");
		type(b, R.id.et_password_re, "other1");
		click(b, R.id.btnReg);
		await("refused", () -> popup().contains("注册失败,手机号码重复"));
	}

	// the form's checks: clause not accepted, bad phone, passwords that differ
	@Test
	public void registerChecks() throws Exception {
		ActivityUserReg a = start(ActivityUserReg.class);
		type(a, R.id.et_mtel, "13912345678");
		// The first click unchecks the clause box to get its refusal and the second restores it;
		// these form checks are read without await.
		click(a, R.id.cbClause);
		click(a, R.id.btnReg);
		assertTrue(popup().contains("条款与隐私政策"));
		click(a, R.id.cbClause);
		// Ten digits starting with 2 fails the first-digit check; ten digits starting with 1 then
		// fails the length check.
		type(a, R.id.et_mtel, "2391234567");
		click(a, R.id.btnReg);
		assertTrue(popup().contains("手机号应该1开头"));
		type(a, R.id.et_mtel, "1391234567");
		click(a, R.id.btnReg);
		assertTrue(popup().contains("请填写正确的手机号码"));
		type(a, R.id.et_mtel, "13912345678");
		type(a, R.id.et_password, "a1");
		type(a, R.id.et_password_re, "a2");
		click(a, R.id.btnReg);
		assertTrue(popup().contains("两次填写的密码不一致"));
	}

	// retrieve the password in two steps with the code the stand-in chose, then log in with the new one
	@Test
	public void retrievePassword() throws Exception {
		app().setCurrentUsername(null);
		String name = newUser(), mtel = field(name, "mtel");
		ActivityRetrievepw a = start(ActivityRetrievepw.class);
		type(a, R.id.et_username, name);
		type(a, R.id.et_mtel, mtel);
		clickText(a, "下一步");
		await("step 2", () -> a.findViewById(R.id.ll_rv2).isShown());
		// Accounts.checkcodes holds the code the backend issued for each phone.
		type(a, R.id.et_checkcode, Accounts.checkcodes.get(mtel));
		type(a, R.id.et_password, "fresh99");
		type(a, R.id.et_password_re, "fresh99");
		clickText(a, "确定");
		await("reset", () -> popup().contains("重设密码成功"));
		popupOk();
		assertTrue(a.isFinishing());
		ActivityUserLogin l = start(ActivityUserLogin.class, new Intent(app(), ActivityUserLogin.class).putExtra("mtel", mtel));
		type(l, R.id.etPassword, "fresh99");
		click(l, R.id.btnLogin);
		await("login", () -> popup().contains("登录成功"));
		assertEquals(name, app().getCurrentUsername());
	}

	// an unknown phone, a second request too soon, a wrong check code
	@Test
	public void retrievePasswordRefusals() throws Exception {
		String name = newUser(), mtel = field(name, "mtel");
		ActivityRetrievepw a = start(ActivityRetrievepw.class);
		type(a, R.id.et_username, name);
		type(a, R.id.et_mtel, "13000000000");
		clickText(a, "下一步");
		await("not found", () -> popup().contains("帐号或手机号有误"));
		popupOk();
		// After an unknown phone the first-step button is enabled again for another try.
		assertTrue(a.findViewById(R.id.btntv1).isEnabled());
		type(a, R.id.et_mtel, mtel);
		clickText(a, "下一步");
		await("step 2", () -> a.findViewById(R.id.ll_rv2).isShown());
		// A second screen asking for the same phone while the first request is recent is refused
		// as too frequent.
		ActivityRetrievepw b = start(ActivityRetrievepw.class);
		type(b, R.id.et_username, name);
		type(b, R.id.et_mtel, mtel);
		clickText(b, "下一步");
		await("too soon", () -> popup().contains("您的操作太频繁"));
		type(a, R.id.et_checkcode, "x" + Accounts.checkcodes.get(mtel));
		type(a, R.id.et_password, "fresh99");
		type(a, R.id.et_password_re, "fresh99");
		clickText(a, "确定");
		await("refused", () -> popup().contains("请确认验证码是否正确"));
		// The wrong code leaves the password at newUser's pw123456.
		assertEquals(Accounts.md5("pw123456"), field(name, "password"));
	}

	/**
	 * Signs in a new user and opens the password screen through the settings entry.
	 */
	ActivityEditPassword editPassword() throws Exception {
		signIn(newUser());
		clickText(start(ActivityConfig.class), "修改密码");
		return start(ActivityEditPassword.class, nextStarted());
	}

	// change the password from settings
	@Test
	public void changePassword() throws Exception {
		ActivityEditPassword a = editPassword();
		type(a, R.id.et_oldpassword, "pw123456");
		type(a, R.id.et_password, "changed1");
		type(a, R.id.et_password_re, "changed1");
		click(a, R.id.btnSave);
		await("changed", () -> popup().contains("修改密码成功"));
		assertEquals(Accounts.md5("changed1"), field(app().getCurrentUsername(), "password"));
		popupOk();
		assertTrue(a.isFinishing());
	}

	// an empty old password, passwords that differ, a wrong old password
	@Test
	public void changePasswordRefusals() throws Exception {
		ActivityEditPassword a = editPassword();
		click(a, R.id.btnSave);
		await("empty", () -> popup().contains("请填写原密码"));
		type(a, R.id.et_oldpassword, "pw123456");
		type(a, R.id.et_password, "changed1");
		type(a, R.id.et_password_re, "changed2");
		click(a, R.id.btnSave);
		await("differ", () -> popup().contains("两次填写的密码不一致"));
		// Typed values stay in their boxes between attempts, so this try only retypes the old
		// password and the confirmation.
		type(a, R.id.et_oldpassword, "wrong1");
		type(a, R.id.et_password_re, "changed1");
		click(a, R.id.btnSave);
		await("wrong", () -> popup().contains("可能是原密码不正确"));
		assertEquals(Accounts.md5("pw123456"), field(app().getCurrentUsername(), "password"));
	}

	// settings: location settings, about, version check when already newest, log out to the login screen
	@Test
	public void settingsAndLogout() throws Exception {
		String name = newUser();
		signIn(name);
		ActivityMyCenter center = start(ActivityMyCenter.class);
		ActivityHome.instance = null;
		click(center, R.id.ivMoreOperate);
		ActivityConfig a = start(ActivityConfig.class, nextStarted());
		clickText(a, "定位设置");
		assertEquals(".ActivityLoctaionconfig", started());
		clickText(a, "关于安信");
		assertEquals(".yy.ActivityAboutAnxin_yy", started());
		clickText(a, "检查新版本");
		await("version", () -> popup().contains("您已经是最新版本1.0"));
		popupOk();
		// Cleared so the next started service read is the logout's stop command with loginout set.
		shadowOf(app()).clearStartedServices();
		click(a, R.id.btnLogout);
		assertTrue(popup().contains("您真的要退出安信吗?"));
		popupOk();
		await("login screen", () -> a.isFinishing());
		assertEquals(".ActivityUserLogin", started());
		// Logging out finishes both settings and my centre and clears the session to an empty
		// name.
		assertTrue(center.isFinishing());
		assertEquals("", app().getCurrentUsername());
		Intent stop = shadowOf(app()).getNextStartedService();
		assertEquals("stop", stop.getStringExtra("servicecommand"));
		assertTrue(stop.getBooleanExtra("loginout", false));
	}

	// a newer version on the stand-in is offered, and the update service downloads the file
	@Test
	public void versionUpdate() throws Exception {
		signIn(newUser());
		Accounts.versioncode = "2";
		try {
			ActivityConfig a = start(ActivityConfig.class);
			clickText(a, "检查新版本");
			await("offer", () -> popup().contains("发现新版本"));
		} finally {
			// versioncode is static, so the finally resets it even when the offer never shows,
			// keeping other tests on the current version.
			Accounts.versioncode = null;
		}
		// Cleared so the service read after confirming is the update service.
		shadowOf(app()).clearStartedServices();
		popupOk();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// The started service is not run by itself here, so it is built from that intent and given
		// one start command with start id 1.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		File apk = new File(android.os.Environment.getExternalStorageDirectory(), "jylocation/client.apk");
		// The download ends in an install intent with the APK MIME type; the saved file must then
		// equal the served file byte for byte.
		await("install", () -> {
			Intent i = nextStarted();
			return i != null && "application/vnd.android.package-archive".equals(i.getType());
		});
		assertArrayEquals(Files.readAllBytes(new File("stubs/www/app.service.example/d/client.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
	}
}
