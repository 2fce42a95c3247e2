package com.cybevel.service.vo;

import com.google.gson.Gson;

/**
 * Base class for VOs which map api call returns - it contains a convenience
 * method to serialize it into a jSON string.
 */
public class GalleryBaseVO
{
	/**
	 * Serialize this instance to a jSON string.
	 * 
	 * @return string
	 */
	public String serialize()
	{
		// A new Gson per call keeps this free of shared state between threads.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
