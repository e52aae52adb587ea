/*
 * Turns negative edit-action codes into caret, selection and clipboard operations on the current
 * editor. dispatchAction routes each code to one private method, and each editing operation
 * refreshes the shared EditorConnection before acting; a changed connection instance clears the
 * selection flag. That flag is the mode the movement methods branch on: off, arrow keys move the
 * caret; on, they extend or shrink the selection. setSelecting keeps the flag and the keyboard's
 * candidate enablement in step, and queues stopSelectingText on the main looper when selection
 * mode ends.
 */
package com.nordelor.keyboard.input;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;

public class EditActionHandler {
	/**
	 * Receives key codes, typed characters and candidate enablement; release sets it to null.
	 */
	KeyboardManager keyboardManager = null;
	/**
	 * True while movement keys should change the selection instead of moving the caret; only
	 * setSelecting turns it on, and refreshConnection clears it when the connection changes.
	 */
	boolean selecting;

	private EditorConnection connection;

	public EditActionHandler(KeyboardManager keyboardManager) {
		this.keyboardManager = keyboardManager;
		// Runnables posted here run on the application's main looper, after the current call has
		// returned.
		mainHandler = new Handler(CoolKeyboardApplication.getAppContext().getMainLooper());
	}

	// 获取ExtractedText
	private ExtractedText getExtractedText() {
		ExtractedTextRequest request = new ExtractedTextRequest();
		// With flags 0 the editor is not asked to keep sending updates; callers treat a null
		// snapshot as no text available.
		return connection.getExtractedText(request, 0);
	}

	private Handler mainHandler;

	private void resetSelectionFlag() {
		selecting = false;
	}

	/**
	 * Re-reads the shared connection on every call, so the handler follows whichever field is
	 * current. A new instance means any earlier selection mode belonged to the old field, so only
	 * the flag is cleared here, without touching candidate enablement. Returns false when no
	 * connection exists.
	 */
	private boolean refreshConnection() {
		EditorConnection old = connection;
		connection = EditorConnection.getInstance();
		if (old != connection)
			resetSelectionFlag();
		return connection != null;
	}

	// 结束选择
	public void stopSelection() {
		if (!refreshConnection())
			return;
		setSelecting(false);
		// Sent at once here; setSelecting has also queued the same action for a later looper turn.
		connection.performContextMenuAction(android.R.id.stopSelectingText);
		resetSelectionFlag();
	}

	// 发送按键码
	private void sendKeyCode(int keyCode) {
		// The result is ignored: the key goes through the keyboard manager even when no connection
		// exists.
		refreshConnection();
		keyboardManager.sendKeyCode(keyCode);
	}

	// 复制
	private void copySelection() {
		if (!refreshConnection())
			return;
		ExtractedText extractedText = getExtractedText();
		// Runs only for a non-empty selection; a collapsed caret or a missing snapshot leaves the
		// clipboard and selection mode untouched.
		if (null != extractedText && extractedText.selectionEnd != extractedText.selectionStart
				&& extractedText.text != null) {
			connection.performContextMenuAction(android.R.id.copy);

			// 将光标移到选择区域的尾部
			int selectionStart = extractedText.selectionStart > extractedText.selectionEnd ? extractedText.selectionStart
					: extractedText.selectionEnd;
			connection.setSelection(selectionStart, selectionStart);
			setSelecting(false);
		}
	}

	// 粘贴
	private void pasteText() {
		if (!refreshConnection())
			return;
		connection.performContextMenuAction(android.R.id.paste);
		setSelecting(false);
	}

	// 剪切
	private void cutSelection() {
		if (!refreshConnection())
			return;
		ExtractedText extractedText = getExtractedText();
		// A missing snapshot or a collapsed selection ends the cut without leaving selection mode.
		if (extractedText == null) {
			return;
		}

		if (extractedText != null && extractedText.selectionEnd == extractedText.selectionStart) {
			return;
		}
		connection.performContextMenuAction(android.R.id.cut);
		setSelecting(false);
	}

	// 删除字符
	private void deleteChar() {
		if (!refreshConnection())
			return;
		sendKeyCode(KeyEvent.KEYCODE_DEL);
	}

	// 输入空格
	private void inputSpace() {
		if (!refreshConnection())
			return;
		// The space goes through the keyboard manager like a typed key, then selection mode ends.
		keyboardManager.dispatchKeyboardKey(' ');
		setSelecting(false);
	}

