/*
 * Process-wide state. It keeps a static instance, initializes the map and chat SDKs at startup,
 * stores the login name and token through ConfigSettings and the sex through SharedPreferencesUti,
 * and caches an HTTP client and a contact map in memory. logout drops the cached contacts, so the
 * next getContactList reloads them from UserDao.
 */
package com.valrerex;

import android.app.Application;
import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.valrerex.Utility.SharedPreferencesUti;
import com.valrerex.easemob.chatuidemo.db.UserDao;
import com.valrerex.easemob.chatuidemo.domain.User;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import java.util.Map;

public class JY_11dwApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static JY_11dwApplication instance;
	private static final String SEXNAME = "SEX";
	public boolean imageCachePre = false;//本进程是否已清理过图片文件缓存
	private String user_2 = "";//课程表显示的人
	private HttpClient httpClient;
	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SDKInitializer.initialize(this);
		EMChat.getInstance().init(this);
	}

	public static JY_11dwApplication getInstance() {
		return instance;
	}

	// 当前登录用户，未登录时为""
	public String getCurrentUsername() {
		return ConfigSettings.getCurrUserName(this);
	}

	public void setCurrentUsername(String username) {
		// A null name is stored as "", the same value used when no one is logged in.
		ConfigSettings.setCurrUserName(this, username == null ? "" : username);
	}

	/**
	 * getName and getUserName both return exactly what getCurrentUsername returns.
	 */
	public String getName() {
		return getCurrentUsername();
	}

	public String getUserName() {
		return getCurrentUsername();
	}

	public String getUser_2() {
		return user_2;
	}

	public void setUser_2(String user_2) {
		this.user_2 = user_2;
	}

	// 当前用户性别 "0"/"1"/"2"(女)
	public String getSex() {
		try {
			// Storage errors become "" here and a printed stack trace in setSex, so callers never
			// see an exception.
			return new SharedPreferencesUti(this).getString(SEXNAME);
		} catch (Exception e) {
			return "";
		}
	}

	public void setSex(String sex) {
		try {
			new SharedPreferencesUti(this).setString(SEXNAME, sex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getToken() {
		return ConfigSettings.getToken(this);
	}

	public void setToken(String token) {
		ConfigSettings.setToken(this, token);
	}

	public void startLocationService(Intent intent) {
		// The caller's extras, such as interval, canlocation or servicecommand, are passed along;
		// only the target class is replaced.
		intent.setClass(this, RealtimeLacationService.class);
		startService(intent);
	}

	public void setUploadLocationInterval(int interval) {
		ConfigSettings.setUploadInterval(this, interval);
	}

	public HttpClient getHttpClient() {
		if (httpClient == null)
			httpClient = new DefaultHttpClient();
		return httpClient;
	}

	public Map<String, User> getContactList() {
		// Loaded from UserDao on first use, then cached until setContactList or logout replaces
		// it.
		if (contactList == null)
			contactList = new UserDao(this).getContactList();
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void logout(EMCallBack callback) {
		contactList = null;
		EMChatManager.getInstance().logout(callback);
	}
}
