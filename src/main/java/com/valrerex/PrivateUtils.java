/*
 * Declares an empty public class with no fields or methods.
 */
package com.valrerex;

public class PrivateUtils {
}
