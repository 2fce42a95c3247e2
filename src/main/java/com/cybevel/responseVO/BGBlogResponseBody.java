/*
 * Holds one feed entry's text fields; every value, the date included, is kept as a String.
 */
package com.cybevel.responseVO;

public class BGBlogResponseBody {

    public String title;
    public String date;
    public String link;
    public String description;
}
