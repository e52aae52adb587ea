// Stands in for the maker's com.common.app UI library: its style holder, here pointing at the app's R.
package com.common.app.base.ui.res.values;

import com.lezhuan.luckykeyboard.R;

public final class Style {

    public static final int DialogTheme = R.style.DialogTheme;

    private Style() {
    }
}
