/*
 * Pairs a string status with one diamond's detail record, held in details.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.BaseVO;

public class BGFacebookDiamondDetailResponse extends BaseVO {

    public String status;
    public BGFacebookDiamondDetailResponseBody details;
}
