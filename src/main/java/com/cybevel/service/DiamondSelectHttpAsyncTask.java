/*
 * Fetches one diamond's details for the selection screen. Like the detail task, it appends the
 * request's params to its url, POSTs, reads the body as text and parses body.diamond_details and
 * body.more_detail, but into a record made by newDetailVo and with a narrower set of fields. Every
 * field it reads is required except verify_lab_report_link, so one missing key leaves
 * diamondDetailVector empty. onPostExecute dismisses any progress dialog and reports to the
 * request's delegate: failure when no body text arrived, the vector otherwise.
 */
package com.cybevel.service;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.cybevel.responseVO.DiamondSelectDetailVo;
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

public class DiamondSelectHttpAsyncTask extends AsyncTask<DiamondRequestVO, Void, Vector>{

	DiamondRequestVO mServiceParams;
	ProgressDialog mProgressDialog;
	/**
	 * Holds the single parsed record for this run; stays empty when parsing throws.
	 */
	Vector diamondDetailVector=new Vector();

  @Override
  protected Vector doInBackground(DiamondRequestVO... params) {
	  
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
  // Null only when there is no entity or the request throws, which leads to a null return and a
  // failure callback.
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
		  JSONObject bodyObj=jsonobj.getJSONObject("body");					
		  JSONObject objdetail=bodyObj.getJSONObject("diamond_details");
		  // Built through the overridable factory so a subclass changes only the record type while
		  // this parsing stays shared.
		  DiamondSelectDetailVo diamondDetailsVo = newDetailVo();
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
			
			  // Only the diamond image is read, and it is required: a missing images object or
			  // diamond key aborts the record.
			  JSONObject objImage=objdetail.getJSONObject("images");
			  diamondDetailsVo.setDiamond(objImage.getString("diamond"));
			 
		  JSONObject objmoredetails=bodyObj.getJSONObject("more_detail");
		  diamondDetailsVo.setLab_cut_grade(objmoredetails.getString("Lab Cut Grade"));
		  diamondDetailsVo.setPolish(objmoredetails.getString("Polish"));
		  diamondDetailsVo.setSymmetry(objmoredetails.getString("Symmetry"));
		  diamondDetailsVo.setTable(objmoredetails.getString("Table %"));
		  diamondDetailsVo.setDepth(objmoredetails.getString("Depth %"));
		  diamondDetailsVo.setCrown(objmoredetails.getString("Crown %"));
		  
		  diamondDetailsVo.setPavillion(objmoredetails.getString("Pavillion %"));
		  	
		  diamondDetailsVo.setGirdle(objmoredetails.getString("Girdle"));
		  diamondDetailsVo.setCulet(objmoredetails.getString("Culet"));
		  diamondDetailsVo.setFluorescence(objmoredetails.getString("Fluorescence"));
		  // The one optional field: its absence is swallowed and the record is still added.
		  try{
			  diamondDetailsVo.setVerify_lab_report_link(objmoredetails.getString("verify_lab_report_link"));
			  
		  }catch(Exception e){
		  }
		
		  this.diamondDetailVector.addElement(diamondDetailsVo);
		  				
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		  
		  // Reached after a JSONException too, so the delegate then gets responseReceived with an
		  // empty vector.
		  return this.diamondDetailVector;
		}//result !=null
		return null;
  }
	/**
	 * The record the reply is read into; DiamondEveryHttpAsyncTask reads the same fields into its own type.
	 */
	protected DiamondSelectDetailVo newDetailVo() {
		return new DiamondSelectDetailVo();
	}

	         // Converting stream into String
			private String convertStreamToString(InputStream is) {
				// Lines are joined with "\n" through an 8 KB buffer in the platform default
				// charset; a read error yields the partial text, and the stream is closed in
				// finally.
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
				// No delegate means the result is discarded after the dialog is dismissed.
				if (mServiceParams.delegate != null) {
					// Get response if everything goes fine
					if (result == null) {
						mServiceParams.delegate.responseFailure("We have a problem.");
					} else {
						mServiceParams.delegate.responseReceived(result);
					}
				}
			}

			protected void onProgressUpdate(Void v) {

				// Only the first call creates a dialog, on the request's context.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mServiceParams.context);
					mProgressDialog.show();
				}
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}
}
