/*
 * Saves provinces, cities and counties in weather_dqq.db, opened through WeathherHelperDqq, and
 * reads them back by id, with cities filtered by province and counties by city. The database
 * handle is static and shared, so the static save methods work only after getInstance has run.
 * getInstance builds a new manager and a new handle whenever the application context differs from
 * the cached one.
 */
package com.valrerex.db.dqq;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrerex.Model.dqq.CityDqq;
import com.valrerex.Model.dqq.CountyDqq;
import com.valrerex.Model.dqq.ProvinceDqq;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、县数据库（表由 WeathherHelperDqq 创建），每个 Application 一个实例。
 */
public class WeatherDBManagerDqq {
	public static final String DB_NAME = "weather_dqq.db";
	public static final int VERSION = 1;
	private static WeatherDBManagerDqq weatherDB;
	/**
	 * Static so the static save methods can reach it; it is replaced each time a new manager is
	 * built.
	 */
	private static SQLiteDatabase db;
	private Context appContext;

	private WeatherDBManagerDqq(Context appContext) {
		this.appContext = appContext;
		db = new WeathherHelperDqq(appContext, DB_NAME, null, VERSION).getWritableDatabase();
	}

	public synchronized static WeatherDBManagerDqq getInstance(Context context) {
		// Compares application contexts by identity, so the cached manager is reused while the
		// same Application object is passed in.
		if (weatherDB == null || weatherDB.appContext != context.getApplicationContext()) {
			weatherDB = new WeatherDBManagerDqq(context.getApplicationContext());
		}
		return weatherDB;
	}

	public static void saveProvince(ProvinceDqq province) {
		ContentValues values = new ContentValues();
		// Only the name is written; the province's own id field is not used on save.
		values.put("name", province.getName());
		db.insert("Province", null, values);
	}

	public List<ProvinceDqq> loadProvince() {
		List<ProvinceDqq> list = new ArrayList<ProvinceDqq>();
		Cursor cursor = db.query("Province", null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			ProvinceDqq province = new ProvinceDqq();
			// Columns are found by name, so their order in the table does not matter.
			province.setId(cursor.getInt(cursor.getColumnIndex("id")));
			province.setName(cursor.getString(cursor.getColumnIndex("name")));
			list.add(province);
		}
		cursor.close();
		return list;
	}

	public static void saveCity(CityDqq city) {
		ContentValues values = new ContentValues();
		values.put("name", city.getCityName());
		// Links the city to its province through province_id, which loadCities filters on.
		values.put("province_id", city.getProvinceId());
		db.insert("City", null, values);
	}

	public List<CityDqq> loadCities(int provinceId) {
		List<CityDqq> list = new ArrayList<CityDqq>();
		Cursor cursor = db.query("City", null, "province_id = ?", new String[] { String.valueOf(provinceId) },
				null, null, "id");
		while (cursor.moveToNext()) {
			CityDqq city = new CityDqq();
			city.setId(cursor.getInt(cursor.getColumnIndex("id")));
			city.setCityName(cursor.getString(cursor.getColumnIndex("name")));
			// Copied from the argument, because every row returned already has this province_id.
			city.setProvinceId(provinceId);
			list.add(city);
		}
		cursor.close();
		return list;
	}

	public static void saveCountry(CountyDqq county) {
		ContentValues values = new ContentValues();
		// Stores the county's code and name with the id of the city it belongs to.
		values.put("code", county.getCountyCode());
		values.put("name", county.getCountyName());
		values.put("city_id", county.getCityId());
		db.insert("County", null, values);
	}

	public List<CountyDqq> loadCounty(int cityId) {
		List<CountyDqq> list = new ArrayList<CountyDqq>();
		Cursor cursor = db.query("County", null, "city_id = ?", new String[] { String.valueOf(cityId) },
				null, null, "id");
		while (cursor.moveToNext()) {
			CountyDqq county = new CountyDqq();
			// Only code and name are read from each row; the row's id is not loaded.
			county.setCountyCode(cursor.getString(cursor.getColumnIndex("code")));
			county.setCountyName(cursor.getString(cursor.getColumnIndex("name")));
			county.setCityId(cityId);
			list.add(county);
		}
		cursor.close();
		return list;
	}
}
