/*
 * Holds one product's display fields as strings, the price included; the field names keep their
 * mixed case, so any code reading them must match it exactly.
 */
package com.cybevel.responseVO;

public class BGFacebookDetailResponseBody {

    public String Metal;
    public String Type;
    public String image;
    public String Product_name;
    public String Product_no;
    public String Price;
    public String href;
}
