// Stand-in for the Aliyun OSS mbaas SDK's OSSData: uploads bytes, downloads bytes in the background.
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.callback.GetBytesCallback;
import com.aliyun.mbaas.oss.model.OSSException;

public class OSSData extends OSSObject {
	private byte[] data;

	public OSSData(OSSBucket bucket, String key) {
		super(bucket, key);
	}

	public void setData(byte[] data, String contentType) {
		this.data = data;
		setContentType(contentType);
	}

	@Override
	byte[] content() {
		return data;
	}

	public TaskHandler getInBackground(final GetBytesCallback callback) {
		new Thread() {
			public void run() {
				byte[] got = null;
				OSSException error = null;
				try {
					got = request("GET", null, null);
				} catch (OSSException e) {
					error = e;
				}
				final byte[] d = got;
				final OSSException e = error;
				// No onProgress is sent for downloads in this stub, only success or failure, while
				// the SDK also reports download progress through this callback.
				ui.post(new Runnable() {
					public void run() {
						if (e == null) {
							callback.onSuccess(key, d);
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
