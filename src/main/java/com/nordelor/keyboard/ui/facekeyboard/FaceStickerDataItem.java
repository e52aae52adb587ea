package com.nordelor.keyboard.ui.facekeyboard;

/**
 * One sticker of a sticker pack: its still picture and its GIF (raw resources of the pack's
 * context), or the share cell at the end of a page.
 */
public class FaceStickerDataItem {

    public enum StickerType {
        NORMAL,
        SHARE
    }

    public StickerType dataType = StickerType.NORMAL;
    public int drawableFaceId;
    public int drawableGifId;
    /** The still frame sent where the editor takes no GIF. */
    public int mGifStatic;
}
