package com.cybevel.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Blocking form POST used by the buy-now calls.
 */
public class AndroidHttpClient {

	/**
	 * POSTs the pairs as a form to the URL and returns the reply body, or null when the reply has
	 * none.
	 */
	public static String executeHttpPost(String url, ArrayList<NameValuePair> postParameters)
			throws Exception {
		HttpPost request = new HttpPost(url);
		// UTF-8 keeps non-ASCII form values intact; without the charset argument the entity is
		// encoded as ISO-8859-1.
		request.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
		// The status code is not checked, so an error reply's body comes back like any other.
		HttpResponse response = new DefaultHttpClient().execute(request);
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		InputStream in = entity.getContent();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoded as UTF-8 whatever charset the reply declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
