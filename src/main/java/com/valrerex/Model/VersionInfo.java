/*
 * App version record; all four string fields start empty rather than null.
 */
package com.valrerex.Model;

// 定义APP版本信息对象
public class VersionInfo {
    public String versionname="";
    public String appname="";
    public String versioncode="";
    public String des="";
}
