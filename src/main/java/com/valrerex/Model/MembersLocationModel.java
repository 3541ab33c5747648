/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.valrerex.Model;

public class MembersLocationModel {
}
