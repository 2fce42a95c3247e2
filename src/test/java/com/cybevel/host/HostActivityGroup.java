package com.cybevel.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host shim: replaces Robolectric's ActivityGroup shadow with none, so the real ActivityGroup runs.
 */
@Implements(ActivityGroup.class)
public class HostActivityGroup extends ShadowActivity {
}
