/*
 * Shows a three-day forecast and three life indices for one area, picked by an area code passed in
 * the intent, by device location, or by values already saved in default SharedPreferences. With no
 * code and no saved city, the Baidu location client gives coordinates, the GeoCoder turns them
 * into a city and district, and handleCounties posts that name from a worker thread to a city
 * lookup service whose reply reaches the handler on the UI thread. Each AREAID returned goes to
 * initAddress, which builds two signed URLs and fetches forecast and index data. WeatherManager
 * stores the replies in preferences, and showWeather and showWeatherinfo read them back into the
 * views, so preferences are the state shared between fetching and display.
 */
package com.valrerex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.valrerex.Utility.YLog;
import com.valrerex.service.dqq.AutoUpdateServiceDqq;
import com.valrerex.util.dqq.HttpCallbackListenerDqq;
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.HttpUtilDqq;
import com.valrerex.util.dqq.LoggerDqq;
import com.valrerex.util.dqq.UtilDqq;
import com.valrerex.util.dqq.WeatherKeyUtil;
import com.valrerex.util.dqq.WeatherManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherActivityDqq extends BaseActivity_dqq implements AdapterView.OnItemClickListener, View.OnClickListener, BDLocationListener,
		OnGetGeoCoderResultListener {
	private LocationClient locationClient;// 百度定位
	private double lat;		// 纬度
	private double lng;		// 经度

	/**
	 * getFullAddress appends query parameters straight onto this base, so it has to end with the
	 * "?" separator.
	 */
	private String weatherAPIAddress = "http://open.weather.com.cn/data/?";// 天气接口
	private String address = ""; // 各种天气之前串连接
	private String ForecastAddress; // 获取天气信息的URL
	private String indexAddress; // 获取天气指数的URL
	/**
	 * Used only inside the string that is signed; the URL actually sent carries AVAILABLE_APPID in
	 * its place.
	 */
	private static final String APPID = "YOUR_WEATHER_APPID"; // 用来计算数字签名的appid
	private static final String AVAILABLE_APPID = "YOUR_AVAILABLE_APPID"; // 接口平台分配的可用appid
	private static final String PRIVATE_Key = "YOUR_WEATHER_PRIVATE_KEY"; // 私钥

	private ImageView mJump;
	private LinearLayout ll_weather_index;// 天气指数
	private LinearLayout ll_weather_cal;// 天气日历

	private ProgressDialog progressDialog;
	private TextView cityNameText; // 城市名字
	private TextView weather1; // 温度（今天）
	private TextView weather2; // 温度（明天）
	private TextView weather3; // 温度（后天）
	private TextView weatherPhenomenon1; // 天气状况（今天）
	private TextView weatherPhenomenon2; // 天气状况（明天）
	private TextView weatherPhenomenon3; // 天气状况（后天）
	private TextView windDirection; // 风向
	private TextView windPower; // 风力
	private TextView pubTime; // 发布时间
	private TextView day1; // 日期
	private TextView day2; // ""
	private TextView week1; // 星期
	private TextView week2; // ""

	private TextView index1; // 生活指数
	private TextView details1; // 生活指数的详细说明
	private TextView index2; // ""
	private TextView details2; // ""
	private TextView index3; // ""
	private TextView details3; // ""

	private ImageView arrow_cl; // 展开箭头
	private ImageView arrow_cy; // ""
	private ImageView arrow_ssd; // ""
	private LinearLayout ll_details1; // 指数描述
	private LinearLayout ll_details2; // ""
	private LinearLayout ll_details3; // ""
	private LinearLayout ll_cy; // 可点击的指数栏
	private LinearLayout ll_cl; // ""
	private LinearLayout ll_ssd; // ""

	private GeoCoder mSearch = null; // 用于经纬度到地理位置的转换
	private LatLng mylatlng = null; // mylatlng地址坐标点
	private ImageView iv_address; // 定位按钮
	private ImageView refreshWeather;// 刷新天气
	/**
	 * Fallback name the handler retries with when the district lookup replies with "fail:";
	 * onGetReverseGeoCodeResult overwrites it with the "市"-stripped city.
	 */
	String cur_city = "北京"; // 当前城市（默认是北京）
	String cur_district = "北京"; // 当前区

	private LinearLayout ll_slide;

	private LoggerDqq mLogger = LoggerDqq.getLogger();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {// Geo搜索结果回调,根据地理坐标获取地址
		// 查询失败时提示并放弃本次结果
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(WeatherActivityDqq.this, "未能获取地址", Toast.LENGTH_LONG).show();
			return;
		}
		// 获取区或者县
		cur_city = result.getAddressDetail().city;
		cur_district = result.getAddressDetail().district;
		// replace removes every occurrence of the character, not just a trailing one; for example
		// "北京市" becomes "北京".
		cur_city = cur_city.replace("市", "");
		cur_district = cur_district.replace("区", "");
		// The district is preferred and looked up as type 2; the city is used as type 3 only when
		// the district is empty, and with both empty the user is sent to the area chooser and this
		// activity closes.
		if (!TextUtils.isEmpty(cur_district)) {
			handleCounties(cur_district, 2);
		} else if (!TextUtils.isEmpty(cur_city)) {
			handleCounties(cur_city, 3);
		} else {
			Toast.makeText(WeatherActivityDqq.this, "获取城市失败,请选择您要查询天气的城市", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, ChooseAreaActivity_dqq.class);
			intent.putExtra("from_weather_activity", true);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * 定位SDK监听函数
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null location is ignored, so no geocode request is made and the screen keeps what it
		// already shows.
		if (location != null) {
			YLog.i("onReceiveLocation", "onReceiveLocation");
			lat = location.getLatitude();// 纬度
			this.lng = location.getLongitude();// 经度
			mylatlng = new LatLng(lat, lng);// 经纬度
			// The GeoCoder is created lazily here because the locate button calls startLocation
			// without calling initmSearch first.
			if (mSearch == null) {
				initmSearch();
			}
			// The answer arrives asynchronously in onGetReverseGeoCodeResult, which picks the
			// lookup type.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mylatlng));
		}

	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}

	/**
	 * 初始化地址码转换
	 */
	private void initmSearch() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		// Each call builds a new client and replaces the field, so the locate button and onCreate
		// each get their own client.
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度，低功耗，仅设备
		option.setCoorType("bd09ll");
		// A scan span of 0 asks for a single fix rather than periodic updates, so one
		// onReceiveLocation is expected per call.
		option.setScanSpan(0);
		option.setIsNeedAddress(true); // 返回当前位置的地址格式显示（仅适用于网络定位的情况）
		option.setNeedDeviceDirect(false); // 设置是否需要设备方向
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(this);
		locationClient.start();
		locationClient.requestLocation();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, otherwise Android throws; here it
		// runs before super.onCreate as well.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_layout_dqq);
		initView();
		// The "code" extra wins; without it an empty saved "city_name" is treated as a first run
		// and triggers location, while any saved name redisplays stored data with no network
		// request.
		String countyCode = getIntent().getStringExtra("code");
		// 如果有区县的ID，则获取该ID的天气，并加载之
		if (!TextUtils.isEmpty(countyCode)) {
			initAddress(countyCode);
			// 若SharePreference无保存的天气，则请求定位获取城市
		} else if (TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(this).getString("city_name", ""))) {
			initmSearch();
			startLocation();
			// 直接获取SharePreference保存的信息
		} else {
			// 直接显示天气和天气指数信息
			showWeather();
			showWeatherinfo();
		}
		// Listeners are attached after initView has filled the fields; the locate button already
		// got its own listener in initView, so onClick has no case for it.
		cityNameText.setOnClickListener(this);
		refreshWeather.setOnClickListener(this);
		ll_cl.setOnClickListener(this);
		ll_cy.setOnClickListener(this);
		ll_ssd.setOnClickListener(this);
		mJump.setOnClickListener(this);
	}

	/**
	 * 获取天气和天气指数的URL
	 * 
	 * @param countyCode
	 */
	private void initAddress(String countyCode) {
		// Both requests start together and finish independently; an exception while building the
		// URLs is printed and means neither request is sent.
		try {
			indexAddress = getFullAddress(countyCode, "index_v");
			ForecastAddress = getFullAddress(countyCode, "forecast_v");

			// 将URL传入方法中
			loadDate(ForecastAddress);
			// 加载个性化生活指数
			loadDateIndex(indexAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构建全路径URL
	 * 
	 * @param areaId
	 * @param weatherType
	 * @return
	 */
	private String getFullAddress(String areaId, String weatherType) {
		// 公式为接口地址+areaId+type+date+appid+key
		// 用私钥对请求串计算签名
		String date = WeatherManager.getDate();
		// The signed string and the sent URL differ only in the appid value and the trailing key
		// parameter that carries the signature.
		String data = weatherAPIAddress + "areaid=" + areaId + "&type=" + weatherType + "&date=" + date
				+ "&appid=" + APPID;
		String key = PRIVATE_Key;
		// The same date value is signed and sent, so the key matches the sent URL.
		String TempKey = WeatherKeyUtil.standardURLEncoder(data, key);
		String fullAddress = weatherAPIAddress + "areaid=" + areaId + "&type=" + weatherType + "&date="
				+ date + "&appid=" + AVAILABLE_APPID + "&key=" + TempKey;
		return fullAddress;
	}

	/**
	 * 通过HttpUtil访问服务器以查询请求的返回数据，以及根据返回的情况执行相应的操作
	 * 
	 * @param address
	 *            传递服务器地址和两个回调（HTttpCallbackListener）：成功和错误
	 */
	private void loadDate(String address) {
		// The dialog is shown only for the forecast request; the index request shares it and can
		// close it from its own error path.
		showProgressDialog();
		HttpUtilDqq.sendHttpRequest(address, new HttpCallbackListenerDqq() {
			@Override
			public void onFinish(String response) {
				// handleWeather runs before the UI post, so the values it stores are already in
				// preferences when showWeather reads them; runOnUiThread is needed because views
				// may only be touched on the main thread.
				WeatherManager.handleWeather(WeatherActivityDqq.this, response);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeProgressDialog();
						showWeather();
					}
				});
			}

			@Override
			public void onError(Exception e) {
				// On failure only the dialog closes, and whatever was displayed before stays on
				// screen.
				closeProgressDialog();
			}
		});
	}

	/**
	 * 类似加载天气一样访问服务器获取返回数据，并进行处理
	 * 
	 * @param address
	 */
	private void loadDateIndex(String address) {
		HttpUtilDqq.sendHttpRequest(address, new HttpCallbackListenerDqq() {
			@Override
			public void onFinish(String response) {
				// Same order as the forecast: store through handleWeatherIndex first, then redraw
				// the index rows on the UI thread.
				WeatherManager.handleWeatherIndex(WeatherActivityDqq.this, response);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showWeatherinfo();
					}
				});
			}

			@Override
			public void onError(Exception e) {
				// A failed index request also closes the shared dialog, even while the forecast
				// request may still be loading.
				closeProgressDialog();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Every view field is null until this runs, so onCreate calls it before any branch that
		// shows data.
		cityNameText = (TextView) findViewById(R.id.cityName);
		weather1 = (TextView) findViewById(R.id.temp1);
		weather2 = (TextView) findViewById(R.id.tv_wd1);
		weather3 = (TextView) findViewById(R.id.tv_wd2);
		weatherPhenomenon1 = (TextView) findViewById(R.id.tv_weather1);
		weatherPhenomenon2 = (TextView) findViewById(R.id.tv_weather2);
		weatherPhenomenon3 = (TextView) findViewById(R.id.tv_weather3);
		windDirection = (TextView) findViewById(R.id.wd);
		windPower = (TextView) findViewById(R.id.ws);

		pubTime = (TextView) findViewById(R.id.time);
		day1 = (TextView) findViewById(R.id.tv_rq1);
		day2 = (TextView) findViewById(R.id.tv_rq2);
		week1 = (TextView) findViewById(R.id.tv_week1);
		week2 = (TextView) findViewById(R.id.tv_week2);

		index1 = (TextView) findViewById(R.id.index1);
		details1 = (TextView) findViewById(R.id.details1);
		index2 = (TextView) findViewById(R.id.index2);
		details2 = (TextView) findViewById(R.id.details2);
		index3 = (TextView) findViewById(R.id.index3);
		details3 = (TextView) findViewById(R.id.details3);

		// 定位按钮
		iv_address = (ImageView) findViewById(R.id.iv_address);
		// Locating again runs the whole geocode and lookup chain, replacing cur_city and
		// cur_district and reloading the weather.
		iv_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLocation();
			}
		});
		// 设置箭头
		arrow_cl = (ImageView) findViewById(R.id.arrow_cl);
		arrow_cy = (ImageView) findViewById(R.id.arrow_cy);
		arrow_ssd = (ImageView) findViewById(R.id.arrow_ssd);
		ll_details1 = (LinearLayout) findViewById(R.id.ll_details1);
		ll_details2 = (LinearLayout) findViewById(R.id.ll_details2);
		ll_details3 = (LinearLayout) findViewById(R.id.ll_details3);
		ll_cy = (LinearLayout) findViewById(R.id.ll_cy);
		ll_cl = (LinearLayout) findViewById(R.id.ll_cl);
		ll_ssd = (LinearLayout) findViewById(R.id.ll_ssd);

		mJump = (ImageView) findViewById(R.id.iv_index);
		ll_weather_cal = (LinearLayout) findViewById(R.id.ll_weather_cal);
		ll_weather_index = (LinearLayout) findViewById(R.id.ll_weather_index);
		ll_slide = (LinearLayout) findViewById(R.id.ll);
		refreshWeather = (ImageView) findViewById(R.id.refresh);
	}

	/**
	 * 显示个性化生活指数
	 */
	private void showWeatherinfo() {
		// Keys missing from preferences show as empty text; the second row reads the keys ending
		// in 3 and the third row those ending in 2.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		index1.setText(prefs.getString("index1", ""));
		details1.setText(prefs.getString("details1", ""));
		index2.setText(prefs.getString("index3", ""));
		details2.setText(prefs.getString("details3", ""));
		index3.setText(prefs.getString("index2", ""));
		details3.setText(prefs.getString("details2", ""));
	}

	/**
	 * 显示天气信息
	 */
	private void showWeather() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		cityNameText.setText(prefs.getString("city_name", ""));
		// The pub-time substrings reach index 12; with no such "pubTime" saved (a reply that
		// handleWeather could not read) there is no forecast to show.
		String pub = prefs.getString("pubTime", "");
		if (pub.length() < 12) {
			return;
		}
		// "201503150800" gives "3月15日08:00"
		String pubTime = Integer.parseInt(pub.substring(4, 6)) + "月" + pub.substring(6, 8) + "日" + pub.substring(8, 10) + ":"
				+ pub.substring(10, 12);
		String day1Phen = prefs.getString("fa1", "");
		String dayNitPhen = prefs.getString("fb", "");
		// The hour is the two characters at positions 8 and 9, for example "18" from
		// "201503151800"; parseInt throws if they are not digits.
		String hour = pub.substring(8, 10);
		String day1fe = prefs.getString("fe", "");
		String day1ff = prefs.getString("ff", "");
		String day1fg = prefs.getString("fg", "");
		String day1fh = prefs.getString("fh", "");
		// 18点发布的是夜间预报
		if (18 == Integer.parseInt(hour)) {
			weatherPhenomenon1.setText(dayNitPhen);
			windDirection.setText(day1ff);
			windPower.setText(day1fh);
			weather1.setText(prefs.getString("minTemperature1", "") + "°");
			weather2.setText(prefs.getString("minTemperature2", "") + "°");
			weather3.setText(prefs.getString("minTemperature3", "") + "°");
		} else {
			weatherPhenomenon1.setText(day1Phen);
			windDirection.setText(day1fe);
			windPower.setText(day1fg);
			weather1.setText(prefs.getString("maxTemperature1", "") + "°");
			weather2.setText(prefs.getString("maxTemperature2", "") + "°~ " + prefs.getString("minTemperature2", "") + "°");
			weather3.setText(prefs.getString("maxTemperature3", "") + "°~ " + prefs.getString("minTemperature3", "") + "°");
		}
		this.pubTime.setText(pubTime + " 发布");
		weatherPhenomenon2.setText(prefs.getString("fa2", ""));
		weatherPhenomenon3.setText(prefs.getString("fa3", ""));

		// The two calendar rows are labelled from the device clock as tomorrow and the day after,
		// not from pubTime, so the labels move on at midnight even when the stored forecast is
		// older.
		SimpleDateFormat df = new SimpleDateFormat("MM月dd日"); // 日期格式设置
		Calendar calendar1 = Calendar.getInstance();
		calendar1.add(Calendar.DATE, 1); // 日期加一天
		Date date = calendar1.getTime();
		String day1 = df.format(calendar1.getTime()); // 当前日期的下一天
		String weekTime1 = UtilDqq.DateToWeek(date);
		this.day1.setText(day1);
		this.week1.setText(weekTime1);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.add(Calendar.DATE, 2);
		Date date2 = calendar2.getTime();
		String day2 = df.format(calendar2.getTime());// 当前日期的下两天
		String weekTime2 = UtilDqq.DateToWeek(date2);
		this.day2.setText(day2);
		this.week2.setText(weekTime2);
		// Every display that gets past the pubTime check starts AutoUpdateServiceDqq; calling
		// startService on a running service only delivers another start command.
		startService(new Intent(this, AutoUpdateServiceDqq.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cityName:
			// The chooser is told it was opened from here, and this activity finishes so it is not
			// left behind the chooser.
			Intent intent = new Intent(this, ChooseAreaActivity_dqq.class);
			intent.putExtra("from_weather_activity", true);
			startActivity(intent);
			finish();
			break;
		case R.id.ll_cl:
			// Any visibility other than GONE, INVISIBLE included, counts as open; the z2 arrow
			// marks an open panel and z1 a closed one, and the two other index rows follow the
			// same pattern.
			if (ll_details1.getVisibility() == View.GONE) {
				ll_details1.setVisibility(View.VISIBLE);
				arrow_cl.setImageResource(R.drawable.guide_drawable_small_z2);
			} else {
				ll_details1.setVisibility(View.GONE);
				arrow_cl.setImageResource(R.drawable.guide_drawable_small_z1);
			}
			break;
		case R.id.ll_cy:
			if (ll_details2.getVisibility() == View.GONE) {
				ll_details2.setVisibility(View.VISIBLE);
				arrow_cy.setImageResource(R.drawable.guide_drawable_small_z2);
			} else {
				ll_details2.setVisibility(View.GONE);
				arrow_cy.setImageResource(R.drawable.guide_drawable_small_z1);
			}
			break;
		case R.id.ll_ssd:
			if (ll_details3.getVisibility() == View.GONE) {
				ll_details3.setVisibility(View.VISIBLE);
				arrow_ssd.setImageResource(R.drawable.guide_drawable_small_z2);
			} else {
				ll_details3.setVisibility(View.GONE);
				arrow_ssd.setImageResource(R.drawable.guide_drawable_small_z1);
			}
			break;
		// 刷新天气按钮
		case R.id.refresh:
			// The label is set before anything is sent; with no saved weather_code no request is
			// made and the text stays at the sync message until showWeather runs again.
			pubTime.setText("同步中...");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String weatherCode = prefs.getString("weather_code", "");
			if (!TextUtils.isEmpty(weatherCode)) {
				initAddress(weatherCode);
			}
			break;
		case R.id.iv_index:
			// The index panel and the calendar panel are swapped so that exactly one is visible,
			// and the same slide animation plays in both directions.
			if (ll_weather_index.getVisibility() == View.GONE) {
				Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_dqq);
				ll_slide.startAnimation(slide);
				// 生活指数
				ll_weather_index.setVisibility(View.VISIBLE);
				// 隐藏天气日历
				ll_weather_cal.setVisibility(View.GONE);
				mJump.setImageResource(R.drawable.btn_zs2_dqq);
			} else {
				Animation slide2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_dqq);
				ll_slide.startAnimation(slide2);
				ll_weather_index.setVisibility(View.GONE);
				ll_weather_cal.setVisibility(View.VISIBLE);
				mJump.setImageResource(R.drawable.btn_zs_dqq);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 显示进度对话框
	 */
	private void showProgressDialog() {
		// The dialog is created once and reused by every later load.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	/**
	 * 关闭进度对话框
	 */
	private void closeProgressDialog() {
		// The null check covers calls made before showProgressDialog has ever created the dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 查询当前地址接口，并在handler中接受回馈
	 * 
	 * @param name
	 *            区或城市名
	 * @param citytype
	 *            2按区查询，3按城市查询
	 */
	protected void handleCounties(final String name, final int citytype) {
		// The lookup runs on a new thread, and its reply is posted to handler with what set to
		// citytype, so the handler tells the district case from the city case by 2 or 3.
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = "http://cityapi.example:6112/getcity";
				String data = "";
				try {
					JSONObject jsonObject = new JSONObject();
					// Type 2 sends the name under NAMECN and type 3 under DISTRICTEN; any other
					// type leaves the object empty, so data becomes "{}".
					if (citytype == 2) {
						jsonObject.put("NAMECN", name);
					} else if (citytype == 3) {
						jsonObject.put("DISTRICTEN", name);
					}
					YLog.i("weather", "weather: name: " + name);
					data = jsonObject.toString();
				} catch (Exception e) {
					mLogger.e(e.getStackTrace().toString());
				}
				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				HttpClientUti httpClientUti = new HttpClientUti();
				String r = httpClientUti.Post(data, address, app);
				// A null or empty reply posts no message, so neither handler branch runs for it.
				if (!TextUtils.isEmpty(r)) {
					Message ss = Message.obtain(handler, citytype, r);
					handler.sendMessage(ss);
				}

			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the main looper and
	 * may touch views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// progressDialog is set here because handleCounties showed it before starting the
			// thread that posts these messages.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			String val;
			JSONArray arr;
			// 根据区或县获取城市
			if (msg.what == 2) {
				val = (String) msg.obj;
				YLog.i("weather", "weather:" + val);
				// A district reply containing "fail:" retries once by city name as type 3; the
				// type 3 branch does not retry, so this fallback cannot loop.
				if (val.contains("fail:")) {
					closeProgressDialog();
					Toast.makeText(WeatherActivityDqq.this, "加载天气失败,正在重新加载", Toast.LENGTH_SHORT).show();
					handleCounties(cur_city, 3); // 查询当前城市
				} else {
					try {
						arr = new JSONArray(val);
						// Every element calls initAddress, so several matches start one pair of
						// requests each, and whichever finishes last decides what is shown; an
						// empty array starts nothing.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp = (JSONObject) arr.get(i);
							// The value is discarded; the call only throws when NAMECN is missing,
							// and the catch then skips that element and all later ones.
							temp.getString("NAMECN");
							String areaid = temp.getString("AREAID");
							initAddress(areaid); // 根据AREAID天气码获取天气
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// 根据当前城市来获取城市
			if (msg.what == 3) {
				val = (String) msg.obj;
				// The city lookup is the last fallback, so a failure here only shows a message and
				// loads nothing.
				if (val.contains("fail:")) {
					closeProgressDialog();
					Toast.makeText(WeatherActivityDqq.this, "加载天气失败", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					arr = new JSONArray(val);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject temp = (JSONObject) arr.get(i);
						temp.getString("NAMECN");
						String areaid = temp.getString("AREAID");
						initAddress(areaid); // 根据AREAID天气码获取天气
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};
}
