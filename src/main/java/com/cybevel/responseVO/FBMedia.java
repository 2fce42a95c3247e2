/*
 * Holds one media item; the constructor takes type, src and href in that order, which differs from
 * the order the fields are declared in.
 */
package com.cybevel.responseVO;

public class FBMedia {
    public String type;
    public String href;
    public String src;

    public FBMedia(String type,String src,String href){
        this.type = type;
        this.src = src;
        this.href = href;
    }
}
