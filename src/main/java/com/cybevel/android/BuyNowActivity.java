/*
 * Shows a full-screen WebView that POSTs a product id form field to the email-content URL.
 */
package com.cybevel.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;

import org.apache.http.util.EncodingUtils;

public class BuyNowActivity extends Activity {
	  String product_id;
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    String url                 = BGServiceUrls.getInstance().BGD_EMAIL_CONTENT;
	    
	    Bundle extras		       = this.getIntent().getExtras();
	    product_id    			   = extras.getString("product_id");               
	    
	    WebView webview 		   = new WebView(this);
	    setContentView(webview); 
	    // The posted value is taken from BGGlobals.signature_product_id.
	    String postData 		   = "product_id="+BGGlobals.signature_product_id;	   
	    byte[] post 			   = EncodingUtils.getBytes(postData, "BASE64");
	    // postUrl loads the page with the bytes as a POST body.
	    webview.postUrl(url, post);
	    
	   
	  }
	  
	}
