// Stand-in for the Aliyun OSS mbaas SDK's TokenGenerator: gives the Authorization value of one request.
package com.aliyun.mbaas.oss.model;

public interface TokenGenerator {
	String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
