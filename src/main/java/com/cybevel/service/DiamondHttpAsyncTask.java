/*
 * Fetches one diamond's details over HTTP off the UI thread and hands them back to the caller.
 * doInBackground builds a query string from the request's params map, POSTs to the request url,
 * reads the body into text with convertStreamToString, and parses body.diamond_details and
 * body.more_detail into one DiamondDetailVo added to the diamondDetailVector field. onPostExecute
 * then dismisses the progress dialog, if one exists, and calls the request's delegate:
 * responseFailure when no body text was obtained, responseReceived with the vector otherwise. The
 * request is kept in mServiceParams so the UI-thread callbacks can reach its context and delegate.
 */
package com.cybevel.service;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.cybevel.responseVO.DiamondDetailVo;
import com.cybevel.service.vo.DiamondRequestVO;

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
import org.json.JSONException;
import org.json.JSONObject;

public class DiamondHttpAsyncTask  extends AsyncTask<DiamondRequestVO, Void, Vector> {
	
		DiamondRequestVO mServiceParams;
		ProgressDialog mProgressDialog;
		/**
		 * Collects the parsed record; one run adds at most one element, and the vector stays empty
		 * when parsing fails part way.
		 */
		Vector diamondDetailVector=new Vector();
		/**
		 * Set to false only when more_detail has no images object; it gates reading the sarin, lab
		 * report and verify-link values.
		 */
		boolean hasImages=true;
		
