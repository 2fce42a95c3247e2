/*
 * Packs one request's context, URL, expected response class, parameter map and callback into
 * public, unvalidated fields.
 */
package com.cybevel.service.vo;

import android.content.Context;

import com.cybevel.service.GalleryHttpResponseDelegate;

import java.util.HashMap;

public class GalleryRequestVO
{
	public Context	context;
	public String	url;
	public Class<?>	responseClass;
	public HashMap<String, Object> params;
	public GalleryHttpResponseDelegate	delegate;
}
