/*
 * Permission name strings as constants, reachable as Manifest.permission fields within this
 * package.
 */
package com.valrerex;

public final class Manifest {
    public static final class  permission{
    	public static final String GetuiService = "getui.permission.GetuiService";
    	public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
