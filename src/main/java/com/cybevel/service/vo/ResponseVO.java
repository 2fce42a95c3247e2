/*
 * Response object with a boolean status, which BaseVO's serialize writes as JSON.
 */
package com.cybevel.service.vo;

public class ResponseVO extends BaseVO
{
	public boolean status;
}
