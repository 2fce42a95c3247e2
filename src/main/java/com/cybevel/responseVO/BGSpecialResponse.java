/*
 * Holds the Specials array of BGSpecialResponseBody entries on top of ResponseVO.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.ResponseVO;

public class BGSpecialResponse extends ResponseVO {
    public BGSpecialResponseBody[] Specials;
}
