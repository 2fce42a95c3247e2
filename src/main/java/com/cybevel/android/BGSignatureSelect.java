/*
 * Shows the details of one diamond and offers share, buy and more-detail actions for it. onCreate
 * stores the product id and type from the intent extras in shared BGGlobals fields, wires every
 * view and button, and then starts an asynchronous details request with this activity as its
 * delegate. responseReceived(Vector) keeps the first result in obj and fills the views from it;
 * until then obj is null and the image and more-details clicks do nothing. On failure an alert is
 * shown, and confirming it replaces the screen with an empty-state layout. The buy and share
 * actions read the product id and type from BGGlobals, not from obj.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevel.responseVO.DiamondResponseVO;
import com.cybevel.responseVO.DiamondSelectDetailVo;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.BuyNowHttpResponseDelegate;
import com.cybevel.service.DiamondSelectHttpAsyncTask;
import com.cybevel.service.GalleryHttpResponseDelegate;
import com.cybevel.service.ImageLoader;
import com.cybevel.service.vo.DiamondRequestVO;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Vector;

import twitter4j.http.AccessToken;

public class BGSignatureSelect extends Activity implements GalleryHttpResponseDelegate, BuyNowHttpResponseDelegate
{
    /**
     * Set in onCreate to the most recently created screen, so getInstance returns null until some
     * instance has been created.
     */
    private static BGSignatureSelect _instance;
    String twitterconsumerkey = "YOUR_TWITTER_CONSUMER_KEY";
    String twittersecretkey = "YOUR_TWITTER_CONSUMER_SECRET";
    BGContactTwitterApp mtwitter;
    private static BGContactTwitterSession mSession;
    public ImageLoader imageLoader;
    ProgressDialog mProgressDialog;
    Context ctx;
    AFWebImage select_img;
    TextView select_title, select_lot_no, select_measure, select_price,select_wireprice, bnselect_more_detail;
    Button btnbuy, btntwitter, btnfacebook;
    /**
     * Holds the first element of the details reply; it stays null until responseReceived(Vector)
     * runs, which is why the click handlers check it.
     */
    DiamondSelectDetailVo obj;
    Activity activity;

    public static BGSignatureSelect getInstance()
    {
        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Before Honeycomb the stock title bar is reached by walking the decor view (first child,
        // its first FrameLayout, then the TextView inside). That TextView is centred, set to 18
        // with bold type and given the title background, and the frame's padding is removed; the
        // casts depend on that stock view layout.
        setTitle("Diamond Details");
        // Title
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){ 
            ((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setGravity(Gravity.CENTER);  
            ((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setTextSize(18);  
            ((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setTypeface(null, Typeface.BOLD);  
            ((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).setPadding(0,0,0,0);
            ((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setBackgroundResource(R.drawable.title);
        }
        // The screen size picks the layout: a height of exactly 854 pixels uses
        // diamond_aspect_select and any other height uses diamond_select. The width is only
        // logged.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth(); // deprecated
        Log.i("width", "check" + width);
        int height = display.getHeight(); // deprecated
        Log.i("height", "check" + height);
        _instance = this;
        if (height == 854)
        {
            setContentView(R.layout.diamond_aspect_select);
        } else
        {
            setContentView(R.layout.diamond_select);
        }
        activity = this;
        ctx = this;
        imageLoader = new ImageLoader(this);
        select_img = (AFWebImage) findViewById(R.id.select_image);

        // Opens BGEnlargedImage with the diamond image value under "img"; a tap before the details
        // arrive is ignored.
        select_img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Nothing to show until the details have arrived.
				if (obj == null)
				{
					return;
				}
				Intent i=new Intent(activity,BGEnlargedImage.class);
				i.putExtra("img", obj.getDiamond());
				startActivity(i);
			}
		});
        
        select_title = (TextView) findViewById(R.id.select_title);
        bnselect_more_detail = (Button) findViewById(R.id.select_more_details);
        select_lot_no = (TextView) findViewById(R.id.select_lot_no);
        select_measure = (TextView) findViewById(R.id.select_measure);
        select_price = (TextView) findViewById(R.id.select_price);
        select_wireprice = (TextView) findViewById(R.id.select_wire);
        // Extras overwrite the shared product id and type. Without extras, the values left by an
        // earlier screen are used for the request, the lot number and the buy and share actions.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            BGGlobals.select_product_id = extras.getString("Product id");
            BGGlobals.select_product_type = extras.getString("Product type");
        }
        // Sends the grading fields to BGSelectMoreDiamonds. A null lab report link is sent as an
        // empty string, so "verify" is always present.
        bnselect_more_detail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (obj == null)
                {
                    return;
                }
                Intent intent = new Intent(BGSignatureSelect.this, BGSelectMoreDiamonds.class);
                intent.putExtra("girdle", obj.Girdle);
                intent.putExtra("culet", obj.Culet);
                intent.putExtra("table", obj.table);
                intent.putExtra("symmetry", obj.symmetry);
                intent.putExtra("polish", obj.polish);
                intent.putExtra("crown", obj.crown);
                intent.putExtra("lab_cut", obj.lab_cut_grade);
                intent.putExtra("depth", obj.depth);
                intent.putExtra("fluorescence", obj.Fluorescence);
                intent.putExtra("pavillion", obj.pavillion);
                if (obj.verify_lab_report_link != null)
                {
                    intent.putExtra("verify", obj.verify_lab_report_link);
                } else
                {
                    intent.putExtra("verify", "");
                }
                startActivity(intent);
            }
        });
        btnfacebook = (Button) findViewById(R.id.btnselectfacebook);
        btnbuy = (Button) findViewById(R.id.btnselectbuy);
        btntwitter = (Button) findViewById(R.id.btnselecttwitter);
        // The cancel listener only dismisses its dialog. A click logs an analytics event and
        // constructs BGMyFacebookApp with this activity, the listener, the shared product id and
        // type, and "Diamond".
        btnfacebook.setOnClickListener(new View.OnClickListener() {

        /**
     	 * On Cancel callback
     	 */
     	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
     		public void onCancel(DialogInterface d) {
     			d.dismiss();
     		}
     	};


     	public void onClick(View v) {
     		FlurryAgent.logEvent("/DiamondsSelectDetailFacebook");
     		new BGMyFacebookApp(BGSignatureSelect.this.activity,false,cancelListener,BGGlobals.select_product_id,BGGlobals.select_product_type,"Diamond");
     	}
        });
        btntwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("/DiamondsSelectDetailTwitter");
				// New Twitter objects are made on each tap with the application context. mSession
				// is static, so every instance shares the latest session.
				mtwitter = new BGContactTwitterApp(BGSignatureSelect.this.getApplicationContext(), twitterconsumerkey, twittersecretkey);
		        mSession = new BGContactTwitterSession(BGSignatureSelect.this.getApplicationContext());
		        
		        // With a stored access token, the token and its secret go to TweetActivity;
		        // otherwise the user is sent to TwitterXAuthExample. Both get back="select".
		        if (mtwitter.hasAccessToken()) {
		        	AccessToken token = mSession.getAccessToken();
		        	Intent twitterIntent = new Intent(BGSignatureSelect.this.activity,TweetActivity.class);
		        	twitterIntent.putExtra("back", "select");
		        	twitterIntent.putExtra("token", token.getToken());
		        	twitterIntent.putExtra("secrettoken", token.getTokenSecret());
		        	startActivity(twitterIntent);
		        } else {
		        	Intent twitterIntent = new Intent(BGSignatureSelect.this.activity,TwitterXAuthExample.class);
		        	twitterIntent.putExtra("back", "select");
		        	startActivity(twitterIntent);
		        }
			}
        	
        });
        btnbuy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	FlurryAgent.logEvent("/DiamondsSelectDetailBuyNow");
            	final String buyNowUrl = BGServiceUrls.getInstance().BGD_EMAIL_CONTENT;
            	// For product id 123 this gives
            	// "product_id=123&request_from=android&utm_source=android&utm_medium=application&utm_content=123&utm_campaign=BuyNow".
            	// BGWebActivity receives the URL as "data" and this string as "paramselect".
            	final String buyNowParams = "product_id=" + BGGlobals.select_product_id + "&request_from=android&utm_source=android&utm_medium=application&utm_content=" + BGGlobals.select_product_id + "&utm_campaign=BuyNow";
            	Intent intent = new Intent(ctx, BGWebActivity.class);
    			intent.putExtra("data", buyNowUrl);
    			intent.putExtra("paramselect", buyNowParams);
    			ctx.startActivity(intent);
            }
        });
        // Runs last, after every view and listener exists, because the response callback writes
        // into these views.
        getDiamondsSelectItems();
    }

    /**
     * Builds a DiamondRequestVO with this activity as context and delegate, the shared product id
     * and type as params, and DiamondResponseVO as the reply class, then runs it on the async
     * task. Both response callbacks dismiss the dialog kept in mProgressDialog.
     */
    private void getDiamondsSelectItems()
    {
        DiamondSelectHttpAsyncTask task = new DiamondSelectHttpAsyncTask();
        DiamondRequestVO vo = new DiamondRequestVO();
        vo.context = this;
        vo.delegate = this;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("product_id", BGGlobals.select_product_id);
        params.put("type", BGGlobals.select_product_type);
        vo.params = params;
        vo.responseClass = DiamondResponseVO.class;
        vo.url = BGServiceUrls.getInstance().BGD_DIAMOND_DETAILS;
        task.execute(vo);
        mProgressDialog = BGGlobals.createProgressDialog(this, "Working", "Loading...");
    }

    @Override
    public void responseReceived(Vector result)
    {
        obj = (DiamondSelectDetailVo) result.get(0);
        select_img.setSource(obj.diamond);
        if (select_price != null)
        {
            select_price.setText(obj.price);
        }
        if (select_title != null)
        {
            select_title.setText(obj.title);
        }
        if (select_lot_no != null)
        {
            select_lot_no.setText(BGGlobals.select_product_id);
        }
        if (select_measure != null)
        {
            select_measure.setText(obj.Measurements);
        }
        if (select_wireprice!= null)
        {
            select_wireprice.setText(obj.wire_price);
        }
        mProgressDialog.dismiss();
    }

    @Override
    public void responseFailure(String failure)
    {
        mProgressDialog.dismiss();
        AlertDialog.Builder alt_build = new AlertDialog.Builder(this);
        alt_build.setMessage("No internet connection available, please try again later.").setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                BGSignatureSelect.this.setContentView(R.layout.gallery_empty);
                TextView t = (TextView) findViewById(R.id.emptytext);
                t.setText("Unable To Connect Server");
            }
        });
        AlertDialog alert = alt_build.create();
        alert.setTitle("Error");
        alert.show();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	FlurryAgent.logEvent("/DiamondsSelectDetail");
    	FlurryAgent.onPageView();
    }
    
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		BGGlobals.refetchDiamonds=false;
			BGGlobals.moreCheck=false;
	}
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	public void responseReceived(String result) {
	    if(result != null) {
	    	Intent intent = new Intent(this, BGWebActivity.class);
			intent.putExtra("data", result);
			startActivity(intent);
	        mProgressDialog.dismiss();
	    } else {
	        mProgressDialog.dismiss();
	    }
	}
}
