/*
 * Pairs a username with one MembersModel record; public fields only.
 */
package com.valrerex.Model;

public class MostCaringMemberModel {


    public String username;
    public MembersModel myMembers;

}
