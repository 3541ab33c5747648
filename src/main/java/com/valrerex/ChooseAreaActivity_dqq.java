/*
 * Shows a three-level list of provinces, cities and counties, read from the local weather
 * database. When a level's table is empty, the data comes from AreaManager for provinces or from
 * an HTTP request for cities and counties. Tapping a row loads the next level, and tapping a
 * county opens the weather screen with that county's code. Network requests run on a worker thread
 * and post the JSON reply to the handler, which saves each record and re-runs the matching query
 * so the list is redrawn from storage. currentLevel, the selected province and city, and dataList
 * are shared by the click listener, the query methods, the handler and onBackPressed.
 */
package com.valrerex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.Model.dqq.CityDqq;
import com.valrerex.Model.dqq.CountyDqq;
import com.valrerex.Model.dqq.ProvinceDqq;
import com.valrerex.db.dqq.WeatherDBManagerDqq;
import com.valrerex.util.dqq.AreaManager;
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.LoggerDqq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseAreaActivity_dqq extends BaseActivity_dqq {

	/**
	 * These level constants tell the click listener and onBackPressed whether the rows of dataList
	 * mirror provinceList, cityList or countyList.
	 */
	public static final int LEVEL_PROVINCE = 0;
	public static final int LEVEL_CITY = 1;
	public static final int LEVEL_COUNTY = 2;
	private ProgressDialog progressDialog;
	private TextView titleText;
	private ListView listView;
	private ArrayAdapter<String> adapter;
	private WeatherDBManagerDqq anXinWeatherDB;
	/**
	 * The adapter keeps this same list object, so the query methods clear and refill it in place
	 * and then call notifyDataSetChanged.
	 */
	private List<String> dataList = new ArrayList<String>();
	private List<ProvinceDqq> provinceList;
	private List<CityDqq> cityList;
	private List<CountyDqq> countyList;
	private ProvinceDqq selectedProvince;
	private CityDqq selectedCity;
	/**
	 * currentLevel starts at LEVEL_PROVINCE by default and changes only after a level's rows are
	 * shown, so during a pending fetch it still names the level on screen.
	 */
	private int currentLevel;
	private boolean isFromWeatherAvtivity;
	private AreaManager util = new AreaManager(ChooseAreaActivity_dqq.this);
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	private String districtcn = "";
	private String areaid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The extra defaults to false, so on a plain launch, back at province level just finishes
		// without reopening the weather screen.
		isFromWeatherAvtivity = getIntent().getBooleanExtra(
				"from_weather_activity", false);
		setContentView(R.layout.choose_area_dqq);
		listView = (ListView) findViewById(R.id.list_view);
		titleText = (TextView) findViewById(R.id.tvHeadtitle);
		anXinWeatherDB = WeatherDBManagerDqq.getInstance(this);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// index works as a position in the current level's list because dataList was
				// filled from that list in the same order.
				if (currentLevel == LEVEL_PROVINCE) {
					selectedProvince = provinceList.get(index);
					mLogger.i("listview:" + selectedProvince.getName());
					queryCites();
				} else if (currentLevel == LEVEL_CITY) {
					selectedCity = cityList.get(index);
					queryCounties();
					mLogger.i("城市listview:" + selectedCity.getCityName());
				} else if (currentLevel == LEVEL_COUNTY) {
					// Only the county code is passed on, as the "code" extra, and finish() removes
					// this screen from the back stack.
					String countyCode = countyList.get(index).getCountyCode();
					Intent intent = new Intent(ChooseAreaActivity_dqq.this,
							WeatherActivityDqq.class);
					intent.putExtra("code", countyCode);
					startActivity(intent);
					finish();
				}
			}
		});
		queryProvinces();
	}

	private void queryProvinces() {
		provinceList = anXinWeatherDB.loadProvince();
		// An empty province table means nothing is stored yet; queryFromServer fills it and calls
		// queryProvinces again once AreaManager reports success.
		if (provinceList.size() > 0) {
			dataList.clear();
			for (ProvinceDqq province : provinceList) {
				dataList.add(province.getName());
			}
			adapter.notifyDataSetChanged();
			// Scrolls the new level back to its first row instead of keeping the previous level's
			// scroll position.
			listView.setSelection(0);
			titleText.setText("中国");
			currentLevel = LEVEL_PROVINCE;
		} else {
			queryFromServer("province");
		}
	}

	protected void queryCites() {
		// Cities are looked up by the selected province's database id, while the network fallback
		// sends the province name instead.
		cityList = anXinWeatherDB.loadCities(selectedProvince.getId());
		if (cityList.size() > 0) {
			dataList.clear();
			for (CityDqq city : cityList) {
				dataList.add(city.getCityName());
			}
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
			titleText.setText(selectedProvince.getName());
			currentLevel = LEVEL_CITY;
		}

		else {
			handleCites(selectedProvince.getName());
		}
	}

	private void queryCounties() {
		// Counties are looked up by the selected city's id; if none are stored, the request sends
		// the city's name.
		countyList = anXinWeatherDB.loadCounty(selectedCity.getId());
		if (countyList.size() > 0) {
			dataList.clear();
			for (CountyDqq county : countyList) {
				dataList.add(county.getCountyName());
			}
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
			titleText.setText(selectedCity.getCityName());
			currentLevel = LEVEL_COUNTY;
		} else {
			handleCounties(selectedCity.getCityName());
		}
	}

	/**
	 * 处理用户点击省份后联网查询城市
	 */
	protected void handleCites(final String name) {
		showProgressDialog();
		// The dialog is shown on the main thread before the worker starts; the worker touches no
		// views and only posts a Message to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.service.example:6112/getprovcity";
				String params = "";
				try {
					JSONObject jsonObject = new JSONObject();
					// For a province named P, the request body becomes {"PROVCN":"P"}.
					jsonObject.put("PROVCN", name);
					params = jsonObject.toString();
				} catch (Exception e) {
					mLogger.e(e.getStackTrace().toString());
				}
				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				String result = new HttpClientUti().Post(params, url, app);
				// Only a non-empty reply is posted, as what=1 with the reply text in obj.
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 1, result));
				}
			}
		}).start();
	}

	/**
	 * 处理用户点击城市后联网查询区县
	 */
	protected void handleCounties(final String name) {
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.service.example:6112/getcity";
				String params = "";
				try {
					JSONObject jsonObject = new JSONObject();
					// For a city named C, the request body becomes {"DISTRICTCN":"C"}, posted as
					// what=2.
					jsonObject.put("DISTRICTCN", name);
					params = jsonObject.toString();
				} catch (Exception e) {
					mLogger.e(e.getStackTrace().toString());
				}
				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				String result = new HttpClientUti().Post(params, url, app);
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 2, result));
				}
			}
		}).start();
	}

	/**
	 * 根据传入的类型，向服务器查询数据，并解析
	 */
	private void queryFromServer(final String type) {
		showProgressDialog();
		boolean result = false;
		// Only the "province" type is handled; for any other type, result stays false and no
		// reload is posted.
		if ("province".equals(type)) {
			result = util.initProvince();
		}
		if (result) {
			// runOnUiThread makes closeProgressDialog and queryProvinces update views from the
			// main thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					closeProgressDialog();
					if ("province".equals(type)) {
						queryProvinces();
					}
				}
			});
		}
	}

	/**
	 * Runs on the main thread; what=1 carries a JSON array of cities and what=2 a JSON array of
	 * counties, and a reply containing "fail:" anywhere counts as an error.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// get city
				String val = (String) msg.obj;
				if (val.contains("fail:")) {
					closeProgressDialog();
					Toast.makeText(ChooseAreaActivity_dqq.this, "加载失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					JSONArray arr;
					try {
						// Text that is not an array, or an element without DISTRICTCN, throws and
						// reaches the catch, which shows the failure toast; rows saved before the
						// throw stay in the database.
						arr = new JSONArray(val);
						for (int i = 0; i < arr.length(); i++) {
							String districtcn = ((JSONObject) arr.get(i))
									.getString("DISTRICTCN");
							mLogger.i(districtcn);
							CityDqq city = new CityDqq();
							city.setCityName(districtcn);
							// The new row is tied to the province by its id, so the next
							// loadCities for that province finds it.
							city.setProvinceId(selectedProvince.getId());
							WeatherDBManagerDqq.saveCity(city);
							closeProgressDialog();
							// After a save, the province's city list is no longer empty, so
							// queryCites shows the stored rows instead of requesting them again.
							queryCites();
						}
					} catch (Exception e) {
						e.printStackTrace();
						closeProgressDialog();
						Toast.makeText(ChooseAreaActivity_dqq.this, "加载失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case 2:// get county
				String value = (String) msg.obj;
				if (value.contains("fail:")) {
					closeProgressDialog();
					Toast.makeText(ChooseAreaActivity_dqq.this, "加载失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					JSONArray arr;
					try {
						arr = new JSONArray(value);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp = (JSONObject) arr.get(i);
							// NAMECN becomes the row's label, and AREAID becomes the county code
							// that a later tap passes to the weather screen as "code".
							String name = ((JSONObject) temp)
									.getString("NAMECN");
							String areaid = ((JSONObject) temp)
									.getString("AREAID");
							CountyDqq county = new CountyDqq();
							county.setCountyName(name);
							county.setCountyCode(areaid);
							county.setCityId(selectedCity.getId());
							WeatherDBManagerDqq.saveCountry(county);
							closeProgressDialog();
							queryCounties();
						}
					} catch (Exception e) {
						e.printStackTrace();
						closeProgressDialog();
						Toast.makeText(ChooseAreaActivity_dqq.this, "加载失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		};
	};

	/**
	 * 显示进度对话框
	 */
	private void showProgressDialog() {
		// The dialog is created once, on first use, and reused by every later load.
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
		// The null check allows a close before any dialog has been shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 捕获Back按键，根据当前的级别查询加载不同的界面
	 */
	@Override
	public void onBackPressed() {
		// Back moves up one level by re-querying the parent level; selectedProvince still holds
		// the earlier tap, so queryCites reloads that province's cities.
		if (currentLevel == LEVEL_COUNTY) {
			queryCites();
		} else if (currentLevel == LEVEL_CITY) {
			queryProvinces();
		} else {
			// At province level, back leaves this screen, first reopening the weather screen when
			// this screen was launched from it.
			if (isFromWeatherAvtivity) {
				Intent intent = new Intent(this, WeatherActivityDqq.class);
				startActivity(intent);
			}
			finish();
		}
	}
}
