// Stand-in for the Aliyun OSS mbaas SDK's object base: signed HTTP PUT/GET of http://<bucket>.<hostId>/<key>.
package com.aliyun.mbaas.oss.storage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;

abstract class OSSObject {
	final Handler ui = new Handler(Looper.getMainLooper());
	final OSSBucket bucket;
	final String key;
	private String contentType = "image/jpeg";
	private boolean checkMd5;

	OSSObject(OSSBucket bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public void enableUploadCheckMd5sum() {
		checkMd5 = true;
	}

	void setContentType(String type) {
		String guess = URLConnection.guessContentTypeFromName("f." + type.replace(".", ""));
		contentType = type.indexOf('/') > 0 ? type : guess != null ? guess : contentType;
	}

	abstract byte[] content() throws IOException;

	byte[] request(String method, byte[] body, final SaveCallback progress) throws OSSException {
		HttpURLConnection c = null;
		try {
			SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			String date = f.format(new Date());
			String md5 = body != null && checkMd5
					? Base64.encodeToString(MessageDigest.getInstance("MD5").digest(body), Base64.NO_WRAP) : "";
			String type = body != null ? contentType : "";
			String token = bucket.tokenGen.generateToken(method, md5, type, date, "", "/" + bucket.name + "/" + key);
			StringBuilder path = new StringBuilder();
			for (String s : key.split("/")) {
				path.append('/').append(URLEncoder.encode(s, "UTF-8").replace("+", "%20"));
			}
			c = (HttpURLConnection) new URL("http://" + bucket.name + "." + OSSClient.getGlobalDefaultHostId() + path).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("Date", date);
			if (token != null) {
				c.setRequestProperty("Authorization", token);
			}
			if (body != null) {
				c.setRequestProperty("Content-Type", type);
				if (md5.length() > 0) {
					c.setRequestProperty("Content-MD5", md5);
				}
				c.setDoOutput(true);
				c.setFixedLengthStreamingMode(body.length);
				OutputStream out = c.getOutputStream();
				for (int i = 0; i < body.length; i += 8192) {
					final int sent = Math.min(body.length, i + 8192), total = body.length;
					out.write(body, i, sent - i);
					ui.post(new Runnable() {
						public void run() {
							progress.onProgress(key, sent, total);
						}
					});
				}
				out.close();
			}
			int code = c.getResponseCode();
			if (code / 100 != 2) {
				throw new OSSException(method + " " + key + ": HTTP " + code);
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
			in.close();
			return data.toByteArray();
		} catch (OSSException e) {
			throw e;
		} catch (Exception e) {
			throw new OSSException(method + " " + key + ": " + e);
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	public TaskHandler uploadInBackground(final SaveCallback callback) {
		new Thread() {
			public void run() {
				OSSException error = null;
				try {
					request("PUT", content(), callback);
				} catch (OSSException e) {
					error = e;
				} catch (IOException e) {
					error = new OSSException("PUT " + key + ": " + e);
				}
				final OSSException e = error;
				ui.post(new Runnable() {
					public void run() {
						if (e == null) {
							callback.onSuccess(key);
						} else {
							callback.onFailure(key, e);
						}
					}
				});
			}
		}.start();
		return new TaskHandler();
	}
}
