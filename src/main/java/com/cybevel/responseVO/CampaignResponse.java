/*
 * Wraps one campaignMessage, held in message, on top of ResponseVO.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.ResponseVO;

public class CampaignResponse extends ResponseVO {

    public campaignMessage message;
}
