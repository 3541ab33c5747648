/*
 * Immutable pair of an image resource id and a name, both fixed by the constructor since the class
 * has no setters.
 */
package com.valrerex.Model.dqq;

/**
 * 签到表情：图片资源id和名称
 */
public class Setting_dqq {
	private int image;
	private String name;

	public Setting_dqq(int image, String name) {
		this.image = image;
		this.name = name;
	}

	public int getImage() {
		return image;
	}

	public String getName() {
		return name;
	}
}
