/*
 * Lists the current specials. onCreate reuses or creates the shared analytics tracker from
 * BGTabActivity, clears the shared sort flags and fetches the specials asynchronously.
 * responseReceived stores the rows in list and binds them through MyArrayAdapter. The refresh menu
 * item repeats the fetch. After a failure the empty layout is shown, and a later successful
 * refresh restores the list layout. Each row shows a cached picture and a buy button that opens
 * the product page with tracking parameters in the browser.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevel.responseVO.BGSpecialResponse;
import com.cybevel.responseVO.BGSpecialResponseBody;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.HttpAsyncTask;
import com.cybevel.service.HttpResponseDelegate;
import com.cybevel.service.vo.BaseVO;
import com.cybevel.service.vo.RequestVO;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class BGSpecialsActivity extends Activity implements HttpResponseDelegate
{
    ListView lv;
    ProgressDialog mProgressDialog;
    GoogleAnalyticsTracker tracker;
    /**
     * Rows of the latest reply; never null after a response, and the adapter reads them by
     * position.
     */
    BGSpecialResponseBody[] list;
    WebView wv;
    /**
     * pos, view and buyUrl are rewritten by getView for each row it builds, so they describe the
     * last row drawn, not a selected one.
     */
    int pos;
    View view;
    String buyUrl;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If BGTabActivity has no tracker yet, one is created; otherwise the existing tracker
        // starts a new session with BGGlobals.WEB_ID. The page view is then sent at once.
        if (!BGTabActivity.isTrackerSet())
        {
            tracker = BGTabActivity.createTracker();
        } else
        {
            tracker = BGTabActivity.getTracker();
            tracker.startNewSession(BGGlobals.WEB_ID, this);
        }
        tracker.trackPageView("/Specials");
        tracker.dispatch();
        setContentView(R.layout.special_layout);
        // The sort flags stay false while the specials are shown; the back key sets them true
        // again.
        BGGlobals.gallerySortCheck = false;
        BGGlobals.diamondSortCheck = false;
        lv = (ListView) findViewById(R.id.listView_special_section);
        getItem();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is cleared and refilled on every display, so it holds the refresh menu's items.
        final MenuInflater inflater = getMenuInflater();
        menu.clear();
        inflater.inflate(R.menu.refresh_menu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_refresh:
                // Each refresh sends a new request and replaces the stored progress dialog.
                getItem();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends a RequestVO with no params, this activity as context and delegate, and
     * BGSpecialResponse as the reply class to the specials URL.
     */
    private void getItem()
    {
        HttpAsyncTask task = new HttpAsyncTask();
        RequestVO vo = new RequestVO();
        vo.delegate = this;
        vo.context = this;
        vo.responseClass = BGSpecialResponse.class;
        vo.url = BGServiceUrls.getInstance().BGD_SPECIALS;
        task.execute(vo);
        mProgressDialog = BGGlobals.createProgressDialog(this, "Working", "Loading...");
    }

    @Override
    public void responseFailure(String failure)
    {
        // Dismisses the dialog and alerts. Pressing OK shows the empty layout, where the list view
        // no longer exists; responseReceived restores it.
        mProgressDialog.dismiss();
        AlertDialog.Builder alt_build = new AlertDialog.Builder(this);
        alt_build.setMessage("No internet connection available, please try again later.").setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                BGSpecialsActivity.this.setContentView(R.layout.gallery_empty);
                TextView t = (TextView) findViewById(R.id.emptytext);
                t.setText("Unable To Connect Server");
            }
        });
        AlertDialog alert = alt_build.create();
        alert.setTitle("Error");
        alert.show();
    }

    @Override
    public void responseReceived(BaseVO result)
    {
        BGSpecialResponse response = (BGSpecialResponse) result;
        // A reply without Specials lists none; ArrayAdapter's constructor cannot take a null array.
        list = response.Specials != null ? response.Specials : new BGSpecialResponseBody[0];
        // After a failed load and its alert, the empty layout is shown; the list comes back here.
        if (findViewById(R.id.listView_special_section) == null)
        {
            setContentView(R.layout.special_layout);
            lv = (ListView) findViewById(R.id.listView_special_section);
        }
        // A new adapter is built on each response, so a refresh replaces all rows.
        lv.setAdapter(new MyArrayAdapter(BGSpecialsActivity.this, R.layout.new_special_section_row_layout, R.id.textView_name, list));
        mProgressDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            BGGlobals.gallerySortCheck = true;
            BGGlobals.diamondSortCheck = true;
            BGGlobals.galleryCounter = 1;
            BGGlobals.diamondCounter = 1;
            BGGlobals.checkGalleryFlag = true;
            BGGlobals.moreCheck = true;
            BGGlobals.sleepCheck = true;
            BGGlobals.sleepCheckDiamond = true;
            BGGlobals.loadgalleryCheck = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        // The title shown belongs to the tab host, not this activity; the sleep flags are set true
        // on every resume.
        super.onResume();
        BGTabActivity.getInstance().setTitle("Specials");
        BGGlobals.sleepCheck = true;
        BGGlobals.sleepCheckDiamond = true;
    }

    /**
     * Inner class, so it reads the activity's list and writes pos, view and buyUrl. The base
     * adapter supplies the row count, while all binding happens in getView.
     */
    public class MyArrayAdapter extends ArrayAdapter< BGSpecialResponseBody >
    {
        LayoutInflater mInflater;

        public MyArrayAdapter(Context context, int resource, int textViewResourceId, BGSpecialResponseBody[] objects)
        {
            super(context, resource, textViewResourceId, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // view records the incoming convertView, which is null for a new row.
            view = convertView;
            pos = position;
            // A recycled row is reused as is; only a missing one is inflated.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.new_special_section_row_layout, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.imageView_specail);
            // The bitmap is looked up from a cached file for the URL. A row with no picture shows
            // the layout's default, also when the view is recycled from another row.
            Bitmap bitimage = ImageUtility.getBitmapFile(list[position].image_url);
            // A missing cached bitmap falls back to the default drawable, which also clears a
            // picture left from a recycled row.
            if (bitimage != null)
            {
                iv.setImageBitmap(bitimage);
            } else
            {
                iv.setImageResource(R.drawable.diamondsearchdefault);
            }
            // Below a screen width of 400 the image is set to 55 by 55 pixels.
            if (BGGlobals.screen_width < 400)
            {
                iv.getLayoutParams().width = 55;
                iv.getLayoutParams().height = 55;
            }
            TextView tvn = (TextView) convertView.findViewById(R.id.textView_name);
            if (tvn != null)
            {
                tvn.setText(list[position].product_name);
            }
            TextView tvd = (TextView) convertView.findViewById(R.id.textView_desc);
            if (tvd != null)
            {
                tvd.setText(list[position].description);
            }
            TextView tvp = (TextView) convertView.findViewById(R.id.textView_price);
            if (tvp != null)
            {
                tvp.setText(list[position].price);
            }
            // For product URL P and id 42 this gives
            // P?utm_source=android%2Bapp&utm_medium=application&utm_content=42&utm_campaign=Buy%2BNow.
            buyUrl = list[pos].product_url;
            buyUrl = buyUrl + "?utm_source=android%2Bapp&utm_medium=application&utm_content=" + list[pos].id + "&utm_campaign=Buy%2BNow";
            Button b = (Button) convertView.findViewById(R.id.buttonbuy);
            // The URL is stored on the button, so a click reads its own row's link rather than
            // buyUrl, which later rows overwrite.
            b.setTag(buyUrl);
            b.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String tag = (String) v.getTag();
                    // ACTION_VIEW hands the URL to whichever app handles it, usually the browser.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tag));
                    startActivity(browserIntent);
                }
            });
            return convertView;
        }
    }
}
