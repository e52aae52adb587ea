package com.nordelor.keyboard.shop.sticker;

import android.support.v4.app.Fragment;

/** Base of the custom background pages: a support fragment that makes its own views. */
public abstract class BaseFragment extends Fragment {
}
