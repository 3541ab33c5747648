/*
 * Holds shared string keys: two list-item usernames and one message extension attribute name.
 */
package com.valrerex;

public class Constant {
	/** 新的朋友 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/** 群聊 */
	public static final String GROUP_USERNAME = "item_groups";
	/** 扩展属性: 是否是语音消息 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
}
