package com.valrerex.easemob.chatuidemo.domain;

public class VideoEntity {
	// ID
	public int ID;
	// 文件名
	public String title;
	// 大小 字节
	public int size;
	// 时长 毫秒
	public int duration;
	// 文件路径
	public String filePath;
}
