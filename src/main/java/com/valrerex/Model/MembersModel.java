/*
 * One family member: numeric terminal type and grade, plus alias and member name.
 */
package com.valrerex.Model;

/*
  家庭成员对象模型
 */
public class MembersModel {
    public int terminaltype;
    public int grade;
    public String alias;
    public String membername;

}
