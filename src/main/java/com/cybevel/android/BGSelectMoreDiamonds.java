/*
 * Shows the extra grading details of one diamond passed in the starting intent and offers actions
 * on it. onCreate styles the title bar on pre-Honeycomb devices, copies each intent extra into a
 * BGGlobals static field and shows it in its TextView, and wires the buttons. Verify Lab Report
 * opens a web page, Facebook and Twitter start sharing flows, and Buy Now opens BGWebActivity with
 * the purchase URL and query parameters. getEmailData and the two BuyNowHttpResponseDelegate
 * methods handle a posted purchase request: the response is shown in BGWebActivity, or a failure
 * brings an error alert followed by an empty-state screen. onStart and onStop bracket an analytics
 * session.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevel.service.AndroidHttpClient;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.BuyNowHttpResponseDelegate;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import twitter4j.http.AccessToken;

public class BGSelectMoreDiamonds extends Activity implements BuyNowHttpResponseDelegate {
    Context ctx;
    /**
     * Consumer key and secret handed to BGContactTwitterApp each time the Twitter button is
     * tapped.
     */
    String twitterconsumerkey = "YOUR_TWITTER_CONSUMER_KEY";
    String twittersecretkey = "YOUR_TWITTER_SECRET_KEY";
    BGContactTwitterApp mtwitter;
    ProgressDialog mProgressDialog;
    /**
     * This field is static, so one session object is shared by all instances; each Twitter tap
     * replaces it.
     */
    private static BGContactTwitterSession mSession;
    /**
     * activity and ctx both refer to this activity once onCreate runs. The anonymous listeners use
     * them because inside a listener, this would mean the listener.
     */
    Activity activity;
    TextView girdle;
    TextView culet;
    TextView table;
    TextView symmetry;
    TextView polish;
    TextView crown;
    TextView lab_cut;
    TextView depth;
    TextView fluorescence;
    TextView pavillion;
    Button verify_lab_report;
    Button btnfacebook, btnbuy, btntwitter;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setTitle("More Details");
        // Before Honeycomb the title TextView is reached by walking the decor view: its first
        // child (a LinearLayout), that one's first child (a FrameLayout), then that one's first
        // child. Each cast assumes exactly this hierarchy, and any other shape throws
        // ClassCastException. The text is centred, sized 18, made bold and given the title
        // background, and the frame's padding is removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setGravity(Gravity.CENTER);
            ((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setTextSize(18);
            ((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setTypeface(null, Typeface.BOLD);
            ((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).setPadding(0,0,0,0);
            ((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setBackgroundResource(R.drawable.title);
        }

        setContentView(R.layout.diamond_select_more);
        activity = this;
        ctx = this;
        /******* fetching ids for text views *********/
        girdle = (TextView) findViewById(R.id.select_girdle);
        culet = (TextView) findViewById(R.id.select_culet);
        table = (TextView) findViewById(R.id.select_table);
        symmetry = (TextView) findViewById(R.id.select_symmetry);
        polish = (TextView) findViewById(R.id.select_polish);
        crown = (TextView) findViewById(R.id.select_crown);
        lab_cut = (TextView) findViewById(R.id.select_lab_cut);
        depth = (TextView) findViewById(R.id.select_depth);
        fluorescence = (TextView) findViewById(R.id.select_fluorescence);
        pavillion = (TextView) findViewById(R.id.select_pavillion);
        verify_lab_report = (Button) findViewById(R.id.verify_lab_report);

        // getExtras must be non-null, so this activity has to be started with extras; a missing
        // key only yields a null string.
        Bundle extras = getIntent().getExtras();
       /**** fetching values from the intent extras *****/
        BGGlobals.select_extra_girdle = extras.getString("girdle");
        BGGlobals.select_extra_culet = extras.getString("culet");
        BGGlobals.select_extra_table = extras.getString("table");
        BGGlobals.select_extra_symmetry = extras.getString("symmetry");
        BGGlobals.select_extra_polish = extras.getString("polish");
        BGGlobals.select_extra_crown_percent = extras.getString("crown");
        BGGlobals.select_extra_lab_cut = extras.getString("lab_cut");
        BGGlobals.select_extra_depth = extras.getString("depth");
        BGGlobals.select_extra_fluorescence = extras.getString("fluorescence");
        BGGlobals.select_extra_pavillion = extras.getString("pavillion");
        BGGlobals.select_extra_verify = extras.getString("verify");

        /***** Functionality for verify lab report button  *****/
        verify_lab_report.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(BGSelectMoreDiamonds.this, SPWebActivity.class);
                i.putExtra("url", BGGlobals.select_extra_verify);
                i.putExtra("title", "Verify Lab Report");
                v.getContext().startActivity(i);

            }

        });
        /*****************************************************************************************/
           /* Checking for all TextView values if they are not null then load that values */

        if (girdle != null)
            girdle.setText(BGGlobals.select_extra_girdle);
        // Each text is set only if its view exists in diamond_select_more; a missing id leaves
        // that field unset instead of throwing.
        if (culet != null)
            culet.setText(BGGlobals.select_extra_culet);
        if (table != null)
            table.setText(BGGlobals.select_extra_table);
        if (symmetry != null)
            symmetry.setText(BGGlobals.select_extra_symmetry);
        if (polish != null)
            polish.setText(BGGlobals.select_extra_polish);
        if (crown != null)
            crown.setText(BGGlobals.select_extra_crown_percent);
        if (lab_cut != null)
            lab_cut.setText(BGGlobals.select_extra_lab_cut);
        if (depth != null)
            depth.setText(BGGlobals.select_extra_depth);
        if (fluorescence != null)
            fluorescence.setText(BGGlobals.select_extra_fluorescence);
        if (pavillion != null)
            pavillion.setText(BGGlobals.select_extra_pavillion);
        /****************************************************************/


        btnfacebook = (Button) findViewById(R.id.btnselectmorefacebook);
        btnbuy = (Button) findViewById(R.id.btnselectmorebuy);
        btntwitter = (Button) findViewById(R.id.btnselectmoretwitter);

        //************************* On Facebook Button *******************************//
        btnfacebook.setOnClickListener(new View.OnClickListener() {

            // Cancelling the Facebook dialog simply dismisses it.
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface d) {
                    d.dismiss();
                }
            };

            public void onClick(View v) {
                FlurryAgent.logEvent("/DiamondsSelectMoreDetailFacebook");
                // The product id and type come from BGGlobals, which this class reads but does not
                // set.
                new BGMyFacebookApp(activity, false, cancelListener, BGGlobals.select_product_id, BGGlobals.select_product_type, "Diamond");

            }
        });
        //*************************** On Twitter Button *******************************//

        btntwitter.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                FlurryAgent.logEvent("/DiamondsSelectMoreDetailTwitter");
                mtwitter = new BGContactTwitterApp(getApplicationContext(), twitterconsumerkey, twittersecretkey);
                mSession = new BGContactTwitterSession(getApplicationContext());
                // With a stored token the user goes straight to TweetActivity, with the token and
                // secret taken from the session; otherwise TwitterXAuthExample is opened. Both
                // intents carry the extra back=selectmore.
                if (mtwitter.hasAccessToken()) {
                    Intent twitterIntent;
                    AccessToken user_data = mSession.getAccessToken();

                    twitterIntent = new Intent(activity, TweetActivity.class);
                    twitterIntent.putExtra("back", "selectmore");
                    twitterIntent.putExtra("token", user_data.getToken());
                    twitterIntent.putExtra("secrettoken", user_data.getTokenSecret());
                    startActivity(twitterIntent);
                } else {
                    Intent twitterIntent;

                    twitterIntent = new Intent(activity, TwitterXAuthExample.class);
                    twitterIntent.putExtra("back", "selectmore");
                    startActivity(twitterIntent);
                }
            }
        });

        //************************ On Buy Now Button *****************************//
        btnbuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("/DiamondsSelectMoreDetailBuyNow");
                // No request is made here: BGWebActivity receives the base URL and a parameter
                // string. For product id 42 the string is
                // product_id=42&request_from=android&utm_source=android&utm_medium=application&utm_content=42&utm_campaign=BuyNow.
                String buyNowUrl = BGServiceUrls.getInstance().BGD_EMAIL_CONTENT, buyNowParams;
                buyNowParams = "product_id=" + BGGlobals.select_product_id + "&" + "request_from=android&utm_source=android&utm_medium=application&" + "utm_content=" + BGGlobals.select_product_id + "&utm_campaign=BuyNow";

                Intent intent = new Intent(ctx, BGWebActivity.class);
                intent.putExtra("data", buyNowUrl);
                intent.putExtra("paramselect", buyNowParams);
                ctx.startActivity(intent);

            }
        });

    }

    //******************** Calling Buy Now Webservice in this function ********************//
    public void getEmailData() throws IOException {
        // Posts only product_id to the email-content URL. If a body comes back, it is opened in
        // BGWebActivity as data; a null body opens nothing, and any exception is only printed.
        String url = BGServiceUrls.getInstance().BGD_EMAIL_CONTENT;
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("product_id", BGGlobals.select_product_id));
        String resultresponse;

        try {
            resultresponse = AndroidHttpClient.executeHttpPost(url, (ArrayList) nvps);

            if (resultresponse != null) {

                Intent intent = new Intent(this, BGWebActivity.class);
                intent.putExtra("data", resultresponse);
                startActivity(intent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //********************** Showing the web service response in this function ********************//
    @Override
    public void responseReceived(String result) {
        // A null result opens nothing. Both branches dismiss mProgressDialog, which must already
        // be showing when this is called.
        if (result != null) {
            Intent intent = new Intent(this, BGWebActivity.class);
            intent.putExtra("data", result);
            startActivity(intent);

            mProgressDialog.dismiss();
        } else {

            mProgressDialog.dismiss();
        }

    }

    protected void onStart() {
        super.onStart();
        // As on the news screen, the session opened here is ended in onStop, with one event and
        // page view per visible period.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("/DiamondsSelectMoreDetail");
        FlurryAgent.onPageView();
    }

    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


    //********************** When Happen problem for Connecting Server! ********************//

    @Override
    public void responseFailure(String failure) {


        mProgressDialog.dismiss();


        AlertDialog.Builder alt_build = new AlertDialog.Builder(this);
        // After OK the whole content view is replaced by the empty layout, so the detail fields
        // and buttons are no longer on screen.
        alt_build.setMessage("No internet connection available, please try again later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                setContentView(R.layout.gallery_empty);

                TextView empty_txt = (TextView) findViewById(R.id.emptytext);

                empty_txt.setText("Unable To Connect Server");
            }
        });
        AlertDialog alert = alt_build.create();
        alert.setTitle("Error");
        alert.show();


    }
}
