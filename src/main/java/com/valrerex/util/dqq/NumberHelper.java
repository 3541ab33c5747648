/*
 * Formats an int with at least two digits, e.g. 5 gives "05" and 123 stays "123".
 */
package com.valrerex.util.dqq;

public class NumberHelper {

	public static String LeftPad_Tow_Zero(int str){
		java.text.DecimalFormat   df   =new   java.text.DecimalFormat("00");
		return df.format(str);
	}
}
