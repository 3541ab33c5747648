/*
 * Holds server endpoints, the TCP address and preference key names as constants, along with static
 * accessors that store per-user values through SharedPreferencesUti. Each accessor builds a new
 * SharedPreferencesUti from the given Context and reads or writes one key. Each one catches any
 * exception and falls back to a default: an empty string, 0, false or null. The accessors keep no
 * state of their own, so values persist only through SharedPreferencesUti, and a getter sees
 * whatever the matching setter last stored under the same key name. Several key names are public
 * and non-final, so every accessor of one key depends on that field's current value.
 */
package com.valrerex;

import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.valrerex.Utility.SharedPreferencesUti;
import com.valrerex.Utility.YLog;

import org.apache.log4j.Logger;

public class ConfigSettings {

	/**
	 * BASE_SERVER_URL is the one full address among the relative paths in this block; OSSTokenUrl,
	 * POST_PUSHTOSINGLEURL and updateUrl are also given as full URLs.
	 */
	public static final String BASE_SERVER_URL = "http://api.service.example:6111";
	public static final String APPLYADD_MEMBER_URL = "/applyMember";
	public static final String GET_SEARCH_NEWUSER_URL = "/searchNewUser";
	public static final String GET_BEAPPLY_URL = "/getbeapply";
	public static final String GET_CHE_CKAPPLY_URL = "/checkapply";
	public static final String GET_MEMBERPUSHCID = "/getmemberpushclientid";
	
	public static final String GET_DEL_MESSAGE_URL = "/deletemsg";
	public static final String GET_SETMESSAGESTATUS_URL = "/updatemsgstatus";
	public static final String OSSTokenUrl="http://api.service.example:6111/osstoken";
	public static final String POST_PUSHTOSINGLEURL = "HTTP://app.service.example:5633/pushToSingleNotify.aspx";
	public static final String updateUrl = "http://app.service.example/d/client.apk";

	public static final String POST_PUSHCLIENTID = "/updatepushclientid";
	public static final String GET_MYMESSAGES_URL = "/getmymessage/";
	public static final String POST_MESSAGE_URL = "/postmessage";

	public static final String GetMostCaringMemberUrl = "/getMyGrageMembers/";// GET请求在后面加上身份证名，获得紧密度最高的成员
	public static final String POST_CH_MYMEMBER_GRADE_URL = "/chmymembergrade";
	public static final String POST_deleteMyMembers = "/deleteMyMembers";
	public static final String GET_USER_LOLOHISTORY_URL = "/getuserlalohistory";
	public static final String POST_USER_LOLOHISTORY_URL = "/getuserlalohistorys";
	public static final String POST_USER_LOGIN_URL = "/userloginnew";
	public static final String POST_User_REGIST_URL = "/userregnew";
	public static final String POST_LALO_RECEIVER_URL = "/userlaloReceive";
	public static final String POST_COMMONPOSITIONADD_URL = "/commonpositionadd";
	public static final String POST_COMMONPOSITIONSDELETE = "/commonpositiondelete/";
	public static final String GET_COMMONPOSITIONS_URL = "/commonpositionlist/";
	public static final String POST_CHANGETERMINALTYPE_URL = "/editterminaltype";
	public static final String GET_USER_CURRENT_LALO_URL = "/getuserlalocurrent/";// GET请求上拉当前用户的经纬度
	public static final String GET_UYSERINFO_URL = "/getuserinfo";
	/**
	 * Bracketed tokens such as [username], [USERNAME], [imgfilename], [MYNAME] and [MEMBERNAME]
	 * are kept as literal text in these strings.
	 */
	public static final String GET_SEARCH_MEMBER_URL = "/getmymembers/[username]";
	public static final String POST_EDITMEMBERINFO_URL = "/chmymemberalias";// 修改成员信息（POST）
	public static final String POST_USERS_CURRENT_LALO_URL = "/getuserslalos";// 批量获取组员最新的lalo
	public static final String GET_USERHEADER_URL = "/useruploadfiles/[USERNAME]/portrait.jpg";
	public static final String GET_USERMESSAGE_IMG_URL = "/useruploadfiles/[username]/msgimgs/[imgfilename].jpg";
	public static final String GET_USERMESSAGE_SMIMG_URL = "/useruploadfiles/[username]/msgimgs/[imgfilename]_sm.jpg";
	public static final String GET_GETMEMBERALIAS_URL = "/getmemberalias/[MYNAME]/[MEMBERNAME]";//读取对方的别名

