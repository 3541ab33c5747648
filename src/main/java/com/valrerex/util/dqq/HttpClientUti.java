/*
 * Performs blocking HTTP GET and POST calls with Apache HttpClient, creating a new
 * DefaultHttpClient for each call, and returns the response body as a string. Failures are printed
 * rather than thrown. Both GET methods then return null, and Post returns "" or "error:posterror".
 * Get and Post send the token from JY_11dwApplication in a header.
 */
package com.valrerex.util.dqq;

import com.valrerex.JY_11dwApplication;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpClientUti {
	static String tag = HttpClientUti.class.getSimpleName();
	
	/**
	 * Returns the body whatever the status code. A null entity makes toString throw, so the result
	 * is null.
	 */
	public String get(String url) {
		String getVal = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(url));
			HttpResponse httpResponse = httpClient.execute(httpGet);

			getVal = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return getVal;
	}
	public String Get(String url,JY_11dwApplication app) {
		String getVal = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(url));
			// The token goes under the header name UserAgents, while Post uses useragents. HTTP
			// header names are case-insensitive.
			httpGet.addHeader("UserAgents", app.getToken());
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// A body without a declared charset is decoded as UTF-8.
			getVal = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return getVal;
	}
	
	
	public String Post(String json, String url, JY_11dwApplication app) {
		String re = "";
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost();
		httpPost.addHeader("Content-Type", "application/json");
		httpPost.addHeader("Authorization", "your token");
		httpPost.addHeader("charset", "UTF-8");
		httpPost.addHeader("useragents", app.getToken());
		try {
			httpPost.setURI(new URI(url));
			httpPost.setEntity(new StringEntity(json, "UTF-8"));
			HttpResponse res = client.execute(httpPost);
			// Only status 200 reads the body. Any other status consumes the entity and returns
			// "error:posterror", and an exception leaves the initial "".
			if (res.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = res.getEntity();
				// May be null when the response has no charset; the body is then decoded as UTF-8.
				String charset = EntityUtils.getContentCharSet(entity);
				re = EntityUtils.toString(entity, charset != null ? charset : "UTF-8");
			} else {
				HttpEntity errEntity = res.getEntity();
				if (errEntity != null) {
					errEntity.consumeContent();
				}
				re = "error:posterror";
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the client's connections are released after success, error
			// status or exception.
			client.getConnectionManager().shutdown();
		}
		return re;
	}
}
