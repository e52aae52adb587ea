/*
 * Builds a keyboard layout from its parsed keys and keeps a reference to each special key, found
 * by its first code as createKey sees it, so later calls can restyle and move those keys. Each
 * constructor runs the same steps in order: set the variant, optionally rewrite label codes, build
 * the FtKeymap table for the input engine, create label drawables and clear pressed states.
 * updateEnterKey sets the voice and enter keys from editor options and then reflows the space row.
 * It either trades space for the shift and number keys, or empties the key with code -122 and
 * gives its width to space. The shift state is mirrored onto the active key through keyboardState,
 * stateFlag and savedDrawable.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Xml;
import android.view.inputmethod.EditorInfo;

import com.nordelor.keyboard.BaseKeyboardController;
import com.nordelor.keyboard.res.StyleableIds;
import com.nordelor.keyboard.keyboardmanage.datamanage.TextMode;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.nordelor.keyboard.ui.frame.Key2;
import com.facilems.FtInput.FtKeymap;

import java.util.ArrayList;
import java.util.List;

/**
 * The special-key fields other than activeKey are filled only by createKey, so they stay null when
 * the layout has no key with that code; every method that reads one checks it for null first.
 */
public class KeyboardLayout extends DrawingContext {

	/**
	 * Drawable state for sticky keys other than space while not held; STATE_SINGLE_PRESSED adds
	 * state_pressed while held.
	 */
	public static final int[] STATE_SINGLE_ENABLED = {android.R.attr.enabled,android.R.attr.state_single};
	public static final int[] STATE_SINGLE_PRESSED = {
		android.R.attr.enabled,android.R.attr.state_single,android.R.attr.state_pressed
	};
	/**
	 * Adds key-map codes for the input engine, a flag that hides the icon and a detached flag that
	 * stops modifier updates; its touches are routed through the enclosing layout's handleTouch.
	 */
	public class KeyboardKey extends Key2 {
		
		public boolean isQwertyUnion = false;
		/**
		 * Set by markDismissed and never cleared here; once true, updateModifierState keeps the
		 * key unpressed.
		 */
		private boolean detached;
		/** The digit the key types on the number row of its layout. */
		char digitChar;
		/**
		 * Stays -1 until buildKeymaps gives this key an FtKeymap, then holds that keymap's key id.
		 */
		private int mainCode = -1;
		
