/*
 * Holds a count and a list of ShareModel items; nothing keeps count equal to the list size.
 */
package com.valrerex.Model;

import java.util.List;

public class sharesModel {

    public int count;
    public List<ShareModel> share;

}
