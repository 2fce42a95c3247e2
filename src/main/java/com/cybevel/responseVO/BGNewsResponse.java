/*
 * Holds a boolean status and, under News, a map from string keys to arrays of BGNewsResponseBody
 * items.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.ResponseVO;

import java.util.HashMap;

public class BGNewsResponse extends ResponseVO {

    public HashMap<String,BGNewsResponseBody[]> News;
    public boolean status;
}
