/*
 * Combines a member relation record with that member's UserInfo. The nested static class holds the
 * relation fields: terminal type, grade, names, alias, id and relation text. Neither class has any
 * logic.
 */
package com.valrerex.Model;

public class MemberInfoModel {

    public memberrelative memberrelative;

    public UserInfo userinfo;

    public  static class memberrelative
    {
        public int Terminaltype;
        public String myname;
        public String alias;
        public String membername;
        public String _id;
        public int grade;
        public String relativeforme;
    }





}
