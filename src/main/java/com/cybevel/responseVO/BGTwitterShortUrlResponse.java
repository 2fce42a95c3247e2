/*
 * Holds an int status code, its text, and the shortened-link record in data.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.BaseVO;

public class BGTwitterShortUrlResponse extends BaseVO {

    public int status_code;
    public String status_txt;
    public BGTwitterShortUrlResponseBody data;
}
