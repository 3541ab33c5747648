// Stand-in for the Aliyun OSS mbaas SDK's OSSFile: uploads a local file, downloads into one.
package com.aliyun.mbaas.oss.storage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.aliyun.mbaas.oss.model.OSSException;

/**
 * Uploads a local file read whole into memory; downloadTo blocks while fetching and writing the
 * object.
 */
public class OSSFile extends OSSObject {
	private String uploadPath;

	public OSSFile(OSSBucket bucket, String key) {
		super(bucket, key);
	}

	public void setUploadFilePath(String path, String contentType) {
		uploadPath = path;
		setContentType(contentType);
	}

	@Override
	byte[] content() throws IOException {
		FileInputStream in = new FileInputStream(uploadPath);
		try {
			byte[] data = new byte[in.available()];
			int n = 0;
			while (n < data.length) {
				n += in.read(data, n, data.length - n);
			}
			return data;
		} finally {
			in.close();
		}
	}

	public void downloadTo(String path) throws OSSException {
		byte[] data = request("GET", null, null);
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
		} catch (IOException e) {
			throw new OSSException("GET " + key + ": " + e);
		}
	}
}
