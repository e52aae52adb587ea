/*
 * Paints the keys of the attached DrawingContext into an ARGB_8888 offscreen bitmap and copies
 * that bitmap to the screen in onDraw. Two further bitmaps come from the same key loop: an
 * ARGB_4444 copy in which only the pressed key's drawable is opaque, and a mask holding nothing
 * but key backgrounds. Redraws are driven by shared state: invalidRect holds the dirty area and is
 * the clip for every pass, while dirty and keysChanged decide whether onDraw repaints. currentKey
 * lets a pass repaint just one key. Theme and key-drawable changes null keyLayer so the next pass
 * rebuilds the layered key background.
 */
package com.nordelor.keyboard.ui.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.base.DensityUtils;
import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.res.StyleableIds;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.ui.KeyDrawableFactory;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.lezhuan.luckykeyboard.R;

import java.util.List;
import java.util.Locale;

/**
 * A view that renders the keys of a {@link DrawingContext} into an offscreen bitmap.
 */
public class KeyboardView extends View {

	public static final int[] deleteCodes = new int[] { -5 };

	public static final int[] specialCodes = new int[] { -150 };

	/**
	 * Static, so it is shared by every instance: setLongPressTimeout changes it for all views. It
	 * starts from the system long-press timeout and getLongPressDelay returns it whenever
	 * proximity correction is inactive.
	 */
	private static int longPressTimeout = ViewConfiguration.getLongPressTimeout();

	public static int defaultKeyTextSize = 12;

	/** The key (if any) marked for a single-key redraw. */
	private Key2 currentKey;
	/** The canvas for the keyboard bitmap */
	private Canvas bufferCanvas;
	/** The keyboard bitmap, the transparent key bitmap and the key mask bitmap */
	private Bitmap buffer, bufferArgb4444, maskBuffer;
	/**
	 * Array snapshot of keyboard.getKeys() taken in setKeyboard. Later changes to the keyboard's
	 * list are not seen until setKeyboard runs again; destroy nulls it.
	 */
	private Key2[] keys;
	/**
	 * Compared by identity in the draw loops. The key that matches is drawn at alpha 255 whatever
	 * keyAlpha is.
	 */
	private Key2 pressedKey = null;

	/**
	 * Set by setKeyboard. The next redrawBuffer then checks the bitmap size against the view,
	 * marks the whole view dirty and clears this flag.
	 */
	private boolean keysChanged;
	/**
	 * Set by markAllDirty and markDirty and cleared at the end of redrawBuffer or by clearDirty.
	 * onDraw repaints the bitmap only while this is set, the bitmap is missing or keysChanged is
	 * set.
	 */
	private boolean dirty;

	/**
	 * Scratch rectangle that receives the canvas clip bounds in each draw pass, so no Rect is
	 * allocated per frame.
	 */
	private Rect clipRect = new Rect(0, 0, 0, 0);

	/**
	 * Opacity from 0 to 255 of the key drawable in the main bitmap. The key_zone layer gets 255
	 * minus this value, so the two crossfade: at 200, the key drawable is at 200 and key_zone at
	 * 55.
	 */
	private int keyAlpha = 255;

	protected boolean fullRedraw = false;

	/** The keyboard attached to this view */
	protected DrawingContext keyboard;

	/** Listener attached to this view. */
	protected KeyboardFrame keyboardActionListener;
	protected int shadowColor;
	protected float shadowRadius;
	/**
	 * Null until setTheme runs, and cleared by destroy. updateKeyBackground skips its work while
	 * this is null, but setKeyBackgroundName and the function-key label paths call it directly, so
	 * setTheme must come first.
	 */
	protected ThemeResourceLoader theme;
	protected Locale locale;

	/** Whether the container of this view is currently visible */
	private boolean visible = true;

	protected boolean shouldDraw = true;

	/** The key background drawable */
	private Drawable keyDrawable;
	/** The key zone layered under the key background */
	private LayerDrawable keyLayer;

	/**
	 * Resource id read from attribute 15; it stays 0 when the attribute is absent.
	 */
	protected int popupLayoutId;

	protected LayoutInflater inflater;

	Typeface normalTypeface = Typeface.DEFAULT;

	private Typeface boldTypeface = Typeface.DEFAULT_BOLD;
	/**
	 * Label size taken from the theme in setTheme. setKeyboard falls back to it when the keyboard
	 * reports 0, so before any theme is set that fallback is 0.
	 */
	private int defaultLabelTextSize;
	/**
	 * Used only in the main bitmap, for function keys whose label is a single CJK unified
	 * ideograph.
	 */
	private int chineseTextSize;

	private int verticalCorrection;

	/** Whether proximity correction is enabled */
	boolean proximityCorrection = false;
	private int labelTextSize;
	private int keyTextSize;
	private int keyTextColor;

	/** Whether this keyboard is being destroyed. */
	protected boolean destroyed;

	/** Key text size read from the attributes. */
	private int baseKeyTextSize;

	/** Paint for key labels. */
	private Paint textPaint;
	/** Paint handed to item drawables. */
	private Paint iconPaint;
	/**
	 * Base resource name, without extension, used to look up the key drawable in a theme.
	 * initDefaults sets it and attribute 6 may override it. The drawable itself is reloaded from
	 * this name only in setTheme and updateKeyBackground.
	 */
	private String keyDrawableName;

	/**
	 * The key drawable's padding, re-read in setTheme. Labels and icons are centred inside the
	 * key's width and height minus this padding.
	 */
	private Rect padding;
	/**
	 * Bottom layer of keyLayer. Each draw pass sets its alpha: 255 minus keyAlpha for the main
	 * bitmap, 255 for the transparent bitmap and 0 for the mask.
	 */
	Drawable keyBackground;

