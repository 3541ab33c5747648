/*
 * Holds the message id and sender reported back for a sent message.
 */
package com.valrerex.Model;

/**
 * 发送消息反馈结果
 */
public class MessageSendResult {
    public String msgid;
    public String senduser;
}
