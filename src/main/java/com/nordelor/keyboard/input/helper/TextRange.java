package com.nordelor.keyboard.input.helper;

/**
 *  文字范围类
 */
public final class TextRange {

	/* 以下成员为光标处的文字以及单词位置信息 */
	/** Text around the cursor */
	private final CharSequence textAtCursor;
	/** Start index of the word within textAtCursor */
	public final int wordStart;
	/**	End index of the word within textAtCursor */
	public final int wordEnd;
	/** Index of the cursor position within the textAtCursor*/
	public final int cursorIndex;

	/** Indicates whether textAtCursor includes any URL spans*/
	public final boolean hasUrlSpans;

	/** Text between wordStart and wordEnd */
	public final CharSequence word;

	/** 获取当前光标前的文本长度，若无光标前内容则返回0 */
	public int getLengthBeforeCursor() {
		// Range is 0 to the word length, since the constructor keeps wordStart <= cursorIndex <=
		// wordEnd.
		return cursorIndex - wordStart;
	}

	/** 获取当前光标后的文本长度，若无光标后内容则返回0 */
	public int getLengthAfterCursor() {
		return wordEnd - cursorIndex;
	}

	/** 获取光标所在单词的长度，若无单词则返回0 */
	public int getWordLength() {
		// The word is never null, since the constructor always sets it.
		return word.length();
	}

	/** 单词非空且光标未处于单词末尾时返回true */
	public boolean isCursorInWord() {
		// A cursor at wordEnd counts as outside the word, even when the word is non-empty.
		return word != null && word.length() > 0 && cursorIndex < wordEnd;
	}

	public TextRange(CharSequence  textAtCursor, int wordStart, int wordEnd, int cursorIndex, boolean hasUrlSpans) {

		// Enforces 0 <= wordStart <= cursorIndex <= wordEnd <= text length. A null text throws
		// NullPointerException.
		if (wordStart < 0 || cursorIndex < wordStart || cursorIndex > wordEnd || wordEnd > textAtCursor.length()) {
			throw new IndexOutOfBoundsException();
		}
		this.textAtCursor = textAtCursor;
		this.wordStart = wordStart;
		this.wordEnd = wordEnd;
		this.cursorIndex = cursorIndex;
		this.hasUrlSpans = hasUrlSpans;
		// The word is taken once at construction from the given text.
		this.word = this.textAtCursor.subSequence(this.wordStart, this.wordEnd);
	}

	@Override
	public String toString() {
		return "TextRange: " + " mTextAtCursor = " + textAtCursor + " mWordAtCursorStartIndex = " + wordStart + " mWordAtCursorEndIndex= " + wordEnd + " mCursorIndex= " + cursorIndex + " mWord = " + word + " mHasUrlSpans = " + hasUrlSpans;
	}
}
