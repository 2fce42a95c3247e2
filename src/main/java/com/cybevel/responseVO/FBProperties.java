/*
 * Holds a single FBApplink, which can be set through setApplink or through the public field
 * directly.
 */
package com.cybevel.responseVO;

public class FBProperties {
    public FBApplink applink;

    public void setApplink(FBApplink link){
        this.applink = link;
    }
}