	/**
	 * Unlike the neighbouring paths, GET_SEARCHMYMEMBER is not final, so it can be reassigned at
	 * run time.
	 */
	public static String GET_SEARCHMYMEMBER = "/searchmymember/[username]/[membername]";
	public static final String GET_PEOPLEMEMBER = "/getMyPeopleMembers/[username]";
	public static final String GET_VEHICLEMEMBER = "/getMyVehicleMembers/[username]";
	/**
	 * PASSWORFIELDDNAME and SOSMTELNAME are SharedPreferences key names used by the password and
	 * SOS number accessors, not URL paths.
	 */
	public static final String PASSWORFIELDDNAME="PASSWORD";
	public static final String SOSMTELNAME="SOSMTEL";

	// TCP连接地址
	public static final String TCP_HOST = System.getProperty("jy11dw.server.ip", "203.0.113.10");
	/**
	 * TCP_HOST above is read from the "jy11dw.server.ip" system property when the class loads,
	 * falling back to the literal address; the port is fixed.
	 */
	public static final int TCP_PORT = 5433;

	/**
	 * This is the log tag used by the YLog.i and Log.i calls in several accessors.
	 */
	private static String tag = "AppParams";
	// 是否在后台循环发送经续度的标记
	static String LOCATION_SERVICE_CANRUN_NAME = "LOCATION_SERVICE_CANRUN";
	// User Login name
	public static String Current_USERNAME_PRENAME = "CURRENT_USERNAME";
	// User nick name
	public static String Current_NICKNAME_PRENAME = "NICK_USERNAME";
	// User Login name
	public static String Current_USERNAME_FORLOGIN = "Current_USERNAME_FORLOGIN";
	// 上传图片的接口
	public static String POST_UPLOAIMAGE_URL = "/uploadImg";
	public static int USER_LALOHISTORY_RECORDS_PER_PAGE = 200;// 每页最大允许请求条数

	/**
	 * This key holds the interval read and written by getUploadInterval and setUploadInterval.
	 */
	public static String uploadIntervalName = "UploadLocationInterval";

