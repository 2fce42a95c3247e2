package com.cybevel.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host shim: replaces Robolectric's TabSpec shadow with none, so the real TabSpec runs.
 */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
