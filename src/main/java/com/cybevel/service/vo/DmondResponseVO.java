/*
 * Adds a boolean status field to the JSON-serializable DiamondBaseVO base.
 */
package com.cybevel.service.vo;

public class DmondResponseVO extends DiamondBaseVO
{
	public boolean status;
}