	// 将光标移到尾部
	private void moveToEnd() {
		if (!refreshConnection())
			return;
		ExtractedText extractedText = getExtractedText();
		if (null != extractedText && null != extractedText.text) {
			// In selection mode the anchor stays and the end jumps to the text length, e.g.
			// selection 3..5 in 10 characters becomes 3..10; otherwise the caret collapses at the
			// end inside one batch edit.
			if (selecting) {
				connection.setSelection(extractedText.selectionStart, extractedText.text.length());
			} else {
				connection.beginBatchEdit();
				connection.setSelection(extractedText.text.length(), extractedText.text.length());
				connection.endBatchEdit();
			}
		}
	}

	// 切换选择状态
	private void toggleSelection() {
		if (!refreshConnection())
			return;
		// Turning on only sets the flag, so later moves keep selectionStart fixed. Turning off
		// collapses the caret to selectionStart, keeping neither the range nor its far end.
		if (!selecting) {
			setSelecting(true);
		} else {
			ExtractedText extractedText = getExtractedText();
			if (extractedText != null && extractedText.selectionStart >= 0) {
				connection.setSelection(extractedText.selectionStart, extractedText.selectionStart);
			}
			setSelecting(false);
		}
	}

	// 取消选择，并使全选
	private void selectAll() {
		if (!refreshConnection())
			return;
		// Leaves the editor's own selecting mode first, while this handler's flag stays as it is.
		if (selecting) {
			connection.performContextMenuAction(android.R.id.stopSelectingText);
		}
		ExtractedText extractedText = getExtractedText();
		if (extractedText != null && extractedText.text != null) {

			int begin = extractedText.selectionStart;
			int end = extractedText.selectionEnd;
			// Text already fully selected: only make sure the flag is on, skipping the caret reset
			// and the posted action.
			if (begin == 0 && end == extractedText.text.length()) {
				if (!selecting) {
					setSelecting(true);
				}
				return;
			}
			// 先将光标至于开头，再全选
			connection.setSelection(0, 0);
			mainHandler.post(new Runnable() {
				public void run() {
					if (connection != null)
						connection.performContextMenuAction(android.R.id.selectAll);
				}
			});

			if (!selecting) {
				setSelecting(true);
			}
		}
	}

	// 取消选择，并全选，最后使用KEYCODE_DEL删除
	private void clearText() {
		if (!refreshConnection())
			return;
		if (selecting) {
			connection.performContextMenuAction(android.R.id.stopSelectingText);
		}
		// Select-all followed by a DEL key empties the field; deleteChar refreshes the connection
		// again before sending.
		connection.performContextMenuAction(android.R.id.selectAll);
		deleteChar();
		if (selecting) {
			setSelecting(false);
		}
	}

	// 光标移到开头
	private void moveToStart() {
		if (!refreshConnection())
			return;
		// In selection mode only the moving end goes to 0, so the anchor stays and the range grows
		// backwards; otherwise the caret moves to 0 in a batch edit.
		if (selecting) {
			ExtractedText extractedText = getExtractedText();
			if (null != extractedText && null != extractedText.text) {
				connection.setSelection(extractedText.selectionStart, 0);
			} else {
				return;
			}
		} else {
			connection.beginBatchEdit();
			connection.setSelection(0, 0);
			connection.endBatchEdit();
		}
	}

	// 光标左移，选择状态下将选区末端左移一个字符
	private void deleteBeforeCursor() {
		if (!refreshConnection())
			return;
		if (selecting) {
			ExtractedText extractedText = getExtractedText();
			// Nothing happens when the selection end is already at 0.
			if (extractedText != null && extractedText.text != null && extractedText.selectionEnd != 0) {
				// With the anchor at 0 the end steps back one char unit, with no surrogate check.
				if (extractedText.selectionStart == 0) {
					connection.setSelection(extractedText.selectionStart, extractedText.selectionEnd - 1);
				} else {
					CharSequence ss = extractedText.text.subSequence(0, extractedText.selectionEnd);
					if (TextUtils.isEmpty(ss))
						return;
					// Reads the whole code point before the end so a surrogate pair shrinks the
					// range by two units, e.g. "ab" plus one emoji with selection 1..4 becomes
					// 1..2.
					int cp = Character.codePointBefore(ss, ss.length());
					if (Character.isSupplementaryCodePoint(cp)) {
						connection.setSelection(extractedText.selectionStart, extractedText.selectionEnd - 2);
					} else {
						connection.setSelection(extractedText.selectionStart, extractedText.selectionEnd - 1);
					}
				}
			}
		} else {
			sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
		}
	}

