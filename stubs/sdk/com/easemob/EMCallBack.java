// Stand-in for the Easemob chat SDK's callback: the in-process chat service reports the end of a login or logout here.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
