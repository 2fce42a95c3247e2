package com.cybevel.service;

import com.cybevel.service.vo.BaseVO;

/**
 * Callback of HttpAsyncTask; both methods are called on the UI thread.
 */
public interface HttpResponseDelegate {
	/**
	 * Gets the parsed value; cast it to the request's responseClass.
	 */
	void responseReceived(BaseVO response);
	void responseFailure(String fault);
}
