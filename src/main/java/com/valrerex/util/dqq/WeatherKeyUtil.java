/*
 * Signs data with HMAC-SHA1 under key, both as UTF-8 bytes, and returns the signature Base64- then
 * URL-encoded, or an empty string on any failure.
 */
package com.valrerex.util.dqq;

import android.util.Base64;

import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 天气接口的请求签名：HMAC-SHA1(data, 私钥) → Base64 → URL 编码。
 */
public class WeatherKeyUtil {
	public static String standardURLEncoder(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			byte[] sign = mac.doFinal(data.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 on one line, so no encoded line break ends up in the value.
			return URLEncoder.encode(Base64.encodeToString(sign, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
