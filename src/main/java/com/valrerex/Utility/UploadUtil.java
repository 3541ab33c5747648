/*
 * Uploads one file and some text fields as a hand-built multipart/form-data POST on a new thread.
 * Progress and the result go to one OnUploadProcessListener held by a lazily created shared
 * instance. The static requestTime keeps the length of the latest upload in whole seconds.
 * Callbacks run on the upload thread, and the listener must be set before uploadFile because it is
 * read at call time with no null check.
 */
package com.valrerex.Utility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UploadUtil {
	/**
	 * Created on the first getInstance call without locking.
	 */
	private static UploadUtil uploadUtil;
	private static int requestTime = 0;//上次上传耗时(秒)
	/**
	 * Separates the parts of the body, so it must not appear in any field value or in the file
	 * data.
	 */
	private static final String BOUNDARY = "----jy11dwUploadBoundary";
	private OnUploadProcessListener onUploadProcessListener;

	public static UploadUtil getInstance() {
		if (uploadUtil == null)
			uploadUtil = new UploadUtil();
		return uploadUtil;
	}

	/**
	 * Called in this order: initUpload once, onUploadProcess after each chunk, then onUploadDone.
	 */
	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	public static int getRequestTime() {
		return requestTime;
	}

	// 后台以multipart/form-data上传文件,文件字段名为fileKey,params为表单字段
	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		// Read now, so a later setOnUploadProcessListener call does not change this upload.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread() {
			public void run() {
				long start = System.currentTimeMillis();
				// Stays -1 in onUploadDone when an exception occurs before the response code is
				// read.
				int code = -1;
				String message;
				HttpURLConnection conn = null;
				try {
					File file = new File(filePath);
					conn = (HttpURLConnection) new URL(requestURL).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					// Each text field is its own part: a boundary line, a Content-Disposition
					// header with the name, a blank line, then the value.
					for (Map.Entry<String, String> p : params.entrySet()) {
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
								+ "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes("UTF-8"));
					}
					// The file part is labelled image/jpeg whatever the file's actual type.
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKey
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
					// Cast to int, so a file over 2 GB reports a wrapped size.
					listener.initUpload((int) file.length());
					InputStream is = new FileInputStream(file);
					try {
						byte[] buf = new byte[4096];
						int len, size = 0;
						while ((len = is.read(buf)) != -1) {
							out.write(buf, 0, len);
							size += len;
							// Reports the running total, for example 4096, 8192, then 9000 for a
							// 9000-byte file.
							listener.onUploadProcess(size);
						}
					} finally {
						is.close();
					}
					out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
					out.flush();
					out.close();
					code = conn.getResponseCode();
					// Responses with code 400 or higher carry their body on the error stream,
					// where getInputStream would throw.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					message = new String(readAll(in), "UTF-8");
				} catch (Exception e) {
					if (conn != null)
						conn.disconnect();
					message = "error:" + e.getMessage();
				}
				// Measured on success and on failure alike, rounded down to whole seconds.
				requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
				listener.onUploadDone(code, message);
			}
		}.start();
	}

	/**
	 * Reads the stream to its end, closes it, and returns all the bytes.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1)
			bos.write(buf, 0, len);
		in.close();
		return bos.toByteArray();
	}
}
