/*
 * Holds one image's URLs and ids together with its product_details record.
 */
package com.cybevel.responseVO;

public class ProductDetailResponseImages {

    public String image_url;
    public String product_url;
    public String product_id;
    public String image_id;
    public ProductDetailedResponse product_details;
}
