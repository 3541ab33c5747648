/*
 * Empty Activity subclass that BaseActivity_dqq extends as a common base.
 */
package com.valrerex;

import android.app.Activity;

public class BaseActivity extends Activity {
}
