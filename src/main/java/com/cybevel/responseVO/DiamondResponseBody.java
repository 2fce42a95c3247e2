/*
 * Holds one diamond's list entry as strings: image and link, grading values, prices and
 * identifiers. wire_price, price and selling_price are three separate fields, and none is derived
 * from another.
 */
package com.cybevel.responseVO;

public class DiamondResponseBody {

    public String image;
    public String link;
    public String shape;
    public String carat;
    public String color;
    public String clarity;
    public String cut_grade;
    public String wire_price;
    public String price;
    public String display_type;
    public String lot_number;
    public String id;
    public String selling_price;
}
