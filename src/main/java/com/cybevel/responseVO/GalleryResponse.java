/*
 * Holds a boolean status, a Products array and total_products, an int kept apart from the array's
 * length.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.ResponseVO;

public class GalleryResponse extends ResponseVO {

    public boolean status;
    public GalleryResponseBody[] Products;
    public int total_products;
}
