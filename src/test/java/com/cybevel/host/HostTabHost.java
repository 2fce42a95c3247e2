package com.cybevel.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host shim: replaces Robolectric's TabHost shadow with none, so the real TabHost builds its tab
 * widget and content.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
