/*
 * Holds one special offer's id, URLs, name, description and price, each as a string.
 */
package com.cybevel.responseVO;

public class BGSpecialResponseBody {

    public String id;
    public String product_url;
    public String price;
    public String image_url;
    public String product_name;
    public String description;
}
