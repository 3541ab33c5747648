/*
 * Plain data holder pairing a username and latitude/longitude with title, description, picture and
 * time strings.
 */
package com.valrerex.Model;

public class CommonPositionModel {
    public String username;
    public double latitude;
    public double longitude;
    public String title;
    public String des;
    public String pic;
    public String datatime;
}
