// Stand-in for the Aliyun OSS mbaas SDK's AccessControlList.
package com.aliyun.mbaas.oss.model;

public enum AccessControlList {
	PRIVATE
}
