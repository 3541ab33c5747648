/*
 * Schedule person name with a canRemove flag that nothing in the class changes, so isCanRemove
 * always returns true.
 */
package com.valrerex.Model.dqq;

/**
 * 课程表人员
 */
public class BabyName_dqq {
	private String name;
	private boolean canRemove = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCanRemove() {
		return canRemove;
	}
}
