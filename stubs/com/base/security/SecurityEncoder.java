// Stands in for com.base.security.SecurityEncoder of the maker's com.base library, which no registry serves.
package com.base.security;

import android.util.Base64;

/** Bytes to text: Base64 without line breaks. */
public final class SecurityEncoder {

    private SecurityEncoder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
