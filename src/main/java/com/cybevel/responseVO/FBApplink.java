package com.cybevel.responseVO;

/**
 * App link of a Facebook story; FBProperties holds one, and no story sets it.
 */
public class FBApplink {
}
