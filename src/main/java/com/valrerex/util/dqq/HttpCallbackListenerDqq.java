/*
 * Callback contract: onFinish receives a response string and onError receives an exception.
 */
package com.valrerex.util.dqq;

public interface HttpCallbackListenerDqq {
	void onFinish(String response);
	void onError(Exception e);
}
