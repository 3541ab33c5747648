/*
 * Plain city bean: an int id, a name, and an int provinceId that can be matched against
 * ProvinceDqq.getId().
 */
package com.valrerex.Model.dqq;

public class CityDqq {
	private int id;
	private String cityName;
	private int provinceId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
}
