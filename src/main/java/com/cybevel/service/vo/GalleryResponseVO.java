package com.cybevel.service.vo;

/**
 * Gallery Res VO java class 
 *
 */
public class GalleryResponseVO extends GalleryBaseVO
{
	/**
	 * Only field mapped here; serialize() emits it through GalleryBaseVO.
	 */
	public boolean status;
}
