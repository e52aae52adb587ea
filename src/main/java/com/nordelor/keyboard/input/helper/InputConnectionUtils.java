/*
 * Wraps an EditorConnection to read the editor's text, send a soft-keyboard key press and commit
 * text. Both commit methods wrap the commit in a batch edit and then set
 * LanguageDownloadChecker.downloadChecked. Small string, array and char helpers sit alongside.
 */
package com.nordelor.keyboard.input.helper;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;
import com.nordelor.keyboard.language.downloadzip.controller.LanguageDownloadChecker;

import java.util.Locale;

/**
 * 输入连接帮助工具类
 *
 */
public class InputConnectionUtils {

	/**
	 * 获取编辑框中所有的文本
	 * 
	 * @param editorConnection 输入连接
	 * @return 编辑框文本，获取不到时返回null
	 */
	public static CharSequence getAllText(EditorConnection editorConnection) {
		if (editorConnection != null) {
			// Flags 0 ask for a one-time snapshot; null comes back for a null connection or when
			// the editor gives no extracted text.
			ExtractedText text = editorConnection.getExtractedText(new ExtractedTextRequest(),
					0);
			if (text != null)
				return text.text;
		}
		return null;
	}

	/**
	 * 发送按键事件
	 * @param inputConnection 输入连接
	 * @param getKeyCodeParams 按键码
	 */
	public static void sendKeyPress(EditorConnection inputConnection,
			int getKeyCodeParams) {
		long eventTime = SystemClock.uptimeMillis();
		// The down and up events share eventTime as their down time, so they read as one press;
		// device id -1 and zero meta and scan codes mark a virtual key.
		inputConnection.sendKeyEvent(new KeyEvent(eventTime, eventTime,
				KeyEvent.ACTION_DOWN, getKeyCodeParams, 0, 0, -1, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
		inputConnection.sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime,
				KeyEvent.ACTION_UP, getKeyCodeParams, 0, 0, -1, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
	}

	/**
	 * 将指定字符串提交到编辑框
	 * @param editorConnection 输入连接
	 * @param commitString 提交的字符串
	 */
	public static void commitText(EditorConnection editorConnection, String commitString) {
		if (editorConnection == null || commitString == null || commitString.length() <= 0)
			return;
		editorConnection.beginBatchEdit();
		// Cursor position 1 leaves the cursor just after the committed text; null or empty input
		// returns earlier without setting the flag.
		editorConnection.commitText(commitString, 1);
		editorConnection.endBatchEdit();

		LanguageDownloadChecker.downloadChecked = true;
	}

	/**
	 * 提交字符串并校验提交结果
	 */
	public static boolean commitTextVerified(EditorConnection editorConnection, String text) {
		if (editorConnection == null || text == null || text.length() <= 0)
			return false;

		CharSequence srcText = InputConnectionUtils.getAllText(editorConnection);

		editorConnection.beginBatchEdit();
		editorConnection.commitText(text, 1);
		editorConnection.endBatchEdit();

		LanguageDownloadChecker.downloadChecked = true;

		// Reads back as many chars as were committed: for "ab" plus "c" this is "c", which
		// matches; a null reply is also accepted.
		CharSequence insertedText = editorConnection.getTextBeforeCursor(text.length(), 0);
		boolean contentCorrect = insertedText == null || insertedText.equals(text);
		if (!contentCorrect)
			return false;

		CharSequence finalInputConnectionText = InputConnectionUtils.getAllText(editorConnection);

		// True when no snapshot was taken or the whole text now differs from it, so "ab" becoming
		// "abc" passes while an unchanged "ab" fails.
		boolean noContentOmission = srcText == null || !srcText.equals(finalInputConnectionText);

		return noContentOmission;
	}

	/**
	 * 反转字符串
	 * @param originalString 原始字符串
	 * @return 反转后的字符串
	 */
	public static String reverseString(String originalString) {
		if(originalString==null){
			return originalString;
		}
		String result = "";
		for (int i = originalString.length() - 1; i >= 0; i--) {
			result = result + originalString.charAt(i);
		}
		return result;
	}
	
	/**
	 * 复制数组的指定部分
	 * @param original 要复制的数组
	 * @param start  开始索引
	 * @param end 结束索引
	 * @return 复制出来的部分
	 */
	public static int[] copyOfRange(int[] original, int start, int end) {
		// The result has length end - start and is zero-padded past the source: length 3, start 1,
		// end 5 gives 4 ints, the last 2 zero; a start equal to the length yields all zeros.
		if (end < 0) {
			throw new NegativeArraySizeException();
		}
		if (start > end) {
			throw new IllegalArgumentException();
		}
		int originalLength = original.length;
		if (start < 0 || start > originalLength) {
			throw new ArrayIndexOutOfBoundsException();
		}
		int resultLength = end - start;
		int copyLength = Math.min(resultLength, originalLength - start);
		int[] result = new int[resultLength];
		System.arraycopy(original, start, result, 0, copyLength);
		return result;
	}

	public static char toUpperChar(char c, Locale locale) {
		// Uppercasing through a String applies the locale's rules and keeps only the first char,
		// so 'ß' gives 'S' from "SS", and 'i' under a Turkish locale gives 'İ'.
		return ("" + c).toUpperCase(locale).charAt(0);
	}
}
