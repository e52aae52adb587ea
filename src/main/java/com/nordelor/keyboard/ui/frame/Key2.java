package com.nordelor.keyboard.ui.frame;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.ui.ResourceUtils;

import java.util.StringTokenizer;

/**
 * Class for describing the position and characteristics of a single key in the keyboard.
 *
 */
public class Key2 {
    /**
     * Drawable state of a checkable key that is checked.
     */
    private static final int[] CHECKABLE_CHECKED_STATE =
            { android.R.attr.state_enabled, android.R.attr.state_checkable,
                    android.R.attr.state_checked };
    /**
     * Drawable state of a checkable key that is checked and being pressed.
     */
    private static final int[] PRESSED_CHECKABLE_CHECKED_STATE =
            { android.R.attr.state_enabled, android.R.attr.state_pressed,
                    android.R.attr.state_checkable, android.R.attr.state_checked };
    /**
     * Drawable state of a checkable key.
     */
    private static final int[] CHECKABLE_STATE = { android.R.attr.state_enabled, android.R.attr.state_checkable };
    /**
     * Drawable state of a checkable key that is being pressed.
     */
    private static final int[] PRESSED_CHECKABLE_STATE =
            { android.R.attr.state_enabled, android.R.attr.state_pressed, android.R.attr.state_checkable };

    /**
     * All the key codes (unicode or custom code) that this key could generate, zero'th
     * being the most important.
     */
    public int[] codes;
    /**
     * Label to display
     */
    public CharSequence label;
    public CharSequence hintText;
    /**
     * Characters for the popup keyboard.
     */
    public CharSequence popupCharacters;
    public CharSequence description;
    /**
     * Whether this key repeats when held down.
     */
    public boolean repeatable;
    /**
     * Labels for the popup keyboard, if any.
     */
    public CharSequence[] popupLabels;
    /**
     * String specifying pop-up characters to dynamically create pop-up keyboard.
     */
    public String popupSpec;
    /**
     * Resource ID of popup keyboard layout (from XML) defined, if any. 0 if none.
     */
    public int popupResId;
    /**
     * Width of the key, not including the gap
     */
    public int width;
    /**
     * Height of the key, not including the gap
     */
    public int height;
    /**
     * The horizontal gap before this key
     */
    public int horizontalGap;
    /**
     * Whether this key is sticky, i.e., a toggle key
     */
    public boolean sticky;

    /**
     * Flags that specify the anchoring to edges of the keyboard for detecting touch events
     * that are just out of the boundary of the key. This is a bit mask of
     * left (1), right (2), top (4) and bottom (8) edges.
     */
    public int edgeFlags;
    /**
     * Icon to display instead of a label. Icon takes precedence over a label
     */
    public Drawable icon;
    /**
     * Preview version of the icon, for the preview popup
     */
    public Drawable previewIcon;
    /**
     * The keyboard that this key belongs to
     */
    private DrawingContext keyboard;
    /**
     * The current pressed state of this key
     */
    public boolean pressed;

    /**
     * The pointer which is over this key
     */
    public int pointerId = Integer.MIN_VALUE;
    /** Whether this key's label is hidden. */
    public boolean hidden = false;

    /**
     * The current on/off state of this key
     */
    public boolean checked;
    /**
     * X coordinate of the key in the keyboard layout
     */
    public int x;
    /**
     * Y coordinate of the key in the keyboard layout
     */
    public int y;
    /**
     * Is this key currently enabled?  Disabled keys do not respond to touch.
     */
    private boolean enabled = true;
    /**
     * Text size of the key label.
     */
    public float labelSize;
    private boolean locked;
    public Key2(DrawingContext.Anchor anchor) {
        keyboard = anchor.keyboard;
    }

    /**
     * Informs the key that it has been pressed, in case it needs to change its appearance or
     * state.
     * @see #release(boolean)
     */
    public void press() {
        if (!enabled)
            return; // Don't set pressed state for disabled keys

        pressed = true;
    }

    /**
     * Informs the key that it has been released, in case it needs to change its appearance or
     * state.
     */
    public void release(boolean general) {
        if (!enabled)
            return; // Don't set released state for disabled keys

        pressed = false;
        // Every release of an enabled key flips checked, even when the key is not checkable.
        checked = !checked;
    }

