/*
 * Product type record: ids, parent type, terminal type, name, numeric price with a separate unit
 * string, description, sale date and function names.
 */
package com.valrerex.Model;

import java.util.List;

public class ProducttypeInfo {

    public String _id;
    public String fathertype;
    public int terminaltype;
    public String typename;
    public double price;
    public String priceunit;
    public String des;
    public String saledate;
    public List<String> functions;


}
