package com.cybevel.service;

import android.net.Uri;
import android.os.AsyncTask;

import com.cybevel.service.vo.BaseVO;
import com.cybevel.service.vo.RequestVO;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs one service call on a background thread: the params are appended to the URL as a query
 * string, the request is POSTed and the JSON reply is parsed with Gson into responseClass. The
 * delegate gets the result on the UI thread, or responseFailure when no reply could be read.
 */
public class HttpAsyncTask extends AsyncTask<RequestVO, Void, BaseVO> {

	RequestVO mServiceParams;

	@Override
	protected BaseVO doInBackground(RequestVO... params) {
		// Only the first RequestVO is used; onPostExecute reads this field, so it is set before
		// any return.
		mServiceParams = params[0];
		HttpClient httpclient = new DefaultHttpClient();
		String url = mServiceParams.url;

		// Only values are encoded, so keys must already be URL-safe, and the URL must end in "?".
		if (mServiceParams.params != null && !mServiceParams.params.isEmpty()) {
			Set<String> keySet = mServiceParams.params.keySet();
			Iterator<String> iterator = keySet.iterator();
			// The emptiness check above guarantees this first next() has an element.
			String key = iterator.next();
			// "" + value turns null into the text "null"; Uri.encode makes "Pave & Side" into
			// "Pave%20%26%20Side".
			String paramString = key + "=" + Uri.encode("" + mServiceParams.params.get(key));
			while (iterator.hasNext()) {
				key = iterator.next();
				paramString += "&" + key + "=" + Uri.encode("" + mServiceParams.params.get(key));
			}
			url += paramString;
		}

		try {
			// POST with an empty body; the parameters travel in the query string.
			HttpResponse response = httpclient.execute(new HttpPost(url));
			HttpEntity httpentity = response.getEntity();
			if (httpentity == null) {
				return null;
			}
			String result = convertStreamToString(httpentity.getContent());
			// Gson returns null for an empty reply, which reaches the delegate as a failure.
			return (BaseVO) new Gson().fromJson(result, mServiceParams.responseClass);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			// A reply that is not the expected JSON counts as no reply.
			e.printStackTrace();
		}
		return null;
	}

	private String convertStreamToString(InputStream is) throws IOException {
		// readLine drops line ends and the loop adds "\n", so "\r\n" replies come back with "\n";
		// JSON parsing ignores the difference.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8 * 1024);
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} finally {
			is.close();
		}
		return sb.toString();
	}

	@Override
	protected void onPostExecute(BaseVO result) {
		super.onPostExecute(result);
		// With no delegate the result is dropped without notice.
		if (mServiceParams.delegate != null) {
			if (result == null) {
				mServiceParams.delegate.responseFailure("We have a problem.");
			} else {
				mServiceParams.delegate.responseReceived(result);
			}
		}
	}
}
