// Stand-in for the Aliyun OSS mbaas SDK's OSSClient: the global host (ACL and context are not needed here).
package com.aliyun.mbaas.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.model.AccessControlList;

public class OSSClient {
	private static String hostId;

	public static void setGlobalDefaultHostId(String id) {
		hostId = id;
	}

	public static String getGlobalDefaultHostId() {
		return hostId;
	}

	public static void setGlobalDefaultACL(AccessControlList list) {
	}

	public static void setApplicationContext(Context ctx) {
	}
}
