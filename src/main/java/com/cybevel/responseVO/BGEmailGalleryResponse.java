/*
 * Holds a status and a body, both as plain strings, on top of BaseVO.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.BaseVO;

public class BGEmailGalleryResponse extends BaseVO {

    public String status;
    public String body;

}
