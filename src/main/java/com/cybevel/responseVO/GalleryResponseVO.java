/*
 * Declares no fields or methods, so it adds nothing beyond Object.
 */
package com.cybevel.responseVO;

public class GalleryResponseVO {

}
