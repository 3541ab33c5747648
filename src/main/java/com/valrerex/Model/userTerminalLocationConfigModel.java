/*
 * Links an id to a TerminalLocationConfigModel; it has no logic.
 */
package com.valrerex.Model;

public class userTerminalLocationConfigModel {
    public String _id;
    public TerminalLocationConfigModel TerminalLocationConfig;
}
