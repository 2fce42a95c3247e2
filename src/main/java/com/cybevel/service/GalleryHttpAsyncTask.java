/*
 * Fetches a product's image gallery over HTTP off the UI thread. doInBackground appends the
 * request's params to its url, POSTs, reads the body as ISO-8859-1 text, then turns each entry of
 * Product.Images into a GalleryProductDetailImage in galleryDetailVector while copying each image
 * URL into the shared BGGlobals.imageList. onPostExecute dismisses any progress dialog and passes
 * the request's delegate either a failure message, when no body text was read, or the vector.
 */
package com.cybevel.service;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.cybevel.responseVO.GalleryProductDetailImage;
import com.cybevel.service.vo.GalleryRequestVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryHttpAsyncTask extends AsyncTask<GalleryRequestVO, Void, Vector> {

	GalleryRequestVO mServiceParams;
	ProgressDialog mProgressDialog;
	/**
	 * Filled in the order of the Images array and kept in step with BGGlobals.imageList, since
	 * both are added together at the end of each iteration.
	 */
	Vector galleryDetailVector=new Vector();

  @Override
  protected Vector doInBackground(GalleryRequestVO... params) {
	  
	  publishProgress((Void) null);
	  mServiceParams = params[0];	// Service configuration comes in Array
	  HttpClient httpclient = new DefaultHttpClient();
	  String url =mServiceParams.url;	// URL

	  // Pairs are appended to url with no separator added, in the map's iteration order; the first
	  // key is read without hasNext, so a non-null map needs at least one entry.
	  if (mServiceParams.params != null) {
		  Set<String> keySet = mServiceParams.params.keySet();
		  Iterator<String> iterator = keySet.iterator();
		  // Query String Parameters.
		  String paramString = "";
		  String key = iterator.next();
		  paramString = paramString + key + "=" + Uri.encode(""+ mServiceParams.params.get(key));

		  while (iterator.hasNext()) {
			  key = iterator.next();
			  paramString += "&" + key + "=" + Uri.encode("" + mServiceParams.params.get(key));
		  		}

		  // Add Query string to URL
		  url += paramString;
	  }
	  	  HttpPost httpPost = new HttpPost(url);
	  	  String result = null;
	  	  try {
	  		  // Execute HTTP Post Request
	  		  HttpResponse response = httpclient.execute(httpPost);
	  		
	  		  HttpEntity httpentity = response.getEntity();
	  		  if (httpentity!= null) {
	  			 InputStream instream = httpentity.getContent();
	  			 // ISO-8859-1 maps each byte to one char, so decoding cannot fail; the reader
	  			 // buffer here is 8 chars, and every line gets a trailing "\n".
	  			 BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "iso-8859-1"), 8);
	  			 StringBuilder builder = new StringBuilder();
	  			 for (String line = null; (line = reader.readLine()) != null;) {
	  			 	builder.append(line + "\n");
	  			 }
	  			 instream.close();  
	  			 result=builder.toString();
	  			 
	  			 result.length();
	  		  }
	  	  } catch (ClientProtocolException e) {
	  		  e.printStackTrace();
	  	  } catch (IOException e) {
	  		  e.printStackTrace();
	  	  }
	  	  // Releases the connection also when the read above failed before its close.
	  	  httpclient.getConnectionManager().shutdown();

	  if (result != null) {
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(result);
				// Images is fetched as a string and re-parsed: getString on an array value yields
				// its JSON text, which JSONArray reads back; each entry and product_details go
				// through the same text round trip.
				JSONObject objs =jsonobj.getJSONObject("Product");
				String Images=objs.getString("Images");
				JSONArray imagesArr=new JSONArray(Images);
				int arr_length=imagesArr.length();
				// The shared list is cleared before parsing, so a failure below leaves it holding
				// only the entries that parsed.
				BGGlobals.imageList.clear();
				for(int i=0;i<arr_length;i++){
				String image=imagesArr.get(i).toString();
					JSONObject imgobj=new JSONObject(image);
					GalleryProductDetailImage gallery=new GalleryProductDetailImage();
					gallery.setImage_id(imgobj.getString("image_id"));
					gallery.setImage_url(imgobj.getString("image_url"));
					gallery.setProduct_id(imgobj.getString("product_id"));
					gallery.setProduct_url(imgobj.getString("product_url"));
					String product_det=imgobj.getString("product_details");
					JSONObject productDetailsObj=new JSONObject(product_det);
						gallery.setMetal_type(productDetailsObj.getString("metal_type"));
						gallery.setName(productDetailsObj.getString("name"));
						gallery.setNumber(productDetailsObj.getString("number"));
						gallery.setPrice(productDetailsObj.getString("price"));
						gallery.setType(productDetailsObj.getString("type"));
						gallery.setProductAvailable(productDetailsObj.getString("productAvailable"));
						gallery.setSetting_only(productDetailsObj.getString("setting_only"));
						// Added only after every setter succeeded, so a bad entry adds to neither
						// list: with three images where the second lacks price, both end with one
						// item and the third is never read.
						BGGlobals.imageList.add(gallery.getImage_url());
						this.galleryDetailVector.addElement(gallery);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Returned after a JSONException too, possibly partial or empty, so the delegate gets
			// responseReceived rather than a failure.
			return this.galleryDetailVector;
		  }
	  return null;
  }
	         // Converting stream into String
			private String convertStreamToString(InputStream is) {
				// Same line-joining reader as in the diamond tasks, with an 8 KB buffer and the
				// platform default charset; doInBackground here reads its stream inline.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is),8 * 1024);
				StringBuilder sb = new StringBuilder();
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();	
					}
				}
				return sb.toString();
			}

			@SuppressWarnings("rawtypes")
			protected void onPostExecute(Vector result) {
				super.onPostExecute(result);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// Without a delegate the vector is dropped once the dialog is gone.
				if (mServiceParams.delegate != null) {
					// Get response if everything goes fine
					if (result == null) {
						mServiceParams.delegate.responseFailure("Houston we have a problem.");
					} else {
						mServiceParams.delegate.responseReceived(result);
					}
				}
			}

			protected void onProgressUpdate(Void v) {

				// Creates the dialog on the first call only, using the request's context.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mServiceParams.context);
					mProgressDialog.show();
				}
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}
	
}
