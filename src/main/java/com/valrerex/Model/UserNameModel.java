/*
 * Holds one package-private username field, so only code in this package can read or set it
 * directly.
 */
package com.valrerex.Model;

public class UserNameModel {
    String username;
}
