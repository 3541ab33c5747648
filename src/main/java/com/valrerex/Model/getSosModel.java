/*
 * SOS settings: a message and an array of SOS phone numbers, both null until assigned.
 */
package com.valrerex.Model;

public class getSosModel {
	/**
	 * SOS设置信息
	 */
	public String sosmsg;
	public String[] sosmtel;

}
