/*
 * Builds and holds a keyboard's key layout: the keys with their positions and sizes, the total
 * size, the shift state and a proximity index for touch lookup. Every constructor reads the
 * display size, seeds the key size, then parses the layout XML in loadKeyboard. loadKeyboard reads
 * Keyboard attributes, builds one Anchor per Row and one Key2 per Key, and advances x per key and
 * y per row. Two constructors then append keys from a character sequence (a grid) or a string
 * array (a wrapping strip) and rebuild the ProximityInfo. getKeysAt needs that index to have been
 * built first.
 */
package com.nordelor.keyboard.ui.frame;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.util.Xml;

import com.nordelor.keyboard.base.DensityUtils;
import com.nordelor.keyboard.engine.CollectionUtils;
import com.nordelor.keyboard.engine.TouchPositionCorrection;
import com.nordelor.keyboard.engine.latin.ProximityInfo;
import com.nordelor.keyboard.res.StyleableIds;
import com.nordelor.keyboard.keyboard.internal.PreviewTextLayout;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class DrawingContext {
    /**
     * The keyboard's size in pixels, taken from the display metrics. It is the base for fraction
     * attributes in readDimension and for centerRow's width test.
     */
    int keyboardWidth;
    int keyboardHeight;
    /**
     * Set while parsing to the last key whose first code is -1; setShiftStateValue updates its
     * checked flag.
     */
    private Key2 shiftKey;
    protected Key2 defaultKey;
    /**
     * The last value given to setShiftStateValue, stored unchanged.
     */
    protected int shiftState;
    protected boolean shiftLocked;
    private int shiftKeyIndex = -1;
    /**
     * The extent of the laid-out keys; getKeysAt clamps touches into it, and updateProximityInfo
     * passes it on.
     */
    private int totalHeight;
    private int totalWidth;
    /**
     * Holds the current locale as a string, or empty when there is none; the orientation
     * constructor never sets it, so there it stays null.
     */
    private String locale;
    private List<Key2> keys;
    /**
     * Keys whose first code is -1 or -6, collected while parsing.
     */
    private List<Key2> modifierKeys;
    private int keyHeight;
    private int keyWidth;
    private int keyGapX;
    private int rowGap;
    /** Text sizes the layout asks for; 0 leaves the keyboard view's own. */
    private int keyTextSize;
    private int labelTextSize;
    protected ProximityInfo proximityInfo = null;
    /**
     * isCompactMode reports true only when this equals 8192; setKeyboardVariant replaces it.
     */
    protected int keyboardType = 12288;

    private int keyboardId;
    /** The xml resource of the layout. */
    protected int xmlLayoutResId;

    /**
     * The keyboard-level compact flag; each Anchor uses it as its default.
     */
    private boolean compactKeys;
    private boolean showLabels = true;
    private boolean showIcons = true;
    private boolean showPreview = true;
    private boolean roundedKeys;
    private boolean hintVisible;
    private boolean sticky;
    /**
     * Read from the Keyboard tag. When positive, the string-array constructor uses it as the paint
     * text size instead of textSize.
     */
    private int verticalGap;
    private int bottomGap;
    /**
     * Maps a code to its key, with misses stored as null. Nothing here removes entries, so a code
     * keeps its first answer even if keys change afterwards.
     */
    private final SparseArray<Key2> keyByCodeCache = CollectionUtils.newSparseArray();

    protected ThemeResourceLoader theme;

    public Context context;

    /**
     * Sizes the keyboard to the full display and seeds the key width and height at a tenth of the
     * width, with no gaps, before parsing. For example, a 1080-pixel-wide display gives 108-pixel
     * square keys until the Keyboard tag replaces them.
     */
    public DrawingContext(ThemeResourceLoader theme, Context context, int xmlLayoutResId,
                          int keyboardId) {
        this.theme = theme;
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.keyboardWidth = dm.widthPixels;
        this.keyboardHeight = dm.heightPixels;

        this.keyGapX = 0;
        this.keyWidth = this.keyboardWidth / 10;
        this.rowGap = this.keyGapX;
        this.keyHeight = this.keyWidth;
        keys = new ArrayList<>();
        modifierKeys = new ArrayList<>();
        this.keyboardId = keyboardId;

        // A null current locale is stored as an empty string.
        locale = KeyboardStateManager.getInstance(this.context).getCurrentLocale() == null
                ? "" : KeyboardStateManager.getInstance(this.context).getCurrentLocale().toString();

        this.xmlLayoutResId = xmlLayoutResId;
        // Parsing must come last, because readKeyboardAttributes and each Anchor read the keyboard
        // size and the seeded key sizes.
        loadKeyboard(context, context.getResources().getXml(xmlLayoutResId));
    }

    /**
     * Like the first constructor, but with orientation handling and no locale lookup.
     */
    public DrawingContext(ThemeResourceLoader theme, Context context, int xmlLayoutResId,
                          int keyboardId, int orientation, boolean suportPhone) {
        this.theme = theme;
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.keyboardWidth = orientation != Configuration.ORIENTATION_LANDSCAPE ?
                dm.widthPixels : dm.heightPixels;
        this.keyboardHeight = orientation != Configuration.ORIENTATION_LANDSCAPE ?
                dm.heightPixels : dm.widthPixels;
        // This if/else sets the final size. Width and height are swapped only for a landscape
        // phone (suportPhone true); every other case takes the display size as reported.
        if(suportPhone && orientation == Configuration.ORIENTATION_LANDSCAPE){
            this.keyboardWidth = dm.heightPixels;
            this.keyboardHeight = dm.widthPixels;
        }else{
            this.keyboardWidth = dm.widthPixels;
            this.keyboardHeight = dm.heightPixels;
        }
        this.keyGapX = 0;
        this.keyWidth = this.keyboardWidth / 10;
        this.rowGap = this.keyGapX;
        this.keyHeight = this.keyWidth;
        keys = new ArrayList<Key2>();
        modifierKeys = new ArrayList<Key2>();
        this.keyboardId = keyboardId;
        this.xmlLayoutResId = xmlLayoutResId;
        loadKeyboard(context, context.getResources().getXml(xmlLayoutResId));
    }

    public boolean isRoundedKeys() {
        return roundedKeys;
    }

    public boolean isHintVisible() {
        return hintVisible;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setKeyboardVariant(int keyboardType) {
        this.keyboardType = keyboardType;
    }

	public int getKeyboardType(){
    	return keyboardType;
    }

    /**
     * Uses keyboard id 0, so only rows whose id attribute is absent or 0 are kept. The proximity
     * index is built only on request.
     */
    public DrawingContext(ThemeResourceLoader theme, Context context, int xmlLayoutResId,
                          boolean isNeedLoadProximityInfo) {
        this(theme, context, xmlLayoutResId, 0);
        if (isNeedLoadProximityInfo) {
            updateProximityInfo();
        }
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public boolean isShowIcons() {
        return showIcons;
    }

    /**
     * Appends keys for characters after the keys parsed from the XML. One fixed three-character
     * label becomes a single key with code 8204; any other sequence becomes a grid shaped by a
     * PreviewTextLayout built from keyDescriptor. The key sizes are first scaled through
     * DensityUtils.
     */
    public DrawingContext(ThemeResourceLoader theme, Context context, int xmlLayoutResId, CharSequence characters, int
            phoneOrienation, int _verticalGap, int _horizontalGap, int keyGapX, Key2 keyDescriptor) {
        this(theme, context, xmlLayoutResId, false);

        // The width from parsing is reset so that it covers only the keys added here, though the
        // XML keys stay in the list.
        totalWidth = 0;

        this.keyGapX = keyGapX;

        this.keyWidth = DensityUtils.scaleSize(this.keyWidth);
        this.keyHeight = DensityUtils.scaleSize(this.keyHeight);

        Anchor anchor = new Anchor(this);
        anchor.keyHeight = this.keyHeight;
        anchor.keyWidth = this.keyWidth;
        anchor.keyGapX = this.keyGapX;
        anchor.rowGapY = this.rowGap;
        anchor.edgeFlags = 12;

        int width = keyboardWidth;

        if (TextUtils.equals(characters, "\u25c0\u2506\u25b6")) {
            Key2 key = new Key2(anchor);
            key.x = 0;
            key.y = 0;
            key.width = this.keyWidth;
            key.height = this.keyHeight;
            key.horizontalGap = this.keyGapX;
            key.label = characters;
            key.codes = new int[]{8204};

            // x is the pen position past the key and its gap; the total width excludes that
            // trailing gap, so it equals the key width.
            int x = 0 + key.width + key.horizontalGap;
            keys.add(key);

            if (x - key.horizontalGap > totalWidth) {
                totalWidth = x - key.horizontalGap;
            }

            totalHeight = this.keyHeight + 0;
        } else {
            int length = characters.length();

            PreviewTextLayout previewTextLayout = new PreviewTextLayout(this.context, this, keyDescriptor);

            // The grid's shape comes from the layout object: columns per row, the row count, the
            // center column, and flags and an index that decide on which side each next key goes.
            final int column = previewTextLayout.maxColumns;
            int row = previewTextLayout.rowCount;
            final int rowOffset = previewTextLayout.halfColumns;
            final boolean includeKey = previewTextLayout.isFitting;
            final boolean oddRowPad = previewTextLayout.singleLine;
            final int delta = previewTextLayout.overflowIndex;
            final int deltaRow = 0;
            final int deltaColumn = 0;

            // mx and my are the pitch per column and per row. The total always covers the full
            // grid, even if the last row is partial; for example, 108-pixel keys with no gap in 5
            // columns and 2 rows give 540 by 216.
            int mx = this.keyWidth + this.keyGapX;
            int my = this.keyHeight + this.rowGap;
            totalWidth = column * mx;
            totalHeight = row * my;

            int index = 0;
            int deltaIndex = 0;
            for (int i = 0; i < length; i++) {
                int c = characters.charAt(i);

                // With locale ja, a space takes no slot and takes one column off the total width.
                // It is skipped before the row and position counters move.
                if (" ".charAt(0) == c && TextUtils.equals("ja", locale)) {
                    totalWidth -= mx;
                    continue;
                }

                // A new row starts after every column characters. row counts down, so the first
                // characters land in the bottom row, at y = (rowCount - 1) * my.
                if (i != 0 && i % column == 0) {
                    row--;
                    deltaIndex = 0;
                    index = 0;
                }

                // Keys alternate to the left and right of the center column
                int x;
                // Worked case with halfColumns 3 and both flags true: the slots come out as 3, 4,
                // 2, 5, 1, spreading out from the center. When a flag is false, keys past
                // overflowIndex go to the opposite side instead.
                if (index % 2 == 0) {
                    if (includeKey || deltaIndex < delta) {
                        x = rowOffset - (deltaIndex);
                    } else {
                        x = rowOffset + (++deltaIndex);
                    }
                    deltaIndex++;
                } else {
                    if (oddRowPad || deltaIndex < delta) {
                        x = rowOffset + (deltaIndex);
                    } else {
                        x = rowOffset - (deltaIndex);
                        deltaIndex++;
                    }
                }
                index++;

                // Slots are 1-based, so slot 1 lands at x 0 and slot 3 at 2 * mx.
                x = (x - 1) * mx + deltaColumn;
                int y = my * (row - 1) + deltaRow;

                // A space still takes its slot in the pattern but gets no key, leaving a gap.
                if (' ' != c) {
                    Key2 key = new Key2(anchor);
                    key.x = x;
                    key.y = y;
                    key.width = this.keyWidth;
                    key.height = this.keyHeight;
                    key.horizontalGap = this.keyGapX;
                    key.label = String.valueOf((char) c);
                    key.codes = new int[]{c};
                    keys.add(key);
                }
            }
        }

        // The index is rebuilt over every key, the XML keys included, using the new totals.
        updateProximityInfo();

    }

    /**
     * Appends a strip with one key per string. A new line starts when maxColumns keys are on the
     * line (-1 means no limit) or when the next key plus _horizontalGap would pass the available
     * width.
     */
    public DrawingContext(ThemeResourceLoader theme, Context context, int xmlLayoutResId, CharSequence[] characters,
                          int maxColumns, int _horizontalGap, int textSize) {
        this(theme, context, xmlLayoutResId, false);

        totalWidth = 0;

        Anchor anchor = new Anchor(this);
        anchor.keyHeight = keyHeight;
        anchor.keyWidth = keyWidth;
        anchor.keyGapX = keyGapX;
        anchor.rowGapY = rowGap;
        anchor.edgeFlags = 12;

        int width = keyboardWidth;

        int column = 0;
        int x = 0;
        int y = 0;
        int maxCol = maxColumns == -1 ? Integer.MAX_VALUE : maxColumns;

        Paint paint = null;
        int w = 0;
        // A text size switches the width to the measured text; otherwise the width is estimated
        // from the string length.
        if (textSize > 0) {
            w = this.verticalGap > 0 ? this.verticalGap : textSize;
            paint = new Paint();
            paint.setTextSize(w);
        }

        for (int i = 0; i < characters.length; i++) {
            String c = characters[i].toString();

            if (paint != null) {
                w = (int) paint.measureText(c) + keyWidth / 10;
            } else {
                // Estimated width: keyWidth times length, divided by 2.2. For example, 108-pixel
                // keys and "ab" give 216 / 2.2, which truncates to 98.
                double l = keyWidth * c.length();
                l = l / 2.2;
                w = (int) l;
            }

            // Wrap to the next line when the column limit or the available width is reached
            if (column >= maxCol || (x + w + _horizontalGap) > width) {
                x = 0;
                y += rowGap + keyHeight;
                column = 0;
                width = keyboardWidth;
            }

            Key2 key = new Key2(anchor);
            key.x = x;
            key.y = y;
            key.width = w;
            key.height = keyHeight;
            key.horizontalGap = keyGapX;
            key.label = c;
            // The code is the string's first char, so every string must be non-empty.
            key.codes = new int[]{c.charAt(0)};
            key.popupCharacters = c;
            column++;
            x += key.width + key.horizontalGap;
            keys.add(key);

            if (x > totalWidth) {
                totalWidth = x;
            }

            // The available width shrinks 4 pixels per key placed on a line and is restored on
            // wrap, so longer lines wrap slightly earlier.
            width -= 4;
        }

        // The height is the top of the last line plus one key height.
        totalHeight = y + keyHeight;

        updateProximityInfo();
    }

    public List<Key2> getKeys() {
        return keys;
    }

    public int getKeyHeight() {
        return keyHeight;
    }

    public int getKeyWidth() {
        return keyWidth;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    /**
     * State 1 locks without checking the shift key, 2 locks and checks it, and any other value
     * clears both. The call returns true in every case.
     */
    public boolean setShiftStateValue(int shiftState) {
        this.shiftState = shiftState;
        switch (shiftState) {
            case 1:
                if (shiftKey != null) {
                    shiftKey.checked = false;
                }
                shiftLocked = true;
                break;

            case 2:
                if (shiftKey != null) {
                    shiftKey.checked = true;
                }
                shiftLocked = true;
                break;

            default:

                if (shiftKey != null) {
                    shiftKey.checked = false;
                }
                shiftLocked = false;
                break;

        }
        return true;
    }

    public boolean isActiveKeyToggled() {
        return shiftLocked;
    }

    public int getActiveKeyIndex() {
        return shiftKeyIndex;
    }

    /**
     * Clamps the point into 0 to total minus 1 on each axis, so a touch outside still finds the
     * nearest edge keys. For example, with totalWidth 1080, x of -5 becomes 0 and x of 2000
     * becomes 1079. proximityInfo must already be built.
     */
    public Key2[] getKeysAt(int x, int y) {
        x = Math.max(0, Math.min(x, totalWidth - 1));
        y = Math.max(0, Math.min(y, totalHeight - 1));
        return proximityInfo.getNearestKeys(x, y);
    }

    /**
     * These protected factory hooks are called during parsing, so a subclass can supply its own
     * row and key objects.
     */
    protected Anchor createRowAttributes(Resources res, XmlResourceParser parser) {
        return new Anchor(res, this, parser);
    }

    protected Key2 createKey(Resources res, Anchor anchor, int x, int y,
                             XmlResourceParser parser) {
        return new Key2(res, anchor, x, y, parser);
    }

    /**
     * A pull-parser loop. Row builds an Anchor, Key places a key at the running x and the current
     * y, and Keyboard reads the global attributes. On an end tag, a pending key moves x by its
     * width plus gap; otherwise, inside a row, the row is centered and y moves down by the
     * anchor's gap and height.
     */
    private void loadKeyboard(Context context, XmlResourceParser parser) {
        Resources resources = context.getResources();

        int currentY = 0;
        boolean currKeyPlaced = false;
        boolean inRow = false;
        int x = 0;
        int key = 0;
        int currentRowKey = 0;
        Anchor anchor = null;
        Key2 currentKey = null;
        try {
            int event;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    String tag = parser.getName();

                    if ("Row".equals(tag)) {
                        // The 1-based index of the row's first key; centerRow turns it back to
                        // 0-based.
                        currentRowKey = key + 1;
                        anchor = createRowAttributes(resources, parser);
                        // Rows bound to another keyboard id are skipped
                        inRow = anchor.labelResId == 0 || anchor.labelResId == keyboardId;
                        if (inRow) {
                            x = 0;
                        } else {
                            // skipToRowEnd consumes the row's own end tag, so the end-tag branch
                            // never sees it and inRow stays false.
                            skipToRowEnd(parser);
                            x = 0;
                        }
                    } else if ("Key".equals(tag)) {
                        key++;
                        currentKey = createKey(resources, anchor, x, currentY, parser);
                        keys.add(currentKey);
                        // Assumes every key has at least one code. A later key with code -1
                        // replaces the earlier one as the shift key.
                        if (currentKey.codes[0] == -1) {
                            shiftKey = currentKey;
                            shiftKeyIndex = keys.size() - 1;
                            modifierKeys.add(currentKey);
                        } else if (currentKey.codes[0] == -6) {
                            modifierKeys.add(currentKey);
                        }
                        currKeyPlaced = true;
                    } else if ("Keyboard".equals(tag)) {
                        readKeyboardAttributes(resources, parser);
                    }
                } else if (event == XmlResourceParser.END_TAG) {
                    if (currKeyPlaced) {
                        x += currentKey.horizontalGap + currentKey.width;
                        currKeyPlaced = false;

                        if (x > totalWidth) totalWidth = x;
                    } else if (inRow) {
                        centerRow(keys, currentRowKey, key, resources);

                        currentY += anchor.rowGapY;
                        currentY += anchor.keyHeight;
                        inRow = false;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Keyboard", "Parse error:" + e);
            e.printStackTrace();
        }

        // currentY ends past the last row's gap, so one gap is taken off, using the keyboard-level
        // rowGap rather than the last row's. For example, two 100-pixel rows with 10-pixel gaps
        // give 220 minus 10, or 210.
        totalHeight = currentY - rowGap;
        parser.close();
    }

    // Centers a row that starts at the left edge and almost fills the keyboard width
    private void centerRow(List<Key2> keys, int currentRowKey, int key, Resources res) {
        if (keys != null && keys.size() >= key) {

            // currentRowKey is 1-based and key counts the keys parsed so far, so indexes
            // currentRow through key - 1 make up the row.
            int currentRow = currentRowKey - 1;
            Key2 firstKey = keys.get(currentRow);
            Key2 lastKey = keys.get(key - 1);
            int lastKeyX = lastKey.x + lastKey.getWidth();
            int currAreaWidth = lastKeyX - firstKey.x;
            // Centers only a row that starts at or before x 0, ends short of the keyboard width
            // and leaves at most 50 pixels free. For example, with width 1080 and keys from 0 to
            // 1040, 40 pixels are free and every key shifts by 20.
            if (lastKeyX < keyboardWidth && firstKey.getX() <= 0 && keyboardWidth - currAreaWidth <= 50) {
                int offset = (keyboardWidth - lastKeyX) / 2;

                for (int i = currentRow; i < key; ++i) {
                    Key2 k = keys.get(i);
                    k.x += offset;
                }
            }
        }
    }

    /**
     * Reads past any nested tags up to an end tag named Row, or to the end of the document if
     * there is none.
     */
    private void skipToRowEnd(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int event;
        while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
            if (event == XmlResourceParser.END_TAG && parser.getName().equals("Row")) return;
        }
    }

    /**
     * Reads the Keyboard tag by index into keyboardAttrs, replacing the seeded key size and gaps;
     * the key height falls back to 50 pixels. Each Anchor defaults to these values, so only rows
     * parsed after this tag see them.
     */
    private void readKeyboardAttributes(Resources res, XmlResourceParser parser) {
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), StyleableIds.StyleableAttrs.keyboardAttrs);

        keyWidth = readDimension(a, 0, keyboardWidth, keyboardWidth / 10);
        compactKeys = a.getBoolean(4, false);
        showLabels = a.getBoolean(5, true);
        showPreview = a.getBoolean(6, true);
        showIcons = a.getBoolean(7, true);
        keyHeight = readDimension(a, 1, keyboardHeight, 50);
        keyGapX = readDimension(a, 2, keyboardWidth, 0);
        rowGap = readDimension(a, 3, keyboardHeight, 0);

        roundedKeys = a.getBoolean(8, true);
        hintVisible = a.getBoolean(9, false);
        sticky = a.getBoolean(10, false);
        verticalGap = readDimension(a, 11, keyboardHeight, 0);
        bottomGap = readDimension(a, 12, keyboardHeight, 0);

        a.recycle();
    }

    /**
     * A dimension becomes a pixel size, and a fraction is scaled by base for both plain and
     * parent-relative forms. For example, 10% of 1080 gives 108. A missing attribute or any other
     * type returns defValue.
     */
    static int readDimension(TypedArray a, int index, int base, int defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) return defValue;
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimensionPixelSize(index, defValue);
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            return Math.round(a.getFraction(index, base, base, defValue));
        }
        return defValue;
    }

    public int getKeyboardId() {
        return keyboardId;
    }

    public boolean hasShiftKey() {
        return shiftKey != null;
    }

    public int getShiftState() {
        return shiftState;
    }

    /**
     * Code -15 returns null without touching the cache. Any other code caches the first key whose
     * codes contain it, or null on a miss, so later lookups skip the scan. The lock keeps threads
     * from altering the cache at the same time.
     */
    public Key2 getKeyForCode(int primaryCode) {
        if (primaryCode == -15) return null;

        synchronized (keyByCodeCache) {
            int pos = keyByCodeCache.indexOfKey(primaryCode);
            if (pos >= 0) return keyByCodeCache.valueAt(pos);

            for (Key2 key : getKeys()) {
                final int[] codes = key.getCodes();
                for (final int code : codes) {
                    if (code == primaryCode) {
                        keyByCodeCache.put(primaryCode, key);
                        return key;
                    }
                }
            }
            keyByCodeCache.put(primaryCode, null);
            return null;
        }
    }


    /**
     * Replaces the index with one built over all current keys and totals, with no touch
     * correction. Call it after the keys or totals change, because getKeysAt reads it.
     */
    public void updateProximityInfo() {
        proximityInfo = new ProximityInfo(locale,
                isCompactMode(), getTotalWidth(), getTotalHeight(),
                getKeyWidth(), getKeyHeight(), getKeys(), (TouchPositionCorrection) null);
    }

    public ProximityInfo getProximityInfo() {
        return proximityInfo;
    }

    public boolean isCompactMode() {
        return keyboardType == 8192;
    }

    /** The distance from a row of keys to the next. */
    public int getKeyPitch() {
        return keyHeight + rowGap;
    }

    /** The key text size the layout asks for; 0 for the keyboard view's own. */
    public int getKeyTextSize() {
        return keyTextSize;
    }

    public int getLabelTextSize() {
        return labelTextSize;
    }

    public int getVerticalGap() {
        return verticalGap;
    }

    public int getBottomGap() {
        return bottomGap;
    }


    /**
     * Row-level values: key width and height, gaps, a compact flag, edge flags and the row's
     * keyboard id. Each Key2 is built with one of these.
     */
    public static class Anchor {
        DrawingContext keyboard;
        public int keyWidth;
        public int keyHeight;
        public int keyGapX;
        public int rowGapY;
        public int edgeFlags;
        public boolean compact;
        public int labelResId;

        public Anchor(DrawingContext keyboard) {
            this.keyboard = keyboard;
        }

        /**
         * Each value falls back to the keyboard's current one when the row leaves it out. The key
         * height is also scaled by DensityUtils and multiplied by ThemeScale.heightScale.
         * labelResId is the row id that loadKeyboard compares with keyboardId.
         */
        public Anchor(Resources res, DrawingContext keyboard, XmlResourceParser parser) {
            this.keyboard = keyboard;
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), StyleableIds.StyleableAttrs.keyboardAttrs);

            keyWidth = readDimension(a, 0, keyboard.keyboardWidth, keyboard.keyWidth);
            keyHeight = readDimension(a, 1, keyboard.keyboardHeight, keyboard.keyHeight);
            keyHeight = DensityUtils.scaleSize(keyHeight);
            keyHeight *= ThemeScale.heightScale;
            keyGapX = readDimension(a, 2, keyboard.keyboardWidth, keyboard.keyGapX);
            compact = a.getBoolean(4, keyboard.compactKeys);
            rowGapY = readDimension(a, 3, keyboard.keyboardHeight, keyboard.rowGap);

            TypedArray ra = res.obtainAttributes(Xml.asAttributeSet(parser), StyleableIds.StyleableAttrs.rowAttrs);
            edgeFlags = ra.getInt(0, 0);
            labelResId = ra.getResourceId(1, 0);
            ra.recycle();
        }
    }
}
