package com.valrerex.Model.dqq;

/**
 * @ClassName: Constants.java
 * @Description: 常量
 */
public class Constants {
	/**
	 * Plain numeric constants with no behaviour attached; callers decide what the values mean.
	 */
	public static final int NUMFIRST = 1;
	public static final int NUMSECONd = 2;
	public static final int TYPENUM_CONTENT = 3; // 传递类别
}
