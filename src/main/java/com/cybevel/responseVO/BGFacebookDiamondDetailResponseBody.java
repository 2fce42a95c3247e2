/*
 * Holds one diamond's image, link, price and grading values, all as strings, so price and size
 * carry no numeric type.
 */
package com.cybevel.responseVO;

public class BGFacebookDiamondDetailResponseBody {

    public String image;
    public String type;
    public String link;
    public String price;
    public String shape;
    public String size;
    public String color;
    public String clarity;

}
