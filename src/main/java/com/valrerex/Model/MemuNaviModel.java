/*
 * Menu entry data. The constructor copies a title, an icon id, an Intent and a member name into
 * public fields, which callers can still reassign later.
 */
package com.valrerex.Model;

import android.content.Intent;

/*
 菜单选项模型
 */
public class MemuNaviModel {
    public MemuNaviModel(String title, int icon, Intent intent, String membername) {
        this.title = title;
        this.icon = icon;
        this.intent = intent;
        this.membername=membername;
    }
    public String title;
    public int icon;
    public Intent intent;
    public  String membername;
}
