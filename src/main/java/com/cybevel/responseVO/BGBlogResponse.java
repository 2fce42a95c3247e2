/*
 * Holds a boolean status and an array of feed entries, each a BGBlogResponseBody, on top of
 * ResponseVO.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.ResponseVO;

public class BGBlogResponse extends ResponseVO {

    public boolean status;
    public BGBlogResponseBody[] rssfeeds;
}
