/*
 * Carries one request's context, URL, expected response class, parameter map and result callback
 * as plain public fields.
 */
package com.cybevel.service.vo;

import android.content.Context;

import com.cybevel.service.BuyNowHttpResponseDelegate;

import java.util.HashMap;

public class BuyNowRequestVO
{
	public Context	context;
	public String	url;
	public Class<?>	responseClass;
	public HashMap<String, Object>	params;
	public BuyNowHttpResponseDelegate	delegate;
}
