/*
 * Share post record holding a location, body text, author, creation time, an image descriptor,
 * comments, and lists of praising and notified users. The collections and image start non-null so
 * callers can add to them at once.
 */
package com.valrerex.Model;

import com.valrerex.Utility.DatetimeUti;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * share model
 */
public class ShareModel {
    public String _id;
    /**
     * Created up front so callers can set files or cdnUri without a null check; files itself still
     * starts null.
     */
    public image image=new image();
    public String address;
    public double lng;
    public double lat;
    public String body;
    public List<comments> comments =new ArrayList<comments>();
    public String username;
    public String createdAt;
    public List<String> PraiseUsers =new ArrayList<String>();
    public List<String> notifyusers =new ArrayList<String>();
    public String copyfrom;//被复制的微博ID
    public int sharetype;//微博类型
    public String moodimg;
    public int promit;

    public static class image{
        public List<String> files;
        public String cdnUri;
    }
    public static class comments{
        public String user;
        public String body;
        public String createdAt;
    }
    /**
     * Static factory named like the nested comments type. It puts message into body and username
     * into user, and stamps createdAt by formatting new Date() with DatetimeUti.DateToStr at call
     * time.
     */
    public static comments comments(String message,String username)
    {
        comments item=new comments();
        item.body=message;
        item.user=username;
        item.createdAt= DatetimeUti.DateToStr(new Date());
        return item;
    }
}
