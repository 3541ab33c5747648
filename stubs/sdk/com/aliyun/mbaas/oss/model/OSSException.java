// Stand-in for the Aliyun OSS mbaas SDK's OSSException: a failed request.
package com.aliyun.mbaas.oss.model;

public class OSSException extends Exception {
	public OSSException(String message) {
		super(message);
	}
}
