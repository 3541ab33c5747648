/*
 * Empty activity that takes all its behavior from BaseActivity.
 */
package com.valrerex.easemob.chatuidemo.activity;

public class BaiduMapActivity extends BaseActivity {
}
