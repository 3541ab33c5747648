/*
 * Plan record with public fields plus setters. It is serializable so whole records can travel as
 * Intent extras, as the medication list does with babyInfo.
 */
package com.valrerex.Model.dqq;

import java.io.Serializable;

/**
 * 宝贝计划：plantype 1 接送 2 服药 3 活动 4 自定义；repeat1 1 一次 2 每天 3 周一至周五 4 自定义(repeat2)。
 */
public class BabyInfo_dqq implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized extras readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String _id;
	public String name;
	public String title;
	public String content;
	public String startTime;
	public String endTime;
	public String calStart;
	public String calEnd;
	public String repeat2;
	/**
	 * repeat1 is an int code while most other fields are strings. Some fields, such as _id,
	 * content and repeat2, have setters but no getters and are read through the public fields.
	 */
	public int repeat1;
	public int isopen;

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCalStart() {
		return calStart;
	}

	public void setCalStart(String calStart) {
		this.calStart = calStart;
	}

	public String getCalEnd() {
		return calEnd;
	}

	public void setCalEnd(String calEnd) {
		this.calEnd = calEnd;
	}

	public void setRepeat2(String repeat2) {
		this.repeat2 = repeat2;
	}

	public int getRepeat1() {
		return repeat1;
	}

	public void setRepeat1(int repeat1) {
		this.repeat1 = repeat1;
	}

	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}
}
