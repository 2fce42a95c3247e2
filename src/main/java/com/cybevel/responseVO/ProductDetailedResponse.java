/*
 * Holds a product's descriptive fields as strings, except price, which is an int.
 */
package com.cybevel.responseVO;

public class ProductDetailedResponse {

    public String type;
    public String number;
    public String name;
    public int price;
    public String metal_type;
    public String setting_only;
    public String productAvailable;
}
