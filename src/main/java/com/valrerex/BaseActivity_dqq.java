package com.valrerex;

/**
 * dqq 页面（宝贝计划、天气）的基类；子类在 super.onCreate 之后自己 requestWindowFeature 和 setContentView。
 */
public class BaseActivity_dqq extends BaseActivity {
}
