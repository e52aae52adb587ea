package com.nordelor.keyboard.input.controller;

import android.content.Context;
import android.os.Message;
import android.view.inputmethod.EditorInfo;

import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.KeyboardSession;
import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.setting.KeyboardSettings;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.facilems.FtInput.CandidateItemInfo;

import java.util.ArrayList;

/**
 * What an input handler needs from the keyboard: the editor, the settings, the keyboard view's
 * layout, and a way to hand its results (messages 4097...) to the candidate bar.
 */
public interface ComposeCallback {
    Context getContext();

    KeyboardSettings getSettings();

    KeyboardSession getSettingsManager();

    KeyboardManager getKeyboardManager();

    EditorConnection getInputConnection();

    EditorInfo getCurrentEditorInfo();

    DrawingContext getDrawingContext();

    ArrayList<InputMethod.AssistSymbol> getAssistSymbols();

    /** Contact names and other words that start with the given text. */
    ArrayList<CandidateItemInfo> getAssociations(String prefix, int recentSize);

    /** Hands the two language packs to the engine. */
    void setLanguagePacks(LanguagePackContext current, LanguagePackContext second);

    /** Results of the handler for the candidate bar. */
    boolean handleMessage(Message message);

    void sendKeyChar(char c);

    void setComposing(boolean composing);

    /** The input mode of the editor's field, see {@link com.nordelor.keyboard.CoolKeyboard#getInputState()}. */
    int getInputMode();

    boolean isCustomLayout();

    boolean isPredictionEnabled();

    boolean isRecorrectionEnabled();

    boolean isInputActive();

    boolean isInputViewShown();

    boolean isItuKeyboard();

    boolean isPasswordField();

    boolean isFullscreenMode();

    boolean isKeyStatEnabled();

    boolean isSessionActive();

    boolean isStopped();

    boolean isShiftLocked();

    boolean isSymbolMode();
}
