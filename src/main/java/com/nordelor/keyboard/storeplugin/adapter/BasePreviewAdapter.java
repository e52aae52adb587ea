package com.nordelor.keyboard.storeplugin.adapter;

import android.support.v4.view.PagerAdapter;

/**
 * The base of the pagers of an item's preview pictures: a tap on a picture asks for the
 * full-screen preview of it.
 */
public abstract class BasePreviewAdapter extends PagerAdapter {

    /** Hears a tap on a preview picture: previewIdx is its page. */
    public interface PreviewPageListener {
        void onPreviewRequested(int previewIdx);
    }

    protected PreviewPageListener previewListener;

    public void setPreviewListener(PreviewPageListener listener) {
        this.previewListener = listener;
    }
}
