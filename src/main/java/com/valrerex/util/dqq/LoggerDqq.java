/*
 * Keeps one shared instance, returned by getLogger, that forwards info and error messages to YLog
 * under one fixed tag.
 */
package com.valrerex.util.dqq;

import com.valrerex.Utility.YLog;

/**
 * dqq 部分的日志，经 YLog 输出；null 消息打印为 "null"。
 */
public class LoggerDqq {
	private static final String TAG = "dqq";
	private static LoggerDqq logger = new LoggerDqq();

	public static LoggerDqq getLogger() {
		return logger;
	}

	public void i(String msg) {
		YLog.i(TAG, String.valueOf(msg));
	}

	public void e(String msg) {
		YLog.e(TAG, String.valueOf(msg));
	}
}
