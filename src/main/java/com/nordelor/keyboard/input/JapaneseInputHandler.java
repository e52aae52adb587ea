/*
 * Runs Japanese composition for the keyboard. Typed keys build a composing string, and on the
 * built-in layout the romaji at its end is turned into kana. Each change requeries both the native
 * engine through GetJaCandidateData and the JapaneseUDB user dictionary, then merges them with
 * derived kana and Latin case forms into displayCandidates. Results reach the UI only as Messages
 * posted by handleStatus, mainly 4097 for the list and preview and 4099 for the highlight.
 * inputState drives every handler (0 passes text straight to the editor, 1 composes, 5 is
 * composing with conversion turned on by space, 3 shows follow-up words after a commit, 4 shows
 * the base list), and composingText, keyBuffer, rawInput, spanLengths and composeLength are kept
 * in step so commits and deletes remove the matching raw keys.
 */
package com.nordelor.keyboard.input;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.nordelor.keyboard.AppFlags;
import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.input.text.CandidateList;
import com.nordelor.keyboard.input.text.CandidateListData;
import com.nordelor.keyboard.input.text.ComposingText;
import com.nordelor.keyboard.input.text.KanaTables;
import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.input.text.NewCandidates;
import com.nordelor.keyboard.input.text.Point2;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.language.downloadzip.controller.LanguageDownloadChecker;
import com.nordelor.keyboard.theme.ThemeScale;
import com.facilems.FtInput.CandidateItemInfo;
import com.facilems.FtInput.JaFtjQueryInfo;
import com.facilems.FtInput.JaftjCandInfo;
import com.facilems.FtInput.JaftjResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JapaneseInputHandler
  extends BaseInputHandler
{
  protected final int bufferSize = 256;
  /**
   * Count passed to every requery made through refreshCandidates(0, candidateLimit); queryFromDb
   * copies it into the engine query as the number of candidates requested.
   */
  protected int candidateLimit = 200;
  /**
   * Replaced by the theme's key count in switchLanguage whenever that count is positive.
   */
  protected int pageSize = 20;
  /**
   * How many candidates the UI has already received: the 4104 message sends only displayCandidates
   * from this index on, and each list message resets it to the engine result's count, or 0 when
   * there is no result.
   */
  protected int sentCount = 0;
  /**
   * Count requested by the last queryFromDb; set back to 0 together with the rest of the composing
   * state.
   */
  protected int lastRequestCount = 0;
  /**
   * Sent to the UI as the x and y of a Point2 in the 4099 message; both are -1 after a reset.
   */
  protected int highlightStart = -1;
  protected int highlightEnd = -1;
  /**
   * Copied from the layout type: 1 upper-cases only the next typed key and then drops back to 0,
   * while 2 upper-cases every key until the layout changes or the state is reset.
   */
  protected int shiftMode = 0;
  /**
   * Number of leading composingText characters that convertRomaji has already accounted for in
   * spanLengths; characters past it are raw keys still waiting for conversion.
   */
  private int composeLength = 0;
  /**
   * Key labels in typing order, trimmed in step with keyBuffer whenever composed characters are
   * committed or deleted.
   */
  private String rawInput = "";
  /**
   * One flag per character of lastCandidate, 1 for the converted head to be underlined; copied
   * into the list and composing-text messages. It has the same 256 slots as the cap handleKeyList
   * puts on composingText.
   */
  protected int[] underlineFlags = new int[256];
  private JaFtjQueryInfo queryInfo;
  /**
   * Maps a romaji string to its kana; switchLanguage loads it only for the built-in layout, and
   * convertRomaji reads it directly, so it has to be loaded before keys reach that path.
   */
  HashMap<String, String> romajiMap = null;
  /**
   * Typed characters exactly as entered (upper-cased under shift), without romaji conversion; it
   * feeds the Latin case variants and is trimmed by the raw counts held in spanLengths.
   */
  String keyBuffer = new String();
  // number of raw key characters behind each converted character
  private int[] spanLengths = new int[256];
  /**
   * Latest engine result from GetJaCandidateData; when it is null the list is filled only from the
   * user dictionary and the derived kana and Latin forms.
   */
  private JaftjResultInfo lastResult;
  /**
   * Number of composingText characters the current first candidate stands for; onCandidateChosen
   * removes exactly this many, so in segmented conversion only the first segment is consumed and
   * the rest stays composing.
   */
  private int cursorPos = 0;
  /**
   * Length of the converted head of lastCandidate, which updateUnderlines marks with 1 while
   * conversion is on.
   */
  private int convertedEnd = 0;
  /**
   * 0 asks the engine and user dictionary; 1 and 2 replace the list with lastCandidate passed
   * through toHiragana or toKatakana respectively. onNextKey steps it 0, 1, 2, 0.
   */
  private int cycleIndex = 0;
  /**
   * Engine or dictionary entries lined up index for index with the head of displayCandidates,
   * which lets onCandidateChosen and selectCandidate fetch the strokes or association source of a
   * shown item. Items added later by the case and prefix helpers carry flags 1 and have no entry
   * here.
   */
  private ArrayList<JaftjCandInfo> dbCandidates = new ArrayList<>();
  private JapaneseUDB japaneseDb;
  /**
   * Read from the Japanese_KEY_Flick preference at construction (default true), returned by
   * supportsPrediction, and written back to that preference by action 20 of sendKeyCode.
   */
  private volatile boolean flickEnabled;
  /**
   * Raised by onKanaKey while composing; on a custom layout each later key uses one up by
   * replacing the last composed character instead of appending.
   */
  private int pendingDeletes = 0;
  /**
   * Tables taken from KanaTables on first need: voicedMap and comboMap feed toKatakana, and
   * devoicedMap feeds onPrevKey.
   */
  HashMap<Character, Character> voicedMap = null;
  HashMap<Character, String> comboMap = null;
  HashMap<Character, Character> devoicedMap = null;
  /**
   * Full-width symbol table read by lookupSymbol when AppFlags.fullWidthSymbols is set; null until
   * first loaded.
   */
  protected HashMap<String, String> symbolMap = null;
  /**
   * True while the next straight quote of that kind should get the first character of its mapped
   * pair.
   */
  protected boolean singleQuoteOpen = true;
  protected boolean doubleQuoteOpen = true;
  
  /**
   * Sets the handler's language code and reads the flick preference through the service's context;
   * the tables and the user dictionary are loaded later, in switchLanguage.
   */
  public JapaneseInputHandler(ComposeCallback callback, CoolInput input, Handler handler)
  {
    super(callback, input, handler);
    this.queryInfo = new JaFtjQueryInfo();
    this.languageCode = 53;
    this.flickEnabled = PreferenceManager.getDefaultSharedPreferences(this.imeService.getContext()).getBoolean("Japanese_KEY_Flick", true);
  }
  
  /**
   * Returns the mapped full-width form of text, or text itself when the table has no entry. For
   * the two straight quotes the mapped value is used as a pair: the first call returns its first
   * character and flips the flag, the next returns everything after it, and so on in turn.
   */
  protected String lookupSymbol(String text)
  {
    loadSymbolMap();
    String symbol = this.symbolMap.get(text);
    if (symbol != null)
    {
      // quotes alternate between their opening and closing form
      if (text.equalsIgnoreCase("'"))
      {
        if (this.singleQuoteOpen)
        {
          this.singleQuoteOpen = false;
          return symbol.substring(0, 1);
        }
        this.singleQuoteOpen = true;
        return symbol.substring(1);
      }
      if (text.equalsIgnoreCase("\""))
      {
        if (this.doubleQuoteOpen)
        {
          this.doubleQuoteOpen = false;
          return symbol.substring(0, 1);
        }
        this.doubleQuoteOpen = true;
        return symbol.substring(1);
      }
      return symbol;
    }
    return text;
  }
  
  @Override
  void onCleanUp()
  {
    Point2 point = new Point2();
    point.x = 7;
    point.y = 1;
    handleStatus(4099, point);
  }
  
  protected void commitText(String text)
  {
    InputConnectionUtils.commitText(this.inputSink, text);
  }
  
  /**
   * Records word with reading in the user dictionary, skipping null readings; mode 1 is used when
   * a follow-up word is chosen, 0 for ordinary commits. Always returns 0.
   */
  protected int commitDbEntry(String word, String reading, int mode)
  {
    if (reading != null) {
      this.japaneseDb.JPUDBCommit(word, reading, mode);
    }
    return 0;
  }
  
  /**
   * Commits the chosen candidate and, while composing, removes what it covered from all the
   * parallel buffers. An index of 65536 or more commits nothing. An index past the list falls back
   * to lastCandidate, with the first cursorPos composing characters as its reading.
   */
  @Override
  protected int onCandidateChosen(int index)
  {
    if (index < 0) {
      return 0;
    }
    String strokes = null;
    if (index < 65536)
    {
      String text;
      if ((this.displayCandidates != null) && (this.displayCandidates.size() > index))
      {
        text = this.displayCandidates.get(index).canitem;
        // Reading for the dictionary: engine or dictionary entries (flag bit 0 clear) carry their
        // own strokes, while derived forms use the composing prefix they consume.
        if ((this.inputState == 1) || (this.inputState == 5)) {
          strokes = (this.displayCandidates.get(index).flags & 1) == 0 ? this.dbCandidates.get(index).strokes : this.composingText.length() > this.cursorPos ? this.composingText.substring(0, this.cursorPos) : this.composingText;
        }
      }
      else
      {
        text = this.lastCandidate;
        strokes = this.composingText.substring(0, this.cursorPos);
      }
      commitText(text);
      if ((this.inputState != 1) && (this.inputState != 5))
      {
        // With follow-up words showing, the pair of the selected source word and the chosen
        // follow-up is stored with mode 1.
        if (this.inputState == 3) {
          commitDbEntry(this.queryInfo.selected_cand.canitem, text, 1);
        }
      }
      else
      {
        if (this.composingText.length() > this.cursorPos) {
          this.composingText = this.composingText.substring(this.cursorPos);
        } else {
          this.composingText = "";
        }
        // Raw keys consumed: each converted character adds its span and each unconverted one adds
        // a single key. Example: spans [2, 2] with composeLength 2 and cursorPos 3 give 1 + 2 + 2
        // = 5 raw characters.
        int consumed;
        if (this.cursorPos <= this.composeLength)
        {
          consumed = 0;
          for (int i = 0; i < this.cursorPos; i++) {
            consumed += this.spanLengths[i];
          }
        }
        else
        {
          consumed = this.cursorPos - this.composeLength;
          for (int i = 0; i < this.composeLength; i++) {
            consumed += this.spanLengths[i];
          }
        }
        // Shift the remaining spans so index 0 again belongs to the first composing character;
        // when cursorPos passes composeLength there is nothing left to shift.
        for (int i = this.cursorPos; i < this.composeLength; i++) {
          this.spanLengths[i - this.cursorPos] = this.spanLengths[i];
        }
        this.rawInput = this.rawInput.substring(consumed);
        this.keyBuffer = this.keyBuffer.substring(consumed);
        // The converted prefix shrinks by the characters removed and never goes below 0.
        if (this.cursorPos <= this.composeLength) {
          this.composeLength -= this.cursorPos;
        } else {
          this.composeLength = 0;
        }
        commitDbEntry(text, strokes, 0);
      }
    }
    return 0;
  }
  
  /**
   * Ends composition. In state 1 it commits the highlighted candidate, or the first one when the
   * highlight is 0 or out of range, or lastCandidate when the list is empty. Then it clears
   * everything and posts the cleared list; the result is always 0.
   */
  @Override
  public int getStatusCode()
  {
    if (this.inputState == 0) {
      return 0;
    }
    if (this.inputState == 1)
    {
      String text;
      if ((this.displayCandidates != null) && (this.displayCandidates.size() > 0))
      {
        int index = this.displayCandidates.size() > this.highlightIndex && this.highlightIndex > 0 ? this.highlightIndex : 0;
        text = this.displayCandidates.get(index).canitem;
      }
      else
      {
        text = this.lastCandidate;
      }
      commitText(text);
    }
    this.inputState = 0;
    resetState();
    handleStatus(4097, null);
    return 0;
  }
  
  /**
   * Rebuilds displayCandidates for the current cycleIndex. At 0 it hands off to queryFromDb;
   * otherwise it shows lastCandidate converted by toHiragana (cycle 1) or toKatakana (cycle 2).
   * With conversion on, only the first character is offered and it covers one composing character;
   * otherwise the whole converted text is offered, followed by the keyBuffer case variants.
   */
  private void queryCandidates(int from, int count)
  {
    this.lastResult = null;
    this.dbCandidates = null;
    this.highlightIndex = -1;
    this.lastCandidate = this.composingText;
    if (this.cycleIndex == 0)
    {
      queryFromDb(from, count);
      return;
    }
    if (this.displayCandidates == null) {
      this.displayCandidates = new CopyOnWriteArrayList<>();
    } else {
      this.displayCandidates.clear();
    }
    CandidateItemInfo item = new CandidateItemInfo();
    if (this.cycleIndex == 1) {
      this.lastCandidate = toHiragana(this.lastCandidate);
    } else {
      this.lastCandidate = toKatakana(this.lastCandidate);
    }
    if (1 == this.pendingCount)
    {
      // A kana first character is offered alone in lower case; anything else gets its Latin case
      // variants instead.
      if (isKanaChar(this.lastCandidate.charAt(0)))
      {
        item.canitem = this.lastCandidate.substring(0, 1).toLowerCase();
        item.flags = 1;
        this.displayCandidates.add(item);
      }
      else
      {
        addCaseVariants(this.lastCandidate.substring(0, 1));
      }
    }
    else
    {
      if (!this.lastCandidate.equalsIgnoreCase(this.keyBuffer))
      {
        item.canitem = this.lastCandidate.toLowerCase();
        item.flags = 1;
        this.displayCandidates.add(item);
      }
      addCaseVariants(this.keyBuffer);
    }
    // Highlight the first entry and set how much of composingText it covers, unless
    // addCaseVariants above has already done so.
    if ((this.highlightIndex == -1) && (this.displayCandidates.size() > 0))
    {
      this.highlightIndex = 0;
      this.displayCandidates.get(this.highlightIndex).flags |= 0x100000;
      if (1 == this.pendingCount)
      {
        this.cursorPos = 1;
        this.convertedEnd = 1;
      }
      else
      {
        this.cursorPos = this.composingText.length();
        this.convertedEnd = this.cursorPos;
      }
    }
  }
  
  /**
   * Requery entry point used by every key handler; from and count only reach the engine on the
   * cycleIndex 0 path.
   */
  private void refreshCandidates(int from, int count)
  {
    queryCandidates(from, count);
  }
  
  /**
   * Copies each dbCandidates entry into displayCandidates in order; both callers clear
   * displayCandidates first, so the two lists share indexes afterwards.
   */
  protected void appendDbCandidates()
  {
    if ((this.displayCandidates != null) && (this.dbCandidates != null))
    {
      for (int i = 0; i < this.dbCandidates.size(); i++)
      {
        CandidateItemInfo item = new CandidateItemInfo();
        item.flags = this.dbCandidates.get(i).flags;
        item.canitem = this.dbCandidates.get(i).canitem;
        this.displayCandidates.add(item);
      }
    }
  }
  
  /**
   * Folds the engine result into the list. An engine item whose text equals, ignoring case, one
   * already shown replaces the dictionary entry at that index and keeps the shown text; other
   * items are appended to both lists. Example: shown [A, B] and engine [b, C] give shown [A, B, C]
   * with dbCandidates [A, b, C].
   */
  protected void mergeResultCandidates()
  {
    if ((this.displayCandidates != null) && (this.lastResult != null))
    {
      int size = this.displayCandidates.size();
      for (int i = 0; i < this.lastResult.count; i++)
      {
        CandidateItemInfo item = new CandidateItemInfo();
        item.flags = this.lastResult.cands[i].flags;
        item.canitem = this.lastResult.cands[i].canitem;
        int j = 0;
        boolean found = false;
        while (j < size)
        {
          if ((item.canitem != null) && (item.canitem.equalsIgnoreCase(this.displayCandidates.get(j).canitem)))
          {
            found = true;
            break;
          }
          j++;
        }
        if (found)
        {
          this.dbCandidates.remove(j);
          this.dbCandidates.add(j, this.lastResult.cands[i]);
        }
        else
        {
          this.displayCandidates.add(item);
          this.dbCandidates.add(this.lastResult.cands[i]);
        }
      }
    }
  }
  
  /**
   * Fixed pair of codes for a character at a word boundary: one pair for kana, one for ASCII or
   * full-width digits and one for everything else; left picks the code used for a word's first
   * character, otherwise its last.
   */
  public static int partOfSpeechFor(char c, boolean left)
  {
    if (isKanaChar(c)) {
      return left ? 198 : 101;
    }
    if (isDigitChar(c)) {
      return left ? 0 : 2;
    }
    return left ? 186 : 32;
  }
  
  /**
   * Fills both lists with follow-up words for selected. User dictionary associations come first,
   * then an engine query with empty input, the selected candidate and count 200, merged the same
   * way as in queryFromDb. Without a user dictionary, dbCandidates stays an empty list.
   */
  private void loadAssociations(JaftjCandInfo selected)
  {
    if (selected == null) {
      return;
    }
    this.queryInfo.input = "";
    this.queryInfo.from = 0;
    this.queryInfo.count = 200;
    this.queryInfo.modle = 14;
    this.queryInfo.selected_cand = selected;
    if (this.dbCandidates == null) {
      this.dbCandidates = new ArrayList<>();
    } else {
      this.dbCandidates.clear();
    }
    if (this.displayCandidates == null) {
      this.displayCandidates = new CopyOnWriteArrayList<>();
    } else {
      this.displayCandidates.clear();
    }
    if (this.japaneseDb != null) {
      this.dbCandidates = this.japaneseDb.JPUDBAssociate(selected.canitem);
    }
    this.lastResult = this.engine.GetJaCandidateData(this.queryInfo, 1, 0);
    if ((this.dbCandidates.size() > 0) || (this.lastResult != null))
    {
      appendDbCandidates();
      mergeResultCandidates();
    }
  }
  
  /**
   * Asks the engine about composingText and the user dictionary about its reading, then fills
   * displayCandidates. cursorPos starts as the whole input, and lastCandidate becomes the preview
   * shown in the composing area.
   */
  private void queryFromDb(int from, int count)
  {
    this.queryInfo.cand_type = 537986055;
    this.queryInfo.count = count;
    this.queryInfo.from = from;
    this.queryInfo.modle = 14;
    this.queryInfo.input = this.composingText;
    this.cursorPos = this.composingText.length();
    this.lastResult = this.engine.GetJaCandidateData(this.queryInfo, 1, 0);
    // Segmented conversion: with conversion on and an engine sentence present, the preview is
    // built part by part, each from the user dictionary's first word for that part's reading, else
    // the engine's top candidate for part 0, else the matching slice of the full sentence.
    // Example: parts with match_len 3 and 1, whose first converts to 2 characters, give cursorPos
    // 3 and convertedEnd 2.
    if ((this.pendingCount == 1) && (this.lastResult != null) && (this.lastResult.sentence.len > 0))
    {
      this.lastCandidate = "";
      this.cursorPos = this.lastResult.sentence.sub_cands[0].match_len;
      for (int part = 0; part < this.lastResult.sentence.len; part++)
      {
        int matchOffset = this.lastResult.sentence.sub_cands[part].match_offset;
        int matchLen = this.lastResult.sentence.sub_cands[part].match_len;
        int candOffset = this.lastResult.sentence.sub_cands[part].cand_offset;
        int candLen = this.lastResult.sentence.sub_cands[part].cand_len;
        String fullCandidate = this.lastResult.sentence.full_cand.canitem;
        String userWord = this.japaneseDb.JPUDBFirstQuery(this.queryInfo.input.substring(matchOffset, matchLen + matchOffset), this.pendingCount);
        if (userWord != null) {
          this.lastCandidate = this.lastCandidate + userWord;
        } else if (part == 0) {
          this.lastCandidate = this.lastCandidate + this.lastResult.cands[0].canitem;
        } else {
          this.lastCandidate = this.lastCandidate + fullCandidate.substring(candOffset, candLen + candOffset);
        }
        if (part == 0) {
          this.convertedEnd = this.lastCandidate.length();
        }
      }
      // The dictionary list is looked up for the first part's reading only, matching what a
      // selection will consume.
      this.dbCandidates = this.japaneseDb.JPUDBQuery(this.queryInfo.input.substring(0, this.cursorPos), this.pendingCount);
    }
    else
    {
      this.dbCandidates = this.japaneseDb.JPUDBQuery(this.queryInfo.input, this.pendingCount);
      // Without a sentence: with conversion on, the preview is the first dictionary word or else
      // the engine's top candidate; with it off, the preview is the raw composing text.
      if (this.pendingCount == 1)
      {
        if (this.dbCandidates.size() > 0) {
          this.lastCandidate = this.dbCandidates.get(0).canitem;
        } else if (this.lastResult != null) {
          this.lastCandidate = this.lastResult.cands[0].canitem;
        }
      }
      else
      {
        this.lastCandidate = this.composingText;
      }
      this.convertedEnd = this.lastCandidate.length();
    }
    if (this.displayCandidates == null) {
      this.displayCandidates = new CopyOnWriteArrayList<>();
    } else {
      this.displayCandidates.clear();
    }
    // Nothing from either source, so kana forms or Latin case variants are offered instead. With
    // conversion on, a leading run of non-kana characters takes precedence: composing ab followed
    // by kana gets variants of ab only.
    if ((this.dbCandidates.size() <= 0) && (this.lastResult == null))
    {
      if (this.pendingCount == 0)
      {
        addPrefixCandidates(this.lastCandidate.length());
        addCaseVariants(this.keyBuffer);
      }
      else
      {
        int latinEnd;
        for (latinEnd = 0; (latinEnd < this.composingText.length()) && (!isKanaChar(this.composingText.charAt(latinEnd))); latinEnd++) {}
        if (latinEnd > 0)
        {
          addCaseVariants(this.composingText.substring(0, latinEnd));
        }
        else
        {
          int kanaEnd = 0;
          for (; (kanaEnd < this.composingText.length()) && (isKanaChar(this.composingText.charAt(kanaEnd))); kanaEnd++) {}
          addPrefixCandidates(kanaEnd);
        }
      }
    }
    else
    {
      appendDbCandidates();
      mergeResultCandidates();
      // In the composing states the first merged entry is highlighted.
      if ((this.inputState == 1) || (this.inputState == 5))
      {
        this.highlightIndex = 0;
        this.displayCandidates.get(this.highlightIndex).flags |= 0x100000;
      }
      // Derived forms are only appended once the engine reports no further pages (have_more 0) or
      // returned nothing.
      if ((this.lastResult == null) || (this.lastResult.have_more == 0))
      {
        addPrefixCandidates(this.cursorPos);
        if (this.pendingCount == 0) {
          addCaseVariants(this.keyBuffer);
        }
      }
    }
    this.lastRequestCount = count;
  }
  
  /**
   * Sets bit 0 of the engine's config for this language and mirrors it in pendingCount, which the
   * rest of the handler reads as the conversion-on flag and also passes to user dictionary
   * queries.
   */
  protected void enableKanaConversion()
  {
    int config = this.engine.GetConfig(this.languageCode, 1, 0) | 1;
    this.engine.SetConfig(this.languageCode, config, 1, 0);
    this.pendingCount = 1;
  }
  
  /**
   * Clears that config bit and sets pendingCount back to 0.
   */
  protected void disableKanaConversion()
  {
    int config = this.engine.GetConfig(this.languageCode, 1, 0) & ~1;
    this.engine.SetConfig(this.languageCode, config, 1, 0);
    this.pendingCount = 0;
  }
  
  /**
   * Converts the unconverted tail of composingText and returns the text to replace it with, or
   * null to leave it. Suffixes are tried from the longest. On a romaji table hit, the characters
   * before the match stay as they are with span 1 each, and the suffix's raw letters are spread
   * over the kana from the end. Example: 3 letters mapping to 2 kana give spans 2 then 1.
   */
  public String convertRomaji(String text)
  {
    for (int start = 0; start < text.length(); start++)
    {
      String kana = this.romajiMap.get(text.substring(start).toLowerCase());
      if (kana != null)
      {
        int j;
        for (j = 0; j < start; j++) {
          this.spanLengths[this.composeLength + j] = 1;
        }
        this.composeLength += j;
        int remaining = text.length() - start;
        for (int length = kana.length(); length > 0; length--)
        {
          int span = remaining / length;
          this.spanLengths[this.composeLength + length - 1] = span;
          remaining -= span;
        }
        this.composeLength += kana.length();
        return text.substring(0, start) + kana;
      }
      // A final two-letter suffix with no table entry that starts with n and is not followed by y:
      // the n becomes U+3093 and the last letter stays raw for the next key.
      if ((text.substring(start).length() == 2) && (Character.toLowerCase(text.substring(start).charAt(0)) == 'n')
          && (Character.toLowerCase(text.substring(start).charAt(1)) != 'y'))
      {
        for (int j = 0; j < text.length() - 1; j++) {
          this.spanLengths[this.composeLength + j] = 1;
        }
        this.composeLength += text.length() - 1;
        return text.substring(0, start) + "\u3093" + text.charAt(text.length() - 1);
      }
      // A final three-letter suffix with no table entry that starts with n then y: likewise the n
      // becomes U+3093 and the last two letters stay raw.
      if ((text.substring(start).length() == 3) && (Character.toLowerCase(text.substring(start).charAt(0)) == 'n')
          && (Character.toLowerCase(text.substring(start).charAt(1)) == 'y'))
      {
        for (int j = 0; j < text.length() - 2; j++) {
          this.spanLengths[this.composeLength + j] = 1;
        }
        this.composeLength += text.length() - 2;
        return text.substring(0, start) + "\u3093" + text.substring(text.length() - 2);
      }
    }
    // a doubled consonant becomes a small tsu
    int marked = 0;
    int next;
    // Reached only when no suffix matched. At the first pair of equal letters, ignoring case, the
    // first becomes U+3063 followed by the repeated letter, and every character up to it gets span
    // 1. Example: kk returns U+3063 plus k and raises composeLength by 1.
    for (int i = 0; i < text.length() - 1; i = next)
    {
      char lower = Character.toLowerCase(text.charAt(i));
      next = i + 1;
      if (lower == Character.toLowerCase(text.charAt(next)))
      {
        String result = text.substring(0, i) + "\u3063" + text.charAt(i);
        for (; marked <= i; marked++) {
          this.spanLengths[this.composeLength + marked] = 1;
        }
        this.composeLength += marked;
        return result;
      }
    }
    return null;
  }
  
  /**
   * Counts ASCII letters of either case; null gives 0.
   */
  private int countLatinLetters(String text)
  {
    if (text == null) {
      return 0;
    }
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      if ((Character.toLowerCase(text.charAt(i)) >= 'a') && (Character.toLowerCase(text.charAt(i)) <= 'z')) {
        count++;
      }
    }
    return count;
  }
  
  /**
   * Shifts only ASCII letters into the full-width block, leaving digits, kana and symbols as they
   * are; null stays null. Example: a (0x61) becomes U+FF41.
   */
  private String toFullWidthLatin(String text)
  {
    if (text == null) {
      return null;
    }
    String result = "";
    for (int i = 0; i < text.length(); i++) {
      if ((Character.toLowerCase(text.charAt(i)) >= 'a') && (Character.toLowerCase(text.charAt(i)) <= 'z')) {
        // offset from ASCII to the full-width forms block
        result = result + (char)(text.charAt(i) + 65248);
      } else {
        result = result + text.charAt(i);
      }
    }
    return result;
  }
  
  /**
   * Appends Latin spellings of text: lower, capitalised and upper case, then the same three in
   * full width, each skipped if already present. The half-width lower form needs text without
   * kana, the capitalised forms need two or more letters and a leading letter, and when pageOffset
   * is 2 only the two upper-case forms are added. Example: abc gives abc, Abc, ABC and their
   * full-width forms.
   */
  private void addCaseVariants(String text)
  {
    if ((text == null) || (text.length() == 0)) {
      return;
    }
    if (this.displayCandidates == null) {
      this.displayCandidates = new CopyOnWriteArrayList<>();
    }
    int letters = countLatinLetters(text);
    boolean hasKana = false;
    for (int i = 0; i < text.length(); i++) {
      if (isKanaChar(text.charAt(i)))
      {
        hasKana = true;
        break;
      }
    }
    if ((!hasKana) && (this.pageOffset != 2))
    {
      CandidateItemInfo item = new CandidateItemInfo();
      item.canitem = text.toLowerCase();
      item.flags = 1;
      addUniqueCandidate(item);
    }
    if ((letters > 1) && (this.pageOffset != 2) && (Character.toLowerCase(text.charAt(0)) >= 'a')
        && (Character.toLowerCase(text.charAt(0)) <= 'z'))
    {
      CandidateItemInfo item = new CandidateItemInfo();
      item.canitem = Character.toUpperCase(text.charAt(0)) + text.substring(1);
      item.flags = 1;
      addUniqueCandidate(item);
    }
    if (letters > 0)
    {
      CandidateItemInfo upper = new CandidateItemInfo();
      upper.canitem = text.toUpperCase();
      upper.flags = 1;
      addUniqueCandidate(upper);
      if (this.pageOffset != 2)
      {
        CandidateItemInfo item = new CandidateItemInfo();
        item.canitem = toFullWidthLatin(text.toLowerCase());
        item.flags = 1;
        addUniqueCandidate(item);
      }
      if ((letters > 1) && (this.pageOffset != 2) && (Character.toLowerCase(text.charAt(0)) >= 'a')
          && (Character.toLowerCase(text.charAt(0)) <= 'z'))
      {
        CandidateItemInfo item = new CandidateItemInfo();
        item.canitem = toFullWidthLatin(Character.toUpperCase(text.charAt(0)) + text.substring(1));
        item.flags = 1;
        addUniqueCandidate(item);
      }
      CandidateItemInfo item = new CandidateItemInfo();
      item.canitem = toFullWidthLatin(text.toUpperCase());
      item.flags = 1;
      addUniqueCandidate(item);
    }
    // If nothing was highlighted yet, the first entry becomes the highlight and is taken to cover
    // text.length() characters of composingText.
    if ((this.highlightIndex == -1) && (this.displayCandidates.size() > 0))
    {
      this.highlightIndex = 0;
      this.displayCandidates.get(this.highlightIndex).flags |= 0x100000;
      this.cursorPos = text.length();
      this.convertedEnd = text.length();
    }
  }
  
  /**
   * Maps each character through voicedMap, then comboMap (which may yield several characters),
   * else keeps it unchanged; null or empty input returns null.
   */
  private String toKatakana(String text)
  {
    if ((text == null) || (text.length() == 0)) {
      return null;
    }
    String result = "";
    for (int i = 0; i < text.length(); i++)
    {
      Character mapped = this.voicedMap.get(text.charAt(i));
      if (mapped != null)
      {
        result = result + mapped;
      }
      else
      {
        String combo = this.comboMap.get(text.charAt(i));
        if (combo != null) {
          result = result + combo;
        } else {
          result = result + text.charAt(i);
        }
      }
    }
    return result;
  }
  
  /**
   * Adds 96 to each character that isKanaChar accepts, except U+30F4 and U+30FC, and keeps all
   * other characters. Example: U+3042 becomes U+30A2. Null or empty input returns null.
   */
  private String toHiragana(String text)
  {
    if ((text == null) || (text.length() == 0)) {
      return null;
    }
    String result = "";
    for (int i = 0; i < text.length(); i++) {
      if ((isKanaChar(text.charAt(i))) && (text.charAt(i) != '\u30f4') && (text.charAt(i) != '\u30fc')) {
        // distance between the hiragana and katakana blocks
        result = result + (char)(text.charAt(i) + 96);
      } else {
        result = result + text.charAt(i);
      }
    }
    return result;
  }
  
  /**
   * Appends candidate unless an entry with exactly equal text exists; the check is case-sensitive,
   * so abc and ABC are both kept.
   */
  private void addUniqueCandidate(CandidateItemInfo candidate)
  {
    for (int i = 0; i < this.displayCandidates.size(); i++) {
      if (this.displayCandidates.get(i).canitem.equals(candidate.canitem)) {
        return;
      }
    }
    this.displayCandidates.add(candidate);
  }
  
  /**
   * Offers the first length characters of composingText as typed, through toHiragana and through
   * toKatakana, but only when that prefix holds at least one kana; a prefix without kana adds
   * nothing.
   */
  private void addPrefixCandidates(int length)
  {
    if (this.displayCandidates == null) {
      this.displayCandidates = new CopyOnWriteArrayList<>();
    }
    boolean noKana = true;
    for (int i = 0; i < length; i++) {
      if ((i < this.composingText.length()) && (isKanaChar(this.composingText.charAt(i))))
      {
        noKana = false;
        break;
      }
    }
    if (noKana) {
      return;
    }
    String prefix = this.composingText.substring(0, length);
    CandidateItemInfo item = new CandidateItemInfo();
    item.canitem = prefix;
    item.flags = 1;
    addUniqueCandidate(item);
    String shifted = toHiragana(prefix);
    if (shifted != null)
    {
      CandidateItemInfo shiftedItem = new CandidateItemInfo();
      shiftedItem.canitem = shifted;
      shiftedItem.flags = 1;
      addUniqueCandidate(shiftedItem);
    }
    String mapped = toKatakana(prefix);
    if (mapped != null)
    {
      CandidateItemInfo mappedItem = new CandidateItemInfo();
      mappedItem.canitem = mapped;
      mappedItem.flags = 1;
      addUniqueCandidate(mappedItem);
    }
    if ((this.highlightIndex == -1) && (this.displayCandidates.size() > 0))
    {
      this.highlightIndex = 0;
      this.displayCandidates.get(this.highlightIndex).flags |= 0x100000;
      this.cursorPos = length;
      this.convertedEnd = this.cursorPos;
    }
  }
  
  /**
   * Outside the composing states it only resets the cycle. Otherwise it advances cycleIndex
   * through 0, 1, 2, turns conversion off if it was on (going back to state 1), and requeries so
   * the cycled forms replace the list.
   */
  @Override
  public void onNextKey()
  {
    if ((this.inputState != 1) && (this.inputState != 5))
    {
      this.cycleIndex = 0;
      return;
    }
    this.cycleIndex += 1;
    if (this.cycleIndex >= 3) {
      this.cycleIndex = 0;
    }
    if (this.pendingCount == 1)
    {
      disableKanaConversion();
      this.inputState = 1;
    }
    refreshCandidates(0, this.candidateLimit);
    updateUnderlines();
    handleStatus(4097, null);
  }
  
  /**
   * While state 1 has text, it only counts a pending replacement for the next custom-layout key;
   * otherwise it acts as delete.
   */
  @Override
  public void onKanaKey()
  {
    if ((this.inputState == 1) && (this.composingText.length() > 0))
    {
      this.pendingDeletes += 1;
      return;
    }
    onDelete();
  }
  
  /**
   * Replaces the last composed character with its devoicedMap entry and, when that entry exists
   * too, the last keyBuffer character, then requeries. A character without an entry leaves
   * everything unchanged.
   */
  @Override
  public void onPrevKey()
  {
    loadDevoicedMap();
    if ((this.inputState == 1) && (this.composingText.length() > 0))
    {
      int last = this.composingText.length() - 1;
      Character replacement = this.devoicedMap.get(this.composingText.charAt(last));
      if (replacement != null)
      {
        this.composingText = this.composingText.substring(0, last) + replacement;
        int keyLast = this.keyBuffer.length() - 1;
        Character keyReplacement = this.devoicedMap.get(this.keyBuffer.charAt(keyLast));
        if (keyReplacement != null) {
          this.keyBuffer = this.keyBuffer.substring(0, keyLast) + keyReplacement;
        }
        refreshCandidates(0, this.candidateLimit);
        updateUnderlines();
        handleStatus(4097, null);
      }
    }
  }
  
  /**
   * Applies the layout's case to the preview: pageOffset 2 upper-cases all of lastCandidate, and 1
   * capitalises its first character when it is longer than one; other values leave it unchanged.
   */
  public void applyCaseMode()
  {
    if ((this.lastCandidate == null) || (this.lastCandidate.length() == 0)) {
      return;
    }
    if (this.pageOffset == 2) {
      this.lastCandidate = this.lastCandidate.toUpperCase();
    } else if ((this.pageOffset == 1) && (this.lastCandidate.length() > 1)) {
      this.lastCandidate = Character.toUpperCase(this.lastCandidate.charAt(0)) + this.lastCandidate.substring(1, this.lastCandidate.length());
    }
  }
  
  /**
   * With conversion on, marks the first convertedEnd characters as converted and clears the rest
   * up to lastCandidate's length; with conversion off, clears all of them. applyCaseMode runs
   * last, so the layout's case follows every requery.
   */
  public void updateUnderlines()
  {
    int i;
    if (this.pendingCount == 1) {
      for (i = 0; i < this.convertedEnd; i++) {
        this.underlineFlags[i] = 1;
      }
    } else {
      i = 0;
    }
    for (; i < this.lastCandidate.length(); i++) {
      this.underlineFlags[i] = 0;
    }
    applyCaseMode();
  }
  
  /**
   * Appends a batch of keys to the composition and requeries once at the end. A showing follow-up
   * list is dropped first, and in state 5 the preview is committed before the new keys start a
   * fresh composition.
   */
  @Override
  public int handleKeyList(List<KeyInfo> keys)
  {
    if (this.inputState == 4) {
      LanguageDownloadChecker.inputStarted = true;
    }
    if ((this.inputState != 3) && (this.inputState != 4))
    {
      if (this.inputState == 5)
      {
        commitText(this.lastCandidate);
        this.inputState = 0;
        resetState();
      }
    }
    else
    {
      this.inputState = 0;
      resetState();
    }
    int size = keys.size();
    int i = 0;
    while (i < size)
    {
      // Keys stop at 256 composed characters; if even the first key does not fit, nothing is
      // requeried or posted.
      if (this.composingText.length() < 256)
      {
        if (this.composingText.length() == 0) {
          this.inputState = 1;
        }
        KeyInfo key = keys.get(i);
        // An em dash key is entered as the long-vowel mark U+30FC.
        if (key.keyChar == '\u2014') {
          key = new KeyInfo('\u30fc', '\u30fc', null);
        }
        if (!isUsingCustomLayout())
        {
          if ((this.shiftMode != 1) && (this.shiftMode != 2))
          {
            this.composingText = this.composingText + key.keyChar;
            this.rawInput = this.rawInput + key.label;
            this.keyBuffer = this.keyBuffer + key.keyChar;
          }
          else
          {
            this.composingText = this.composingText + Character.toUpperCase(key.keyChar);
            this.rawInput = this.rawInput + key.label;
            this.keyBuffer = this.keyBuffer + Character.toUpperCase(key.keyChar);
            if (this.shiftMode == 1) {
              this.shiftMode = 0;
            }
          }
          // Only the part past composeLength is handed to convertRomaji, so kana already converted
          // are never parsed again.
          int start = this.composeLength;
          String converted = convertRomaji(this.composingText.substring(this.composeLength));
          if (converted != null) {
            this.composingText = this.composingText.substring(0, start) + converted;
          }
        }
        else if (this.pendingDeletes > 0)
        {
          // A pending replacement from onKanaKey swaps the last composed character for this key
          // and leaves keyBuffer and rawInput as they were; with nothing composed, the key is
          // appended normally and the count is cleared.
          int length = this.composingText.length();
          if (length > 0)
          {
            this.pendingDeletes -= 1;
            length--;
            this.composingText = this.composingText.substring(0, length) + key.keyChar;
          }
          else
          {
            this.composingText = this.composingText + key.keyChar;
            this.keyBuffer = this.keyBuffer + key.keyChar;
            // Keys with alternatives record their label in rawInput, plain keys their character.
            if (key.alternatives != null) {
              this.rawInput = this.rawInput + key.label;
            } else {
              this.rawInput = this.rawInput + key.keyChar;
            }
            this.pendingDeletes = 0;
          }
        }
        else
        {
          this.composingText = this.composingText + key.keyChar;
          this.keyBuffer = this.keyBuffer + key.keyChar;
          if (key.alternatives != null) {
            this.rawInput = this.rawInput + key.label;
          } else {
            this.rawInput = this.rawInput + key.keyChar;
          }
        }
        i++;
        continue;
      }
      if (i == 0) {
        return 0;
      }
      break;
    }
    this.assistDisplay = null;
    refreshCandidates(0, this.candidateLimit);
    updateUnderlines();
    handleStatus(4097, null);
    // Layout type 1 also posts a highlight message after each batch.
    if (getLayoutType() == 1) {
      onCleanUp();
    }
    return 0;
  }
  
  /**
   * Stores the highlight range and posts it to the UI as a 4099 message.
   */
  protected void setHighlight(int start, int end)
  {
    this.highlightStart = start;
    this.highlightEnd = end;
    handleStatus(4099, null);
  }
  
  /**
   * Clears the composition and shows follow-up words for candidate. With no candidate, or no
   * associations found, the handler moves to state 4 and refreshCandidates() shows the base list
   * instead.
   */
  private void selectAssociation(JaftjCandInfo candidate)
  {
    this.paused = 0;
    this.lastCandidate = "";
    this.composingText = "";
    this.pendingDeletes = 0;
    if (candidate == null)
    {
      this.inputState = 4;
      refreshCandidates();
      return;
    }
    loadAssociations(candidate);
    if (this.displayCandidates.size() == 0)
    {
      this.inputState = 4;
      refreshCandidates();
      return;
    }
    handleStatus(4097, null);
    setHighlight(7, 1);
  }
  
  /**
   * Clears all composing state, turns conversion off and reloads the case from the layout, then
   * shows the base class's candidates if there are any, else goes idle. When prediction is
   * disabled it first resets and posts an idle update, then goes on with the same clearing.
   */
  @Override
  protected void refreshCandidates()
  {
    if (!this.imeService.isPredictionEnabled())
    {
      this.inputState = 0;
      resetState();
      handleStatus(4097, null);
      setHighlight(7, 1);
    }
    this.paused = 0;
    this.lastCandidate = "";
    this.composingText = "";
    this.keyBuffer = "";
    this.rawInput = "";
    this.composeLength = 0;
    this.cycleIndex = 0;
    this.pendingDeletes = 0;
    if (this.queryInfo == null) {
      this.queryInfo = new JaFtjQueryInfo();
    } else {
      this.queryInfo.input = "";
    }
    this.highlightIndex = -1;
    this.lastRequestCount = 0;
    this.sentCount = 0;
    this.pageOffset = getLayoutType();
    this.shiftMode = this.pageOffset;
    if (this.pendingCount != 0) {
      disableKanaConversion();
    }
    if ((this.candidates != null) && (this.candidates.size() != 0))
    {
      if (this.displayCandidates == null) {
        this.displayCandidates = new CopyOnWriteArrayList<>();
      } else {
        this.displayCandidates.clear();
      }
      copyCandidatesToDisplay();
    }
    else
    {
      this.inputState = 0;
      resetState();
    }
    handleStatus(4097, null);
    setHighlight(7, 1);
  }
  
  /**
   * Backspace, by state: idle sends a delete key (Android key code 67) to the editor, composing
   * removes one character, 3 drops the follow-up list, 4 goes idle, and 5 turns conversion off and
   * goes back to 1, doing nothing if conversion was already off. Unknown states return -1.
   */
  @Override
  public int onDelete()
  {
    switch (this.inputState)
    {
    case 0: 
      InputConnectionUtils.sendKeyPress(this.inputSink, 67);
      setHighlight(7, 1);
      break;
    case 1: 
    {
      int length = this.composingText.length();
      if (length == 0)
      {
        this.inputState = 4;
        refreshCandidates();
        return 0;
      }
      this.composingText = this.composingText.substring(0, length - 1);
      this.lastCandidate = this.lastCandidate.substring(0, this.lastCandidate.length() - 1);
      // Deleting an unconverted character drops one raw key, while deleting a converted one drops
      // its whole span. Example: two converted characters with spans [2, 2] over 4 raw letters
      // leave 2 letters after one delete.
      if (length > this.composeLength)
      {
        this.rawInput = this.rawInput.substring(0, this.rawInput.length() - 1);
        this.keyBuffer = this.keyBuffer.substring(0, this.keyBuffer.length() - 1);
      }
      else
      {
        this.rawInput = this.rawInput.substring(0, this.rawInput.length() - this.spanLengths[this.composeLength - 1]);
        this.keyBuffer = this.keyBuffer.substring(0, this.keyBuffer.length() - this.spanLengths[this.composeLength - 1]);
      }
      // composeLength is then recomputed as the new length minus any trailing non-kana characters.
      if (length <= this.composeLength)
      {
        this.composeLength = this.composingText.length();
        for (int i = this.composingText.length() - 1; (i >= 0) && (!isKanaChar(this.composingText.charAt(i))); i--) {
          this.composeLength -= 1;
        }
      }
      // Deleting the last character leaves composition through state 4 instead of requerying an
      // empty input.
      if (length - 1 == 0)
      {
        this.inputState = 4;
        refreshCandidates();
        return 0;
      }
      refreshCandidates(0, this.candidateLimit);
      updateUnderlines();
      handleStatus(4097, null);
      break;
    }
    case 3: 
      this.inputState = 4;
      refreshCandidates();
      break;
    case 4: 
      this.inputState = 0;
      resetState();
      handleStatus(4097, null);
      break;
    case 5: 
      if (this.pendingCount == 0) {
        return 0;
      }
      disableKanaConversion();
      refreshCandidates(0, this.candidateLimit);
      updateUnderlines();
      handleStatus(4097, null);
      this.inputState = 1;
      break;
    default: 
      return -1;
    }
    return 0;
  }
  
  /**
   * Wraps a committed word as an engine candidate for association lookups, with flags 0 and
   * part-of-speech codes taken from its first and last character; word must not be empty.
   */
  private JaftjCandInfo buildCandidate(String word, String strokes)
  {
    JaftjCandInfo candidate = new JaftjCandInfo();
    candidate.canitem = word;
    candidate.flags = 0;
    candidate.strokes = strokes;
    candidate.leftPartOfSpeech = partOfSpeechFor(word.charAt(0), true);
    candidate.rightPartOfSpeech = partOfSpeechFor(word.charAt(word.length() - 1), false);
    return candidate;
  }
  
  /**
   * Idle and follow-up states pass a newline to the editor. While composing, lastCandidate is
   * committed as typed, saved with its lower-case form as the reading, and its follow-up words are
   * shown in state 3; an empty preview does nothing. In state 5 the highlighted candidate is
   * selected.
   */
  @Override
  public int onEnter()
  {
    switch (this.inputState)
    {
    case 0: 
    case 3: 
    case 4: 
      this.imeService.sendKeyChar('\n');
      break;
    case 1: 
      if (this.lastCandidate.length() > 0)
      {
        commitText(this.lastCandidate);
        commitDbEntry(this.lastCandidate, this.lastCandidate.toLowerCase(), 0);
        this.inputState = 3;
        selectAssociation(buildCandidate(this.lastCandidate, this.lastCandidate));
      }
      break;
    case 5: 
      selectCandidate(this.highlightIndex);
      break;
    default: 
      break;
    }
    return 0;
  }
  
  /**
   * Clears composing text, buffers, indexes and highlight, reloads the case mode from the layout
   * and turns conversion off. It posts nothing, so callers follow it with handleStatus when the UI
   * has to update.
   */
  @Override
  protected void resetState()
  {
    if (this.displayCandidates != null) {
      this.displayCandidates.clear();
    }
    if (this.queryInfo == null) {
      this.queryInfo = new JaFtjQueryInfo();
    } else {
      this.queryInfo.input = "";
    }
    this.paused = 0;
    this.composingText = "";
    this.lastCandidate = "";
    this.rawInput = "";
    this.keyBuffer = "";
    this.composeLength = 0;
    this.cycleIndex = 0;
    this.pendingDeletes = 0;
    this.highlightStart = -1;
    this.highlightEnd = -1;
    this.selectedIndex = -1;
    this.highlightIndex = -1;
    this.pageOffset = getLayoutType();
    this.shiftMode = this.pageOffset;
    if (this.pendingCount != 0) {
      disableKanaConversion();
    }
    this.lastRequestCount = 0;
    this.sentCount = 0;
  }
  
  /**
   * Builds one Message for what and sends it through uiHandler. 4097 carries a snapshot of the
   * list with the preview text and its underline flags, 4098 only the preview and flags, 4099 the
   * stored highlight range, 4112 only the assist words, and 4104 the candidates the UI has not yet
   * received. Any other code sends nothing.
   */
  @Override
  protected int handleStatus(int what, Object extra)
  {
    Message message = new Message();
    message.what = what;
    if (what != 4104)
    {
      if (what != 4112)
      {
        switch (what)
        {
        case 4097: 
        {
          CandidateList update = new CandidateList();
          update.tag = extra;
          if (this.assistDisplay != null) {
            update.words = new ArrayList<>(this.assistDisplay);
          } else {
            update.words = null;
          }
          if (this.displayCandidates != null)
          {
            // The list is copied, so later changes to displayCandidates do not alter what the UI
            // holds.
            update.candidates = new ArrayList<>(this.displayCandidates);
            if (this.lastResult != null) {
              this.sentCount = this.lastResult.count;
            } else {
              this.sentCount = 0;
            }
          }
          else
          {
            update.candidates = null;
          }
          update.startIndex = 0;
          update.endIndex = this.paused;
          update.text = new String(this.lastCandidate);
          int length = update.text.length();
          update.segmentOffsets = new int[length];
          for (int i = 0; i < length; i++) {
            update.segmentOffsets[i] = this.underlineFlags[i];
          }
          message.obj = update;
          break;
        }
        case 4098: 
        {
          ComposingText update = new ComposingText();
          update.text = new String(this.lastCandidate);
          int length = update.text.length();
          update.flags = new int[length];
          for (int i = 0; i < length; i++) {
            update.flags[i] = this.underlineFlags[i];
          }
          message.obj = update;
          break;
        }
        case 4099: 
        {
          Point2 point = new Point2();
          point.x = this.highlightStart;
          point.y = this.highlightEnd;
          message.obj = point;
          break;
        }
        default: 
          return 0;
        }
      }
      else
      {
        CandidateListData update = new CandidateListData();
        if (this.assistDisplay != null) {
          update.words = new ArrayList<>(this.assistDisplay);
        } else {
          update.words = null;
        }
        message.obj = update;
      }
    }
    else
    {
      NewCandidates more = new NewCandidates();
      // No candidates beyond sentCount means no message at all.
      if ((this.displayCandidates == null) || (this.displayCandidates.size() <= this.sentCount)) {
        return 0;
      }
      more.candidates = this.displayCandidates.subList(this.sentCount, this.displayCandidates.size());
      if (this.lastResult != null) {
        this.sentCount = this.lastResult.count;
      } else {
        this.sentCount = 0;
      }
      message.obj = more;
    }
    this.uiHandler.sendMessage(message);
    return 0;
  }
  
  /**
   * Commits candidate index and decides what follows. In state 3 the next follow-ups come from
   * dbCandidates at that index, and in state 4 the base list returns. While composing, leftover
   * text is requeried, and a finished composition moves to state 3 with follow-ups for the chosen
   * word. An index past the list commits lastCandidate instead.
   */
  @Override
  protected int selectCandidate(int index)
  {
    if ((this.inputState == 0) || (index < 0)) {
      return 0;
    }
    if (this.inputState == 3)
    {
      onCandidateChosen(index);
      this.inputState = 3;
      selectAssociation(this.dbCandidates.get(index));
      return 0;
    }
    if (this.inputState == 4)
    {
      onCandidateChosen(index);
      this.inputState = 4;
      refreshCandidates();
      return 0;
    }
    if ((this.displayCandidates != null) && (index != -1) && (this.displayCandidates.size() > index))
    {
      onCandidateChosen(index);
      if (this.composingText.length() > 0)
      {
        refreshCandidates(0, this.candidateLimit);
        updateUnderlines();
        handleStatus(4097, null);
      }
      else
      {
        this.inputState = 3;
        // Without a dbCandidates entry at that index, a candidate is built from the shown text for
        // the association lookup.
        if ((this.dbCandidates != null) && (this.dbCandidates.size() > index)) {
          selectAssociation(this.dbCandidates.get(index));
        } else {
          selectAssociation(buildCandidate(this.displayCandidates.get(index).canitem, this.displayCandidates.get(index).canitem));
        }
      }
      return 0;
    }
    commitText(this.lastCandidate);
    this.inputState = 4;
    refreshCandidates();
    return 0;
  }
  
  /**
   * Commits the candidate and returns to the base list in state 4; negative indexes are ignored.
   */
  @Override
  public int onCandidateSelected(int index)
  {
    if (index < 0) {
      return 0;
    }
    onCandidateChosen(index);
    this.inputState = 4;
    refreshCandidates();
    return 0;
  }
  
  protected void commitCandidateAt(int index)
  {
    commitText(candidateTextAt(index));
  }
  
  /**
   * Text of displayCandidates at index, or an empty string when the index is negative or past the
   * end, or the list is null.
   */
  protected String candidateTextAt(int index)
  {
    return (index >= 0) && (this.displayCandidates != null) && (this.displayCandidates.size() > index) ? this.displayCandidates.get(index).canitem : "";
  }
  
  /**
   * Commits multi-character input together with candidate. For a spaced pair with no candidate,
   * the two ends are committed and a left-arrow key (Android key code 21) then puts the cursor
   * between them, only when that commit reports success. Outside the pair case the candidate goes
   * before the text, or the text is committed alone.
   */
  protected void commitWithSpacing(String text, String candidate)
  {
    if ((text == null) || (text.length() <= 0)) {
      return;
    }
    // a three-character pair with a space in the middle wraps the candidate
    if ((text.length() == 3) && (text.charAt(1) == ' '))
    {
      if ((candidate != null) && (candidate.length() > 0)) {
        commitText(text.charAt(0) + candidate + text.charAt(2));
      } else if (InputConnectionUtils.commitTextVerified(this.inputSink, "" + text.charAt(0) + text.charAt(2))) {
        InputConnectionUtils.sendKeyPress(this.inputSink, 21);
      }
      return;
    }
    if ((candidate != null) && (candidate.length() > 0))
    {
      commitText(candidate + text);
      return;
    }
    InputConnectionUtils.commitText(this.inputSink, text);
  }
  
  /**
   * Routes text typed as a unit. A single newline, space, U+FFFB or em dash goes to onEnter,
   * handleSpace, onDelete or the key path; any other single character may first be swapped for its
   * full-width symbol. Longer text ends any composition, committing it together with the
   * highlighted candidate, and returns to idle.
   */
  @Override
  protected int handleInputText(String text)
  {
    if (text.length() == 1)
    {
      char c = text.charAt(0);
      if (c == '\n')
      {
        onEnter();
      }
      else if (c == ' ')
      {
        handleSpace();
      }
      else if (c == '\ufffb')
      {
        onDelete();
      }
      else if (text.equalsIgnoreCase("\u2014"))
      {
        ArrayList<KeyInfo> keys = new ArrayList<>();
        keys.add(new KeyInfo('\u30fc', '\u30fc', null));
        handleKeyList(keys);
      }
      else
      {
        KeyInfo key = new KeyInfo('\uffff', c, null);
        if (AppFlags.fullWidthSymbols) {
          text = lookupSymbol(text);
        }
        switch (this.inputState)
        {
        case 0: 
          InputConnectionUtils.commitText(this.inputSink, text);
          break;
        case 1: 
        case 5: 
        {
          // In the composing states a letter or digit continues the composition; anything else
          // commits the highlighted candidate or the preview, followed by the character, and ends
          // it.
          if ((!Character.isDigit(key.keyChar)) && (!Character.isLetter(key.keyChar)))
          {
            if ((this.displayCandidates != null) && (this.displayCandidates.size() > this.highlightIndex) && (this.highlightIndex >= 0)) {
              commitCandidateAt(this.highlightIndex);
            } else {
              commitText(this.lastCandidate);
            }
            InputConnectionUtils.commitText(this.inputSink, text);
            this.inputState = 0;
            resetState();
            handleStatus(4097, null);
            setHighlight(7, 1);
            break;
          }
          ArrayList<KeyInfo> keys = new ArrayList<>();
          keys.add(key);
          handleKeyList(keys);
          break;
        }
        case 3: 
        case 4: 
          InputConnectionUtils.commitText(this.inputSink, text);
          // After a commit, letters and digits keep the base list in state 4, while other
          // characters end in idle.
          if ((!Character.isDigit(key.keyChar)) && (!Character.isLetter(key.keyChar)))
          {
            this.inputState = 0;
            resetState();
            handleStatus(4097, null);
            setHighlight(7, 1);
            break;
          }
          this.inputState = 4;
          refreshCandidates();
          break;
        default: 
          break;
        }
      }
      return 0;
    }
    if ((this.inputState != 1) && (this.inputState != 5)) {
      commitWithSpacing(text, null);
    } else {
      commitWithSpacing(text, candidateTextAt(this.highlightIndex));
    }
    this.inputState = 0;
    resetState();
    handleStatus(4097, null);
    setHighlight(7, 1);
    return 0;
  }
  
  /**
   * Moves the highlight and reports it with start 1 and the index as end.
   */
  private void setCandidateIndex(int index)
  {
    this.highlightIndex = index;
    setHighlight(1, index);
  }
  
  /**
   * Dispatches UI actions: 1 moves the highlight, 2 reloads shiftMode from the layout (and
   * pageOffset too outside the composing states), 4 and 5 call handleDakuten and commitCandidate,
   * 8 reposts the list and reports selectedIndex with start 5, and 20 saves the flick setting.
   * Always returns 0.
   */
  @Override
  public int sendKeyCode(int action, int value)
  {
    switch (action)
    {
    case 1: 
      if (value >= 0) {
        setCandidateIndex(value);
      }
      break;
    case 2: 
      if ((this.inputState != 1) && (this.inputState != 5)) {
        this.pageOffset = getLayoutType();
      }
      this.shiftMode = getLayoutType();
      break;
    case 4: 
      handleDakuten();
      break;
    case 5: 
      if (value >= 0) {
        commitCandidate(value);
      }
      break;
    case 8: 
      handleStatus(4097, null);
      setHighlight(5, this.selectedIndex);
      break;
    case 20: 
      PreferenceManager.getDefaultSharedPreferences(this.imeService.getContext()).edit().putBoolean("Japanese_KEY_Flick", supportsPrediction())
          .commit();
      break;
    default: 
      break;
    }
    return 0;
  }
  
  /**
   * Idle and follow-up states commit a space and go idle. While composing, the first space turns
   * conversion on, requeries and enters state 5; further spaces with conversion on do nothing.
   * Unknown states return -1.
   */
  @Override
  public int handleSpace()
  {
    switch (this.inputState)
    {
    case 0: 
      InputConnectionUtils.commitText(this.inputSink, " ");
      this.inputState = 0;
      resetState();
      setHighlight(7, 1);
      break;
    case 1: 
    case 5: 
      if (1 == this.pendingCount) {
        return 0;
      }
      enableKanaConversion();
      refreshCandidates(0, this.candidateLimit);
      updateUnderlines();
      handleStatus(4097, null);
      this.inputState = 5;
      break;
    case 3: 
    case 4: 
      InputConnectionUtils.commitText(this.inputSink, " ");
      this.inputState = 0;
      resetState();
      handleStatus(4097, null);
      setHighlight(7, 1);
      break;
    default: 
      return -1;
    }
    return 0;
  }
  
  /**
   * Prepares the handler for a language pack: the page size from the theme, the kana tables for
   * the layout in use (romaji for the built-in layout, the devoiced map for a custom one), the
   * user dictionary when it is missing or empty, and the symbols when full-width symbols are on.
   * Key handling depends on these being loaded first.
   */
  @Override
  public int switchLanguage(LanguagePackContext context, LanguagePackContext otherContext)
  {
    super.switchLanguage(context, otherContext);
    int keyCount = ThemeScale.getKeyCount(this.imeService.getContext());
    if (keyCount > 0) {
      this.pageSize = keyCount;
    }
    if (this.voicedMap == null) {
      this.voicedMap = KanaTables.getInstance().getVoicedMap();
    }
    if (this.comboMap == null) {
      this.comboMap = KanaTables.getInstance().getComboMap();
    }
    if (!isUsingCustomLayout())
    {
      if (this.romajiMap == null) {
        this.romajiMap = KanaTables.getInstance().getRomajiMap();
      }
    }
    else
    {
      loadDevoicedMap();
    }
    if ((this.japaneseDb == null) || (this.japaneseDb.getCount() == 0))
    {
      this.japaneseDb = new JapaneseUDB(context.getLanguagePackContext());
      this.japaneseDb.initJPUDB();
    }
    if (AppFlags.fullWidthSymbols) {
      loadSymbolMap();
    }
    return 0;
  }
  
  /**
   * Fetches the table once; later calls keep the map already held.
   */
  private void loadDevoicedMap()
  {
    if (this.devoicedMap == null) {
      this.devoicedMap = KanaTables.getInstance().getDevoicedMap();
    }
  }
  
  private void loadSymbolMap()
  {
    if (this.symbolMap == null) {
      this.symbolMap = KanaTables.getInstance().getSymbolMap();
    }
  }
  
  /**
   * Releases the user dictionary's native state and clears the language code.
   */
  @Override
  public int onSaveState()
  {
    super.onSaveState();
    if (this.japaneseDb != null) {
      this.japaneseDb.unInitJPUDB();
    }
    this.languageCode = 0;
    return 0;
  }
  
  /**
   * Reposts the current candidate list to the UI.
   */
  @Override
  public void onHide()
  {
    handleStatus(4097, null);
  }
  
  @Override
  public void onRelease()
  {
    handleStatus(4097, null);
  }
  
  @Override
  public boolean supportsPrediction()
  {
    return this.flickEnabled;
  }
  
  public void setFlickEnabled(boolean enabled)
  {
    this.flickEnabled = enabled;
  }
  
  @Override
  public String getModeName()
  {
    return supportsPrediction() ? "Flick" : "Toggle";
  }
  
  /**
   * True for ASCII digits and for the full-width digits U+FF10 to U+FF19.
   */
  public static boolean isDigitChar(char c)
  {
    return (c >= '0') && (c <= '9') || (c >= '\uff10') && (c <= '\uff19');
  }
  
  /**
   * True for the hiragana block from U+3041, katakana U+30A1 to U+30F8 and half-width U+FF65 to
   * U+FF9F; the long-vowel mark U+30FC falls outside these ranges.
   */
  public static boolean isKanaChar(char c)
  {
    return (c >= '\u3041') && (c <= '\u309f') || (c >= '\u30a1') && (c <= '\u30f8') || (c >= '\uff65') && (c <= '\uff9f');
  }
  
  @Override
  public boolean isAutoCorrecting()
  {
    return true;
  }
  
  /**
   * Does nothing in this handler; action 4 of sendKeyCode reaches it.
   */
  @Override
  public void handleDakuten() {}
  
  @Override
  public boolean canRestartSuggestions()
  {
    return false;
  }
  
  /**
   * Does nothing and returns 0; action 5 of sendKeyCode reaches it.
   */
  @Override
  protected int commitCandidate(int index)
  {
    return 0;
  }
}
