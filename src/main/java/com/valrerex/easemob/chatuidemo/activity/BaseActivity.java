/*
 * Empty Activity subclass that ChatActivity and MainActivity extend.
 */
package com.valrerex.easemob.chatuidemo.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
