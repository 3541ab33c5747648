package com.valrerex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import stubserver.Accounts;
import stubserver.StandIns;

/** Shared test helper: starts the stand-in servers, makes users, drives screens and waits for worker threads. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	static final Random random = new Random();

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	protected JY_11dwApplication app() {
		return (JY_11dwApplication) RuntimeEnvironment.getApplication();
	}

	/** registers a new user through the stand-in as the app does; answers its user name (its password is "pw123456") */
	protected static String newUser() throws Exception {
		String name = "u" + (100000000 + random.nextInt(899999999));
		String mtel = "13" + (100000000 + random.nextInt(899999999));
		JsonObject o = new JsonObject();
		o.addProperty("username", name);
		o.addProperty("mtel", mtel);
		o.addProperty("email", name + "@users.example");
		o.addProperty("password", Accounts.md5("pw123456"));
		o.addProperty("terminaltype", 0);
		post("http://api.example:6111/userregnew", o.toString(), null);
		return name;
	}

	/** signs a user in through the stand-in and keeps the session in the app, as a login does */
	protected String signIn(String name) throws Exception {
		String reply = post("http://api.example:6111/userloginnew",
				"{\"username\":\"" + name + "\",\"password\":\"pw123456\"}", null);
		String token = com.google.gson.JsonParser.parseString(reply).getAsJsonObject().get("usertoken").getAsString();
		app().setCurrentUsername(name);
		app().setToken(token);
		return token;
	}

	protected static String post(String url, String json, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		if (token != null)
			c.setRequestProperty("useragents", token);
		try (OutputStream os = c.getOutputStream()) {
			os.write(json.getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c.get();
	}

	/** runs what is due on the main thread */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** waits up to 30 s for a condition, letting worker threads post to the main thread */
	protected static void await(String what, BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			idle();
			if (cond.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		assertTrue("timed out waiting for " + what, cond.getAsBoolean());
	}

	/** the next activity that was started, as an Intent (null when none) */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** all texts shown in a view tree, joined by '|' */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	protected static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** the texts of the app's popup while it shows, else "" */
	protected static String popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? texts(p.getContentView()) : "";
	}

	protected static void popupOk() {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btnok).performClick();
		idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the shown row of a list that holds a text, or null */
	protected static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (texts(lv.getChildAt(i)).contains(text))
				return lv.getChildAt(i);
		return null;
	}

	protected static byte[] jpeg(int w, int h) throws Exception {
		return jpeg(w, h, Color.BLACK);
	}

	protected static byte[] jpeg(int w, int h, Color colour) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, w, h);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	protected static int bitmapWidth(ImageView iv) {
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() : -1;
	}
}
