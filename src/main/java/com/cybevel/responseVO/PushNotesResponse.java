/*
 * Holds a status and a message, both strings, on top of ResponseVO.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.ResponseVO;

public class PushNotesResponse extends ResponseVO {

    public String status;
    public String message;
}
