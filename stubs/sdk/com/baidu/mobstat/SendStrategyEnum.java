// Stand-in for the Baidu mobstat SDK's SendStrategyEnum.
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
