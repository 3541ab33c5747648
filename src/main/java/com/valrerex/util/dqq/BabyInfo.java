/*
 * Plain holder with public fields: _id, title, content, and repeat, startTime and endTime as text.
 */
package com.valrerex.util.dqq;

/**
 * DBManager 中 baby 表的一行。
 */
public class BabyInfo {
	public int _id;
	public String title;
	public String content;
	public String repeat;
	public String startTime;
	public String endTime;
}
