/*
 * Holds one user search hit: id, push client id, username and terminal type.
 */
package com.valrerex.Model;

public class SearchNewMemberResultModel {
    public String _id;
    public String pushClientID;
    public String username;
    public int terminaltype;
}
