/*
 * Associates an id with a list of MembersModel entries; the list starts null.
 */
package com.valrerex.Model;

import java.util.List;

public class myMembersModel {
    public String _id;
    public List<MembersModel> myMembers;
}
