/*
 * Carries the context, URL, response class, parameter map and response delegate for one request.
 */
package com.cybevel.service.vo;

import android.content.Context;

import com.cybevel.service.HttpResponseDelegate;

import java.util.HashMap;

public class RequestVO
{
	public Context	context;
	public String	url;
	public Class<?>	responseClass;
	public HashMap<String, Object> params;
	public HttpResponseDelegate	delegate;
}
