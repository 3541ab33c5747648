/*
 * Two integer settings, canlocation and the location update frequency, with no logic.
 */
package com.valrerex.Model;

public class TerminalLocationConfigModel {
    public int canlocation;
    public int locationfrequency;//定位更新频率
}
