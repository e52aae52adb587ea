/*
 * Combines Volley's success and error callbacks into one listener type.
 */
package com.nordelor.keyboard.storeplugin.data;

import com.android.volley.Response;

public interface ThemeResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
