/*
 * Rounds a double to n decimal places, half up.
 */
package com.valrerex.Utility;

import java.math.BigDecimal;

public class NumUtils {
	// 转换方法，返回double 格式 ，第一个参数是被转换的数值，第二个参数保留几位小数
	public static double getDecimal(double num, int n) {
		if (Double.isNaN(num)) {
			num = 0;
		}
		// valueOf goes through the decimal string form, so 2.675 with n=2 gives 2.68. NaN was
		// mapped to 0 above, and infinite input throws.
		BigDecimal b = BigDecimal.valueOf(num);
		return b.setScale(n, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
