// Stand-in for the Aliyun OSS mbaas SDK's OSSClient: the global settings.
package com.aliyun.mbaas.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.model.AccessControlList;

public class OSSClient {
	private static String hostId;
	private static AccessControlList acl;
	private static Context context;

	public static void setGlobalDefaultHostId(String id) {
		hostId = id;
	}

	public static String getGlobalDefaultHostId() {
		return hostId;
	}

	public static void setGlobalDefaultACL(AccessControlList list) {
		acl = list;
	}

	public static void setApplicationContext(Context ctx) {
		context = ctx;
	}
}
