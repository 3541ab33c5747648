/*
 * Membership application between an applicant and a target user, with both terminal types, a date
 * and a cause; status starts at 0.
 */
package com.valrerex.Model;

public class applyMember {
    public String _id;
    public String applyuser;
    public String beapplyuser;
    public int applyerTerminaltype;
    public int beTerminaltype;
    public int status=0;
    public String applydate;//时间
    public String applycause;//申请原因
}
