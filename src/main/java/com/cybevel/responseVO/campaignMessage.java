/*
 * Holds a campaign message's type, id and utm_campaign as strings, on top of BaseVO.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.BaseVO;

public class campaignMessage extends BaseVO {

    public String type;
    public String id;
    public String utm_campaign;
}
