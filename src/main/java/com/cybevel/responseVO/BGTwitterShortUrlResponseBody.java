/*
 * Holds a short url, its hashes and the long_url it came from; new_hash is its only int field.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.BaseVO;

public class BGTwitterShortUrlResponseBody extends BaseVO {

    public String url;
    public String hash;
    public String global_hash;
    public String long_url;
    public int new_hash;
}
