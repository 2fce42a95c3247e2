/*
 * Pairs a string status with one ProductDetailResponseBody held in Product.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.ResponseVO;

public class ProductDetailResponse extends ResponseVO {

    public String status;
    public ProductDetailResponseBody Product;
}