		/**
		 * The keyMap attribute's characters without spaces, or a copy of the label codes made by
		 * prepareLabelCodes; null when neither applies.
		 */
		private int[] keyMapCodes = null;
    /**
     * Defaults to 1; when accurate mode is off, buildKeymaps keeps only this many leading key-map
     * codes, and the value is also passed to FtKeymap.
     */
    private int accurateCount = 1;
    /**
     * Reads the extra attributes straight from the parser. For example keyMap="a b c" gives
     * keyMapCodes {97, 98, 99}, one code per non-space character.
     */
    public KeyboardKey(Resources res, DrawingContext.Anchor parent, int x, int y, XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), StyleableIds.StyleableAttrs.keyboardKey);
			String filterKeyMap = parser.getAttributeValue(null,"keyMap");
			accurateCount = parser.getAttributeIntValue(null,"accurateCount", 1);
			if (null != filterKeyMap) {
				List<Integer> keyMap = new ArrayList<Integer>();
				for (char c : filterKeyMap.toCharArray()) {
					if (' ' != c) {
						keyMap.add(Integer.valueOf(c));
					}
				}
				keyMapCodes = new int[keyMap.size()];
				int index = 0;
				for (int c : keyMap) {
					keyMapCodes[index] = c;
					index++;
				}
			}
			isQwertyUnion = parser.getAttributeBooleanValue(null,"isQwertyUnion", false);
			// The TypedArray must be recycled after use; none of its values are read here.
			a.recycle();
		}
		
		
		@Override
		public int[] getDrawableState() {
			// A disabled key shows only the enabled-only state, whatever else applies.
			if(!isEnabled()) {
				return ENABLED_ONLY_STATE;
			}else if (isStickyOnly() && (!isSpaceKey())) {
		    if(pressed) {
		    	return STATE_SINGLE_PRESSED;
		    }else{
		    	return STATE_SINGLE_ENABLED;
		    }
		  }
			return super.getDrawableState();
		}
		
		private boolean isSpaceKey() {
			// A key with null or empty codes is never treated as space.
			if(null != codes && codes.length >= 1) {
				return ' ' == codes[0];
			}
			return false;
		}

		@Override
		public Drawable getIcon(boolean isDoodle) {
			if (isQwertyUnion) {
				return null;
			}
			return super.getIcon(isDoodle);
		}

		@Override
		public int getMainCode() {
			return mainCode;
		}

		void markDismissed() {
		  detached = true;
		}
		
		@Override
		public void updateModifierState(boolean shiftActive) {
      
      // Detached keys and keys whose first code is -126, -6 or -128 are forced unpressed instead
      // of following shift; codes must hold at least one entry.
      if (detached|| -126 == codes[0] || -6 == codes[0] || -128 == codes[0]) {
        pressed = false;
      } else {
        super.updateModifierState(shiftActive);
      }
		}
		
		/**
		 * Returns the stored array itself, so buildKeymaps copies it before truncating.
		 */
		public int[] getKeyMap(){
			return keyMapCodes;
		}
		
		@Override
		public boolean onTouch(int x, int y) {
			// Goes through the layout's handleTouch, which calls back superTouch, so a subclass of
			// the layout can change key touch handling in one place.
			return handleTouch(this, x, y);
		}
		
		boolean superTouch(int x, int y) {
			return super.onTouch(x, y);
		}
	}
	/**
	 * Shown on the active key for shift states 1 and 2.
	 */
	private Drawable shiftLockedDrawable;
	/** The shift state last set (0 off, 1 shifted, 2 locked). */
	private int keyboardState;
	/** True while the shift key shows its locked icon. */
	private boolean stateFlag;
	/** The key whose label the layout shows as the main one. */
	private Key2 mainKey;
	/**
	 * The active key's own icon, captured by updateActiveKey and put back when the shift state
	 * returns to 0.
	 */
	private Drawable savedDrawable;
	
	private Key2 shiftKey;

	/**
	 * Parse-time x of the shift key; state 1 of updateSpaceKeyLayout moves the shift key back
	 * here.
	 */
	private int shiftKeyX;

	private Key2 numberKey;

	private int spaceX;

	/**
	 * Parse-time width of the toggle key; applySpaceShift moves keys by exactly this amount.
	 */
	private int shiftDelta;

	private Key2 toggleKey;

	private int spaceIconResId;

	private CharSequence spaceLabel;

	/**
	 * Parse-time width of the key with first code '0', used as the number and space width in
	 * updateSpaceKeyLayout.
	 */
	private int mainKeyWidth;

	private Key2 enterKey;

	private Key2 enterKeyCandidate;
	
	private Key2 atKey;

	private Key2 deleteKey;

	private Key2 voiceKey;

	/**
	 * Taken from getActiveKeyIndex; while set, shift states go onto this key instead of the base
	 * class.
	 */
	private Key2 activeKey;

	private Key2 popupKey;
	
	private Key2 globeKey;
	
	private Key2 spaceKey;

	private CharSequence keyLabel;

	/**
	 * Parse-time space width; state 1 of updateSpaceKeyLayout makes space mainKeyWidth plus this,
	 * for example 80 + 200 = 280.
	 */
	private int spaceWidthExtra;

	private int numberKeyX;
	
	/**
	 * Width taken from the -122 key by shiftSpaceKeysLeft; 0 means the row is not shifted, and
	 * restoreSpaceKeys gives it back and resets it.
	 */
	private int shiftCompensation = 0;
	
	/**
	 * Cached table, rebuilt by buildKeymaps only when null or when the accuracy mode changes.
	 */
	private FtKeymap[] keymaps;
	
	private boolean accurateMode = true;
	
	private Context context = null;
	
	/**
	 * Loaded only when a voice key exists; enterKeyState 1 puts it on that key as popup and
	 * gesture text.
	 */
	String voiceSymbol;

	/** Drawn in a settings preview rather than in the running keyboard. */
	private boolean preview;
	/** Shown only: its keys type nothing. */
	private boolean displayOnly;
	
	/**
	 * Every step after super walks getKeys(). prepareLabelCodes runs before buildKeymaps so that
	 * type-8192 keys without a keyMap attribute get one copied from their text.
	 */
	public KeyboardLayout(ThemeResourceLoader theme, int thanColumn, int totalRows,int type,Context context,boolean isAccurateMode) {
		super(theme, context, thanColumn, totalRows);
		this.context = context;
		shiftLockedDrawable = theme.getDrawable(
				"sym_keyboard_shift_locked", "sym_keyboard_shift_locked", false); 
		setKeyboardVariant(type);
		if (isShowLabels()) {
			prepareLabelCodes();
		}
		keymaps = buildKeymaps(isAccurateMode);
		updateKeyLabels();
		if (null != voiceKey) {
		  voiceSymbol = ResourceUtils.getStringByName(this.context, "substitute_voice_key_symbol");
		}
		resetKeyStates();
	}
	
	public KeyboardLayout(ThemeResourceLoader theme, int thanColumn, int totalRows,int type, Context context, boolean isAccurateMode,
			int count,boolean single) {
		// Same sequence as the first constructor; count and single go to the base class only.
		super(theme, context, thanColumn, totalRows,count,single);
		this.context = context;
		shiftLockedDrawable = theme.getDrawable(
				"sym_keyboard_shift_locked", "sym_keyboard_shift_locked", false); 
		setKeyboardVariant(type);
		if (isShowLabels()) {
			prepareLabelCodes();
		}
		keymaps = buildKeymaps(isAccurateMode);
		updateKeyLabels();
		if (null != voiceKey) {
		  voiceSymbol = ResourceUtils.getStringByName(this.context, "substitute_voice_key_symbol");
    }
		resetKeyStates();
	}
	
	// a key map spelled "@null" counts as no key map
