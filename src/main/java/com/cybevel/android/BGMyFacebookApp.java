/*
 * Shares a jewelry item on Facebook through the legacy Facebook SDK dialog, shown as an
 * AlertDialog subclass. Each constructor starts authorization at once and records in check which
 * kind of post to make. The detail constructor also fetches the product data from the server with
 * a blocking HTTP POST, parses it with Gson, and stores it in galleryDetail or diamondDetail. When
 * authorization completes, onComplete reads check and that stored detail, then opens a
 * stream.publish dialog with a JSON attachment. The result of the publish dialog goes to
 * LoginDialogListener.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cybevel.responseVO.BGFacebookDetailResponse;
import com.cybevel.responseVO.BGFacebookDetailResponseBody;
import com.cybevel.responseVO.BGFacebookDiamondDetailResponse;
import com.cybevel.responseVO.BGFacebookDiamondDetailResponseBody;
import com.cybevel.responseVO.FBMedia;
import com.cybevel.responseVO.FBResponse;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.vo.RequestVO;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class BGMyFacebookApp extends AlertDialog  implements Facebook.DialogListener {

	
	        /**
	         * Requested during authorize in both constructors.
	         */
	        String[] permissions = {"publish_stream","read_stream","offline_access"};
	        String applicationId = "YOUR_FACEBOOK_APP_ID"; 
	        /**
	         * Selects the post built in onComplete: 1 is a plain publish dialog, 2 a gallery
	         * story, 3 a diamond story, and 0 opens nothing.
	         */
	        int check=0; 
	      
	        Activity activity;
	        private Facebook mFacebook;
	        private ProgressDialog mProgressDialog;
	       
	        private FBResponse fbResponse;
	        AsyncFacebookRunner fb;
	        BGFacebookDetailResponse galleryDetailResponse;
	        BGFacebookDetailResponseBody galleryDetail;
	        BGFacebookDiamondDetailResponse diamondDetailResponse;
	        BGFacebookDiamondDetailResponseBody diamondDetail;
	       
	        /**
	         * Opens authorization with check set to 1, so onComplete shows an empty stream.publish
	         * dialog with no attachment.
	         */
	        public BGMyFacebookApp(Activity context, boolean cancelable,
	                        OnCancelListener cancelListener) {
	        		
					super(context, cancelable, cancelListener);
	        			activity = context;	
	        			
	        			mFacebook = new Facebook();
		        		check=1;
		        		mFacebook.authorize(activity, applicationId, permissions, this);
		               
		                fb = new AsyncFacebookRunner(mFacebook);
						
		     }
	       
	        /**
	         * val picks the fetch: "Gallery" gives check 2 and "Diamond" gives check 3. Any other
	         * value fetches nothing and leaves check at 0, so no publish dialog follows
	         * authorization.
	         */
	        public BGMyFacebookApp(Activity context, boolean cancelable,
	                        OnCancelListener cancelListener,String productid,String imageid,String val) {
	        		
					super(context, cancelable, cancelListener);
	        			activity = context;	
	        			
	        			
	        			mFacebook = new Facebook();
	        			mFacebook.authorize(activity, applicationId, permissions, this);
	        			// The detail fetch runs synchronously in the constructor, so galleryDetail or
	        			// diamondDetail is filled before onComplete reads it to build the attachment.
	        			if(val.equals("Gallery")){
	        				getFacebookGalleryDetail(productid, imageid);
	        				check=2;
	        			}
	        			if(val.equals("Diamond")){
	        				getFacebookDiamondDetail(productid, imageid);
	        				check=3;
	        			}
	     		               
	        			fb = new AsyncFacebookRunner(mFacebook);
	        				
	        }
	        
	        /**
	         * Fetches diamond details with a blocking HTTP POST and stores the body in
	         * diamondDetail; imageid is sent as the type parameter.
	         */
	        private void getFacebookDiamondDetail(String productid,String imageid) {
	    		RequestVO vo = new RequestVO();
	    		vo.context = activity;
	    		vo.responseClass = BGFacebookDiamondDetailResponse.class;
	    		vo.url = BGServiceUrls.getInstance().BGD_FACEBOOK_DIAMOND_DETAIL+"/?product_id="+productid+"&type="+imageid;
	    			
	    		// Open dialog 
	    		mProgressDialog = BGGlobals.createProgressDialog(activity, "Loading", "Getting Publish Story...");
	    	
	    		/*Execute Service  */
	    		
	    		
	    		BGFacebookDiamondDetailResponse output = null;
	    			
	    			DefaultHttpClient httpclient = new DefaultHttpClient();
	    			String responseBody = null;
	    			HttpPost httppost =new HttpPost(vo.url);
	    			try {
	    				HttpResponse response = httpclient.execute(httppost);
	    				// Get hold of the response entity
	    				HttpEntity entity = response.getEntity();
	    				InputStream instream = null;
	    				// With no entity, responseBody stays null and parsing is skipped. If
	    				// execute throws, the exception is printed and responseBody also stays
	    				// null.
	    				if (entity != null) {
	    							
	    					instream = entity.getContent();
	    					
	    				
	    				responseBody = convertStreamToString(instream);
	    				
	    				instream.close();
	    				}
	    			} catch (Exception ex) {
	    				
	    			ex.printStackTrace();
	    				
	    			} 
	    			// Runs on both the success path and the exception path, so the client is
	    			// always released before parsing.
	    			httpclient.getConnectionManager().shutdown();
	    			
	    			if (vo.responseClass != null) {
	    				if (responseBody != null) {
	    					Gson jsonParser = new Gson();
	    					// This resets galleryDetailResponse, the gallery field, while the parsed
	    					// result is stored in diamondDetailResponse.
	    					galleryDetailResponse = null;
	    					try {
	    						diamondDetailResponse = jsonParser.fromJson(responseBody,
	    								BGFacebookDiamondDetailResponse.class);
	    					} catch (JsonParseException jpe) {
	    						jpe.printStackTrace();
	    					}
	    					
	    					output = diamondDetailResponse;

	    				}
	    			}
	    			
	    		// output is null when no body arrived or it did not parse; the share then has no story.
	    		if (output != null) {
	    			diamondDetail = output.details;
	    		}
	    		// On a new instance diamondDetail starts null, so a failed fetch leaves it null.
	    		// That shows this toast and makes onComplete skip the diamond post.
	    		if (diamondDetail == null) {
	    			Toast.makeText(activity, "No internet connection available, please try again later.", Toast.LENGTH_SHORT).show();
	    		}
	    		
	    		
	    		mProgressDialog.dismiss();

	    		
	    	}

	    	/**
	    	 * Same flow as getFacebookDiamondDetail but for gallery items; the result goes to
	    	 * galleryDetail and imageid is sent as image_id.
	    	 */
	    	private void getFacebookGalleryDetail(String productid, String imageid) {
	    		
	    		RequestVO vo = new RequestVO();
	    		vo.context = activity;
	    		vo.responseClass = BGFacebookDetailResponse.class;
	    		vo.url = BGServiceUrls.getInstance().BGD_FACEBOOK_DETAIL+"/?product_id="+productid+"&image_id="+imageid;
	    			
	    		// Open dialog 
	    		mProgressDialog = BGGlobals.createProgressDialog(activity, "Loading", "Getting Publish Story...");
	    	
	    		/*Execute Service  */
	    		
	    		
	    		BGFacebookDetailResponse output = null;
	    			
	    			DefaultHttpClient httpclient = new DefaultHttpClient();
	    			String responseBody = null;
	    			HttpPost httppost =new HttpPost(vo.url);
	    			try {
	    				HttpResponse response = httpclient.execute(httppost);
	    				// Get hold of the response entity
	    				HttpEntity entity = response.getEntity();
	    				InputStream instream = null;
	    				if (entity != null) {
	    							
	    					instream = entity.getContent();
	    					
	    				
	    				responseBody = convertStreamToString(instream);
	    				
	    				instream.close();
	    				}
	    			} catch (Exception ex) {
	    				
	    			ex.printStackTrace();
	    				
	    			} 
	    			httpclient.getConnectionManager().shutdown();
	    			
	    			if (vo.responseClass != null) {
	    				if (responseBody != null) {
	    					Gson jsonParser = new Gson();
	    					galleryDetailResponse = null;
	    					try {
	    						galleryDetailResponse = jsonParser.fromJson(responseBody,
	    								BGFacebookDetailResponse.class);
	    					} catch (JsonParseException jpe) {
	    						jpe.printStackTrace();
	    					}
	    					
	    					output = galleryDetailResponse;

	    				}
	    			}
	    			
	    		// output is null when no body arrived or it did not parse; the share then has no story.
	    		if (output != null) {
	    			galleryDetail = output.properties;
	    		}
	    		if (galleryDetail == null) {
	    			Toast.makeText(activity, "No internet connection available, please try again later.", Toast.LENGTH_SHORT).show();
	    		}
	    		
	    		
	    		mProgressDialog.dismiss();

	    		
	    	}

	    	/**
	    	 * Reads the stream line by line and ends every line with "\n". For example, the two
	    	 * lines a and b give "a\nb\n". The text gathered so far is logged after each line, and
	    	 * the stream is closed in finally even when reading fails.
	    	 */
	    	private String convertStreamToString(InputStream instream) {
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
				StringBuilder sb = new StringBuilder();

				String line = null;
				try {
				    while ((line = reader.readLine()) != null) {
				        sb.append(line + "\n");
				        Log.i("Changes................",sb.toString());
				    }
				} catch (IOException e) {
				    e.printStackTrace();
				} finally {
				    try {
				        instream.close();
				    } catch (IOException e) {
				        e.printStackTrace();
				    }
				}
				return sb.toString();
			}

			/**
			 * Callback of authorize. It reports login success first, then branches on check. A
			 * gallery or diamond post needs its detail to be non-null, otherwise nothing is shown.
			 */
			public void onComplete(Bundle values) {
	
				SessionsEvents.onLoginSuccess();
				if(check==1){
				Bundle bundle = new Bundle();
				
				mFacebook.dialog(this.getContext(), "stream.publish", bundle, new LoginDialogListener());
			
			
			}
			else if(check==2 && galleryDetail != null)
			{
				// The story is an FBResponse with a fixed name, the item link, a description with
				// one labeled attribute per line, and a single image media entry. Gson turns it
				// into the attachment JSON, and message is left empty.
				fbResponse = new FBResponse();
				Bundle bundle = new Bundle();
				fbResponse.setName("I just found this fabulous piece of jewelry on the Northstar Jewelers Android App!");
				fbResponse.setHref(galleryDetail.href);
				fbResponse.setDescription("Product Name : "+galleryDetail.Product_name+",\n"+" Metal : "+galleryDetail.Metal+",\n"+" Type : "+galleryDetail.Type+",\n"+" Price : "+galleryDetail.Price);
				FBMedia[] media = {
						new FBMedia( "image", galleryDetail.image, galleryDetail.href)
					};
				fbResponse.setMedia(media);
				bundle.putString("message", "");
				Gson json = new Gson();
				String attachment = json.toJson(fbResponse);
				bundle.putString("attachment", attachment);
				mFacebook.dialog(this.getContext(), "stream.publish", bundle, new LoginDialogListener());
			
			}
			else if(check==3 && diamondDetail != null){
				
				// Same construction as the gallery case, but it reads the diamond fields and uses
				// diamondDetail.link as both the story link and the media link.
				fbResponse = new FBResponse();
				Bundle bundle = new Bundle();
				fbResponse.setName("I just found my Dream Diamond, Cut Beyond Perfection\u00f4, on the Northstar Jewelers Android App!");
				fbResponse.setHref(diamondDetail.link);
				fbResponse.setDescription("Type : "+diamondDetail.type+",\n"+" Shape : "+diamondDetail.shape+",\n"+" Size : "+diamondDetail.size+",\n"+" Color : "+diamondDetail.color+",\n"+" Clarity : "+diamondDetail.clarity+",\n"+" Price : "+diamondDetail.price);
				FBMedia[] media = {
						new FBMedia( "image", diamondDetail.image, diamondDetail.link)
					};
				fbResponse.setMedia(media);
				bundle.putString("message", "");
				Gson json = new Gson();
				String attachment = json.toJson(fbResponse);
				bundle.putString("attachment", attachment);
				mFacebook.dialog(this.getContext(), "stream.publish", bundle, new LoginDialogListener());
			}

		}
	
		
		/**
		 * Authorization errors are reported to SessionsEvents but leave this dialog open. Only
		 * onCancel also dismisses it.
		 */
		public void onFacebookError(FacebookError e) {
			SessionsEvents.onLoginError(e.getMessage());
		}
		
		public void onError(DialogError e) {
			SessionsEvents.onLoginError(e.getMessage());
		}
		
		public void onCancel() {
			SessionsEvents.onLoginError("Action Canceled");
			this.dismiss();
		}
		/**
		 * Receives the outcome of the stream.publish dialog. The "Saved" toast appears whether or
		 * not a post_id came back, and errors from the dialog are ignored. A cancel is routed to
		 * the outer onCancel, which reports it and dismisses this dialog.
		 */
		private final class LoginDialogListener implements Facebook.DialogListener {
	        public void onComplete(Bundle values) {
	            final String postId = values.getString("post_id");
		        if (postId != null) {
		            Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
		            Toast t = Toast.makeText(activity, "Saved" , Toast.LENGTH_SHORT); t.show();
		           
		        } else {
		            Log.d("Facebook-Example", "No wall post made");
		            Toast t = Toast.makeText(activity, "Saved" , Toast.LENGTH_SHORT); t.show();
		        }
	        }
	
	        public void onFacebookError(FacebookError error) {
	        }
	        
	        public void onError(DialogError error) {
	        }
	
	        public void onCancel() {
	        	BGMyFacebookApp.this.onCancel();
	        }
	    } 
		

}
