/*
 * SOS push payload: username, phone, an array of SOS numbers and a lat/lng position.
 */
package com.valrerex.Model;

public class sospushmsgModel {
    public String username;
    public String mtel;
    public String[] sosmtel;
    public double lat;
    public double lng;
}
