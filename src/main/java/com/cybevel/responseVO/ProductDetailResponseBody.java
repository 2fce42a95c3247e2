/*
 * Holds only the Images array of ProductDetailResponseImages entries.
 */
package com.cybevel.responseVO;

public class ProductDetailResponseBody {

    public ProductDetailResponseImages[] Images;
}