	// 设置是否在后台循环发送经续度的标记
	public static void setLOCATION_SERVICE_CANRUN(Context context,
			boolean canrun) {
		// The flag is stored as an int, 1 for true and 0 for false, and getLOCATION_SERVICE_CANRUN
		// turns it back into a boolean.
		int value = canrun ? 1 : 0;
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			settings.setInt(LOCATION_SERVICE_CANRUN_NAME, value);
			Log.i("ConfigSettings.setLOCATION_SERVICE_CANRUN",
					"setLOCATION_SERVICE_CANRUN:" + value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取是否在后台循环发送经续度的标记
	public static boolean getLOCATION_SERVICE_CANRUN(Context context) {
		int re;
		boolean ru = false;
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			re = settings.getInt(LOCATION_SERVICE_CANRUN_NAME);
			// Only a stored 1 gives true; 0, any other value, or an exception leaves ru false.
			if (re == 0) {
				ru = false;
			} else if (re == 1) {
				ru = true;
			}
		} catch (Exception e) {
			Log.i("getUploadInterval", "mInterval:" + e.getMessage());
			e.printStackTrace();
		}
		return ru;
	}

	// 设置上传间隔
	public static void setUploadInterval(Context context, int mInterval) {
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			settings.setInt(uploadIntervalName, mInterval);
			Log.i("setUploadInterval", "mInterval" + mInterval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取上传间隔
	public static int getUploadInterval(Context context) {
		int re = 0;
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			re = settings.getInt(uploadIntervalName);
			Log.i("getUploadInterval", "mInterval" + re);
			// A stored 0 or negative value is replaced by 300000; for example, a stored -5 returns
			// 300000. If the read throws, re keeps its initial 0 and 0 is returned.
			if (re <= 0) {
				re = 300000;
			}
		} catch (Exception e) {
			Log.i("configsetting.getUploadInterval", "mInterval:"
					+ e.getMessage());
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * 设置当前用户名
	 */
	public static void setCurrUserName(Context context, String username) {
		try {
			// The username is logged before it is written, so it appears in the log even if the
			// write then throws.
			YLog.i(tag, "setCurrUserName username:" + username);
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			settings.setString(Current_USERNAME_PRENAME, username);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\nsetCurrUserName:" + e.getMessage() + "\r\n");
		}
	}

	/**
	 * 获取当前用户名称
	 */
	public static String getCurrUserName(Context context) {
		// The empty string is returned only when the read throws; otherwise the result is whatever
		// SharedPreferencesUti.getString gives for the key.
		String username = "";
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			username = settings.getString(Current_USERNAME_PRENAME);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\ngetCurrUserName:" + e.getMessage() + "\r\n");
		}
		return username;
	}

	/**
	 * 设置当前用户昵称
	 */
	public static void setCurrNickName(Context context, String username) {
		try {
			YLog.i(tag, "setCurrNickName username:" + username);
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			settings.setString(Current_NICKNAME_PRENAME, username);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\nsetsetCurrNickName:" + e.getMessage() + "\r\n");
		}
	}

	/**
	 * 获取当前用户昵称
	 */
	public static String getCurrNickName(Context context) {
		String username = "";
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			username = settings.getString(Current_NICKNAME_PRENAME);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\ngetsetCurrNickName:" + e.getMessage() + "\r\n");
		}
		return username;
	}

	/**
	 * 设置登录用户名
	 */
	public static void setCurrUserNameForLogin(Context context, String username) {
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			// This key is separate from Current_USERNAME_PRENAME, so the login name and the
			// current user name are stored independently and can differ.
			settings.setString(Current_USERNAME_FORLOGIN, username);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\nsetCurrUserName:" + e.getMessage() + "\r\n");
		}
	}

	/**
	 * 获取登录用户名
	 */
	public static String getCurrUserNameForLogin(Context context) {
		String username = "";
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			username = settings.getString(Current_USERNAME_FORLOGIN);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\ngetCurrUserName:" + e.getMessage() + "\r\n");
		}
		return username;
	}
	public static boolean setSOSMtel(Context context, String sosmtel) {
		// The result becomes true only after setString returns without throwing; any exception
		// leaves it false.
		boolean cr = false;
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			settings.setString(SOSMTELNAME, sosmtel);
			YLog.i(tag, "setSOSMtel:" + sosmtel);
			cr = true;
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\nsetSOSMtel:" + e.getMessage() + "\r\n");
			cr = false;
		}
		return cr;
	}

	public static String getSOSMtel(Context context) {
		String username = "";
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			username = settings.getString(SOSMTELNAME);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\ngetSOSMTELNAME:" + e.getMessage() + "\r\n");
		}
		return username;
	}
	public static boolean setPASSWORD(Context context, String mPassword) {
		boolean cr = false;
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			settings.setString(PASSWORFIELDDNAME, mPassword);
			// Only a fixed message is logged here, never the password value, unlike setSOSMtel,
			// which logs the number it stores.
			YLog.i(tag, "PASSWORFIELDDNAME updated");
			cr = true;
		} catch (Exception e) {
			cr = false;
			Logger.getLogger(JY_11dwApplication.class).info(
					"PASSWORFIELDDNAME:" + e.getMessage() + "\r\n");
		}
		return cr;
	}

	public static String getPASSWORD(Context context) {
		String password = "";
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			// This returns the value stored by setPASSWORD under the same key, or an empty string
			// if the read throws.
			password = settings.getString(PASSWORFIELDDNAME);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\ngetPASSWORFIELDDNAME:" + e.getMessage() + "\r\n");
		}
		return password;
	}

	// mtel
	public static String CURRENTUSERMTELNAME = "MTEL";

	// 设置当前用户mtel
	public static void setCurrUserMtel(Context context, String mtel) {
		try {

			// The number is written under the "MTEL" key and read back by getCurrUserMtel.
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			settings.setString(CURRENTUSERMTELNAME, mtel);
			Log.i(tag, "mtel" + mtel);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\nsetCurrUserName:" + e.getMessage() + "\r\n");
		}
	}

	/**
	 * 获取当前用户mtel
	 */
	public static String getCurrUserMtel(Context context) {
		String username = "";
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			username = settings.getString(CURRENTUSERMTELNAME);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\ngetCurrUserName:" + e.getMessage() + "\r\n");
		}
		return username;
	}

	public static String CURRENTLATLNG_NAME = "CurrentLatLng";

	public static LatLng getCurrentLatLng(Context con) {
		LatLng lng = null;
		try {
			SharedPreferencesUti sp = new SharedPreferencesUti(con);
			String val = sp.getString(CURRENTLATLNG_NAME);
			// The value is expected as "lat,lng"; for example, "30.5,114.3" splits into two parts
			// and parses to LatLng(30.5, 114.3).
			String[] latlngarray = val.split("\\,");
			double lat = Double.parseDouble(latlngarray[0]);
			double lng1 = Double.parseDouble(latlngarray[1]);
			// A missing value, a value with no comma, or a non-numeric part throws before this
			// line, so the method returns null and callers must check for it.
			lng = new LatLng(lat, lng1);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\ngetCurrUserName:" + e.getMessage() + "\r\n");
		}
		return lng;
	}

	public static void setCurrentLatLng(Context con, String val) {
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(con);
			// The text is stored as given, with no format check; getCurrentLatLng is what parses
			// it, and a failed write is swallowed without logging.
			settings.setString(CURRENTLATLNG_NAME, val);
		} catch (Exception e) {

		}
	}

	public static String CUR_TERMINALTYPE_NAME = "TERMINALTYPE";

	public static void setTerminaltype(Context context, int term) {
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			// The terminal type is stored as an int; getTerminaltype returns 0 if its read throws.
			settings.setInt(CUR_TERMINALTYPE_NAME, term);
			Log.i("appParams", "setTerminaltype:" + term);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\nsetTerminaltype error:" + e.getMessage() + "\r\n");
		}
	}

	public static int getTerminaltype(Context context) {
		int re = 0;
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(context);
			re = settings.getInt(CUR_TERMINALTYPE_NAME);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\ngetTerminaltype:" + e.getMessage() + "\r\n");
		}
		return re;
	}

	public static String PUSHCLIENTID_NAME = "PUSHCLIENTID";

	/**
	 * Reads the push client id stored by SetPushClientID, or returns an empty string if the read
	 * throws.
	 */
	public static String GetPushClientID(Context con) {
		String re = "";
		try {
			SharedPreferencesUti sp = new SharedPreferencesUti(con);
			re = sp.getString(PUSHCLIENTID_NAME);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\ngetTerminaltype:" + e.getMessage() + "\r\n");
		}
		return re;
	}

	public static void SetPushClientID(Context con, String val) {
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(con);
			// The id is written as given; an exception is only printed and is not reported to the
			// caller.
			settings.setString(PUSHCLIENTID_NAME, val);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other key names, TOKENNAME is private, so the token key can be reached only
	 * through getToken and setToken.
	 */
	private static String TOKENNAME = "TOKEN";
	public static String getToken(Context con) {
		String re = "";
		try {
			SharedPreferencesUti sp = new SharedPreferencesUti(con);
			re = sp.getString(TOKENNAME);
		} catch (Exception e) {
			Logger.getLogger(JY_11dwApplication.class).info(
					"\r\ngetToken:" + e.getMessage() + "\r\n");
		}
		return re;
	}

	public static void setToken(Context con, String val) {
		try {
			SharedPreferencesUti settings = new SharedPreferencesUti(con);
			// The token is stored as plain text under the "TOKEN" key, replacing any earlier
			// value, and getToken reads it back.
			settings.setString(TOKENNAME, val);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
