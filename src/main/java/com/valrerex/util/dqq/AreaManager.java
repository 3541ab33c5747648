/*
 * Reads the province.txt asset line by line and hands one ProvinceDqq per line to
 * WeatherDBManagerDqq.saveProvince. The constructor must run before initProvince, because
 * initProvince reads the Context that the constructor stores in a static field.
 */
package com.valrerex.util.dqq;

import android.content.Context;

import com.valrerex.Model.dqq.ProvinceDqq;
import com.valrerex.db.dqq.WeatherDBManagerDqq;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AreaManager {
	static LoggerDqq mLogger = LoggerDqq.getLogger();
	/**
	 * Static, so the Context from the most recently constructed instance is used by every
	 * instance.
	 */
	static Context context;
	public AreaManager(Context context){
		this.context = context;
	}
public boolean initProvince() {
	try (InputStream is=context.getAssets().open("province.txt");
		InputStreamReader isr=new InputStreamReader(is);
		BufferedReader br=new BufferedReader(isr)) {
		String str="";
		while ((str=br.readLine()) != null) {
			// Only the text before the first colon becomes the name, e.g. "A:B" gives "A". A line
			// made only of colons splits to an empty array, so datas[0] throws and the method
			// returns false.
			String[] datas=str.split(":");
			ProvinceDqq p=new ProvinceDqq();
			p.setName(datas[0]);
			WeatherDBManagerDqq.saveProvince(p);
		}
	} catch (Exception e) {
	// Lines read before the failure have already been passed to saveProvince.
	e.printStackTrace();
	return false;
	}
	// Returns true only when every line was read and saved.
	return true;
	
	}
}
