/*
 * Wraps a list of membername/alias pairs. The nested static class holds each pair, and the list
 * starts null.
 */
package com.valrerex.Model;

import java.util.List;

/*
  家庭成员别名资料
 */
public class memberaliasModel {

    public List<memberalias> memberalias;

    public static class memberalias{
        public String membername;
        public String alias;
    }
}
