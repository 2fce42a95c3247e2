/*
 * Callback pair: responseReceived takes the parsed Vector, responseFailure a message.
 */
package com.cybevel.service;

import java.util.Vector;

public interface GalleryHttpResponseDelegate {
	@SuppressWarnings("rawtypes")
	void responseReceived(Vector response);
	void responseFailure(String fault);
}