    /**
     * Detects if a point falls inside this key.
     * @param x the x-coordinate of the point
     * @param y the y-coordinate of the point
     * @return whether or not the point falls inside the key. If the key is attached to an edge,
     * it will assume that all points between the key and the edge are considered to be inside
     * the key.
     */
    public boolean onTouch(int x, int y) {
        final int FLAG_EDGE_LEFT = 0x01;
        final int FLAG_EDGE_RIGHT = 0x02;
        final int FLAG_EDGE_TOP = 0x04;
        final int FLAG_EDGE_BOTTOM = 0x08;
        // With an edge flag set, the bound on that side is dropped. For example, with x=10,
        // width=20 and the left flag, a touch at x=-5 still counts horizontally.
        final boolean goLeft = (edgeFlags & FLAG_EDGE_LEFT) > 0;
        final boolean goRight = (edgeFlags & FLAG_EDGE_RIGHT) > 0;
        final boolean goUp = (edgeFlags & FLAG_EDGE_TOP) > 0;
        final boolean goDown = (edgeFlags & FLAG_EDGE_BOTTOM) > 0;
        return (x >= this.x || (goLeft && x <= this.x + this.width)) && (x < this.x + this.width || (goRight && x >= this.x))
                && (y >= this.y || (goUp && y <= this.y + this.height)) && (y < this.y + this.height || (goDown && y >= this.y));
    }

    /**
     * Returns the drawable state for the key, based on the current state and type of the key.
     *
     * @return the drawable state of the key.
     * @see android.graphics.drawable.StateListDrawable#setState(int[])
     */
    public int[] getDrawableState() {
        // A disabled key reports only the enabled state. Pressed and checked are ignored.
        if (!enabled) {
            return ENABLED_ONLY_STATE;
        }
        int[] states = ENABLED_STATE;
        // A checkable key always carries state_checkable. Checked adds state_checked and pressed
        // adds state_pressed.
        if (checkable) {
            if (checked) {
                states = (pressed ? PRESSED_CHECKABLE_CHECKED_STATE : CHECKABLE_CHECKED_STATE);
            } else {
                states = (pressed ? PRESSED_CHECKABLE_STATE : CHECKABLE_STATE);
            }
        } else if (pressed) {
            states = PRESSED_STATE;
        }
        return states;
    }

    int[] parseCodes(String codesStr) {//解析codesStr
        int length = codesStr.length();
        if (length > 0) {
            int count = 1;
            int pos = 0;
            // The count is one more than the number of commas after index 0. For "97,98,99" that
            // gives 3.
            while ((pos = codesStr.indexOf(",", pos + 1)) > 0) {
                count++;
            }
            final int[] values = new int[count];
            final StringTokenizer st = new StringTokenizer(codesStr, ",");
            int index = 0;
            while (st.hasMoreTokens()) {
                String value = st.nextToken();
                try {
                    // index is incremented before parseInt runs. A token that fails to parse
                    // leaves 0 in its slot, so later codes keep their positions: "97,x,99" gives
                    // {97, 0, 99}.
                    values[index++] = Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    /* Ignore */
                }
            }
            return values;
        }
        // An empty string gives an empty array, not null.
        return new int[0];
    }

    public Key2(Resources res, DrawingContext.Anchor anchor, int x, int y, XmlResourceParser parser) {
        this(anchor);
        this.x = x;
        this.y = y;

        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.Keyboard);

        // Keyboard-level attributes come first. The anchor's key size, gap and compact flag are
        // the defaults when the XML omits them.
        width = DrawingContext.readDimension(a,
                0, keyboard.keyboardWidth, anchor.keyWidth);
        height = DrawingContext.readDimension(a,
                1, keyboard.keyboardHeight, anchor.keyHeight);
        horizontalGap = DrawingContext.readDimension(a,
                2, keyboard.keyboardWidth, anchor.keyGapX);
        repeatable = a.getBoolean(4, anchor.compact);

        a.recycle();