	// 下移
	private void moveDown() {
		// Short-circuits, so outside selection mode this is a plain arrow key; sendKeyCode still
		// refreshes the connection.
		if (!selecting || !refreshConnection()) {
			sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			return;
		}
		// A shift press and release bracket the arrow key so the editor treats it as a shifted
		// move; both events use eventTime as their down time, and the release carries the current
		// uptime.
		long eventTime = SystemClock.uptimeMillis();
		KeyEvent keydown = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0,
				KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		connection.sendKeyEvent(keydown);
		sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
		KeyEvent keyup = new KeyEvent(eventTime, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		connection.sendKeyEvent(keyup);
	}

	// 右移
	private void moveRight() {
		if (!refreshConnection())
			return;
		if (selecting) {
			ExtractedText extractedText = getExtractedText();
			// Extends the end by one char unit until it reaches the text length.
			if (null != extractedText && null != extractedText.text && extractedText.selectionEnd != extractedText.text.length()) {
				connection.setSelection(extractedText.selectionStart, extractedText.selectionEnd + 1);
			}
		} else {
			sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
	}

	// 上移动
	private void moveUp() {
		// Same shift-wrapped arrow as moveDown, in the upward direction.
		if (!selecting || !refreshConnection()) {
			sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
			return;
		}
		long eventTime = SystemClock.uptimeMillis();
		KeyEvent keydown = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0,
				KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		connection.sendKeyEvent(keydown);
		sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
		KeyEvent keyup = new KeyEvent(eventTime, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		connection.sendKeyEvent(keyup);
	}

	// 按TAB键
	private void pressTab() {
		// The key is sent first, then selection mode ends.
		sendKeyCode(KeyEvent.KEYCODE_TAB);
		setSelecting(false);
	}

	// 按删除键
	private void pressDelete() {
		sendKeyCode(KeyEvent.KEYCODE_DEL);
		setSelecting(false);

	}

	public void clearSelection() {
		if (!refreshConnection())
			return;
		// Stops the editor's selection at once; the flag is cleared only when a text snapshot is
		// available, so without one the handler stays in selection mode.
		connection.performContextMenuAction(android.R.id.stopSelectingText);
		ExtractedText extractedText = getExtractedText();
		if (null != extractedText && null != extractedText.text && selecting) {
			setSelecting(false);
		}
	}

	// 设置选择状态
	private void setSelecting(boolean b) {
		// Without a connection neither the flag nor candidate enablement changes.
		if (!refreshConnection())
			return;
		// setCandidatesEnabled always receives the same value the flag is about to take.
		keyboardManager.setCandidatesEnabled(b);
		selecting = b;
		// Only leaving selection mode queues stopSelectingText; entering it sends nothing to the
		// editor.
		if (!b) {
			mainHandler.post(new Runnable() {
				public void run() {
					if (connection != null)
						connection.performContextMenuAction(android.R.id.stopSelectingText);
				}
			});
		}
	}

	public void release() {
		// Queued runnables see the null connection and do nothing.
		connection = null;
		this.keyboardManager = null;
	}

	public void dispatchAction(int action) {
		// Each listed negative code maps to one operation; any other code is ignored.
		// stopSelection and clearSelection are reached directly, not through this switch.
		switch (action) {
		case -134:
			toggleSelection();
			break;
		case -133:
			selectAll();
			break;
		case -135:
			clearText();
			break;
		case -136:
			moveToStart();
			break;
		case -137:
			moveToEnd();
			break;
		case -138:
			copySelection();
			break;
		case -139:
			cutSelection();
			break;
		case -140:
			pasteText();
			break;
		case -141:
			moveUp();
			break;
		case -143:
			deleteBeforeCursor();
			break;
		case -142:
			moveDown();
			break;
		case -144:
			moveRight();
			break;
		case -145:
			pressTab();
			break;
		case -148:
			inputSpace();
			break;
		case -147:
			pressDelete();
			break;
		}
	}
}
