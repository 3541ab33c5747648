/*
 * Each call starts its own thread, and the listener gets onFinish with the whole body or onError
 * with the exception on that background thread. The connection is disconnected in both cases.
 */
package com.valrerex.util.dqq;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在新线程中发送 GET 请求，以 UTF-8 读取返回内容后回调 listener。
 */
public class HttpUtilDqq {
	public static void sendHttpRequest(final String address, final HttpCallbackListenerDqq listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setRequestMethod("GET");
					Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
					StringBuilder response = new StringBuilder();
					char[] buffer = new char[1024];
					int len;
					// Reads in blocks of 1024 characters until the end of the stream.
					while ((len = in.read(buffer)) != -1) {
						response.append(buffer, 0, len);
					}
					in.close();
					// Called inside the try, so an exception thrown by onFinish itself is passed
					// to onError.
					listener.onFinish(response.toString());
				} catch (Exception e) {
					listener.onError(e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
