/*
 * Resolves a member's display alias and hands it to a Handler, trying three sources in order: the
 * in-memory memberAlias map, the membdb table through searchData, and a JSON POST to url on a new
 * background thread. Hits and failed network answers post message code 300, whose obj is the alias
 * or the member name. Network results go into both the map and membdb, so a later lookup for the
 * same member stops at an earlier tier. The map is shared between the calling thread and the
 * worker threads, hence the synchronized wrapper.
 */
package com.valrerex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.valrerex.Model.memberaliasModel;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MemberAliasInit {

	private Context mContext;
	private String TAG = "MemberAliasInit";
	private String url = "http://members.example:6111/getmemberaliasmutl";
	private MemberAliasDBOperator membdb;
	/**
	 * Weak keys let an entry vanish once nothing else holds its key string; a lookup then falls
	 * through to the database, which keeps the network results.
	 */
	private Map<String, String> memberAlias = Collections
			.synchronizedMap(new WeakHashMap<String, String>());

	public MemberAliasInit(Context con, MemberAliasDBOperator membdb) {
		mContext = con;
		this.membdb = membdb;
	}

	/**
	 * Serialized by JsonUtil as the request body: the requested member names plus the current
	 * user's name.
	 */
	private static class getMemberaliasParams {

		public List<String> membernames;
		public String username;

		public getMemberaliasParams(List<String> names, String u) {
			membernames = names;
			username = u;
		}
	}

	class upUserNicknameHandler extends Handler {

		/**
		 * This constructor implicitly calls Handler(), which binds to the calling thread's Looper,
		 * so worker threads can post here and setText still runs on that thread.
		 */
		public upUserNicknameHandler(TextView v, String n) {
			nameTextview = v;
			username = n;
		}

		private TextView nameTextview;
		private String username;

		public upUserNicknameHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 300 is the only code handled; all three lookup tiers post it with the alias, or the
			// member name, as obj. A view since rebound to another member (its tag) keeps its text.
			if (msg.what == 300 && username.equals(nameTextview.getTag())) {
				String nickname = msg.obj.toString();
				YLog.i("ContCTaAPTER", "getAlias.handle" + nickname);
				// Empty text, text containing the model package name (as a default Object.toString
				// of a model object would show) or the alias 成员 falls back to the member name,
				// e.g. obj "成员" for member m1 shows "m1".
				if (StringCheck.EmptyVal(nickname)
						|| nickname.contains("com.valrerex.Model")
						|| nickname.equals("成员")) {
					nickname = username;
				}

				nameTextview.setText(nickname);
			}
		}
	}

	/**
	 * Call on a thread with a Looper, normally the UI thread: the handler is created here, and the
	 * first two tiers run synchronously before this returns.
	 */
	public void getAlias(final TextView tv, final String membername) {
		final upUserNicknameHandler handler = new upUserNicknameHandler(tv,
				membername);
		// The tag marks which member the view currently shows; handleMessage drops any answer
		// whose member no longer matches it.
		tv.setTag(membername);
		YLog.i("contactAdapt", "Aliasinit.getAlias:" + membername);
		if (StringCheck.HasVal(memberAlias.get(membername))) {
			YLog.i(TAG, "getAlias:catch " + membername);
			handler.sendMessage(Message.obtain(handler, 300,
					memberAlias.get(membername)));
		} else {
			List<memberaliasModel.memberalias> listMemberalias = membdb.searchData(membername);
			if (listMemberalias.size() > 0) {
				handler.sendMessage(Message.obtain(handler, 300,
						listMemberalias.get(0).alias));
				YLog.i(TAG, "getAlias:db " + membername);
			} else {
				// Each miss starts its own thread, so two calls for the same uncached member both
				// send a request.
				new Thread() {
					public void run() {
						try {

							List<String> membernames = new ArrayList<String>();
							membernames.add(membername);
							// A context whose application is not JY_11dwApplication throws
							// ClassCastException here, which the catch swallows.
							JY_11dwApplication app = (JY_11dwApplication) mContext
									.getApplicationContext();
							getMemberaliasParams params = new getMemberaliasParams(
									membernames, app.getCurrentUsername());
							String json = JsonUtil.toJsonStr(params);
							YLog.i(TAG, "getmemberaliasmutl params:" + json);
							String ru = new HttpClientUti(mContext).Post(json,
									url, app);
							YLog.i(TAG, "getmemberaliasmutl ru:" + ru);
							if (StringCheck.HasVal(ru)) {
								// Any body containing "fail" anywhere counts as a failure and
								// shows the member name.
								if (ru.contains("fail") == false) {
									memberaliasModel ma = JsonUtil.fromJson(
											ru, memberaliasModel.class);
									if (ma != null) {
										String nealias = "";
										// nealias ends as the last entry's alias; an empty list
										// posts "", which handleMessage turns into the member
										// name.
										for (memberaliasModel.memberalias malias : ma.memberalias) {
											memberAlias.remove(malias.membername);
											if (malias.alias.equals("成员")) {
												malias.alias = membername;
											}
											memberAlias.put(malias.membername,
													malias.alias);
											nealias = malias.alias;
										}
										YLog.i(TAG, "nealias:" + nealias);
										handler.sendMessage(Message.obtain(
												handler, 300, nealias));
										// Stored after posting; the row lets later calls stop at
										// the database tier even after the weak map drops the
										// entry.
										membdb.add(ma.memberalias);
										YLog.i(TAG, "getAlias:netval");
									} else {
										YLog.i(TAG, "getAlias:net null");
									}
								} else {
									YLog.e(TAG, "getmemberalias fail" + ru);
									handler.sendMessage(Message.obtain(handler,
											300, membername));

								}

							} else {
								handler.sendMessage(Message.obtain(handler, 300,
										membername));

							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Same three tiers, but results go to the caller's handler, which must handle what 300 itself;
	 * this overload sets no view tag and caches an alias of 成员 unchanged.
	 */
	public void getAlias(final TextView tv, final String membername,
			final Handler handler) {

		YLog.i("contactAdapt", "Aliasinit.getAlias:" + membername);
		if (StringCheck.HasVal(memberAlias.get(membername))) {
			YLog.i(TAG, "getAlias:catch");
			handler.sendMessage(Message.obtain(handler, 300,
					memberAlias.get(membername)));
		} else {

			List<memberaliasModel.memberalias> listMemberalias = membdb.searchData(membername);
			if (listMemberalias.size() > 0) {
				handler.sendMessage(Message.obtain(handler, 300,
						listMemberalias.get(0).alias));
				YLog.i(TAG, "getAlias:db");
			} else {
				new Thread() {
					public void run() {
						try {

							List<String> membernames = new ArrayList<String>();
							membernames.add(membername);
							JY_11dwApplication app = (JY_11dwApplication) mContext
									.getApplicationContext();
							getMemberaliasParams params = new getMemberaliasParams(
									membernames, app.getCurrentUsername());
							String json = JsonUtil.toJsonStr(params);
							YLog.i(TAG, "getmemberaliasmutl params:" + json);
							String ru = new HttpClientUti(mContext).Post(json,
									url, app);
							YLog.i(TAG, "getmemberaliasmutl ru:" + ru);
							if (StringCheck.HasVal(ru)) {
								if (ru.contains("fail") == false) {
									memberaliasModel ma = JsonUtil.fromJson(
											ru, memberaliasModel.class);
									if (ma != null) {
										String nealias = "";
										for (memberaliasModel.memberalias malias : ma.memberalias) {
											memberAlias.remove(malias.membername);
											memberAlias.put(malias.membername,
													malias.alias);
											nealias = malias.alias;
										}
										membdb.add(ma.memberalias);
										YLog.i(TAG, "nealias:" + nealias);
										handler.sendMessage(Message.obtain(
												handler, 300, nealias));
										YLog.i(TAG, "getAlias:netval");
									} else {
										YLog.i(TAG, "getAlias:net null");
									}
								} else {
									YLog.e(TAG, "getmemberalias fail" + ru);
									handler.sendMessage(Message.obtain(handler,
											300, membername));

								}

							} else {
								handler.sendMessage(Message.obtain(handler, 300,
										membername));

							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}.start();
			}
		}

	}

}
