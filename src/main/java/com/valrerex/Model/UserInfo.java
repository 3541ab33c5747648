/*
 * User profile record with account, contact, personal, SOS, balance and location-config fields; it
 * holds data only and checks nothing.
 */
package com.valrerex.Model;

import java.util.List;

/*
  用户信息对象模型
 */
public class UserInfo {

    public int status;

    public String _id;

    public String usertoken;

    public String createdate;
    public String nickname;

    public String username;

    public String password;

    public int sex;

    public String birthday;

    public String mtel;

    public int terminaltype;

    public String profession;

    public String residence;

    public String email;

    public String signature;

    public String sosmsg;

    public int affectiveState;

    /**
     * sosmtel and TerminalLocationConfig have no initializer, so they stay null until assigned.
     */
    public List<String> sosmtel;




    public double money;
    public double score;

    public TerminalLocationConfigModel TerminalLocationConfig;

}