private boolean isNotNullKeyMap(int[] keyMap) {
  
	// False for null and for the one five-code sequence; any other array, an empty one included,
	// counts as a key map.
	return (null != keyMap) && ((null  == keyMap) ||
			!(5 == keyMap.length && 
			64 == keyMap[0] && 110 == keyMap[1] && 117 == keyMap[2]
			&& 108 == keyMap[3] && 108 == keyMap[4]));
}
	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public void setDisplayOnly(boolean displayOnly) {
		this.displayOnly = displayOnly;
	}

	/**
	 * Keymap ids are 57344 plus the list position, so the first gets 57344, the next 57345, and
	 * each key's mainCode becomes its id. With a keyboard type other than 8192 and accurate mode
	 * off, keyMap {'a','b','c'} with accurateCount 1 contributes only {'a'}.
	 */
	public FtKeymap[] buildKeymaps(boolean isAccurateMode) {
		if (null == keymaps || this.accurateMode != isAccurateMode) {
			this.accurateMode = isAccurateMode;
			ArrayList<FtKeymap> keymapList = new ArrayList<FtKeymap>();
			for (int i = 0; i < getKeys().size(); i++) {
				Key2 key = getKeys().get(i);
				if (key instanceof KeyboardKey) {
					KeyboardKey k = (KeyboardKey)key;
					if (isNotNullKeyMap(k.getKeyMap())) {
						int[] codes = k.getKeyMap();
						if (8192 != getKeyboardType() && !isAccurateMode && k.accurateCount > 0) {
							codes = new int[k.accurateCount];
							System.arraycopy(k.getKeyMap(), 0, codes, 0, k.accurateCount);
						}
						FtKeymap keymap = new FtKeymap(57344 + keymapList.size(),codes,k.accurateCount);
						keymapList.add(keymap);
						k.mainCode = keymap.key;
					}
				}
			}
			// If no key has a key map, keymaps keeps its old value, null on a first build, so the
			// next call tries again.
			if (keymapList.size() > 0) {
				// For types other than 8192, single-code entries follow all key entries: one per
				// letter of a key's text, so "ab1" adds 'a' and 'b', or a single 0x200C entry for
				// text "◀┆▶". These extra entries change no key's mainCode.
				if (8192 != getKeyboardType()) {
				for (int i = 0; i < getKeys().size(); i++) {
					Key2 key = getKeys().get(i);
					if (!(key instanceof KeyboardKey)) {
						continue;
					}
					KeyboardKey k = (KeyboardKey)key;
					if (isNotNullKeyMap(k.getKeyMap()) && null != k.text) {
					 if (k.text.toString().equalsIgnoreCase("◀┆▶")) { 
					   keymapList.add(new FtKeymap(57344 + keymapList.size(), new int[]{0x200C}, 1));
					 } else {
            for (int j=0; j<k.text.length(); ++j) {
              char c= k.text.charAt(j);
              if (Character.isLetter(c)) {
                keymapList.add(new FtKeymap(57344 + keymapList.size(), new int[]{c}, 1));
              }
            }
					 }
					}
				}
				}
				keymaps = new FtKeymap[keymapList.size()];
				int i =0;
			for(FtKeymap keymap : keymapList) {
				keymaps[i] = keymap;
			  i++;
			}
			}
		}
		return keymaps;
	}
	
	
	public void setToggleEnabled(boolean enabled,int code) {
		// Acts only when code matches the toggle key's first code, so a call for some other key
		// does nothing.
		if(null != toggleKey && code == toggleKey.codes[0]) {
		  toggleKey.checked = enabled;
		}
	}
	
	public void setEnterEnabled(boolean enabled) {
		if(null != enterKeyCandidate) {
			enterKeyCandidate.checked = enabled;
		}
	}
	
  /**
   * Only for type 8192, on non-hidden keys whose text fits MainKeyboardView.maxLabelLength: codes
   * become the text's characters, then the last digit moves to just after the last ASCII letter.
   * For example "ab-2" becomes codes "ab2-" with digitChar '2'; "abc2" is unchanged.
   */
  private void prepareLabelCodes() {
    for (Key2 key : getKeys()) {
      if (key.hidden) continue;
      if ((key instanceof KeyboardKey) && 8192 == getKeyboardType()) {
        KeyboardKey k = (KeyboardKey) key;
        if (null != k.text && k.text.length() <= MainKeyboardView.maxLabelLength) {
          k.codes = new int[k.text.length()];
          int[] tempCode = new int[k.text.length()];
          int digitIndex = -1;
          int letterIndex = -1;
          for (int i = 0; i < k.text.length(); i++) {
            char c = k.text.charAt(i);
            k.codes[i] = c;
            if (Character.isDigit(c)) {
              k.digitChar = c;
              digitIndex = i;
            } else if ((k.codes[i] >= 'a' && k.codes[i] <= 'z') || (k.codes[i] >= 'A' && k.codes[i] <= 'Z')) {
              letterIndex = i;
            }
            tempCode[i] = c;
          }
          // The key map is copied before the reorder, so it keeps the text's original order.
          if (null == k.keyMapCodes) {
            k.keyMapCodes = new int[k.text.length()];
            System.arraycopy(k.codes, 0, k.keyMapCodes, 0, k.codes.length);
          }
          // move the digit right behind the last letter
          if (-1 != digitIndex && -1 != letterIndex) {
            System.arraycopy(tempCode, letterIndex + 1, k.codes, letterIndex + 2, digitIndex - letterIndex - 1);
            k.codes[letterIndex + 1] = tempCode[digitIndex];
            k.codes[letterIndex + 1] = k.codes[letterIndex + 1];
          }
        }
      }
    }
  }
	
  /**
   * Each labelled key gets all four drawables from KeyDrawableFactory; keys without a label keep
   * theirs.
   */
  private void updateKeyLabels() {
    for (Key2 key : getKeys()) {
      if (null != key.label) {
        KeyDrawableFactory.DrawableSet drawables = KeyDrawableFactory.createDrawables(key, theme);
        key.upperTextDrawable = drawables.upperTextDrawable;
        key.lowerTextDrawable = drawables.lowerTextDrawable;
        key.upperLastDrawable = drawables.upperLastDrawable;
        key.lowerLastDrawable = drawables.lowerLastDrawable;
      }
    }
  }
    
	
	@Override
	protected Key2 createKey(Resources res, Anchor parent, int x, int y, XmlResourceParser parser) {
		Key2 key = new KeyboardKey(res,parent,x,y,parser);
		switch(key.codes[0]) {
			case -128:
			case -126:
				toggleKey = key;
				shiftDelta = key.width;
				break;
			case -122:
				globeKey = key;
				break;
			case ' ':
				spaceKey = key;
				keyLabel = key.label;
				spaceWidthExtra = key.width;
				spaceLabel = key.text;
				spaceX = key.x;
				spaceIconResId = key.iconResId;
				break;
			case -134:
				enterKeyCandidate = key;
				break;
			case -125:
				popupKey = key;
				break;
			case '\n':
				enterKey = key;
				break;
			case -129:
				shiftKey = key;
				shiftKeyX = shiftKey.x;
				break;
			case -2:
				mainKey = key;
				break;
			case -6:
				deleteKey = key;
				break;
			case -124:
				voiceKey = key;
				break;
			case 64:
				atKey = key;
				atKey.sticky = true;
				break;
			case '0':
				numberKey = key;
				mainKeyWidth = numberKey.width;
				numberKeyX = key.x;
				break;
		}
		return key;
	}

	public void setPopupLabels(CharSequence[] labels) {
		if(null != popupKey) {
			popupKey.popupLabels = labels;
		}
	}
	
	/**
	 * Sets the popup labels of the key with code 64, and gives it popupKey's icon id when it has
	 * none.
	 */
	public void setSpaceLabels(CharSequence[] labels) {
		if(null != atKey) {
			atKey.popupLabels = labels;
			if (0 == atKey.iconResId && null != popupKey) {
        atKey.iconResId = popupKey.iconResId;
      }
		}
	}
	
	public void updateEnterKey(TextMode smType,int imeOptions,int enterKeyState,int enterKeyStyle, int smileyIndex,int spaceState,
			int keyboardMode,int spaceKeyState,int layoutType) {
		if(null != voiceKey) {
			// An enterKeyState other than 0 or 1 leaves the voice key as it was.
			switch(enterKeyState) {
			  case 0:
			    voiceKey.popupText = null;
			    voiceKey.gestureMode = null;
			    voiceKey.icon = theme.getDrawable("sym_keyboard_mic", "sym_keyboard_mic", false);
			    break;
			  case 1:
			    voiceKey.popupText = voiceSymbol;
			    voiceKey.gestureMode = voiceSymbol;
			    voiceKey.icon = null;
				break;
			}
		}

		// Without an enter key the space-row reflow below is skipped as well.
		if(null == enterKey) {
		  return;
		}
		// Cleared first so that only the smiley branch leaves popup text or a new icon id.
		enterKey.popupText = null;
		enterKey.iconResId = 0;
		// The mask keeps the action bits plus EditorInfo.IME_FLAG_NO_ENTER_ACTION, so
		// IME_ACTION_DONE with that flag matches no case and takes the default branch.
		switch(imeOptions & 0x400000ff) {
	    case 02: // EditorInfo.IME_ACTION_GO
	    	enterKey.altIcon = null;
	    	enterKey.icon = null;
	    	enterKey.gestureMode = theme.getString("label_key");
	    	break;
	    case EditorInfo.IME_ACTION_NEXT:
	    	enterKey.altIcon = null;
	    	enterKey.icon = null;
	    	enterKey.gestureMode = theme.getString("label_next_key");
	    	break;
	    case EditorInfo.IME_ACTION_DONE:
	    	enterKey.altIcon = null;
	    	enterKey.icon = null;
	    	enterKey.gestureMode = theme.getString("label_done_key");
	    	break;
	    case EditorInfo.IME_ACTION_SEARCH:
	    	enterKey.icon = theme.getDrawable("sym_keyboard_search", "sym_keyboard_search", false);
	    	enterKey.gestureMode = null;
	    	break;
	    case EditorInfo.IME_ACTION_SEND:
	    	enterKey.altIcon = null;
	    	enterKey.icon = null;
	    	enterKey.gestureMode = theme.getString("label_send_key");
	    	break;
	    default:
	    	boolean showSmiley = false;
	    	// Style 1 always shows the smiley, style 2 never does, and 0 or any other value shows
	    	// it only in TextMode.MODE_IM; smileyIndex must be valid for both smiley arrays.
	    	switch(enterKeyStyle) {
	    	  case 2:
	    	    showSmiley = false;
	    	    break;
	    	  case 1:
	    	    showSmiley = true;
	    	    break;
	    	  case 0:
	    	  default:
	    	    showSmiley = smType == TextMode.MODE_IM;
	    	    break;
	    	}
	    	if (showSmiley) {
	    	  enterKey.icon = null;
	    	  enterKey.iconResId = BaseKeyboardController.smileyResIds[smileyIndex];
	    	  enterKey.popupText = BaseKeyboardController.smileyTexts[smileyIndex];
	    	  enterKey.gestureMode = BaseKeyboardController.smileyTexts[smileyIndex];
	    	} else {
	    	  enterKey.icon = theme.getDrawable("sym_keyboard_return", "sym_keyboard_return", false);
	    	  enterKey.gestureMode = null;
	    	  // The return-icon branch still stores the smiley icon id.
	    	  enterKey.iconResId = BaseKeyboardController.smileyResIds[smileyIndex];
	    	}
	    	break;
		}
		updateSpaceKeyLayout(spaceState);
		// The row is shifted at most once while shiftCompensation is non-zero, and restored only
		// if it was shifted, so repeated calls change nothing.
		if (1 == spaceKeyState) {
			if (0 == shiftCompensation) {
				shiftSpaceKeysLeft(keyboardMode,layoutType);
			}
		} else if (0 != shiftCompensation) {
			restoreSpaceKeys(keyboardMode,layoutType);
		}
		
	}
	
	/**
	 * Only for types other than 8192 with a -128 toggle key. Showing the toggle gives it
	 * shiftDelta again and moves the keys after it, up to and including space, right; space
	 * narrows by the same amount. With shiftDelta 40, space at 300 width 400 becomes 340 width
	 * 360, so the row's right end stays put.
	 */
	public void applySpaceShift(boolean shifted) {
		if (getKeyboardType() == 8192 || null == toggleKey || toggleKey.codes[0] != -128) {
			return;
		}
		if (shifted && 0 == toggleKey.width) {
			toggleKey.width = shiftDelta;
			boolean prevTab = false;
			for (Key2 key : getKeys()) {
				if (-128 == key.codes[0]) {
					prevTab = true;
					continue;
				}
				if (prevTab) {
					key.x += shiftDelta;
					if (32 == key.codes[0]) {
						key.width -= shiftDelta;
						break;
					}
				}
			}
		} else if (!shifted && 0 != toggleKey.width) {
			toggleKey.width = 0;
			boolean prevTab = false;
			for (Key2 key : getKeys()) {
				if (-128 == key.codes[0]) {
					prevTab = true;
					continue;
				}
				if (prevTab) {
					key.x -= shiftDelta;
					if (32 == key.codes[0]) {
						key.width += shiftDelta;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Keys before the -122 key are skipped; if space comes first, or the -122 key has flag bit 1,
	 * nothing changes. Otherwise that key's width goes into shiftCompensation, and it and each
	 * later key move left until space, which widens. Width 60 puts space at 360 width 300 at 300
	 * width 360. Under mode 8192 with a matching id, only the previous key widens.
	 */
	private void shiftSpaceKeysLeft(int keyboardMode,int layoutType) {
		final List<Key2> keys = getKeys();
		boolean verifyShifting = true;
		boolean afterSpace = false;
		for (int i=0; i<keys.size(); ++i) {
			Key2 key = keys.get(i);
			
			if (verifyShifting) {
				if (afterSpace) {
					break;
				}
				if (key.codes[0] == -122) {
					if ((key.flags & 1) > 0) return;
					verifyShifting = false;
					shiftCompensation = key.width;
					key.width = 0;
					if (8192 == keyboardMode && this.getKeyboardId() == layoutType) {
						keys.get(i - 1).width += shiftCompensation;
						return;
					}
				} else if (key.codes[0] == 32) {
					afterSpace = true;
				} else {
					continue;
				}
			}
			key.x -= shiftCompensation;
			if (key.codes[0] == 32) {
				key.width += shiftCompensation;
				break;
			}
		}
	}
	
	/**
	 * Mirrors shiftSpaceKeysLeft; which branch runs depends on this call's keyboardMode and
	 * layoutType, just as in the shift.
	 */
	private void restoreSpaceKeys(int keyboardMode,int layoutType) {
		final List<Key2> keys = getKeys();
		boolean verifyShifting = true;
		boolean afterSpace = false;
		for (int i=0; i<keys.size(); ++i) {
			Key2 key = keys.get(i);
			
			if (verifyShifting) {
				if (afterSpace) {
					break;
				}
				if (key.codes[0] == -122) {
					verifyShifting = false;
					key.width = shiftCompensation;
					if (8192 == keyboardMode && this.getKeyboardId() == layoutType) {
						keys.get(i - 1).width -= shiftCompensation;
						break;
					}
				} else if (key.codes[0] == 32) {
					afterSpace = true;
				} else {
					continue;
				}
			}
			key.x += shiftCompensation;
			if (key.codes[0] == 32) {
				key.width -= shiftCompensation;
				break;
			}
		}
		shiftCompensation = 0;
	}

	/**
	 * Acts only when the space, number and shift keys all exist and share a row. State 0 with
	 * spaceX 200 and both widths 80 gives shift at 200, number at 280 and space at 360 width 80,
	 * enabled and unlabelled. State 1 restores space's saved width, text, icon and label, disables
	 * it, collapses the number key to width 0 and returns shift home.
	 */
	private void updateSpaceKeyLayout(int state) {
		if (null == spaceKey || null == numberKey || null == shiftKey) {
			return;
		}
		if (spaceKey.row != numberKey.row || numberKey.row != shiftKey.row) {
			return;
		}
		switch(state) {
			case 0:
				shiftKey.x = spaceX;
				numberKey.x = shiftKey.x + shiftKey.width;
				numberKey.width = mainKeyWidth;
				spaceKey.text = null;
				spaceKey.width = mainKeyWidth;
				spaceKey.x = numberKey.x + numberKey.width;
				spaceKey.iconResId = 0;
				spaceKey.setEnabled(true);
				applyLabel(spaceKey,null);
				break;
			case 1:
				spaceKey.text = spaceLabel;
				spaceKey.width = mainKeyWidth + spaceWidthExtra;
				spaceKey.x = spaceX;
				spaceKey.iconResId = spaceIconResId;
				spaceKey.setEnabled(false);
				applyLabel(spaceKey,keyLabel);
				numberKey.x = numberKeyX;
				numberKey.width = 0;
				shiftKey.x = shiftKeyX;
				break;
			default:
				break;
		}
	}
	
	
	private void applyLabel(Key2 key, CharSequence label) {
		if (null == key) {
			return;
		}
		// An equal label keeps its drawables; a null label clears the label and all four
		// drawables.
		if (null != label && !label.equals(key.label)) {
			key.label = label;
        KeyDrawableFactory.DrawableSet drawables = KeyDrawableFactory.createDrawables(key, theme);
        key.upperTextDrawable = drawables.upperTextDrawable;
        key.lowerTextDrawable = drawables.lowerTextDrawable;
        key.upperLastDrawable = drawables.upperLastDrawable;
        key.lowerLastDrawable = drawables.lowerLastDrawable;
		} else if (null == label) {
			key.label = null;
			key.upperTextDrawable = null;
			key.lowerTextDrawable = null;
			key.upperLastDrawable = null;
			key.lowerLastDrawable = null;
		}
	}


	/** The name of the layout's xml resource, for example kblc_qwerty_en. */
	public String getLayoutName() {
		return xmlLayoutResId != 0 ? context.getResources().getResourceEntryName(xmlLayoutResId) : null;
	}

	/** The key labels are drawn again, after the enter key or the shift state changed. */
	public void refreshKeys() {
		updateKeyLabels();
	}

	/** No key is left pressed, as when the layout is first shown. */
	private void resetKeyStates() {
		for (Key2 key : getKeys()) {
			key.pressed = false;
		}
	}

	public void updateActiveKey() {
		// A negative index leaves the previous active key in place. This must run before
		// setShiftStateValue so that savedDrawable holds the key's own icon.
		int activeKeyIndex = getActiveKeyIndex();
		if (activeKeyIndex >= 0) {
			activeKey = getKeys().get(activeKeyIndex);
			if (activeKey instanceof KeyboardKey) {
				((KeyboardKey) activeKey).markDismissed();
			}
			savedDrawable = activeKey.icon;
		}
	}
	
	public boolean isDeleteKeyEnabled() { 
		if (deleteKey != null) {
			return deleteKey.checked;
		}
		return false;
	}
	
	@Override
	public boolean isActiveKeyToggled() {
		if (null != activeKey) {
			return 0 != keyboardState;
		}
		return super.isActiveKeyToggled();
	}

	@Override
	public Key2[] getKeysAt(int x, int y) {
	    return super.getKeysAt(x, y);
	}
	
	public boolean handleTouch(KeyboardKey keyboardKey,int x, int y) {
		return keyboardKey.superTouch(x, y);
	}


	public void setDeleteEnabled(boolean enabled) {
		if(null != deleteKey) {
			deleteKey.checked = enabled;
		}
	}

	@Override
	public boolean setShiftStateValue(int shiftState) {
		boolean result = true;
		keyboardState = shiftState;
		if (activeKey != null) {
			switch (shiftState) {
				case 1:
					activeKey.checked = false;
					activeKey.icon = shiftLockedDrawable;
					stateFlag = true;
					break;
				case 2:
					activeKey.checked = true;
					activeKey.icon = shiftLockedDrawable;
					stateFlag = true;
					break;
				default:
					activeKey.checked = false;
					activeKey.icon = savedDrawable;
					stateFlag = false;
					break;
			} 
		} else {
			result = super.setShiftStateValue(shiftState);
		}
		return result;
	}
	
	public boolean isToggleOn() {
	  if (null == toggleKey) {
	    return false;
	  } else {
	    return toggleKey.checked;
	  }
	}
	
	public void setToggleLabel(String gestureMode,int code) {
		// Applies only to the matching toggle code, and only when the key has no icon or the mode
		// is "Flick" or "Toggle".
		if(null != toggleKey && code == toggleKey.codes[0] && (null == toggleKey.icon || gestureMode.equals("Flick") || gestureMode.equals("Toggle")) )
			toggleKey.gestureMode = gestureMode;
	}


	public void setToggleHighlight(boolean highlighted) {
		if (null != toggleKey) {
			toggleKey.setHighlighted(highlighted);
		}
	}


  public void setActiveKeyHighlight(boolean b) {
    // Finds the active key on demand but, unlike updateActiveKey, neither detaches it nor saves
    // its icon.
    if (null == activeKey) {
      int activeKeyIndex = getActiveKeyIndex();
      if (activeKeyIndex >= 0) {
        activeKey = getKeys().get(activeKeyIndex);
      }
    }
    if (null != activeKey) {
      activeKey.setHighlighted(b);
    }
    
  }

}
