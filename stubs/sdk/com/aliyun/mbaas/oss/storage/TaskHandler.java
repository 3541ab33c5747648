// Stand-in for the Aliyun OSS mbaas SDK's TaskHandler: stands for a background transfer.
package com.aliyun.mbaas.oss.storage;

public class TaskHandler {
	TaskHandler() {
	}
}
