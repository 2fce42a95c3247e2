/*
 * Gives subclasses a serialize method that writes their fields as JSON through Gson.
 */
package com.cybevel.service.vo;

import com.google.gson.Gson;

public class DiamondBaseVO
{
	public String serialize()
	{
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