	@Override
	protected Vector doInBackground(DiamondRequestVO... params) {
		publishProgress((Void) null);
		// Only the first request is used; any further arguments are ignored.
		mServiceParams = params[0];	// Service configuration comes in Array
		HttpClient httpclient = new DefaultHttpClient();
		String url =mServiceParams.url;	// URL
		
		// The pairs are appended to url as they are, with no separator added, so the url must
		// already end where the query begins: "...?" with id=5 and q="a b" becomes
		// "...?id=5&q=a%20b", in the map's iteration order.
		if (mServiceParams.params != null) {
			Set<String> keySet = mServiceParams.params.keySet();
			Iterator<String> iterator = keySet.iterator();
			// Query String Parameters.
			String paramString = "";
			// The first key is taken without checking hasNext, so a non-null params map must hold
			// at least one entry; each value is turned into a string and then Uri-encoded.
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
		// Stays null when the response has no entity or the request throws; that null makes
		// doInBackground return null and onPostExecute report failure.
		String result = null;
		
		try {
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httpPost);
	
			HttpEntity httpentity = response.getEntity();
			if (httpentity!= null) {
				InputStream instream = httpentity.getContent();
				result = convertStreamToString(instream);
				instream.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (result != null) {
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(result);
				// getJSONObject and getString throw JSONException for a missing key, so any absent
				// required field jumps to the catch below and the record is never added; key
				// strings, spaces and capitals included, must match the server's exactly.
				JSONObject bodyObj=jsonobj.getJSONObject("body");					
				JSONObject objdetail=bodyObj.getJSONObject("diamond_details");
					DiamondDetailVo diamondDetailsVo = new DiamondDetailVo();
					diamondDetailsVo.setTitle(objdetail.getString("title"));
					diamondDetailsVo.setShape(objdetail.getString("shape"));
					diamondDetailsVo.setReport(objdetail.getString("report"));
					diamondDetailsVo.setCarat(objdetail.getString("carat"));
					diamondDetailsVo.setColor(objdetail.getString("color"));
					diamondDetailsVo.setClarity(objdetail.getString("clarity"));
					diamondDetailsVo.setMeasurements(objdetail.getString("Measurements"));
					diamondDetailsVo.setWire_price(objdetail.getString("Wire Price"));
					diamondDetailsVo.setPrice(objdetail.getString("Price"));
					diamondDetailsVo.setType(objdetail.getString("Type"));
						
					// The images object itself is required, but each image key below is read in
					// its own try, so a missing one leaves that field unset and parsing continues.
					JSONObject objImage=objdetail.getJSONObject("images");

					try{
						diamondDetailsVo.setAset(objImage.getString("aset"));
					}catch(Exception e){
						e.printStackTrace();	
					}
					
					try{
						diamondDetailsVo.setHearts(objImage.getString("hearts"));
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						
						if(objImage.getString("fluorescence").equals("") && objImage.getString("fluorescence")==null){
							
							diamondDetailsVo.setImage_fluorescence(objImage.getString(null));
							
						}else{
							diamondDetailsVo.setImage_fluorescence(objImage.getString("fluorescence"));
							
						}
					}catch(Exception e){
						e.printStackTrace();
					}

					
					try{
						diamondDetailsVo.setDiamond(objImage.getString("diamond"));
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						diamondDetailsVo.setIdeal_scope(objImage.getString("ideal_scope"));
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// more_detail sits beside diamond_details under body, not inside it.
					JSONObject objmoredetails=bodyObj.getJSONObject("more_detail");
					diamondDetailsVo.setLab_cut_grade(objmoredetails.getString("Lab Cut Grade"));
					diamondDetailsVo.setLight_performance(objmoredetails.getString("Light Performance"));
					diamondDetailsVo.setPolish(objmoredetails.getString("Polish"));
					diamondDetailsVo.setSymmetry(objmoredetails.getString("Symmetry"));
					diamondDetailsVo.setTable(objmoredetails.getString("Table %"));
					diamondDetailsVo.setDepth(objmoredetails.getString("Depth %"));
					diamondDetailsVo.setCrown(objmoredetails.getString("Crown %"));
					diamondDetailsVo.setCrown_angle(objmoredetails.getString("Crown Angle"));
					diamondDetailsVo.setStar(objmoredetails.getString("Star %"));
					diamondDetailsVo.setPav_angle(objmoredetails.getString("Pav Angle"));
					diamondDetailsVo.setPavillion(objmoredetails.getString("Pavillion %"));
					diamondDetailsVo.setLower_girdle(objmoredetails.getString("Lower Girdle %"));
					diamondDetailsVo.setGirdle_min_max_per(objmoredetails.getString("girdle_min_max_per"));
					diamondDetailsVo.setGirdle(objmoredetails.getString("Girdle"));
					diamondDetailsVo.setCulet(objmoredetails.getString("Culet"));
					diamondDetailsVo.setFluorescence(objmoredetails.getString("Fluorescence"));
					
					JSONObject objmoreimages =null;
					
					// A missing images object here turns off the image block instead of failing
					// the parse.
					try{
						objmoreimages=objmoredetails.getJSONObject("images");														
					}catch(Exception e){
						hasImages=false;	
					}
					
					if(hasImages == true){
						try{
							diamondDetailsVo.setSarin(objmoreimages.getString("sarin"));
						}catch(Exception e){
							
						}
						try{
							diamondDetailsVo.setLab_report(objmoreimages.getString("lab_report"));	
						}catch(Exception e){
							
						}
						// Unlike sarin and lab_report, verify_lab_report and its two keys are
						// required once images exists; a gap here throws to the outer catch and
						// drops the whole record.
						JSONObject objverify=objmoreimages.getJSONObject("verify_lab_report");
						diamondDetailsVo.setImg_url(objverify.getString("img_url"));
						diamondDetailsVo.setUrl(objverify.getString("url"));
						
					}
											
					this.diamondDetailVector.addElement(diamondDetailsVo);
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// Returned even after a JSONException, so the caller then gets responseReceived
				// with an empty vector rather than responseFailure.
				return this.diamondDetailVector;
		}
		
		
		return null;
	}


	         // Converting stream into String
			private String convertStreamToString(InputStream is) {
				// Reads in lines through an 8 KB buffer using the platform default charset, adding
				// "\n" after every line, so "a\r\nb" becomes "a\nb\n"; a read error returns
				// whatever was collected so far, and the stream is closed in finally either way.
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
				// With no delegate the result is dropped; the dialog is still dismissed above.
				if (mServiceParams.delegate != null) {
					// Get response if everything goes fine
					if (result == null) {
						mServiceParams.delegate.responseFailure("We have a problem.");
					} else {
						mServiceParams.delegate.responseReceived(result);
					}
				}
			}

			/**
			 * Creates and shows the dialog only once, on the request's context; later calls leave
			 * it in place.
			 */
			protected void onProgressUpdate(Void v) {

				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mServiceParams.context);
					mProgressDialog.show();
				}
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}

}