	public KeyboardView(Context context, AttributeSet attrs) {
		// Falls back to the keyboardViewStyle theme attribute as the default style.
		this(context, attrs, com.lezhuan.luckykeyboard.R.attr.keyboardViewStyle);
	}

	public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Configuration config = context.getResources().getConfiguration();
		locale = config.locale;

		// Must run before the attribute loop, so that styled attributes override the defaults. It
		// also leaves keyDrawable non-null for the getPadding call further down.
		initDefaults(context);

		TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.KEYBOARD_VIEW, defStyle, 0);

		// getIndexCount visits only attributes that were actually supplied, so any attribute left
		// unset keeps the value from initDefaults.
		int count = attributes.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = attributes.getIndex(i);
			switch (attr) {
			case 3: // shadow radius
				shadowRadius = attributes.getFloat(attr, 0f);
				break;
			case 4: // shadow color
				shadowColor = attributes.getColor(attr, 0);
				break;
			case 6: // key background
				keyDrawableName = ResourceUtils.getFileNameWithoutExtension(attributes.getString(attr));
				break;
			case 9: // key text color
				keyTextColor = attributes.getColor(attr, 0xFF000000);
				break;
			case 7: // key text size
				keyTextSize = attributes.getDimensionPixelSize(attr, 18);
				// The pixel size from the attribute is passed through DensityUtils.adjustSize; the
				// label size below gets no such adjustment.
				keyTextSize = DensityUtils.adjustSize(keyTextSize);
				break;
			case 8: // label text size
				labelTextSize = attributes.getDimensionPixelSize(attr, 14);
				break;
			case 14: // vertical correction
				verticalCorrection = attributes.getDimensionPixelOffset(attr, 0);
				break;
			case 15: // popup layout
				popupLayoutId = attributes.getResourceId(attr, 0);
				break;

			}
		}

		attributes.recycle();
		// Captured after the attributes are read. setKeyboard restores this value whenever the new
		// keyboard reports a key text size of 0.
		baseKeyTextSize = keyTextSize;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		// Placeholder only: each label branch sets the size before drawText.
		textPaint.setTextSize(0);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAlpha(255);

		iconPaint = new Paint();
		iconPaint.setAntiAlias(true);
		iconPaint.setTextAlign(Paint.Align.CENTER);
		padding = new Rect(0, 0, 0, 0);
		// Padding comes from the default key drawable here and is refreshed when setTheme swaps
		// the drawable.
		keyDrawable.getPadding(padding);

		keyBackground = ResourceUtils.getDrawableFromView(this, R.drawable.key_zone);
	}

	public int getKeyTextSize() {
		return keyTextSize;
	}

	public int getLabelTextSize() {
		return labelTextSize;
	}

	public void setKeyAlpha(int alpha) {
		keyAlpha = alpha;
	}

	public void setFullRedraw(boolean flag) {
		fullRedraw = flag;
	}

	public void setShouldDraw(boolean flag) {
		shouldDraw = flag;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	private void initDefaults(Context context) {
		// Built-in key drawable and name. The constructor's attribute loop and later setTheme may
		// replace both.
		keyDrawable = context.getResources().getDrawable(R.drawable.btn_keyboard_key);
		keyDrawableName = "btn_keyboard_key";

		keyTextColor = 0xFFFFFFFF;
		// 18 dp converted to pixels and truncated: at density 2.0 this gives 36 px, and the label
		// size starts equal to it.
		keyTextSize = (int) (18 * context.getResources().getDisplayMetrics().density);
		labelTextSize = keyTextSize;

		shadowColor = Color.BLACK;
		chineseTextSize = (int) context.getResources().getDimension(R.dimen.function_single_chinese_text_size);

	}

	public void setShadow(float radius, int color) {
		shadowColor = color;
		shadowRadius = radius;
	}

	public void setTheme(ThemeResourceLoader theme) {
		// Replaces both layers of the key background, the key text colour, the padding and the
		// typefaces. Nulling keyLayer makes the next draw pass rebuild the LayerDrawable with the
		// new drawables.
		keyBackground = theme.getDrawable("key_zone", "key_zone", true);

		keyDrawable = theme.getDrawable(keyDrawableName, keyDrawableName, false);
		keyTextColor = theme.getInt("keyTextColor", "keyTextColor", false);
		keyDrawable.getPadding(padding);
		this.theme = theme;
		normalTypeface = theme.getTypeface();
		boldTypeface = theme.getBoldTypeface();
		// The theme's float label size is truncated to int and also stored as the fallback for
		// keyboards that give no label size.
		labelTextSize = (int) (theme.getFloat("inputview_label_text_size"));
		defaultLabelTextSize = labelTextSize;
		keyLayer = null;
	}

	public void setKeyboardActionListener(KeyboardFrame listener) {
		keyboardActionListener = listener;
	}

	/**
	 * Attaches a keyboard to this view. The keyboard can be switched at any
	 * time and the view will re-layout itself to accommodate the keyboard.
	 * 
	 * @see #getKeyboard()
	 * @param keyboard
	 *            the keyboard to display in this view
	 */
	public void setKeyboard(DrawingContext keyboard) {
		// Clears any earlier destroy so the view works again, and drops a pending single-key
		// redraw that would refer to the old keyboard.
		destroyed = false;
		currentKey = null;

		// Assigned before updateKeyBackground, which reads this keyboard's type.
		this.keyboard = keyboard;
		updateKeyBackground();
		List<Key2> keyList = this.keyboard.getKeys();
		keys = keyList.toArray(new Key2[keyList.size()]);
		requestLayout();
		// keysChanged together with markAllDirty makes the next onDraw check the bitmap size and
		// repaint every key.
		keysChanged = true;
		markAllDirty();

		// A nonzero size reported by the keyboard wins; otherwise the size read from attributes is
		// used. For example, a keyboard reporting 0 gets baseKeyTextSize.
		if (this.keyboard.getKeyTextSize() != 0) {
			keyTextSize = this.keyboard.getKeyTextSize();
		} else {
			keyTextSize = baseKeyTextSize;
		}

		if (this.keyboard.getLabelTextSize() != 0) {
			labelTextSize = this.keyboard.getLabelTextSize();
		} else {
			labelTextSize = defaultLabelTextSize;
		}
	}

	private void updateKeyBackground() {
		// 8192: nine-key keyboard
		if (keyboard.getKeyboardType() == 8192) {
			return;
		}
		if (theme == null) {
			return;
		}
		// In landscape the itu_btn_keyboard_key drawable replaces the named key drawable. Nulling
		// keyLayer afterwards makes the next pass layer the new drawable over key_zone.
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandscape) {
			keyDrawable = theme.getDrawable("itu_btn_keyboard_key", "itu_btn_keyboard_key", false);
		} else {
			keyDrawable = theme.getDrawable(keyDrawableName, keyDrawableName, false);
		}
		keyLayer = null;
	}

	/**
	 * Sets the theme drawable used to draw keys.
	 * 
	 * @param keyDrawableName
	 *            资源名
	 */
	public void setKeyBackgroundName(String keyDrawableName) {
		// The parameter hides the keyDrawableName field, which is left unchanged, and the padding
		// is not re-read. A later setTheme or updateKeyBackground therefore loads the stored name
		// again.
		keyDrawable = theme.getDrawable(keyDrawableName, keyDrawableName, false);
		keyLayer = null;
	}

	/**
	 * Returns the keyboard attached to this view
	 * 
	 * @return the keyboard attached to this view
	 */
	public DrawingContext getKeyboard() {
		return keyboard;
	}

	/**
	 * Returns whether the keyboard is in a shifted state.
	 */
	public boolean isShifted() {
		if (keyboard != null) {
			return (keyboard.getShiftState() != 0);
		}
		return false;
	}

	private CharSequence applyCase(CharSequence label) {
		// Upper-cases the whole label with the view's locale, but only when shifted and only for
		// labels shorter than 5 characters whose first character is lower case. With shift on, "q"
		// becomes "Q" and "done" becomes "DONE", while "enter" is left as it is.
		if ((keyboard.getShiftState() != 0) && label != null && label.length() < 5 && Character.isLowerCase(label.charAt(0))) {
			char lcl = label.charAt(0);
			// these Greek letters have no single-character upper case
			if (lcl != 0x0390 && lcl != 0x03b0) {
				label = label.toString().toUpperCase(locale);
			}
		}
		return label;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;

		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		if (keyboard == null) {
			setMeasuredDimension(paddingLeft + paddingRight, paddingTop + paddingBottom);
			return;
		}

		// Width is the keyboard's total width plus horizontal padding. It is replaced by the spec
		// size whenever the spec is less than 10 px wider: with a 1080 px keyboard and no padding,
		// a spec of 1085 gives 1085 and a spec of 1200 keeps 1080.
		width = keyboard.getTotalWidth() + paddingLeft + paddingRight;

		int specWidth = MeasureSpec.getSize(widthMeasureSpec);

		if (specWidth < width + 10) {
			width = specWidth;
		}

		// Height ignores heightMeasureSpec entirely.
		height = keyboard.getTotalHeight() + paddingTop + paddingBottom;
		setMeasuredDimension(width, height);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Drops the bitmap so the next onDraw allocates one at the new size.
		if (buffer != null) {
			buffer.recycle();
		}
		buffer = null;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Repaints the offscreen bitmap only when something is marked; otherwise the existing
		// bitmap is copied unchanged.
		if (dirty || buffer == null || keysChanged) {
			redrawBuffer();
		}
		if (buffer != null) {
			canvas.drawBitmap(buffer, 0, 0, null);
		}
	}

	private void redrawBuffer() {
		if (buffer == null || keysChanged) {
			// A new bitmap is needed when none exists, or when the keys changed and the view size
			// no longer matches. A change of keys alone reuses the existing bitmap.
			if (buffer == null || (keysChanged && (buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()))) {
				if (buffer != null) {
					buffer.recycle();
				}
				// Make sure our bitmap is at least 1x1
				final int width = Math.max(1, getWidth());
				final int height = Math.max(1, getHeight());
				buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

				if (buffer == null) {
					if (CoolKeyboard.stateTrace != null)
						CoolKeyboard.stateTrace.debugInfo = "null";
					return;
				}
				bufferCanvas = new Canvas(buffer);
			}
			// A fresh or reused bitmap after a keys change must be painted in full. markAllDirty
			// also schedules another invalidate.
			markAllDirty();
			keysChanged = false;
		}

		Canvas canvas = bufferCanvas;

		// REPLACE discards the clip left on the reused canvas by the previous pass, so only the
		// accumulated dirty area is cleared and painted.
		canvas.clipRect(invalidRect, Region.Op.REPLACE);

		if (keyboard == null) {
			return;
		}

		final int keyPaddingLeft = getPaddingLeft();
		final int keyPaddingTop = getPaddingTop();

		final Paint textPaint = this.textPaint;
		final Drawable drawable = keyDrawable;
		final Rect clipRect = this.clipRect;
		final Rect padding = this.padding;
		final Key2[] keys = this.keys;
		final Key2 currentKey = this.currentKey;

		textPaint.setAlpha(255);
		textPaint.setColor(keyTextColor);
		boolean drawSingleKey = false;
		// Single-key mode applies when the clip lies inside the current key's rectangle widened by
		// 1 px on each side. For a key at x=100 with width 80 and no padding, the clip must span
		// from at least 99 to at most 181.
		if (currentKey != null && canvas.getClipBounds(clipRect)) {
			// Only the current key is redrawn when the clip lies within it
			if (currentKey.x + keyPaddingLeft - 1 <= clipRect.left && currentKey.y + keyPaddingTop - 1 <= clipRect.top
					&& currentKey.x + currentKey.width + keyPaddingLeft + 1 >= clipRect.right
					&& currentKey.y + currentKey.height + keyPaddingTop + 1 >= clipRect.bottom) {
				drawSingleKey = true;

			}
		}
		// CLEAR mode erases to transparent, but only inside the clip just set.
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		keyBackground.setAlpha(255 - keyAlpha);
		// keyLayer holds the same drawable instances, so the per-key setState and setAlpha calls
		// on drawable below also show in the layer.
		if (keyLayer == null) {
			Drawable[] layers = { keyBackground, drawable };
			keyLayer = new LayerDrawable(layers);
		}

		final int keyCount = keys.length;
		for (int i = 0; i < keyCount; i++) {
			final Key2 key = keys[i];
			if (drawSingleKey && currentKey != key) {
				continue;
			}
			// Keys with zero width are never drawn.
			if (key.width == 0) {
				continue;
			}

			drawable.setState(key.getDrawableState());
			if (pressedKey == key) {
				drawable.setAlpha(255);
			} else {
				// Dimmable keys never fall below alpha 50: keyAlpha 20 gives 50 for a dimmable key
				// and 20 for any other.
				int alpha = keyAlpha < 50 && key.dimmable ? 50 : keyAlpha;
				drawable.setAlpha(alpha);
			}

			String shownLabel = key.label == null ? null : applyCase(key.label).toString();

			// Draw the drawableState onto the canvas
			Rect bound = drawable.getBounds();
			// Bounds are reset only when the size differs from the last key drawn, which saves
			// work across runs of keys of equal size.
			if (key.width != bound.right || key.height != bound.bottom) {
				keyLayer.setBounds(0, 0, key.width, key.height);
			}
			// Everything drawn for the key below uses coordinates relative to its top-left corner;
			// the matching translate at the end of the loop undoes this.
			canvas.translate(key.x + keyPaddingLeft, key.y + keyPaddingTop);
			// A keyboard with a single key is drawn without its background layers.
			if (keyCount > 1)
				keyLayer.draw(canvas);

			if (shownLabel != null) {

				// For characters, use large font. For labels like "Done", use
				// small font.
				if (shownLabel.length() > 1 && key.codes.length < 2) {
					textPaint.setTextSize(labelTextSize);
					textPaint.setTypeface(normalTypeface);
				} else if (key.functionKey && theme.isPadLayout()) {
					textPaint.setTextSize(labelTextSize);
					textPaint.setTypeface(boldTypeface);
				} else if (key.functionKey && key.label.length() == 1 && key.label.charAt(0) >= 0x4E00
						&& key.label.charAt(0) <= 0x9FBB) {
					textPaint.setTextSize(chineseTextSize);
					textPaint.setTypeface(normalTypeface);
				} else {
					textPaint.setTextSize(keyTextSize);
					textPaint.setTypeface(normalTypeface);
				}

				if (key.functionKey) {
					// If the theme lookup throws, the paint keeps whatever colour it last had,
					// which may be the colour of the previous key.
					try {
						// 10: enter key
						if (key.codes != null && key.codes.length > 0 && key.codes[0] == 10) {
							textPaint.setColor(theme.getInt("function_enterKeyTextColor", "keyTextColor", true));
						} else
							textPaint.setColor(theme.getInt("function_keyTextColor", "keyTextColor", true));
					} catch (Exception itke) {
					}
				} else
					textPaint.setColor(keyTextColor);

				// With CENTER alignment, x is the middle of the padded area. y places the baseline
				// half of (text size minus descent) below the padded middle. For a key 100 high
				// with padding 10 top and bottom, text size 40 and descent 10: 40 + 15 + 10 = 65.
				// The height half uses integer division.
				final float x = (key.width - padding.left - padding.right) / 2 + padding.left;
				final float y = (key.height - padding.top - padding.bottom) / 2
						+ ((textPaint.getTextSize()) - textPaint.descent()) / 2 + padding.top;
				canvas.drawText(shownLabel, x, y, textPaint);

				// Leaves the shared paint without a shadow for the next key and for the other draw
				// methods.
				textPaint.setShadowLayer(0, 0, 0, 0);
			}

			// The icon depends on the current shift state, so shifted and unshifted keyboards can
			// show different icons.
			Drawable icon = key.getIcon(isShifted());
			if (icon != null) {
				int drawableX = 0;
				int drawableY = 0;
				int drawableWidth = icon.getIntrinsicWidth();
				int drawableHeight = icon.getIntrinsicHeight();

				// Original size, restored after drawing
				int iw = icon.getIntrinsicWidth();
				int ih = icon.getIntrinsicHeight();

				LayoutModeManager.getCurrent().getSizeBits();

				// Item drawables draw their own text, so they get the shared icon paint with
				// shadow, the normal typeface and the locale before each draw.
				if (icon instanceof KeyDrawableFactory.ItemsDrawable) {
					final KeyDrawableFactory.ItemsDrawable itemsDrawable = (KeyDrawableFactory.ItemsDrawable) icon;
					iconPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
					iconPaint.setTypeface(normalTypeface);
					itemsDrawable.setPaint(iconPaint);
					itemsDrawable.setLocale(locale);
				}

				// Centered within the key padding
				drawableX = (key.width - padding.left - padding.right - drawableWidth) / 2 + padding.left;
				drawableY = (key.height - padding.top - padding.bottom - drawableHeight) / 2 + padding.top;

				canvas.translate(drawableX, drawableY);
				icon.setBounds(0, 0, drawableWidth, drawableHeight);

				icon.draw(canvas);

				// Puts the bounds back to the intrinsic size so the next user of this drawable
				// sees it unscaled.
				icon.setBounds(0, 0, iw, ih);
				canvas.translate(-drawableX, -drawableY);
			}

			icon = key.getHintIcon();
			if (icon != null) {

				int leftMargin = 0;
				int topMargin = 0;
				int drawableWidth = icon.getIntrinsicWidth();
				int drawableHeight = icon.getIntrinsicHeight();

				// Original size, restored after drawing
				int w = icon.getIntrinsicWidth();
				int h = icon.getIntrinsicHeight();

				float sizeBit = LayoutModeManager.getCurrent().getSizeBits();

				final float sizeScale = sizeBit;
				// Scaling applies only when the layout type flag is set, the icon is not an items
				// drawable, and it exceeds the key times sizeScale on either axis. For a 100x80
				// key, sizeScale 0.6 and a 90x90 icon: ratio = 100/90*0.6 ≈ 0.667 and the width
				// becomes 60, which fits, so the icon is 60x60. With a key width of 40, 60 exceeds
				// 40, so ratio is multiplied by (40/60)*0.6, giving ≈ 0.267, and the icon becomes
				// 24x24.
				if (LayoutModeManager.getCurrent().getLayoutType() && !(icon instanceof KeyDrawableFactory.ItemsDrawable)) {
					if (icon.getIntrinsicHeight() > key.height * sizeScale
							|| icon.getIntrinsicWidth() > key.width * sizeScale) {
						float ratio;
						// 按缩放比来做高度校正
						ratio = (key.height / ((float) icon.getIntrinsicHeight()) * sizeScale);
						// 按高度来计算宽度的缩放比，
						float tw = icon.getIntrinsicWidth() * ratio;
						// 若超出按钮区域，则修正缩放比
						if (tw > key.width)
							ratio *= (key.width / tw) * sizeScale;
						drawableWidth = (int) (icon.getIntrinsicWidth() * ratio);
						drawableHeight = (int) (icon.getIntrinsicHeight() * ratio);

					}
				}

				// -2: setup key, its icon sits in the top right corner
				if (key.codes != null && key.codes.length > 0 && key.codes[0] == -2) {
					float size = key.customSize;
					if (size == 0) {
						size = this.getResources().getDimension(R.dimen.setup_icon_size);
					}

					drawableWidth = (int) size;
					drawableHeight = (int) size;

					int top_margin;
					int right_margin;

					// 8192: nine-key keyboard
					if (keyboard.getKeyboardType() == 8192) {
						top_margin = (int) getResources().getDimension(R.dimen.setup_icon_top_margin_in_9);
						right_margin = (int) getResources().getDimension(R.dimen.setup_icon_right_margin_in_9);
					} else {
						top_margin = (int) getResources().getDimension(R.dimen.setup_icon_top_margin_in_26);
						right_margin = (int) getResources().getDimension(R.dimen.setup_icon_right_margin_in_26);
					}
					topMargin = top_margin;
					leftMargin = key.width - right_margin - drawableWidth;
				} else {
					leftMargin = (key.width - padding.left - padding.right - drawableWidth) / 2 + padding.left;
					topMargin = (key.height - padding.top - padding.bottom - drawableHeight) / 2 + padding.top;
				}

				canvas.translate(leftMargin, topMargin);
				icon.setBounds(0, 0, drawableWidth, drawableHeight);

				icon.draw(canvas);

				icon.setBounds(0, 0, w, h);
				canvas.translate(-leftMargin, -topMargin);
			}
			// Returns the canvas to bitmap origin so the next key's translate is absolute again.
			canvas.translate(-key.x - keyPaddingLeft, -key.y - keyPaddingTop);

		}

		// After a pass, the single-key target, the dirty flag and the accumulated region are all
		// reset, so the next change starts from an empty region.
		this.currentKey = null;
		dirty = false;
		invalidRect.setEmpty();
	}

	public void drawTransparentBuffer(int width, int height) {
		// The bitmap is owned by this view and sized by the caller. It is recycled and reallocated
		// only when the requested size changes.
		if (bufferArgb4444 == null || bufferArgb4444.getWidth() != width || bufferArgb4444.getHeight() != height) {
			if (bufferArgb4444 != null) {
				bufferArgb4444.recycle();
			}
			bufferArgb4444 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		}
		final Canvas canvas = new Canvas(bufferArgb4444);
		// Paints only inside invalidRect, so callers must mark an area first, for example with
		// markDirty. Unlike redrawBuffer, this method leaves invalidRect, dirty and currentKey
		// untouched.
		canvas.clipRect(invalidRect, Region.Op.REPLACE);

		if (keyboard == null) {
			return;
		}

		final int keyPaddingLeft = getPaddingLeft();
		final int keyPaddingTop = getPaddingTop();

		final Paint textPaint = this.textPaint;
		final Drawable drawable = keyDrawable;
		final Rect clipRect = this.clipRect;
		final Rect padding = this.padding;
		final Key2[] keys = this.keys;
		final Key2 currentKey = this.currentKey;

		textPaint.setAlpha(255);
		textPaint.setColor(keyTextColor);
		boolean drawSingleKey = false;
		if (currentKey != null && canvas.getClipBounds(clipRect)) {
			// Only the current key is redrawn when the clip lies within it
			if (currentKey.x + keyPaddingLeft - 1 <= clipRect.left && currentKey.y + keyPaddingTop - 1 <= clipRect.top
					&& currentKey.x + currentKey.width + keyPaddingLeft + 1 >= clipRect.right
					&& currentKey.y + currentKey.height + keyPaddingTop + 1 >= clipRect.bottom) {
				drawSingleKey = true;

			}
		}
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		// key_zone is fully opaque here while unpressed key drawables get alpha 0, so only the
		// pressed key shows its own drawable. The alpha stays on the shared drawable until the
		// next pass sets it.
		keyBackground.setAlpha(255);
		if (keyLayer == null) {
			Drawable[] layers = { keyBackground, drawable };
			keyLayer = new LayerDrawable(layers);
		}

		final int keyCount = keys.length;
		for (int i = 0; i < keyCount; i++) {
			final Key2 key = keys[i];
			if (drawSingleKey && currentKey != key) {
				continue;
			}
			if (key.width == 0) {
				continue;
			}

			drawable.setState(key.getDrawableState());
			if (pressedKey == key) {
				drawable.setAlpha(255);
			} else {
				int alpha = 0;
				drawable.setAlpha(alpha);
			}

			String shownLabel = key.label == null ? null : applyCase(key.label).toString();

			// Draw the drawableState onto the canvas
			Rect bound = drawable.getBounds();
			if (key.width != bound.right || key.height != bound.bottom) {
				keyLayer.setBounds(0, 0, key.width, key.height);
			}
			canvas.translate(key.x + keyPaddingLeft, key.y + keyPaddingTop);
			if (keyCount > 1)
				keyLayer.draw(canvas);

			if (shownLabel != null) {

				// For characters, use large font. For labels like "Done", use
				// small font.
				if (shownLabel.length() > 1 && key.codes.length < 2) {
					textPaint.setTextSize(labelTextSize);
					textPaint.setTypeface(boldTypeface);
				} else if (key.functionKey && theme.isPadLayout()) {
					textPaint.setTextSize(labelTextSize);
					textPaint.setTypeface(boldTypeface);

				} else {
					textPaint.setTextSize(keyTextSize);
					textPaint.setTypeface(normalTypeface);
				}

				// Draw a drop shadow for the text
				textPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
				// Every function key, enter included, uses function_keyTextColor here. A failed
				// lookup leaves the paint's last colour.
				if (key.functionKey) {
					try {
						textPaint.setColor(theme.getInt("function_keyTextColor", "keyTextColor", true));
					} catch (Exception itke) {
					}
				} else
					textPaint.setColor(keyTextColor);

				final float x = (key.width - padding.left - padding.right) / 2 + padding.left;
				final float y = (key.height - padding.top - padding.bottom) / 2
						+ ((textPaint.getTextSize()) - textPaint.descent()) / 2 + padding.top;
				canvas.drawText(shownLabel, x, y, textPaint);

				textPaint.setShadowLayer(0, 0, 0, 0);
			}

			Drawable icon = key.getIcon(isShifted());
			if (icon != null) {
				int drawableX = 0;
				int drawableY = 0;
				int drawableWidth = icon.getIntrinsicWidth();
				int drawableHeight = icon.getIntrinsicHeight();

				// Original size, restored after drawing
				int w = icon.getIntrinsicWidth();
				int h = icon.getIntrinsicHeight();

				float sizeBit = LayoutModeManager.getCurrent().getSizeBits();

				final float sizeScale = sizeBit;

				if (LayoutModeManager.getCurrent().getLayoutType() && !(icon instanceof KeyDrawableFactory.ItemsDrawable)) {
					if (icon.getIntrinsicHeight() > key.height * sizeScale
							|| icon.getIntrinsicWidth() > key.width * sizeScale) {
						float ratio;
						// 按缩放比来做高度校正
						ratio = (key.height / ((float) icon.getIntrinsicHeight()) * sizeScale);
						// 按高度来计算宽度的缩放比，
						float tw = icon.getIntrinsicWidth() * ratio;
						// 若超出按钮区域，则修正缩放比
						if (tw > key.width)
							ratio *= (key.width / tw) * sizeScale;
						drawableWidth = (int) (icon.getIntrinsicWidth() * ratio);
						drawableHeight = (int) (icon.getIntrinsicHeight() * ratio);

					}
				}

				if (icon instanceof KeyDrawableFactory.ItemsDrawable) {
					final KeyDrawableFactory.ItemsDrawable itemsDrawable = (KeyDrawableFactory.ItemsDrawable) icon;
					iconPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
					iconPaint.setTypeface(normalTypeface);
					itemsDrawable.setPaint(iconPaint);
					itemsDrawable.setLocale(locale);
				}
				drawableX = (key.width - padding.left - padding.right - drawableWidth) / 2 + padding.left;
				drawableY = (key.height - padding.top - padding.bottom - drawableHeight) / 2 + padding.top;

				canvas.translate(drawableX, drawableY);
				icon.setBounds(0, 0, drawableWidth, drawableHeight);

				icon.draw(canvas);
				icon.setBounds(0, 0, w, h);
				canvas.translate(-drawableX, -drawableY);
			}

			icon = key.getHintIcon();
			// Hint icons are always centred here; the top-right placement the main bitmap uses for
			// its special code does not happen in this method.
			if (icon != null) {

				int drawableX = 0;
				int drawableY = 0;
				int drawableWidth = icon.getIntrinsicWidth();
				int drawableHeight = icon.getIntrinsicHeight();

				// Original size, restored after drawing
				int w = icon.getIntrinsicWidth();
				int h = icon.getIntrinsicHeight();

				float sizeBit = LayoutModeManager.getCurrent().getSizeBits();

				final float sizeScale = sizeBit;
				if (LayoutModeManager.getCurrent().getLayoutType() && !(icon instanceof KeyDrawableFactory.ItemsDrawable)) {
					if (icon.getIntrinsicHeight() > key.height * sizeScale
							|| icon.getIntrinsicWidth() > key.width * sizeScale) {
						float ratio;
						// 按缩放比来做高度校正
						ratio = (key.height / ((float) icon.getIntrinsicHeight()) * sizeScale);
						// 按高度来计算宽度的缩放比，
						float tw = icon.getIntrinsicWidth() * ratio;
						// 若超出按钮区域，则修正缩放比
						if (tw > key.width)
							ratio *= (key.width / tw) * sizeScale;
						drawableWidth = (int) (icon.getIntrinsicWidth() * ratio);
						drawableHeight = (int) (icon.getIntrinsicHeight() * ratio);

					}
				}

				if (icon instanceof KeyDrawableFactory.ItemsDrawable) {
					final KeyDrawableFactory.ItemsDrawable itemsDrawable = (KeyDrawableFactory.ItemsDrawable) icon;
					iconPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
					iconPaint.setTypeface(normalTypeface);
					itemsDrawable.setPaint(iconPaint);
					itemsDrawable.setLocale(locale);
				}
				drawableX = (key.width - padding.left - padding.right - drawableWidth) / 2 + padding.left;
				drawableY = (key.height - padding.top - padding.bottom - drawableHeight) / 2 + padding.top;

				canvas.translate(drawableX, drawableY);
				icon.setBounds(0, 0, drawableWidth, drawableHeight);

				icon.draw(canvas);
				icon.setBounds(0, 0, w, h);
				canvas.translate(-drawableX, -drawableY);
			}
			canvas.translate(-key.x - keyPaddingLeft, -key.y - keyPaddingTop);

		}
	}

	public void drawMaskBuffer(int width, int height) {
		// Allocated as ARGB_8888 and reused while the requested size is unchanged. It is drawn
		// only inside invalidRect, as in drawTransparentBuffer.
		if (maskBuffer == null || maskBuffer.getWidth() != width || maskBuffer.getHeight() != height) {
			if (maskBuffer != null) {
				maskBuffer.recycle();
			}
			maskBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		final Canvas canvas = new Canvas(maskBuffer);
		canvas.clipRect(invalidRect, Region.Op.REPLACE);

		if (keyboard == null) {
			return;
		}

		final int keyPaddingLeft = getPaddingLeft();
		final int keyPaddingTop = getPaddingTop();

		final Paint textPaint = this.textPaint;
		final Drawable drawable = keyDrawable;
		final Rect clipRect = this.clipRect;
		final Key2[] keys = this.keys;
		final Key2 currentKey = this.currentKey;

		textPaint.setAlpha(255);
		textPaint.setColor(keyTextColor);
		boolean drawSingleKey = false;
		if (currentKey != null && canvas.getClipBounds(clipRect)) {
			// Only the current key is redrawn when the clip lies within it
			if (currentKey.x + keyPaddingLeft - 1 <= clipRect.left && currentKey.y + keyPaddingTop - 1 <= clipRect.top
					&& currentKey.x + currentKey.width + keyPaddingLeft + 1 >= clipRect.right
					&& currentKey.y + currentKey.height + keyPaddingTop + 1 >= clipRect.bottom) {
				drawSingleKey = true;

			}
		}
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		// With key_zone at alpha 0 and the key drawable at 255, the mask holds only key
		// backgrounds, with no labels or icons. key_zone keeps alpha 0 until another pass resets
		// it.
		keyBackground.setAlpha(0);
		if (keyLayer == null) {
			Drawable[] layers = { keyBackground, drawable };
			keyLayer = new LayerDrawable(layers);
		}

		final int keyCount = keys.length;
		for (int i = 0; i < keyCount; i++) {
			final Key2 key = keys[i];
			if (drawSingleKey && currentKey != key) {
				continue;
			}
			if (key.width == 0) {
				continue;
			}

			drawable.setState(key.getDrawableState());
			drawable.setAlpha(255);
			// Draw the drawableState onto the canvas
			Rect bound = drawable.getBounds();
			if (key.width != bound.right || key.height != bound.bottom) {
				keyLayer.setBounds(0, 0, key.width, key.height);
			}
			canvas.translate(key.x + keyPaddingLeft, key.y + keyPaddingTop);
			if (keyCount > 1)
				keyLayer.draw(canvas);

			canvas.translate(-key.x - keyPaddingLeft, -key.y - keyPaddingTop);

		}
	}

	/**
	 * The returned bitmap is recycled and replaced when drawTransparentBuffer is next called with
	 * a different size.
	 */
	public Bitmap getBufferArgb4444() {
		return bufferArgb4444;
	}

	/**
	 * The returned bitmap is recycled and replaced when drawMaskBuffer is next called with a
	 * different size.
	 */
	public Bitmap getMaskBuffer() {
		return maskBuffer;
	}

	/**
	 * Sets the visibility state of the keyboard container.
	 * 
	 * @param flag
	 */
	public void setVisible(boolean flag) {
		// Only records the flag; drawing is not affected by it here.
		visible = flag;
	}

	/**
	 * Returns the visibility state of the keyboard container.
	 * 
	 * @return the visibility state.
	 */
	public boolean isVisible() {
		return visible;

	}

	/**
	 * Sets the time in ms for the triggering of a long keypress.
	 * 
	 * @param timeout
	 *            the timeout in ms to be set for long-press
	 */
	public void setLongPressTimeout(Integer timeout) {
		longPressTimeout = timeout;
	}

	/**
	 * Mark all keyboard keys as dirty and request a complete redraw.
	 */
	public void markAllDirty() {
		// Covers the view's current size and schedules onDraw, which then repaints everything
		// inside this area.
		invalidRect.union(0, 0, getWidth(), getHeight());
		this.dirty = true;
		invalidate();
	}

	/**
	 * Grows the dirty area to the given size without invalidate. This suits the offscreen methods,
	 * whose bitmap size the caller chooses.
	 */
	public void markDirty(int width, int height) {
		invalidRect.union(0, 0, width, height);
		dirty = true;
	}

	public void clearDirty() {
		// Empties the area, so a following draw pass clips everything away until something is
		// marked again.
		invalidRect.setEmpty();
		dirty = false;
	}

	/**
	 * Accumulated dirty area in view coordinates, including padding. Every draw method uses it as
	 * its clip, and it is emptied only by redrawBuffer and clearDirty.
	 */
	private Rect invalidRect = new Rect();

	/**
	 * Redraws the keyboard bitmap with the supplied key marked as dirty.
	 * 
	 * @param key
	 *            the Key to mark as dirty
	 */
	public void invalidateKey(Key2 key) {

		// Repaints the bitmap at once for this key, then invalidates only its rectangle on screen.
		// If invalidRect already held a larger area, the single-key test fails and every key
		// inside the clip is repainted. A null key does nothing.
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		if (key == null) {
			return;
		} else {
			currentKey = key;

			invalidRect.union(key.x + paddingLeft, key.y + paddingTop, key.x + key.width + paddingLeft, key.y
					+ key.height + paddingTop);

			redrawBuffer();
			invalidate(key.x + paddingLeft, key.y + paddingTop, key.x + key.width + paddingLeft, key.y + key.height
					+ paddingTop);
		}
	}

	/**
	 * Enables or disables proximity correction.
	 * 
	 * @param enabled
	 *            whether or not the proximity should be enabled
	 * @see #isProximityCorrectionActive()
	 */
	public void setProximityCorrection(boolean enabled) {
		proximityCorrection = enabled;
	}

	/**
	 * Returns true if proximity correction is enabled and the attached
	 * keyboard is compact.
	 */
	protected boolean isProximityCorrectionActive() {
		// Active only when correction is enabled and a compact keyboard is attached.
		return proximityCorrection && keyboard != null && keyboard.isCompactMode();
	}

	/**
	 * Returns the long-press delay: 200 ms while proximity correction is
	 * active, otherwise the long-press timeout.
	 */
	protected int getLongPressDelay() {
		// While correction is active the delay is fixed at 200 ms; otherwise it is the shared
		// static timeout.
		return isProximityCorrectionActive() ? 200 : longPressTimeout;
	}

	public void releaseBuffers() {
		// References are dropped without recycle. A null buffer makes the next onDraw allocate and
		// paint a new bitmap.
		buffer = null;
		bufferCanvas = null;
		currentKey = null;
		clipRect.setEmpty();
	}

	/**
	 * Releases the buffers and clears the highlighted state of the keys.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		releaseBuffers();
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				// Pressed highlights are cleared so keys do not come back highlighted when the
				// view is attached again.
				if (keys[i].highlighted) {
					keys[i].highlighted = false;
				}

			}
		}
	}

	/**
	 * Enables or disables popups for this view.
	 * 
	 * @param popupEnabled
	 */
	public void setPopupEnabled(boolean popupEnabled) {
		this.popupEnabled = popupEnabled;
	}

	protected boolean popupEnabled;
	private Context context;

	public void destroy() {
		// After this call the view has no keyboard, keys, listener or theme. setKeyboard and
		// setTheme must run again before keys can be drawn.
		destroyed = true;
		setBackgroundDrawable(null);
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				keys[i] = null;
			}
		}

		keyboard = null;
		keys = null;

		keyboardActionListener = null;
		theme = null;
	}

	protected float getVerticalCorrection() {
		return verticalCorrection;
	}

	public boolean isPopupShowing() {
		// Always reports no popup.
		return false;
	}

	@SuppressLint("NewApi")
	public void setHardwareLayer(boolean set) {
		// Only turns the hardware layer on; passing false leaves the current layer type unchanged.
		if (!set)
			return;

		// The layer type is set only when DeviceUtils reports support for it.
		if (DeviceUtils.supportsLayerType())
			setLayerType(View.LAYER_TYPE_HARDWARE, null);

	}

	protected int getMaskedAction(MotionEvent event) {
		// Strips the pointer index bits: ACTION_POINTER_DOWN for pointer 1, 0x0105, becomes 0x05.
		return event.getAction() & MotionEvent.ACTION_MASK;
	}

	public void setKeyTextSize(int keyTextSize) {
		// No redraw is triggered, and the next setKeyboard overwrites this value.
		this.keyTextSize = keyTextSize;
	}

}
