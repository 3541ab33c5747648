/*
 * Plain message record with id, text, sender, receiver, date, numeric type and status.
 */
package com.valrerex.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息模型
 */
public class MessageModel {
    public String _id;
    public String msg;
    public String senduser;
    public String receiveuser;
    public String senddate;
    public int msgtype;
    public int status;
    /**
     * Starts as an empty list rather than null, so callers can add or iterate without a null check
     * unless it is reassigned.
     */
    public List<String> attachment=new ArrayList<String>();
}
