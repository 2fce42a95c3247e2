/*
 * Shows a news list. On creation and on each Refresh menu tap it requests the news service through
 * HttpAsyncTask, with a progress dialog up while waiting. responseReceived flattens the map of key
 * to item arrays into one array, tags each item with its key, orders the items newest first by
 * their yyyy-MM-dd str value, and binds them through NewsAdapter; tapping a row opens NewsDetail.
 * responseFailure shows an alert, then replaces the screen with an empty-state layout until a
 * later refresh succeeds. Lifecycle methods report page views to analytics and set shared
 * BGGlobals flags, which the back key sets again before leaving.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevel.responseVO.BGNewsResponse;
import com.cybevel.responseVO.BGNewsResponseBody;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.HttpAsyncTask;
import com.cybevel.service.HttpResponseDelegate;
import com.cybevel.service.vo.BaseVO;
import com.cybevel.service.vo.RequestVO;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BGNewsSection extends Activity implements HttpResponseDelegate {
    /**
     * Latest response map from the service, keyed by the strings that become each item's header;
     * replaced on every successful load.
     */
    HashMap<String, BGNewsResponseBody[]> mapNews;
    /**
     * Flattened and date-sorted items backing the current adapter.
     */
    private BGNewsResponseBody[] finalarrNews;
    ListView lv;
    /**
     * Progress dialog made by getDetail and dismissed by either response handler.
     */
    ProgressDialog mProgressDialog;
    String dateKey;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // If BGTabActivity has no tracker yet, one is created; otherwise the existing one starts a
        // fresh session. Either way this screen then logs a /News page view and dispatches it at
        // once.
        GoogleAnalyticsTracker tracker;
        if (BGTabActivity.isTrackerSet() == false) {
            // Get tracker.
            tracker = BGTabActivity.createTracker();
        } else {
            tracker = BGTabActivity.getTracker();
            tracker.startNewSession(BGGlobals.WEB_ID, this);
        }
        tracker.trackPageView("/News");
        tracker.dispatch();
        // Both sort flags are cleared on entry; onKeyDown sets them back to true when the back key
        // leaves this screen.
        BGGlobals.gallerySortCheck = false;
        BGGlobals.diamondSortCheck = false;
        lv = (ListView) findViewById(R.id.listView_news_section);

        // The first load starts as soon as the list view has been found.
        getDetail();

    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is cleared before inflating because this runs each time the menu is shown;
        // without the clear, the refresh item would be added again every time.
        menu.clear();
        inflater.inflate(R.menu.refresh_menu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Refresh repeats the whole request and shows a new progress dialog; the list is
                // rebuilt only when the response arrives.
                getDetail();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a request that names this activity as delegate and context and BGNewsResponse as the
     * class to parse into. It starts the request on HttpAsyncTask, then shows the loading dialog
     * that the handlers below dismiss.
     */
    private void getDetail() {
        HttpAsyncTask task = new HttpAsyncTask();
        RequestVO vo = new RequestVO();
        vo.delegate = this;
        vo.context = this;
        vo.responseClass = BGNewsResponse.class;
        vo.url = BGServiceUrls.getInstance().BGD_NEWS;
        task.execute(vo);
        mProgressDialog = BGGlobals.createProgressDialog(BGNewsSection.this, "Working", "Loading...");
    }

    public void responseFailure(String failure) {

        mProgressDialog.dismiss();

        AlertDialog.Builder alt_build = new AlertDialog.Builder(this);
        alt_build.setMessage("No internet connection available, please try again later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // After the alert, the whole content view is swapped for the empty layout. A
                // refresh that succeeds brings the list back.
                setContentView(R.layout.gallery_empty);

                TextView empty_txt = (TextView) findViewById(R.id.emptytext);

                empty_txt.setText("Unable To Connect Server");
            }
        });
        AlertDialog alert = alt_build.create();
        alert.setTitle("Error");
        alert.show();
    }

    public void responseReceived(BaseVO result) {
        // The cast holds because getDetail asks for BGNewsResponse as the response class.
        BGNewsResponse response = (BGNewsResponse) result;
        mapNews = response.News;
        // The result array has one slot per news item, not one per map key. With keys "A" holding
        // 3 items and "B" holding 1, the array has length 4.
        int count = 0;
        for (BGNewsResponseBody[] arrNews : mapNews.values()) {
            count += arrNews.length;
        }
        finalarrNews = new BGNewsResponseBody[count];
        // With an empty map the array has length zero, the loops and the sort do nothing, and an
        // empty list is shown.
        if (!mapNews.isEmpty()) {
            int n = 0;
            Object[] keysNews;
            keysNews = mapNews.keySet().toArray();
            for (int i = 0; i < keysNews.length; i++) {
                BGNewsResponseBody[] arrNews;
                arrNews = mapNews.get(keysNews[i]);
                // The field dateKey keeps the last key seen.
                dateKey = keysNews[i].toString();
                // Each item in a key's array gets the next slot, with its header set from the key.
                for (BGNewsResponseBody news : arrNews) {
                    news.createHeader(dateKey);
                    finalarrNews[n++] = news;
                }
            }
        }
        // sorting by date

        try {

            // Selection sort, newest first: for each slot i the inner loop finds the latest date
            // from i onward and swaps it into i. With dates ordered 1, 5, 3, the first pass moves
            // 5 to the front (5, 1, 3) and the second moves 3 forward (5, 3, 1). Each str is
            // parsed again on every comparison.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            BGNewsResponseBody temp_array_news = new BGNewsResponseBody();
            int position;
            for (int i = 0; i < finalarrNews.length; i++) {
                position = i;
                // The str field must be in yyyy-MM-dd form.
                Date d1 = dateFormat.parse(finalarrNews[i].str);
                for (int j = i; j < finalarrNews.length; j++) {
                    if (j != i) {
                        Date d2 = dateFormat.parse(finalarrNews[j].str);
                        // Because the test is strict less-than, an equal date never replaces the
                        // current pick, so the first-found of tied items is taken.
                        if (d1.compareTo(d2) < 0) {
                            position = j;
                            d1 = d2;
                        }
                    }
                }
                if (position != i) {
                    temp_array_news = finalarrNews[i];
                    finalarrNews[i] = finalarrNews[position];
                    finalarrNews[position] = temp_array_news;
                }
            }
        } catch (ParseException e) {

            e.printStackTrace();
        }
        // After a failed load and its alert, the empty layout is shown; the list comes back here.
        if (findViewById(R.id.listView_news_section) == null) {
            setContentView(R.layout.main);
            // lv must be looked up again because the earlier ListView belonged to the layout that
            // was replaced.
            lv = (ListView) findViewById(R.id.listView_news_section);
        }
        // A new adapter is built on each load, so the list shows only the latest response.
        NewsAdapter adapter = new NewsAdapter(this, R.layout.news_section_row_layout, R.id.textView_news_section_1, finalarrNews);
        lv.setAdapter(adapter);

        mProgressDialog.dismiss();
    }

    /**
     * getView replaces ArrayAdapter's default row building: each row is inflated from
     * news_section_row_layout here and filled by the item's own populateView.
     */
    private class NewsAdapter extends ArrayAdapter<BGNewsResponseBody> {
        LayoutInflater mInflater;

        public NewsAdapter(Context context, int resource, int textViewResourceId, BGNewsResponseBody[] obj) {
            super(context, resource, textViewResourceId, obj);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // When convertView is not null, we can reuse it directly, there is no need
                // to re-inflate it. We only inflate a new View when the widget is null.
                convertView = mInflater.inflate(R.layout.news_section_row_layout, null);
            }

            BGNewsResponseBody vo = getItem(position);
            vo.populateView(convertView);
            // Tag the LinearLayout view with the news item so that the
            // onClick() listener can get the object
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.linearlayout_news_section);
            layout.setTag(vo);
            // The listener reads the item from the tag at click time, so a recycled row opens
            // whichever item it was last bound to. Title, description and created go to NewsDetail
            // as extras.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BGNewsResponseBody tag = (BGNewsResponseBody) v.getTag();

                    Intent i = new Intent(BGNewsSection.this, NewsDetail.class);
                    i.putExtra("title", tag.title);
                    i.putExtra("desc", tag.description);
                    i.putExtra("created", tag.created);
                    v.getContext().startActivity(i);
                }
            });
            return convertView;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, shared BGGlobals flags are set to true and both counters are reset to 1 before
        // the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front it sets the tab host's title, so
        // BGTabActivity.getInstance() must already be non-null here.
        BGTabActivity.getInstance().setTitle("News");
        BGGlobals.sleepCheck = true;
        BGGlobals.sleepCheckDiamond = true;
    }

    protected void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop. Each visible period therefore
        // logs one session with a /News event and a page view.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("/News");
        FlurryAgent.onPageView();
    }

    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
