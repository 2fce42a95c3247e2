package com.cybevel.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Host shim: replaces Robolectric's TabActivity shadow with none, so the real TabActivity runs.
 */
@Implements(TabActivity.class)
public class HostTabActivity extends HostActivityGroup {
}
