/*
 * Drives the share screens end to end in Robolectric against the stub servers. Tests seed shares
 * straight through the share endpoint with share(), open the feed, a user's list or the compose
 * screen, and poll the UI with await until the asynchronous loads land. Shares.shares is the stub
 * server's store; stored and lastShareOf read it back to check what the app sent. fix must run
 * before the screen that reads the position starts. Gallery serves the media array as the picker's
 * image list, so media must be filled before the picker opens.
 */
package com.valrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrerex.ImagesMultiSelect.ImgFileListActivity;
import com.valrerex.Model.ShareModel;

import stubhost.MediaStoreStandIn;
import stubserver.Members;
import stubserver.OssStore;
import stubserver.Shares;

/**
 * ListView creates child views only for rows on screen, so a tall screen keeps a page of rows
 * findable; tests still scroll to reach the footer.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class SharesTest extends AppTestBase {
	/**
	 * Ten gallery file paths, shared by the test that writes them and Gallery.query that lists
	 * them. The array is static because Robolectric, not the test, builds the provider. Entries
	 * stay null until the photo test fills them.
	 */
	static final String[] media = new String[10];

	/** the phone's gallery as the picker reads it */
	public static class Gallery extends MediaStoreStandIn.Files {
		/**
		 * Ignores projection, selection and order, and answers one DATA row per media entry in
		 * array order. The photo test later expects the first eight picks to equal media[0..7].
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String f : media)
				c.addRow(new Object[] { f });
			return c;
		}
	}

	/** posts a share through the stand-in as the app does, as the signed-in user */
	String share(String body, int type, String mood, String... files) throws Exception {
		// image.files holds photo paths relative to the user's folder; address and position are
		// fixed, so every seeded share shows the same place.
		JsonObject s = new JsonObject(), image = new JsonObject();
		JsonArray fs = new JsonArray();
		for (String f : files)
			fs.add(f);
		image.add("files", fs);
		s.add("image", image);
		s.addProperty("username", app().getCurrentUsername());
		s.addProperty("body", body);
		s.addProperty("address", "北京市海淀区");
		s.addProperty("lat", 39.9);
		s.addProperty("lng", 116.3);
		s.addProperty("sharetype", type);
		s.addProperty("moodimg", mood);
		// Drops the first five characters of the reply and returns the rest as the new share's id,
		// which stored() looks up by _id.
		return post("http://shareapi.example:6111/addaxshare", s.toString(), app().getToken()).substring(5);
	}

	/**
	 * Linear scan by _id; null once the share is deleted or if it never reached the stub server.
	 */
	static JsonObject stored(String id) {
		for (JsonObject s : Shares.shares)
			if (s.get("_id").getAsString().equals(id))
				return s;
		return null;
	}

	/**
	 * last is overwritten on each match, so the user's latest-added share wins. Null means the
	 * user has none, which tests use to prove nothing was posted.
	 */
	static JsonObject lastShareOf(String user) {
		JsonObject last = null;
		for (JsonObject s : Shares.shares)
			if (s.get("username").getAsString().equals(user))
				last = s;
		return last;
	}

	static void fix(double lat, double lng) {
		// The time is set to now so the fix counts as fresh; simulateLocation hands it to the
		// shadow LocationManager as the GPS provider's position.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
	}

	/** the list row showing a text */
	static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume. The controller is returned
		// so tests can later call newIntent on the same instance, as when a child screen sends the
		// app back to the feed.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c;
	}

	/** comments on the shown row holding a text: opens its comment box, types and sends; answers the box */
	static View comment(ListView lv, String rowText, String text) {
		// The comment box is taken as the row's last child, which the btnComment click adds;
		// idle() runs first so that click's work is done.
		ViewGroup row = (ViewGroup) row(lv, rowText);
		row.findViewById(R.id.btnComment).performClick();
		idle();
		View box = row.getChildAt(row.getChildCount() - 1);
		((TextView) box.findViewById(R.id.etComment)).setText(text);
		box.findViewById(R.id.btnSendcomment).performClick();
		// Sending is asynchronous, so callers await the comment text and the box turning GONE
		// rather than checking at once.
		return box;
	}

	static String portrait(String user) {
		// Storage key of a user's portrait in OssStore. Tests put JPEGs of distinct widths here so
		// bitmapWidth can tell which picture a view shows.
		return "/zwwlanxin/userappfiles/userfiles/" + user + "/portrait.jpg";
	}

	// family feed: my header, members' shares with their aliases, details and photos; next page appended
	@Test
	public void feedShowsMembersSharesAndAppendsNextPage() throws Exception {
		// other is not linked to me, so its share must stay out of my feed.
		String me = newUser(), mom = newUser(), other = newUser();
		Members.link(me, mom);
		Members.links.get(me).get(mom).addProperty("alias", "老妈");
		signIn(other);
		share("not in my feed", 0, null);
		signIn(mom);
		// Twenty older shares come first; the feed runs newest first, so "old 0" only arrives with
		// the next page.
		for (int i = 0; i < 20; i++)
			share("old " + i, 0, null);
		share("签到啦", 1, "f005");
		// Widths 64, 70 and 72 mark the shared photo, mom's portrait and my portrait. The photo
		// key is mom's folder plus the relative path passed to share below.
		OssStore.objects.put("/zwwlanxin/userappfiles/userfiles/" + mom + "/20240101/p.jpg", jpeg(64, 48));
		OssStore.objects.put(portrait(mom), jpeg(70, 70));
		OssStore.objects.put(portrait(me), jpeg(72, 72));
		share("看照片", 2, null, "20240101/p.jpg");
		signIn(me);
		ConfigSettings.setCurrNickName(app(), "小明");
		// The position is set before the feed opens, so each row can show a distance in km.
		fix(39.91, 116.40);
		ActivityShareList a = start(ActivityShareList.class);
		ListView lv = (ListView) a.findViewById(R.id.lvShares);
		// Waits for the adapter to exist and hold a full page of 20, then for the photo row to be
		// laid out.
		await("first page", () -> a.shareadp != null && a.shareadp.getCount() == 20 && row(lv, "看照片") != null);
		await("my portrait", () -> bitmapWidth(a.iv_userportrait) == 72);
		assertEquals("小明", a.tv_username.getText().toString());
		View photo = row(lv, "看照片");
		// As face() in SignTest shows, texts ends each text with '|', so "老妈|" matches the alias
		// as a whole text. The grid's single child is the one uploaded photo.
		await("alias, photo and portrait", () -> texts(photo).contains("老妈|") && bitmapWidth((ImageView) photo.findViewById(R.id.ivUserPortrait)) == 70
				&& ((ViewGroup) photo.findViewById(R.id.gridview_shareimages)).getChildCount() == 1
				&& bitmapWidth((ImageView) ((ViewGroup) photo.findViewById(R.id.gridview_shareimages)).getChildAt(0)) == 64);
		String t = texts(photo);
		assertTrue(t, t.contains("上车拍照") && t.contains("北京市海淀区") && t.contains("km") && t.contains("前"));
		View sign = row(lv, "签到啦");
		assertTrue(texts(sign).contains("签到分享"));
		assertEquals(View.VISIBLE, sign.findViewById(R.id.ivface).getVisibility());
		assertFalse(texts(lv).contains("not in my feed"));
		// Scrolling to the last position lays out the footer row; clicking it requests the next
		// page, which is appended to the list.
		lv.setSelection(lv.getCount() - 1);
		await("footer shown", () -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		lv.getChildAt(lv.getChildCount() - 1).performClick();
		await("next page", () -> a.shareadp.getCount() == 22);
		// Index 21 is the last item and holds the oldest share.
		assertEquals("old 0", ((ShareModel) a.shareadp.getItem(21)).body);
	}

	// praise and comment on a member's share: shown at once and stored; a second praise is refused
	@Test
	public void praiseAndCommentAreShownAndStored() throws Exception {
		String me = newUser(), mom = newUser();
		Members.link(me, mom);
		signIn(mom);
		String id = share("周末去公园", 0, null);
		signIn(me);
		ActivityShareList a = start(ActivityShareList.class);
		ListView lv = (ListView) a.findViewById(R.id.lvShares);
		await("share", () -> row(lv, "周末去公园") != null);
		// A fresh share has no praise, so its praise line starts hidden.
		assertEquals(View.GONE, row(lv, "周末去公园").findViewById(R.id.tvPraise).getVisibility());
		row(lv, "周末去公园").findViewById(R.id.btnPraise).performClick();
		await("praised", () -> texts(row(lv, "周末去公园")).contains(me));
		assertEquals("[\"" + me + "\"]", stored(id).get("PraiseUsers").toString());
		// The toast is checked without waiting, so a second praise is turned down on the click
		// itself and PraiseUsers keeps one entry.
		row(lv, "周末去公园").findViewById(R.id.btnPraise).performClick();
		assertEquals("你已经点过攒了", ShadowToast.getTextOfLatestToast());
		// Two comments in a row check that the box reopens; the first stays at index 0 of the
		// stored comments.
		for (String text : new String[] { "真好", "再来" }) {
			View box = comment(lv, "周末去公园", text);
			await("commented", () -> texts(row(lv, "周末去公园")).contains(me + ":" + text) && box.getVisibility() == View.GONE);
		}
		assertEquals("真好", stored(id).getAsJsonArray("comments").get(0).getAsJsonObject().get("body").getAsString());
	}

	// one user's shares: mine can be deleted, a member's can't but takes comments; the header opens the member's options
	@Test
	public void userSharesDeleteOwnCommentOnMembersAndOpenOptions() throws Exception {
		String me = newUser(), mom = newUser();
		Members.link(me, mom);
		signIn(mom);
		// Mom ends with 21 shares: her list holds one page of 20, and the next page adds the last
		// one.
		for (int i = 0; i < 20; i++)
			share("妈妈 " + i, 0, null);
		String moms = share("妈妈的分享", 0, null);
		signIn(me);
		String mine = share("我的分享", 0, null);
		ActivityShareList feed = start(ActivityShareList.class);
		ListView flv = (ListView) feed.findViewById(R.id.lvShares);
		await("feed", () -> row(flv, "妈妈的分享") != null && row(flv, "我的分享") != null);
		// My own header portrait opens my own list, which holds only my share.
		feed.iv_userportrait.performClick();
		ActivityUserShareList a = start(ActivityUserShareList.class, nextStarted());
		ListView lv = (ListView) a.findViewById(R.id.lvShares);
		await("my share", () -> row(lv, "我的分享") != null);
		assertFalse(texts(lv).contains("妈妈的分享"));
		// In my own list the praise button acts as delete: it opens a confirm popup whose OK
		// removes the share from the list and from the stub server.
		row(lv, "我的分享").findViewById(R.id.btnPraise).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnok).performClick();
		await("deleted", () -> a.shareadp.getCount() == 0);
		assertEquals(null, stored(mine));
		// A member's portrait in a feed row opens that member's list, with the member's username
		// in the intent.
		row(flv, "妈妈的分享").findViewById(R.id.ivUserPortrait).performClick();
		Intent i = nextStarted();
		assertEquals(mom, i.getStringExtra("username"));
		ActivityUserShareList b = start(ActivityUserShareList.class, i);
		ListView blv = (ListView) b.findViewById(R.id.lvShares);
		await("mom's first page", () -> b.shareadp != null && b.shareadp.getCount() == 20);
		blv.setSelection(blv.getCount() - 1);
		await("footer shown", () -> blv.getLastVisiblePosition() == blv.getCount() - 1);
		blv.getChildAt(blv.getChildCount() - 1).performClick();
		await("next page", () -> b.shareadp.getCount() == 21);
		blv.setSelection(0);
		await("mom's share", () -> row(blv, "妈妈的分享") != null);
		// On someone else's list the praise/delete button is hidden, yet comments still work.
		assertEquals(View.GONE, row(blv, "妈妈的分享").findViewById(R.id.btnPraise).getVisibility());
		for (String text : new String[] { "好看", "真美" }) {
			View box = comment(blv, "妈妈的分享", text);
			await("commented", () -> texts(row(blv, "妈妈的分享")).contains(me + ":" + text) && box.getVisibility() == View.GONE);
		}
		assertEquals(2, stored(moms).getAsJsonArray("comments").size());
		// The header portrait of a member's list opens the member options screen with that
		// username.
		b.iv_userportrait.performClick();
		i = nextStarted();
		assertEquals(ActivityMemberOption.class.getName(), i.getComponent().getClassName());
		assertEquals(mom, i.getStringExtra("username"));
	}

	// text-only share from the feed, placed where the feed was when the screen opened; the feed reloads and shows it
	@Test
	public void textShareFromFeedIsStoredAndShown() throws Exception {
		String me = newUser();
		signIn(me);
		fix(39.91, 116.40);
		ActivityController<ActivityShareList> feed = open(ActivityShareList.class, new Intent(app(), ActivityShareList.class));
		await("feed loaded", () -> feed.get().shareadp != null && feed.get().mylatlng != null);
		// The position moves after the feed has one, yet the compose screen shows the first fix,
		// so its place comes from the feed.
		fix(30.0, 120.0);
		feed.get().ivPhoto.performClick();
		ActivityShareimg a = start(ActivityShareimg.class, nextStarted());
		// The shown address is the coordinate text, and that same text is stored as address.
		await("address", () -> a.tvlocation.getText().toString().equals("39.91,116.4"));
		type(a, R.id.etSharebody, "今天天气真好");
		click(a, R.id.btnComplete);
		await("posted", () -> a.isFinishing());
		JsonObject s = lastShareOf(me);
		// sharetype 0 is the text share, and image.files is an empty array.
		assertEquals("今天天气真好|39.91,116.4|39.91|116.4|0|[]", s.get("body").getAsString() + "|" + s.get("address").getAsString()
				+ "|" + s.get("lat") + "|" + s.get("lng") + "|" + s.get("sharetype") + "|" + s.getAsJsonObject("image").get("files"));
		// On success the compose screen starts the feed with shareok=true; handing that intent to
		// the existing feed through newIntent makes it reload.
		Intent back = nextStarted();
		assertTrue(back.getBooleanExtra("shareok", false));
		feed.newIntent(back);
		ListView lv = (ListView) feed.get().findViewById(R.id.lvShares);
		await("shown in the feed", () -> row(lv, "今天天气真好") != null);
	}

	// 拍照乘车 from the dashboard: the camera opens at once, the picker adds more (9 in all at most); each photo is
	// uploaded, then the share stored, and the feed shows it with its photos
	@Test
	public void photoShareUploadsEachPhotoThenFeedShowsThem() throws Exception {
		String me = newUser();
		signIn(me);
		ActivityController<ActivityShareList> feed = open(ActivityShareList.class, new Intent(app(), ActivityShareList.class));
		// sharetype 2 opens the photo variant, which starts the camera for a result straight away.
		ActivityController<ActivityShareimg> c = open(ActivityShareimg.class,
				new Intent(app(), ActivityShareimg.class).putExtra("sharetype", 2));
		ActivityShareimg a = c.get();
		assertEquals("拍照乘车", a.tvHeadtitle.getText().toString());
		IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The camera's output is a content address from MediaStoreStandIn; writing a 2000x1500
		// JPEG through it fills the scanned file, as a camera would.
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", out.getScheme());
		try (OutputStream os = app().getContentResolver().openOutputStream(out)) {
			os.write(jpeg(2000, 1500));
		}
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		await("camera photo", () -> a.imageUrls.size() == 2 && a.gridview_shareimages.getChildCount() == 2);
		// Gallery takes over the media authority. As a subclass of Files it still passes
		// scanFile's instanceof check, so a later scan doesn't swap it back.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		File dir = new File(app().getExternalCacheDir(), "DCIM");
		dir.mkdirs();
		for (int i = 0; i < media.length; i++) {
			media[i] = new File(dir, "g" + i + ".jpg").getPath();
			Files.write(new File(media[i]).toPath(), jpeg(400, 300));
		}
		// The second grid cell opens the photo popup, whose check button starts the picker with
		// selected=1, the camera photo already chosen.
		a.gridview_shareimages.getChildAt(1).findViewById(R.id.ivItem).performClick();
		a.popupwindowPhoto.getContentView().findViewById(R.id.btncheck).performClick();
		Intent pick = nextStarted();
		assertEquals(1, pick.getIntExtra("selected", 0));
		ImgFileListActivity p = start(ImgFileListActivity.class, pick);
		ListView plv = (ListView) p.findViewById(R.id.lvImgFiles);
		// With one photo chosen and nine at most, the ninth tap is refused with the toast, leaving
		// eight picked.
		for (int i = 0; i < 9; i++)
			plv.performItemClick(null, i, i);
		assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
		click(p, R.id.btnImgFilesOk);
		// The picker's OK starts the compose screen again; newIntent hands the picked paths to the
		// same instance.
		c.newIntent(nextStarted());
		assertEquals(9, a.imageUrls.size());
		// The camera photo stays first, followed by the first eight gallery files in pick order.
		assertEquals(Arrays.asList(media).subList(0, 8), a.imageUrls.subList(1, 9));
		click(a, R.id.btnComplete);
		await("posted", () -> a.isFinishing());
		JsonObject s = lastShareOf(me);
		assertEquals(2, s.get("sharetype").getAsInt());
		JsonArray files = s.getAsJsonObject("image").getAsJsonArray("files");
		assertEquals(9, files.size());
		// Each stored file name is relative to the user's folder in OssStore; each must be
		// uploaded before the share is stored.
		for (int i = 0; i < 9; i++)
			assertTrue(OssStore.objects.get("/zwwlanxin/userappfiles/userfiles/" + me + "/" + files.get(i).getAsString()).length > 0);
		assertEquals("9/9", ((TextView) a.findViewById(R.id.tvUpstate)).getText().toString());
		feed.newIntent(nextStarted());
		ListView lv = (ListView) feed.get().findViewById(R.id.lvShares);
		// The ninth grid cell shows a 200-wide bitmap from a 400-wide gallery file.
		await("photos in the feed", () -> row(lv, "上车拍照") != null
				&& bitmapWidth((ImageView) ((ViewGroup) row(lv, "上车拍照").findViewById(R.id.gridview_shareimages)).getChildAt(8)) == 200);
	}

	// an empty share is refused; a failed reverse geocode is told and leaves the place as it was
	@Test
	public void emptyShareIsRefusedAndFailedGeocodeIsTold() throws Exception {
		String me = newUser();
		signIn(me);
		fix(39.91, 116.40);
		ActivityShareimg a = start(ActivityShareimg.class);
		await("address", () -> a.tvlocation.getText().toString().equals("39.91,116.4"));
		// Submitting with neither text nor photos is refused with a toast.
		click(a, R.id.btnComplete);
		assertEquals("请添加分享内容或图片", ShadowToast.getTextOfLatestToast());
		// A RESULT_NOT_FOUND result is handed straight to the listener; it toasts and keeps the
		// coordinate text already shown.
		ReverseGeoCodeResult failed = new ReverseGeoCodeResult();
		failed.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		a.onGetReverseGeoCodeResult(failed);
		assertEquals("未能获取地址", ShadowToast.getTextOfLatestToast());
		assertEquals("39.91,116.4", a.tvlocation.getText().toString());
		assertEquals(null, lastShareOf(me));
	}
}
