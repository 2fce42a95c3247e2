/*
 * Serializes any instance, subclass fields included, to a JSON string through Gson.
 */
package com.cybevel.service.vo;

import com.google.gson.Gson;

public class BaseVO
{

	public String serialize()
	{
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
