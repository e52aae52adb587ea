/*
 * A TextView that takes its typeface from a font file in the app's assets, named either by the
 * font XML attribute or through setFont or applyFont. Typefaces are loaded through a per-view
 * InstanceCache keyed by file name. Its creator reads the file from assets only the first time a
 * name is asked for, and the result is reused for later requests.
 */
package com.cs.bd.luckydog.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cs.bd.luckydog.core.res.Styleables;
import flow.frame.util.InstanceCache;
import flow.frame.util.callback.Func2;

/**
 * 自定义字体的 {@link TextView}.
 */

@SuppressLint("AppCompatCustomView")
public class FontTextView extends TextView {

	/**
	 * Typeface cache
	 */
	private final InstanceCache<Typeface, String> typefaceCache = new InstanceCache<Typeface, String>()
			.setCreator(new Func2<Class<? extends Typeface>, String, Typeface>() {
				@Override
				public Typeface call(Class<? extends Typeface> cls, String fontName) {
					// The font name is an asset path, such as a .ttf file name, resolved against
					// this view's context.
					return Typeface.createFromAsset(getContext().getAssets(), fontName);
				}
			});

	public FontTextView(Context context) {
		this(context, null);
	}

	public FontTextView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.FontTextView);
		String fontName = typedArray.getString(Styleables.FontTextView_font);
		typedArray.recycle();
		// A missing or empty attribute leaves the platform's default typeface in place.
		if (!TextUtils.isEmpty(fontName)) {
			setFont(fontName);
		}

	}

	public void setFont(String fontName) {
		applyFont(fontName, false);
	}

	public void applyFont(String fontName, boolean overrideFont) {
		// The overrideFont flag does not change this path; the typeface always comes from the
		// cache lookup.
		Typeface typeface = typefaceCache.get(Typeface.class, fontName);
		setTypeface(typeface);
	}
}