        a = res.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.Keyboard_Key);
        // After this, x is the key's left edge past its leading gap.
        this.x += horizontalGap;//?为什么要加gap

        // Get the codes
        final TypedValue keyCodesValue = new TypedValue();
        a.getValue(0, keyCodesValue);
        // A single number becomes a one-element array and a string is split on commas. Any other
        // type leaves codes null until the label fallback below.
        if (keyCodesValue.type == TypedValue.TYPE_INT_DEC
                || keyCodesValue.type == TypedValue.TYPE_INT_HEX) {
            codes = new int[] { keyCodesValue.data };
        } else if (keyCodesValue.type == TypedValue.TYPE_STRING) {
            codes = parseCodes(keyCodesValue.string.toString());
        }

        // Get the preview icon for the key button
        previewIcon = a.getDrawable(8);
        if (previewIcon != null)
            previewIcon.setBounds(0, 0, previewIcon.getIntrinsicWidth(),
                    previewIcon.getIntrinsicHeight());

        hintText = a.getText(2);
        popupSpec = a.getString(3);
        popupResId = a.getResourceId(1, 0);
        locked = a.getBoolean(7, false);

        sticky = a.getBoolean(5, false);
        checkable = a.getBoolean(6, false);

        edgeFlags = a.getInt(4, 0);
        // Flags from the XML are ORed with the anchor's edge flags, never replaced by them.
        edgeFlags |= anchor.edgeFlags;

        String iconFileName = ResourceUtils.getFileNameWithoutExtension(a.getString(11));
        if (iconFileName != null) {
            try {
                icon = anchor.keyboard.theme.getDrawable(iconFileName,
                        iconFileName, false);
                //需要设置按键图标字体颜色
                if (icon != null) {
                    // Keys whose first code is -2 get the theme's function-key color and alpha 76,
                    // about 30% of 255.
                    if (codes != null && codes.length > 0
                            && codes[0] == -2) {
                        icon.setColorFilter(
                                anchor.keyboard.theme
                                        .getInt("function_keyTextColor",
                                                "function_keyTextColor",
                                                false), PorterDuff.Mode.SRC_IN);
                        icon.setAlpha(76);
                    }
                }
            } catch (Throwable e) {
            }
        }
        // Bounds use the intrinsic size, whether the icon came from the theme or not.
        if (icon != null)
            icon.setBounds(0, 0, icon.getIntrinsicWidth(),
                    icon.getIntrinsicHeight());
        
        labelSize = a.getDimension(12, 0.f);

        label = a.getText(10);
        popupCharacters = a.getText(9);
        popupLabels = a.getTextArray(13);
        description = a.getText(14);


        // With no codes attribute, the key emits the first character of its label.
        if ((codes == null || codes.length == 0) && !TextUtils.isEmpty(label)) {
            codes = new int[] { label.charAt(0) };
        }

        // T9键: 用主题图标代替label
        if (codes != null && codes.length > 0 && codes[0] == -128
                && !"Flick".equals(label)
                && !"Toggle".equals(label)) {
            // The label is cleared only when the theme supplies the T9 icon. Otherwise the text
            // label stays.
            icon = anchor.keyboard.theme.getDrawable("keyboard_t9_icon",
                    "keyboard_t9_icon", false);

            if (icon != null) {
                label = null;
            }
        }

        a.recycle();

    }

    public boolean isStickyOnly() {
        // True only for a key that is sticky but not checkable.
        return !checkable && sticky;
    }

    /** The first code among the key's codes, which should be the main code to emit from this key. */
    public int getPrimaryCode() {
        return codes[0];
    }
    
    public static final int[] ENABLED_STATE = {
        android.R.attr.state_enabled,
    };
    public static final int[] PRESSED_STATE = {
        android.R.attr.state_enabled,
        android.R.attr.state_pressed
    };
    
    public Drawable offIcon;
    public Drawable onIcon;
    
    public Drawable getIcon(boolean isDoodle) {
        return icon;
    }
    
    Drawable getIconFor(boolean on) {
        // Returns null when neither on nor off icon is set. If only one is set, the other state
        // still yields null.
        if (offIcon == null && onIcon == null) return null;
        return on ? onIcon : offIcon;
    }
    
    /** Pressed versions of the icon. */
    public Drawable pressedOffIcon;
    public Drawable pressedOnIcon;
    
    /** Returns the pressed icon for the given state, or the normal icon if no pressed icon is set. */
    public Drawable getPressedIcon(boolean on) {
        // Falls back to icon only when both pressed icons are null. If only one is set, the other
        // state yields null.
        if (pressedOffIcon == null && pressedOnIcon == null) return icon;
        return on ? pressedOnIcon : pressedOffIcon;
    }
    
    /** Keyboard 的锁状态 */
    public boolean isLocked() {
        return locked;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public void setLocked(boolean b) {
        locked = b;
    }
    
    public void setEnabled(boolean b) {
        enabled = b;
    }
    
    protected static final int[] ENABLED_ONLY_STATE = {
        android.R.attr.state_enabled,
    };
    
    public int[] getCodes() {
        return codes;
    }
    
    public int getX() {
        return x;
    }
    
    public int getY() {
        return y;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    /** Squared distance from the given point to the nearest point of this key. */
    public int squaredDistanceFrom(int x, int y) {
        int left = getX();
        int right = width + left;
        int top = getY();
        int bottom = height + top;
        // The point is clamped to the key's rectangle, so a point inside gives 0. For a key
        // spanning x 10..30, a point at x=40 inside the vertical span gives dx=10 and a result of
        // 100.
        int closestX = left;
        if (x >= left) {
            closestX = x > right ? right : x;
        }
        int closestY = top;
        if (y >= top) {
            closestY = y > bottom ? bottom : y;
        }
        int dx = x - closestX;
        int dy = y - closestY;
        return dx * dx + dy * dy;
    }
    
    public boolean isLabelShown(boolean isSHIFTed) {
        switch (getPrimaryCode()) {

        // These codes always show their label.
        case -3:
        case -2:
        case -122: return true;
        default: {
        // In the default branch this holds when shifted with a non-null hint of at most 5
        // characters. It then returns true, since hintText is non-null. Otherwise the result
        // depends only on a popup layout being set.
        if(
                (isSHIFTed &&
                        hintText != null
                        &&
                        (hintText == null
                                ||
                        hintText.length() <= 5)
                )
                || getPrimaryCode() == -2
                ) {
            return (hintText != null || popupSpec != null) && getPrimaryCode() != -2;
        } else {
            return popupResId != 0;
        }
      }
    }
}
    
    public CharSequence getPopupCharacters() {
        return popupCharacters;
    }
    
    public boolean isSpecial() {
        int code = getPrimaryCode();
        return code == -1 || code == -122
            || code == -128 || code == -2 || code == -123 || code == -124;
    }
    
    public boolean isClickable() {
        if (!isEnabled()) return false;
        return !sticky;
    }
    
    public boolean checkable;
    public int getRepeatDelay() {
        return -1;
    }
    
    public final boolean canDrag() {
        return false;
    }

    public int getKeyType()
    {
    	return 0;
    }

    public Object getTag() {
        return null;
    }

    // ---- what the keyboard views, the layouts and the popups keep on a key ----

    /** The state of a key background with no key on it, and of one just laid out. */
    public static final int[] DEFAULT_STATE = {};
    public static final int[] INITIAL_STATE = {android.R.attr.state_enabled};

    /** Text the key types instead of its code (a key that types "http://"), or null. */
    public CharSequence text;
    /** The label as drawn (the layout may change it from the xml label). */
    public CharSequence labelText;
    /** The labels drawn on keys showing more than one. */
    public CharSequence[] labels;
    /** The key types another character than its label shows (an alternate input). */
    public boolean isAltInput;
    /** The drawing rule of the theme for the label ("default", "s:html", ...). */
    public CharSequence drawRule;
    /** Text shown in the key's popup and gesture hint (voice, enter keys). */
    public String popupText;
    public String gestureMode;
    public Drawable altIcon;
    public Drawable hintIcon;
    public Drawable upperTextDrawable;
    public Drawable lowerTextDrawable;
    public Drawable upperLastDrawable;
    public Drawable lowerLastDrawable;
    public int iconResId;
    /** 1: the key is left out of the layout's key maps. */
    public int flags;
    public boolean functionKey;
    public boolean dimmable;
    public boolean highlighted;
    /** The gap around the key's more-keys panel. */
    public int gap;
    public int paddingLeft;
    /** The row the key is in, from the top. */
    public int row;
    /** The number of more keys of a long press; 0 for none. */
    public int moreKeys;
    /** The width a swipe over the key covers. */
    public int swipeRange;
    /** The code a more-key types instead of its own; Integer.MIN_VALUE for its own. */
    public int outputCode = Integer.MIN_VALUE;
    /** The code typed instead of the key's first code; Integer.MIN_VALUE for none. */
    public int alternateCode = Integer.MIN_VALUE;
    /** The label size the theme sets for this key; 0 for the keyboard's. */
    public float customSize;
    /** The preview shown for the key while pressed, or null. */
    public Object preview;

    public CharSequence getText() {
        return text;
    }

    public Drawable getHintIcon() {
        return hintIcon;
    }

    /** The code the layout's key map gives the key; the key's own code when it has none. */
    public int getMainCode() {
        return getPrimaryCode();
    }

    /** A modifier key (shift) shows pressed while its modifier is on. */
    public void updateModifierState(boolean active) {
        if (isEnabled()) {
            pressed = active;
        }
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setPressed(boolean pressed) {
        if (pressed) {
            press();
        } else {
            this.pressed = false;
        }
    }

    public boolean hasMultipleLabels() {
        return labels != null && labels.length > 1;
    }

    /** A preview pops up over keys that type a character; not over function keys. */
    public boolean isPreviewEnabled() {
        return !functionKey && codes != null && codes.length > 0 && codes[0] > 0;
    }

    /** True when a long press has more keys to show. */
    public boolean canShowMoreKeys(boolean proximityCorrection) {
        return popupResId != 0 || !TextUtils.isEmpty(popupCharacters) || moreKeys > 0 || hasMultipleLabels();
    }
}
