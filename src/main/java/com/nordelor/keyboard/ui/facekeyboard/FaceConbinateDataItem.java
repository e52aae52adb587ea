package com.nordelor.keyboard.ui.facekeyboard;

/**
 * One picture of an emoji combination (puzzle) pack, with the text each chat app is sent.
 */
public class FaceConbinateDataItem extends FaceDataItem {
    private static final long serialVersionUID = 1L;

    /** Image of the KitKat emoji style. */
    public int mKitKatDrawableId;
    public String mSoftbankContent;
    public String mLineContent;
    public String mWspContent;
    public String mHlContent;
    public String mFmContent;
    public String mMmsContent;
}
