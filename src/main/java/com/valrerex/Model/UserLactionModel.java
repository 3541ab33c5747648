/*
 * One location sample for a user: position, speed, altitude, accuracy, direction, location type
 * and timestamps.
 */
package com.valrerex.Model;

/*
   用户位置信息
 */
public class UserLactionModel {
    public double _v;

    public String _id;

    /**
     * username and datatime start as empty strings rather than null; _id and receivedtime have no
     * initializer and start null.
     */
    public String username="";

    public double longitude=0;

    public double latitude=0;

    public double speed=0;

    public double altitude;

    public int loctype;

    public double accuracy=0;

    public String datatime="";

    public double direction;

    public String receivedtime;

}
