// Stands in for com.cs.bd.dyload.core.proxy.activity.StandarProxyActivity of the maker's dynamic-loading library, which no registry serves: the activity that hosts a loaded plugin's screen (named only as the page whose starts the statistics count).
package com.cs.bd.dyload.core.proxy.activity;

import android.app.Activity;

/** A plain activity; the stand-in loads no plugin. */
public class StandarProxyActivity extends Activity {
}
