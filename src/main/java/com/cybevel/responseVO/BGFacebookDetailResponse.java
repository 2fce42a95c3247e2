/*
 * Pairs a string status with one BGFacebookDetailResponseBody held in properties.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.BaseVO;

public class BGFacebookDetailResponse extends BaseVO {
    public String status;
    public BGFacebookDetailResponseBody properties;
}
