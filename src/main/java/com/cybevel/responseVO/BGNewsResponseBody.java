/*
 * Holds one news item's text and writes it into Android views: populateView fills a three-slot
 * section layout and populatedetailView fills a detail layout. str is not part of the item's own
 * data; createHeader sets it, and populateView shows it in the third slot.
 */
package com.cybevel.responseVO;

import android.view.View;
import android.widget.TextView;

import kankan.wheel.R;

public class BGNewsResponseBody {

    public String id;
    public String title;
    public String description;
    public String url;
    public String type;
    public String created;
    public String modified;
    public String str;

    /**
     * Looks up each TextView by id and skips any the view lacks, so one method serves layouts that
     * have only some of the three slots.
     */
    public void populateView(View view) {

        TextView tv = (TextView) view.findViewById(R.id.textView_news_section_1);
        if (tv != null)
            tv.setText(this.title);

        tv = (TextView) view.findViewById(R.id.textView_news_section_2);
        if (tv != null)
            tv.setText(this.description);

        tv = (TextView) view.findViewById(R.id.textView_news_section_3);
        if (tv != null)
            tv.setText(this.str);
    }

    /**
     * Only stores the name in str, so it must be called before populateView for the header text to
     * appear in the third slot.
     */
    public void createHeader(String header_name) {
        this.str = header_name;
    }

    /**
     * The detail ids are filled out of numeric order: 1 gets title, 3 gets created, 2 gets
     * description. Any TextView the view lacks is skipped.
     */
    public void populatedetailView(View view) {
        TextView tv = (TextView) view.findViewById(R.id.textView_news_detail_1);
        if (tv != null)
            tv.setText(this.title);

        tv = (TextView) view.findViewById(R.id.textView_news_detail_3);
        if (tv != null)
            tv.setText(this.created);

        tv = (TextView) view.findViewById(R.id.textView_news_detail_2);
        if (tv != null)
            tv.setText(this.description);
    }
}
