/*
 * Holds one request's context, URL, expected response class, parameter map and gallery-typed
 * callback in public fields.
 */
package com.cybevel.service.vo;

import android.content.Context;

import com.cybevel.service.GalleryHttpResponseDelegate;

import java.util.HashMap;

public class DiamondRequestVO
{
	public Context	context;
	public String	url;
	public Class<?>	responseClass;
	public HashMap<String, Object> params;
	public GalleryHttpResponseDelegate	delegate;
}
