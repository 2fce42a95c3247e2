/*
 * Holds a product id, an image id and a small thumbnail value, all as strings.
 */
package com.cybevel.responseVO;

public class GalleryResponseBody {

    public String product_id;
    public String image_id;
    public String images_thumb_small;
}
