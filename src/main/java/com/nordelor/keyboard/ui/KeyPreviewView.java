/*
 * Shows one key's label in large, centred text for the key preview, upper-casing single characters
 * while the keyboard is shifted.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.nordelor.keyboard.keyboard.internal.KeyPreviewParams;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.nordelor.keyboard.ui.frame.Key2;

import java.util.Locale;

/**
 * The preview of a pressed key shown above it: the key's label, in capitals while shifted.
 */
public class KeyPreviewView extends TextView {
    public KeyPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
    }

    public void bind(DrawingContext keyboard, Key2 key, KeyPreviewParams params, Locale locale) {
        // labelText wins over label; a key with neither clears the preview.
        CharSequence label = key.labelText != null ? key.labelText : key.label;
        if (label == null) {
            setText(null);
            return;
        }
        String text = label.toString();
        // Only one-character labels are upper-cased, so word labels keep their case. The given
        // locale matters for letters such as the Turkish i; without one, the default locale is
        // used.
        if (keyboard != null && keyboard.getShiftState() != 0 && text.length() == 1) {
            text = locale != null ? text.toUpperCase(locale) : text.toUpperCase();
        }
        setText(text);
    }
}
