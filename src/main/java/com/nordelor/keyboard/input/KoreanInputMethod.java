/*
 * Turns Korean key presses into Hangul text. Each key's jamo is appended to composingText, and
 * engine.GetKoreaResult splits that string into finished syllables, which are committed, and
 * in-progress syllables, which are shown as the single display candidate. inputState drives every
 * handler: 0 sends keys straight to the editor, 1 means composingText holds unfinished jamo, and 4
 * follows a space or candidate commit. handleStatus posts fresh Message objects to uiHandler
 * carrying copies of the candidate and assist lists, so the UI never shares the live lists.
 */
package com.nordelor.keyboard.input;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.input.text.CandidateList;
import com.nordelor.keyboard.input.text.CandidateListData;
import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.input.text.Point2;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.facilems.FtInput.CandidateItemInfo;
import com.facilems.FtInput.KoreaResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KoreanInputMethod extends BaseInputHandler {

  public KoreanInputMethod(ComposeCallback composeCaller, CoolInput engine,
      Handler uiHandler) {
    super(composeCaller, engine, uiHandler);
    this.languageCode = 61;
  }

  @Override public int switchLanguage(LanguagePackContext oldLpc,
      LanguagePackContext lpc) {
    if (imeService != null) {
      // Reloads the assist symbols only when a service is attached, and does so before the base
      // class switches language.
      setAssistSymbols(imeService.getAssistSymbols());
    }
    return super.switchLanguage(oldLpc, lpc);
  }

  @Override public void handleDakuten() {

  }

  /**
   * commitString reads inputState, so the commit must run before the state is zeroed; otherwise
   * the merge into the highlighted item would never happen.
   */
  @Override protected int handleInputText(String text) {
    commitString(text, 0x80000);
    inputState = 0;
    resetState();
    handleStatus(4097, null);
    return 0;
  }

  /**
   * resetState empties displayCandidates first, so with prediction on the list holds only what
   * copyCandidatesToDisplay adds, and the highlight returns to its first entry.
   */
  @Override protected void refreshCandidates() {
    resetState();
    if (imeService.isPredictionEnabled()) {
      if (displayCandidates == null) {
        displayCandidates = new CopyOnWriteArrayList<>();
      } else {
        displayCandidates.clear();
      }
      copyCandidatesToDisplay();
      highlightIndex = 0;
    } else {
      inputState = 0;
    }
  }


  @Override protected int commitCandidate(int candidateIndex) {
    // Indexes the assist symbol values rather than displayCandidates; an out-of-range index
    // commits nothing.
    if (candidateIndex >= 0 && candidateIndex < assistSymbolValues.size()) {
      return handleInputText(assistSymbolValues.get(candidateIndex));
    }

    return 0;
  }

  @Override protected int onCandidateChosen(int candidateIndex) {
    // The item is committed with its own flags, so whether commitString takes its 0x80000 path
    // depends on the item. A null entry is skipped.
    if (candidateIndex >= 0 && candidateIndex < 65535
        && displayCandidates != null
        && candidateIndex < displayCandidates.size()) {
      CandidateItemInfo cii = displayCandidates.get(candidateIndex);
      if (cii == null) {
        return 0;
      }

      commitString(cii.canitem, cii.flags);

    }
    return 0;
  }

  @Override protected int onCandidateSelected(int candidateIndex) {
    return 0;
  }

  @Override protected int getFallbackCode() {
    // Drops the last jamo, so "abc" becomes "ab", while a string of zero or one char becomes
    // empty.
    if (composingText.length() <= 1) {
      composingText = "";
    } else {
      composingText = composingText.substring(0, composingText.length() - 1);
    }
    return 0;
  }

  @Override public int getCandidateMode() {
    return 2;
  }

  int commitString(String rword, int flag) {
    // A null word is ignored. With 0x80000 in state 1, the word changes the highlighted candidate
    // itself: a three-char word with a space in the middle wraps the item, otherwise it is
    // appended, and the whole new item text is committed.
    if (rword == null) {
      return 0;
    }
    if ((flag & 0x80000) != 0) {
      // commit directly
      if (inputState == 1) {
        // merge into the highlighted item while composing
        String cmtword = rword;
        if (highlightIndex < 0 || highlightIndex >= 65535
            || displayCandidates == null
            || highlightIndex >= displayCandidates.size()) {
          return 0;
        }
        CandidateItemInfo cii = displayCandidates.get(highlightIndex);
        if (cii == null) {
          return 0;
        }

        if (cmtword.length() == 3
            && (cmtword.charAt(1) == ' ')) { // pair around the item
          // For example, "( )" around item "X" turns the item into "(X)".
          cii.canitem = cmtword.charAt(0) + cii.canitem + cmtword
              .charAt(2);
        } else {
          cii.canitem = cii.canitem + cmtword;
        }
        InputConnectionUtils.commitText(inputSink, cii.canitem);
      } else {
        if (rword.length() == 3
            && (rword.charAt(1) == ' ')) { // pair: commit both, move cursor between
          // "( )" becomes "()", and key 21 is sent only when commitTextVerified reports success.
          String removeSpaces = "" + rword.charAt(0) + rword.charAt(2);
          if (InputConnectionUtils.commitTextVerified(inputSink,
              removeSpaces)) {
            InputConnectionUtils.sendKeyPress(inputSink, 21);
          }

        } else {
          InputConnectionUtils.commitText(inputSink, rword);
        }
      }
    } else {
      InputConnectionUtils.commitText(inputSink, rword);
    }
    return 0;
  }

  @Override protected int selectCandidate(int candidateIndex) {

    // A negative index is ignored. Otherwise state 1 moves to 4 with refreshed candidates, state 4
    // returns to 0, and any other state is left as it is; a 4097 refresh is posted in every
    // non-negative case.
    if (candidateIndex < 0) {
      return 0;
    }
    onCandidateChosen(candidateIndex);
    if (1 == inputState) {
      inputState = 4;
      refreshCandidates();
    } else if (4 == inputState) {
      inputState = 0;
      resetState();
    }
    handleStatus(4097, null);
    return 0;
  }

  @Override public int onEnter() {
    // While composing, Enter commits the in-progress syllables held in lastCandidate instead of a
    // newline.
    if (1 == inputState) {
      InputConnectionUtils.commitText(inputSink, lastCandidate);
      inputState = 0;
      resetState();
      handleStatus(4097, null);
    } else {
      imeService.sendKeyChar('\n');
    }
    return 0;
  }

  @Override public int onDelete() {

    // In state 0 the delete goes to the editor as key 67, and in state 4 it only clears the
    // post-commit candidates. Otherwise the last jamo is removed and the composition is rebuilt.
    if (inputState == 0) {
      InputConnectionUtils.sendKeyPress(inputSink, 67);
    } else if (4 == inputState) {
      inputState = 0;
      resetState();
      handleStatus(4097, null);
    } else {
      if (composingText.length() <= 1) {
        composingText = "";
      } else {
        composingText = composingText
            .substring(0, composingText.length() - 1);
      }
      if (composingText.length() == 0) {
        inputState = 4;
        refreshCandidates();
      } else {
        // Passing null sends onKeyboardChanged down its plain path, with no nearby-key check,
        // recomputing from the shortened jamo string.
        onKeyboardChanged((KeyInfo) null);
      }
      handleStatus(4097, null);
    }
    return 0;
  }

  @Override public int handleSpace() {

    // 4100 is posted only when the input view is hidden, and then before any commit.
    if (!imeService.isInputViewShown()) {
      this.handleStatus(4100, null);
    }
    if (inputState == 0) {
      InputConnectionUtils.commitText(inputSink, " ");
    } else {
      if (4 == inputState) {
        InputConnectionUtils.commitText(inputSink, " ");
        inputState = 0;
        resetState();
      } else {
        if (highlightIndex < 0 || highlightIndex >= 65535
            || displayCandidates == null
            || highlightIndex >= displayCandidates.size()) {
          return 0;
        }

        CandidateItemInfo cii = displayCandidates.get(highlightIndex);
        if (cii == null) {
          return 0;
        }
        // The highlighted syllables are committed with a trailing space, after which candidates
        // are refreshed in state 4.
        commitString(cii.canitem + " ", cii.flags);

        inputState = 4;
        refreshCandidates();
      }
      handleStatus(4097, null);
    }
    return 0;
  }

  @Override public int sendKeyCode(int keyCode, int dir) {
    // keyCode 1 sets the highlight to dir, or to 0 when dir is negative. keyCode 8 posts the
    // assist words, and every other code is ignored.
    if (keyCode == 1) {
      if (dir >= 0) {
        highlightIndex = dir;
      } else {
        highlightIndex = 0;
      }

    } else if (keyCode == 8) {
      this.handleStatus(4112, 0);
    }
    return 0;
  }

  @Override public int getStatusCode() {
    // Flushes any composition. In state 1 the highlighted item is committed; index 0 is used when
    // the highlight is 0 or less or past the list, so size 2 with highlight 5 commits item 0. An
    // empty commit is sent when no candidates exist, and the method then resets to state 0.
    if (inputState == 0) {
      return 0;
    }
    if (inputState == 1) {
      String commitStr = "";
      if (displayCandidates != null && displayCandidates.size() > 0) {
        int dir = 0;
        if (displayCandidates.size() > highlightIndex
            && highlightIndex > 0) {
          dir = highlightIndex;
        }
        CandidateItemInfo cii = displayCandidates.get(dir);
        commitStr = cii.canitem;
      }

      InputConnectionUtils.commitText(inputSink, commitStr);

    }
    inputState = 0;
    resetState();
    handleStatus(4097, null);
    return 0;
  }

  @Override public void onHide() {
    // A refresh is posted only in state 4.
    if (inputState == 4) {
      handleStatus(4097, null);
    }
  }

  @Override public void onRelease() {
    if (inputState == 4) {
      handleStatus(4097, null);
    }
  }

  @Override public void onAssistSymbols(List<InputMethod.AssistSymbol> symbols) {
    setAssistSymbols(symbols);
  }

  @Override void onCleanUp() {
    // Posts a 4099 message carrying the point (7, 1).
    Point2 keyDownUp = new Point2();
    keyDownUp.x = 7;
    keyDownUp.y = 1;
    this.handleStatus(4099, keyDownUp);
  }

  @Override protected int handleStatus(int what, Object data) {
    // Unknown codes build a message but post nothing, and the method returns 0 for every code.
    Message msg = new Message();
    msg.what = what;
    switch (what) {
      case 4097:
        CandidateList cl = new CandidateList();
        cl.tag = data;
        if (assistDisplay == null) {
          cl.words = null;
        } else {
          // New lists are copied here so later clears by resetState do not empty what the UI
          // already received. An empty candidate list is sent as null.
          cl.words = new ArrayList<String>(assistDisplay);
        }
        if (displayCandidates == null) {
          cl.candidates = null;
        } else {
          if (displayCandidates.size() > 0) {
            cl.candidates = new ArrayList<CandidateItemInfo>(
                displayCandidates);
          } else {
            cl.candidates = null;
          }
        }

        cl.text = new String(lastCandidate);

        // One zero offset is sent per char of the text; lastCandidate must be non-null, which
        // resetState keeps by setting it to "".
        cl.segmentOffsets = new int[cl.text.length()];
        for (int i = 0; i < cl.segmentOffsets.length; i++) {
          cl.segmentOffsets[i] = 0;
        }

        cl.endIndex = paused;
        msg.obj = cl;
        uiHandler.sendMessage(msg);
        break;
      case 4112:
        CandidateListData cld = new CandidateListData();

        if (assistDisplay != null && assistDisplay.size() > 0) {
          cld.words = new ArrayList<String>(assistDisplay);
        } else {
          cld.words = null;
        }
        msg.obj = cld;
        uiHandler.sendMessage(msg);
        break;
      case 4100:
        uiHandler.sendMessage(msg);
        break;
      case 4099:
        Point2 cands;
        if (data != null) {
          cands = (Point2) data;
        } else {
          cands = new Point2();
          cands.x = 0;
          cands.y = 0;
        }
        msg.obj = cands;
        uiHandler.sendMessage(msg);
        break;
      default:
        break;
    }
    return 0;
  }

  @Override protected void resetState() {
    paused = 0;
    composingText = "";
    lastCandidate = "";
    // candidateIndexes is cleared without a null check, so it must already exist.
    candidateIndexes.clear();
    if (displayCandidates != null) {
      displayCandidates.clear();
    }

    resetCandidates();

  }

  /**
   * Rebuilds displayCandidates as exactly one item from the current jamo. A null engine result
   * leaves the list, lastCandidate and candidateIndexes empty.
   */
  private void onKeyboardChanged(KeyInfo keyinfor) {
    if (displayCandidates == null) {
      displayCandidates = new CopyOnWriteArrayList<>();
    } else {
      displayCandidates.clear();
    }
    koreaResult = engine.GetKoreaResult(composingText, 0);

    if (koreaResult == null) {
      displayCandidates.clear();
      lastCandidate = "";
      candidateIndexes.clear();
      return;
    }

    CandidateItemInfo cii = new CandidateItemInfo();


    // When the key has several nearby chars, including zero, the finished syllables are committed
    // only if swapping the last jamo for each other nearby char gives the same outputSyllables.
    if (keyinfor != null && keyinfor.nearbyChars != null
        && keyinfor.nearbyChars.length != 1) {
      if (koreaResult.outputSyllables != null
          && !TextUtils.equals(koreaResult.outputSyllables, "")) {
        String historyJamos = "";
        if (composingText.length() > 1) {
          historyJamos = composingText
              .substring(0, composingText.length() - 1);
        }
        // commit only if every alternative key yields the same syllables
        int i = 0;
        // The loop stops at the first mismatch, so i equals the length only when every alternative
        // agrees; with zero nearby chars it never runs and the commit proceeds.
        for (; i < keyinfor.nearbyChars.length; i++) {
          char alt = keyinfor.nearbyChars[i];
          if (alt != keyinfor.keyChar) {
            String altComposingText = historyJamos + alt;
            KoreaResult altResult = engine
                .GetKoreaResult(altComposingText, 0);
            if (altResult == null || altResult.outputSyllables == null || TextUtils
                .equals(altResult.outputSyllables, "")
                || !TextUtils.equals(altResult.outputSyllables,
                koreaResult.outputSyllables)) {
              break;
            }
          }
        }
        if (i == keyinfor.nearbyChars.length) {
          commitString(koreaResult.outputSyllables, 0);
          if (koreaResult.jamosUsedLen > 0) {
            if (koreaResult.jamosUsedLen < composingText.length()) {
              // Removes from the front the jamosUsedLen chars consumed by the committed syllables,
              // keeping the rest for further composition.
              composingText = composingText
                  .substring(koreaResult.jamosUsedLen,
                      composingText.length());
            } else {
              composingText = "";
            }
          }
          cii.canitem = koreaResult.editSyllables;
        } else {
          // When the alternatives disagree, nothing is committed and composingText stays whole, so
          // the candidate shows the finished syllables followed by the in-progress ones.
          cii.canitem = koreaResult.outputSyllables
              + koreaResult.editSyllables;
        }
      } else {
        cii.canitem = koreaResult.editSyllables;
      }
    } else {
      if (koreaResult.outputSyllables != null
          && !koreaResult.outputSyllables.equals("")) {
        commitString(koreaResult.outputSyllables, 0);
      }
      if (koreaResult.jamosUsedLen > 0) {
        if (koreaResult.jamosUsedLen < composingText.length()) {
          composingText = composingText
              .substring(koreaResult.jamosUsedLen,
                  composingText.length());
        } else {
          composingText = "";
        }
      }
      cii.canitem = koreaResult.editSyllables;
    }
    cii.flags |= 0x100000;
    // lastCandidate mirrors the item text, which is what onEnter commits and handleStatus sends as
    // text.
    lastCandidate = cii.canitem;
    highlightIndex = 0;
    displayCandidates.add(cii);
  }

  /**
   * Holds the last engine result; it is overwritten on each onKeyboardChanged call.
   */
  KoreaResult koreaResult;

  @Override public int handleKeyList(List<KeyInfo> keyInfoList) {
    int keyCount = keyInfoList.size();
    for (int i = 0; i < keyCount; i++) {
      KeyInfo info = keyInfoList.get(i);

      // Each key is copied with its nearbyChars and composed one at a time, so syllables can be
      // committed partway through the list.
      KeyInfo input = new KeyInfo(info.keyCode, info.keyChar, info.alternatives);
      input.nearbyChars = info.nearbyChars;

      composingText += input.keyChar;
      onKeyboardChanged(input);
    }
    // State 1 and a refresh follow only when jamo remain; otherwise inputState keeps its previous
    // value.
    if (composingText.length() > 0) {
      inputState = 1;
      handleStatus(4097, null);
    }

    // onCleanUp runs after the keys only when getLayoutType returns 1.
    if (getLayoutType() == 1) {
      onCleanUp();
    }
    return 0;
  }
}
