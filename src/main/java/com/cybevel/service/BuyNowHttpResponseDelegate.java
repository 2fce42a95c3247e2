package com.cybevel.service;

/**
 * Callback for a buy-now request, which answers with the page as text.
 */
public interface BuyNowHttpResponseDelegate {
	/**
	 * Receives the reply text as is, not parsed into a value object.
	 */
	void responseReceived(String response);
	void responseFailure(String fault);
}
