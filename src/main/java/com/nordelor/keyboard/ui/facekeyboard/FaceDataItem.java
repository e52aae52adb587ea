package com.nordelor.keyboard.ui.facekeyboard;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One emoji or text face of a panel page. Serializable: the recent list is stored as a whole.
 */
public class FaceDataItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum EmojiCodeType {
        SOFTBANK,
        UNICODE,
        ALL,
        COMBINATE
    }

    /** Image resource in the emoji's (plugin) context, or 0 for text only. */
    public int drawableId;
    public String softbankCode;
    /** Code points as hex joined by "_"; with a skin tone, the chosen tone. */
    public String unifiedCode;
    /** The base code, before a skin tone is applied; the key of the tone setting. */
    public String originUnifiedCode;
    /** The text sent to the editor. */
    public String content;
    public EmojiCodeType emojiCodeType;
    /** The base code then its skin-tone variants, or null when it has none. */
    public ArrayList<String> skinColor;
    /** Emoji version the code came in (from the XML), to hide emoji the system can't draw. */
    public int version;
    /** Cells the item takes in a text-face row. */
    public int stretchMultiple = 1;

    public FaceDataItem() {
    }

    /**
     * An emoji given by its code (hex code points joined by "_"), as in the default recent list.
     */
    public FaceDataItem(String unifiedCode, int stretchMultiple) {
        this.unifiedCode = unifiedCode;
        this.originUnifiedCode = unifiedCode;
        this.content = EmojiResourceLoader.toEmojiString(unifiedCode);
        this.emojiCodeType = EmojiCodeType.ALL;
        this.stretchMultiple = stretchMultiple;
    }
}
