/*
 * Carries a list of message ids to delete; the list starts null and nothing checks it.
 */
package com.valrerex.Model;

import java.util.List;

/*
  用于删除多条消息
 */
public class DelMessageMulModel {
    public List<String> ids;
}
