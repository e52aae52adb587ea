/*
 * Drives a segmented composition on top of a candidate engine. Typed keys are grouped into
 * segments by key type and the current segment is queried through runQuery. Each pick in
 * selectCandidate pushes a packed entry onto segmentStack and a candidate onto selectedCandidates,
 * and composingText becomes the converted prefix plus the picked text. When the last segment is
 * consumed the text is committed, the engine is told about the phrase, and selectCandidateInfo can
 * go on to association candidates for it. inputState routes every key: 0 and 4 hold no
 * composition, 1 and 2 compose, and 3 shows follow-on candidates for a committed word; queryInfo,
 * resultsInfo and displayCandidates are shared by all query, paging and selection methods, and
 * every visible change ends with handleStatus posting a message to the UI handler.
 */
package com.nordelor.keyboard.input;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nordelor.keyboard.AppFlags;
import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.nordelor.keyboard.input.text.CandidateList;
import com.nordelor.keyboard.input.text.CandidateListData;
import com.nordelor.keyboard.input.text.ComposingText;
import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.input.text.NewCandidates;
import com.nordelor.keyboard.input.text.Point2;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.theme.ThemeScale;
import com.facilems.FtInput.CandidateItemInfo;
import com.facilems.FtInput.CnFtcCandInfo;
import com.facilems.FtInput.CnFtcCandsInfo;
import com.facilems.FtInput.CnFtcQueryInfo;
import com.facilems.FtInput.CnFtcResultsInfo;
import com.facilems.FtInput.FtKeymapinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * getSegmentText, onTextDelivered, onDelete, flushPending and commitCandidate have null, empty or
 * zero-returning bodies in this class, so query input and text delivery take effect only where
 * they are overridden.
 */
public class BaseInputSession extends BaseInputHandler {
  /**
   * Page size for ordinary candidate queries; it is static, so switchLanguage's reset to the theme
   * key count applies to every session.
   */
  protected static int maxCandidateCount = 50;
  /**
   * Page size used by onHide when it reloads all candidates, up to 400 offsets in total.
   */
  protected static int pageSize = 100;
  /**
   * Prefetch margin: onCandidateSelected2 loads another page once the highlight comes within this
   * many items of the last item sent to the UI.
   */
  public static int visibleWindow = 20;
  /**
   * Index of the newest segment, or -1 while nothing is being composed.
   */
  protected int lastSegmentIndex;
  /**
   * Segment whose symbols are being converted; once it passes lastSegmentIndex every segment has
   * been consumed.
   */
  protected int currentSegment;
  /**
   * Type per segment as returned by onKeyboardChanged: 1 for keys without alternatives, taken
   * verbatim by appendSegment, and 0 for keys that go through candidate lookup. handleKeyList
   * opens a new segment only when the type changes, so neighbouring segments always differ.
   */
  protected int[] segmentTypes;
  /**
   * Set when the first key of a composition is '1' or '0' and has no alternatives.
   */
  protected boolean isDigitInput;
  /**
   * Per-character values copied into the UI payloads of status 4097 and 4098; sized ten past
   * maxInputLength.
   */
  protected int[] keyPositions;
  /**
   * Texts already shown, used to drop repeats when query flag bit 0 is set; runQuery and onHide
   * create or clear it.
   */
  HashMap<String, Character> seenWords;
  /**
   * Display indices of inserted kaomoji in ascending order, so display positions can be mapped
   * back to engine result indices.
   */
  protected List<Integer> emoticonPositions;
  protected int maxSegments;
  /**
   * Raw symbols typed into each segment.
   */
  protected String[] segmentSymbols;
  /**
   * Display text of each segment, used when a verbatim segment is appended.
   */
  protected String[] segmentTexts;
  protected int segmentCount;
  /**
   * One packed int per selection, parallel to selectedCandidates; each byte field is read back
   * with & 0xFF, so every field holds 0 to 255. The top entry's end offset marks how much of
   * composingText is already converted.
   */
  protected int[] segmentStack;
  /**
   * Upper bound on composingText length, checked before each key is added.
   */
  protected final int maxInputLength;
  /**
   * Candidates chosen so far, one per segmentStack entry below segmentCount.
   */
  protected List<CnFtcCandInfo> selectedCandidates;
  /**
   * Range posted to the UI as a Point2 with status 4099 by notifySelection.
   */
  protected int selectStart;
  protected int selectEnd;
  protected int previousState;
  /**
   * Engine input mode copied into every query; modes 4, 9 and 11 enable the pending-commit path.
   */
  protected int mode;
  /**
   * When set, getQueryFlags adds bit 0x2, which passes every candidate through
   * TextConverter.convert.
   */
  protected boolean compatFlag;
  /**
   * Number of display candidates already sent to the UI; status 4104 sends only the items after
   * it.
   */
  protected int shownCount;
  /**
   * Offset for the next page requested by onCandidateSelected2.
   */
  protected int loadedCount;
  /**
   * Toggles for the straight quotes: true means the next quote converts to the opening full-width
   * form.
   */
  protected boolean singleQuoteOpen;
  protected boolean doubleQuoteOpen;
  /**
   * Reused across calls; its selected_cands hold up to ten context candidates, and
   * fetchMoreCandidates pages through the input and context left by the last runQuery.
   */
  protected CnFtcQueryInfo queryInfo;
  /**
   * Latest engine results, grown in place as more pages arrive; after repeats are removed its
   * count can be smaller than its array.
   */
  protected CnFtcResultsInfo resultsInfo;
  /**
   * Selections at least this long are also taught to the engine one by one in onCandidateChosen;
   * switchLanguage sets it to 2.
   */
  protected int minWordLength;
  protected CharacterMapper charMapper;
  protected TextConverter textNormalizer;
  protected HashMap<String, String> fullWidthMap;
  HashMap<String, String> emoticonMap;
  /**
   * Stack entry and candidate prepared by prepareForeignCommit for the highlighted item; runQuery
   * pushes them as a selection when a query in modes 4, 9 or 11 returns no results.
   */
  protected int pendingEncodedSegment;
  protected CnFtcCandInfo pendingCandidate;

  /**
   * Fixes 32 segments and 256 input characters; quotes start in the opening state and resultsInfo
   * stays null until the first query.
   */
  public BaseInputSession(ComposeCallback service, CoolInput engine, Handler handler) {
    super(service, engine, handler);
    maxSegments = 32;
    maxInputLength = 256;
    segmentSymbols = new String[maxSegments];
    segmentTexts = new String[maxSegments];
    lastSegmentIndex = -1;
    currentSegment = 0;
    segmentTypes = new int[maxSegments];
    isDigitInput = false;
    keyPositions = new int[maxInputLength + 10];
    seenWords = null;
    emoticonPositions = new CopyOnWriteArrayList();
    segmentStack = new int[maxInputLength];
    selectedCandidates = new CopyOnWriteArrayList();
    selectStart = -1;
    selectEnd = -1;
    previousState = 0;
    compatFlag = false;
    shownCount = 0;
    loadedCount = 0;
    singleQuoteOpen = true;
    doubleQuoteOpen = true;
    queryInfo = new CnFtcQueryInfo();
    resultsInfo = null;
    fullWidthMap = null;
    emoticonMap = null;
    displayCandidates = new CopyOnWriteArrayList();
  }

  /**
   * Builds the half-width to full-width punctuation table once; the two quote entries hold an
   * opening and a closing mark, which convertPunctuation picks between.
   */
  protected void initFullWidthMap() {
    if (fullWidthMap != null) {
      return;
    }
    fullWidthMap = new HashMap();
    fullWidthMap.put("!", "！");
    fullWidthMap.put("£", "￡");
    fullWidthMap.put("=", "=");
    fullWidthMap.put("(", "（");
    fullWidthMap.put(")", "）");
    fullWidthMap.put("?", "？");
    fullWidthMap.put("<", "《");
    fullWidthMap.put(">", "》");
    fullWidthMap.put("_", "＿");
    fullWidthMap.put("\"", "“”");
    fullWidthMap.put("'", "‘’");
    fullWidthMap.put(",", "，");
    fullWidthMap.put(".", "。");
    fullWidthMap.put(":", "：");
    fullWidthMap.put(";", "；");
    fullWidthMap.put("~", "～");
    fullWidthMap.put("^", "…");
  }

  /**
   * Builds the word-to-kaomoji table once. When a key is put twice, as "好啊" is, the HashMap keeps
   * only the later value.
   */
  protected void initEmoticonMap() {
    if (emoticonMap != null) {
      return;
    }
    emoticonMap = new HashMap();
    emoticonMap.put("哈哈", ":-D");
    emoticonMap.put("呵呵", ":-)");
    emoticonMap.put("嘿嘿", ";-)");
    emoticonMap.put("唔唔", ":-O");
    emoticonMap.put("嘻嘻", ":-P");
    emoticonMap.put("呜呜", ":-(");
    emoticonMap.put("笑死我了", "~~~^_^~~~");
    emoticonMap.put("汗", "-_-!");
    emoticonMap.put("狂汗", "-_-|||");
    emoticonMap.put("巨汗", "⊙﹏⊙b");
    emoticonMap.put("困了", "=_=");
    emoticonMap.put("好多钱", "$_$");
    emoticonMap.put("什么", "?_?");
    emoticonMap.put("呜哇", "T^T");
    emoticonMap.put("晕死", "+_+");
    emoticonMap.put("晕了", "+_+");
    emoticonMap.put("鄙视你", "╭∩╮（︶︿︶）╭∩╮！");
    emoticonMap.put("不要啊", "o(>﹏<)o");
    emoticonMap.put("好啊", "(*^◎^*)");
    emoticonMap.put("哼", "╭(╯^╰)╮");
    emoticonMap.put("猪头", "(\u02c9(∞)\u02c9)");
    emoticonMap.put("玫瑰花", "--<-<-<@");
    emoticonMap.put("呼呼", "(～ o ～)~zZ");
    emoticonMap.put("囧", "o(╯□╰)o");
    emoticonMap.put("口水", "（\u02c9﹃\u02c9）口水");
    emoticonMap.put("加油", "↖(^ω^)↗");
    emoticonMap.put("狂晕", "(+﹏+)~");
    emoticonMap.put("泪奔", "~~o(>_<)o ~~");
    emoticonMap.put("我哭", "/(ㄒoㄒ)/~~");
    emoticonMap.put("找死", "(╰_╯)#");
    emoticonMap.put("欧也", "\\(^o^)/");
    emoticonMap.put("杯具", "o(︶︿︶)o");
    emoticonMap.put("无所谓", "╮(╯_╰)╭");
    emoticonMap.put("无语", "O__O\"…");
    emoticonMap.put("怎么", "(⊙_⊙?)");
    emoticonMap.put("好啊", "\\(^o^)/~");
    emoticonMap.put("不是吧", "( ⊙ o ⊙ )啊？");
    emoticonMap.put("没有", "╮(╯_╰)╭");
    emoticonMap.put("哭了", "T_T");
    emoticonMap.put("欢呼", "\\^o^/");
    emoticonMap.put("尴尬", ">_<|||");
    emoticonMap.put("痛哭", "~~>_<~~ ");
    emoticonMap.put("目瞪口呆", "(⊙o⊙)");
    emoticonMap.put("啵一个", "(*^?^*)");
  }

  /**
   * Returns the full-width form of a punctuation string, or the input unchanged when it has no
   * entry. Straight quotes alternate: the first "'" gives the opening mark and clears
   * singleQuoteOpen, the next gives the closing mark and sets it again; double quotes keep their
   * own toggle.
   */
  protected String convertPunctuation(String ch) {
    if (fullWidthMap == null) {
      initFullWidthMap();
    }
    String chPunct = new String();
    chPunct = fullWidthMap.get(ch);
    if (chPunct != null) {
      if (ch.equalsIgnoreCase("'")) {
        if (singleQuoteOpen) {
          singleQuoteOpen = false;
          ch = chPunct.substring(0, 1);
        } else {
          singleQuoteOpen = true;
          ch = chPunct.substring(1);
        }
      } else if (ch.equalsIgnoreCase("\"")) {
        if (doubleQuoteOpen) {
          doubleQuoteOpen = false;
          ch = chPunct.substring(0, 1);
        } else {
          doubleQuoteOpen = true;
          ch = chPunct.substring(1);
        }
      } else {
        ch = chPunct;
      }
    }
    return ch;
  }

  /**
   * Pushes a segment as a verbatim selection of kind 2: composingText is cut back to the converted
   * prefix recorded by the top entry, then the segment's text is appended. Example: top end offset
   * 3 and segment 1 with symbols "ab" give entry 0x02050102, meaning kind 2, end 5, segment 1 and
   * 2 symbols.
   */
  protected void appendSegment(int index) {
    int len = 0;
    // Without this cut, text past the converted prefix from an earlier or popped selection would
    // remain in front of the appended segment.
    if (segmentCount > 0) {
      len = segmentStack[(segmentCount - 1)] >> 16 & 0xFF;
      composingText = composingText.substring(0, len);
    } else {
      composingText = "";
    }
    // Stack entry: kind << 24 | end offset in composing text << 16 | segment index << 8 | symbols consumed
    segmentStack[segmentCount] = (0x2000000 | (index << 8) | (len + segmentSymbols[index]
        .length()) << 16 | segmentSymbols[index].length());

    CnFtcCandInfo cand = new CnFtcCandInfo();
    cand.canitem = segmentTexts[index];
    cand.match_symbols = segmentSymbols[index];
    cand.matches[0] = segmentSymbols[index].length();
    selectedCandidates.add(cand);
    composingText += segmentTexts[index];
    segmentCount += 1;
  }

  /**
   * Re-syncs the verbatim copy of the newest segment; it does nothing unless that segment has type
   * 1 and needs lastSegmentIndex to be at least 0. If the top stack entry belongs to that segment
   * it is popped together with its candidate, and when conversion has already passed the segment
   * it is appended again from its current text.
   */
  public void trimTrailingSegment(char a, char b) {
    if (segmentTypes[lastSegmentIndex] != 1) {
      return;
    }
    if ((segmentCount > 0) && (lastSegmentIndex == (segmentStack[(segmentCount - 1)] >> 8 & 0xFF)) && (selectedCandidates != null)
        && (selectedCandidates.size() > 0)) {
      selectedCandidates.remove(selectedCandidates.size() - 1);
      segmentCount -= 1;
    }
    if (currentSegment > lastSegmentIndex) {
      appendSegment(lastSegmentIndex);
    }
  }

  /**
   * Appends segment 0 verbatim when it has type 1 and returns 1, so conversion starts at the next
   * segment; a type-0 first segment returns 0.
   */
  protected int commitFirstSegment() {
    if (segmentTypes[0] == 0) {
      return 0;
    }
    appendSegment(0);
    return 1;
  }

  /**
   * Stores the range and posts it at once with status 4099.
   */
  protected void notifySelection(int start, int end) {
    selectStart = start;
    selectEnd = end;
    handleStatus(4099, null);
  }

  /**
   * Runs a query with the flags from getQueryFlags.
   */
  protected void queryCandidates(String input, int from, int count, CnFtcCandInfo data) {
    int flags = getQueryFlags();
    runQuery(input, from, count, data, flags);
  }

  /**
   * Turns engine results not yet shown into display items, dropping skipLen leading characters
   * from each, then applying TextConverter.convert for flag 0x2 and a CharacterMapper variant for
   * flag 0x1. It runs under the display list's lock.
   */
  protected void appendCandidates(int skipLen, int flags) {
    if ((displayCandidates == null) || (resultsInfo == null)) {
      return;
    }
    synchronized (displayCandidates) {
      boolean needvariant = (flags & 0x1) != 0;
      if ((needvariant) && (charMapper == null)) {
        charMapper = new CharacterMapper();
      }
      boolean needsimplify = (flags & 0x2) != 0;
      if ((needsimplify) && (textNormalizer == null)) {
        textNormalizer = new TextConverter();
      }
      // Starts at the first result not yet displayed. Outside paging mode 1 the display list also
      // holds kaomoji, which are subtracted: 12 displayed items with kaomoji at 3 and 7 give start
      // 10.
      int start = 0;
      if (pageOffset == 1) {
        start = displayCandidates.size();
      } else {
        start = mapIndexAfterEmoticons(displayCandidates.size());
      }
      int duplicate_idx = -1;
      int duplicate_count = 0;
      for (int i = start; i < resultsInfo.count; i++) {
        CandidateItemInfo ci = new CandidateItemInfo();
        ci.flags = resultsInfo.cands.cands[i].flags;
        ci.canitem = resultsInfo.cands.cands[i].canitem.substring(skipLen);
        if (needsimplify) {
          ci.canitem = TextConverter.convert(ci.canitem);
        }
        // With flag bit 0, a result whose final text is already in seenWords is marked with flags
        // -1 instead of shown; only variant texts are recorded.
        if (needvariant) {
          String variant = CharacterMapper.toVariant(ci.canitem);
          if (variant != null) {
            ci.canitem = variant;
          }
          if (seenWords.get(ci.canitem) != null) {
            if (duplicate_idx == -1) {
              duplicate_idx = i;
            }
            resultsInfo.cands.cands[i].flags = -1;
            duplicate_count++;
          } else {
            if (displayCandidates != null) {
              displayCandidates.add(ci);
            }
            if (variant != null) {
              seenWords.put(variant, '1');
            }
          }
        } else if (displayCandidates != null) {
          displayCandidates.add(ci);
        }
      }
      // Compacts the marked results so result indices keep lining up with display indices.
      removeMarkedCandidates(duplicate_idx, duplicate_count);
    }
  }

  /**
   * Inserts a kaomoji after each matching result, only in states 1 or 2 for a single-segment
   * composition with nothing selected yet. A result qualifies when its match_symbols are at least
   * as long as the first segment and its text has an entry in emoticonMap.
   */
  protected void insertEmoticonCandidates() {
    if (emoticonPositions == null) {
      emoticonPositions = new CopyOnWriteArrayList();
    } else {
      emoticonPositions.clear();
    }
    if ((resultsInfo == null) || (resultsInfo.count == 0)) {
      return;
    }
    if ((this.inputState != 1) && (this.inputState != 2)) {
      return;
    }
    if ((segmentCount > 0) || (lastSegmentIndex > 0)) {
      return;
    }
    if (segmentSymbols == null) {
      return;
    }
    int first_seg_len = segmentSymbols[0].length();
    int emoticon_idx = 0;
    for (int i = 0; i < resultsInfo.count; i++) {
      if ((i >= resultsInfo.cands.cands.length)
          || (first_seg_len > resultsInfo.cands.cands[i].match_symbols.length())) {
        continue;
      }
      String kaomoji = emoticonMap.get(resultsInfo.cands.cands[i].canitem);
      if (kaomoji == null) {
        continue;
      }
      // Each insertion shifts later items by one, so i + emoticon_idx lands right after result i:
      // with matches at 0 and 2 the kaomoji go to 1 and 4.
      emoticon_idx++;
      CandidateItemInfo cand = new CandidateItemInfo();
      cand.canitem = kaomoji;
      // Flag 0x1000 lets selectCandidate commit the kaomoji directly.
      cand.flags = 4096;
      displayCandidates.add(i + emoticon_idx, cand);
      emoticonPositions.add(Integer.valueOf(i + emoticon_idx));
    }
  }

  /**
   * Shifts every unmarked result from start_idx on left over the slots marked -1 and lowers the
   * count by count. Example: with 6 results and 2 and 3 marked, results 4 and 5 move to 2 and 3
   * and the count becomes 4; slots past the new count keep their old references.
   */
  private void removeMarkedCandidates(int start_idx, int count) {
    if (count > 0) {
      int removed = 0;
      for (int i = start_idx; i < resultsInfo.count; i++) {
        if (resultsInfo.cands.cands[i].flags == -1) {
          removed++;
          continue;
        }
        if (removed <= 0) {
          continue;
        }
        resultsInfo.cands.cands[(i - removed)] =
          resultsInfo.cands.cands[i];
      }
      resultsInfo.count -= count;
    }
  }

  /**
   * Adds association items to the display list: with flags 0 the given objects themselves,
   * otherwise copies with the variant mapping applied before the simplifying conversion, the
   * reverse of the order in appendCandidates.
   */
  protected void addCandidateItems(int flags, ArrayList<CandidateItemInfo> items) {
    if (displayCandidates == null) {
      return;
    }
    if (flags == 0) {
      displayCandidates.addAll(items);
      return;
    }
    boolean needvariant = (flags & 0x1) != 0;
    if ((needvariant) && (charMapper == null)) {
      charMapper = new CharacterMapper();
    }
    boolean needsimplify = (flags & 0x2) != 0;
    if ((needsimplify) && (textNormalizer == null)) {
      textNormalizer = new TextConverter();
    }
    for (int i = 0; i < items.size(); i++) {
      CandidateItemInfo ci = new CandidateItemInfo();
      ci.flags = items.get(i).flags;
      ci.canitem = items.get(i).canitem;
      if (needvariant) {
        String variant = CharacterMapper.toVariant(ci.canitem);
        if (variant != null) {
          ci.canitem = variant;
        }
      }
      if (needsimplify) {
        ci.canitem = TextConverter.convert(ci.canitem);
      }
      displayCandidates.add(ci);
    }
  }

  /**
   * Requests count results from offset from with the current query. Offset 0 replaces resultsInfo;
   * any other offset copies the old and new arrays into one array of the combined size.
   * appendCandidates then shows only the new entries. Nothing happens while resultsInfo is null,
   * even for offset 0.
   */
  protected void fetchMoreCandidates(int from, int count, int flags, int skipLen) {
    queryInfo.from = from;
    queryInfo.count = count;
    CnFtcResultsInfo more = this.engine.GetChCandidateData(queryInfo, languageCode, 0);
    if ((more == null) || (resultsInfo == null)) {
      return;
    }
    if (from == 0) {
      resultsInfo = more;
    } else {
      resultsInfo.have_more = more.have_more;
      int old_count = resultsInfo.count;
      CnFtcCandInfo[] temp = new CnFtcCandInfo[old_count];
      System.arraycopy(resultsInfo.cands.cands, 0, temp, 0, old_count);
      resultsInfo.cands.cands = new CnFtcCandInfo[old_count + more.count];
      System.arraycopy(temp, 0, resultsInfo.cands.cands, 0, old_count);
      System.arraycopy(more.cands.cands, 0, resultsInfo.cands.cands, old_count, more.count);
      resultsInfo.count = (old_count + more.count);
      resultsInfo.cands.count = (old_count + more.count);
    }
    if (displayCandidates == null) {
      displayCandidates = new CopyOnWriteArrayList();
    }
    appendCandidates(skipLen, flags);
    // loadedCount grows by the requested page size, not by the number of results returned.
    loadedCount += count;
  }

  /**
   * Fetches the first maxCandidateCount results for the current query without storing them.
   */
  protected CnFtcResultsInfo fetchFirstPage() {
    queryInfo.from = 0;
    queryInfo.count = maxCandidateCount;
    return this.engine.GetChCandidateData(queryInfo, languageCode, 0);
  }

  /**
   * Main query path: fills queryInfo, adds data to the context list, asks the engine, rebuilds the
   * display list, highlights its first item and, in modes 4, 9 and 11, prepares the pending
   * commit. When the engine returns nothing in those modes while composing, it pushes the pending
   * candidate instead. An empty input with a single context candidate also pulls in associations.
   */
  protected void runQuery(String input, int from, int count, CnFtcCandInfo data, int flags) {
    queryInfo.from = from;
    queryInfo.count = count;
    queryInfo.input = input;
    queryInfo.cand_type = 537986055;
    queryInfo.mode = mode;
    // With ten context candidates the list is full: the converted prefix is committed and every
    // unconverted symbol, from the top entry's segment and offset onward, is replayed as a new key
    // list after a reset.
    if (queryInfo.selected_cands.count >= 10) {
      int start = 0;
      if (segmentCount > 0) {
        start = segmentStack[(segmentCount - 1)] >> 16 & 0xFF;
        if (composingText.length() <= 0) {
          return;
        }
        onTextDelivered(composingText.substring(0, start));
        List<KeyInfo> keys = new ArrayList();
        int ch = segmentStack[(segmentCount - 1)] & 0xFF;
        int seg = segmentStack[(segmentCount - 1)] >> 8 & 0xFF;
        while (seg <= lastSegmentIndex) {
          while (ch < segmentSymbols[seg].length()) {
            // Type-1 segments replay as keys with null alternatives and others with an empty list,
            // so onKeyboardChanged rebuilds the same segment types.
            if (segmentTypes[seg] == 1) {
              KeyInfo key = new KeyInfo(segmentSymbols[seg].charAt(ch), segmentTexts[seg].charAt(ch), null);
              keys.add(key);
            } else {
              KeyInfo key = new KeyInfo(segmentSymbols[seg].charAt(ch), segmentTexts[seg].charAt(ch), new ArrayList());
              keys.add(key);
            }
            ch++;
          }
          seg++;
          ch = 0;
        }
        inputState = 0;
        resetState();
        handleKeyList(keys);
      }
    } else if (data != null) {
      // With an empty input all earlier context texts and data are merged into slot 0, leaving one
      // context candidate; otherwise data is appended while there is room.
      if ((input.equals("")) && (queryInfo.selected_cands.count > 0)) {
        CnFtcCandInfo tmp = new CnFtcCandInfo();
        tmp.canitem = "";
        for (int i = 0; i < queryInfo.selected_cands.count; i++) {
          tmp.canitem = (tmp.canitem + queryInfo.selected_cands.cands[i].canitem);
        }
        tmp.canitem = (tmp.canitem + data.canitem);
        queryInfo.selected_cands.cands[0] = tmp;
        queryInfo.selected_cands.count = 1;
      } else if (queryInfo.selected_cands.count < 10) {
        queryInfo.selected_cands.cands[queryInfo.selected_cands.count] = data;
        queryInfo.selected_cands.count += 1;
      }
    }
    resultsInfo = null;
    resultsInfo = this.engine.GetChCandidateData(queryInfo, languageCode, 0);
    if (displayCandidates == null) {
      displayCandidates = new CopyOnWriteArrayList();
    } else {
      displayCandidates.clear();
    }
    if ((flags & 0x1) != 0) {
      if (seenWords == null) {
        seenWords = new HashMap();
      } else {
        seenWords.clear();
      }
    }
    highlightIndex = -1;
    if (resultsInfo != null) {
      if (resultsInfo.count > 0) {
        // In state 3 each result is shown without as many leading characters as the single context
        // word has, and the first item is highlighted only when the settings allow it.
        if (this.inputState == 3) {
          if (queryInfo.selected_cands.count == 1) {
            appendCandidates(queryInfo.selected_cands.cands[0].canitem.length(), flags);
            if ((displayCandidates != null) && (displayCandidates.size() > 0)) {
              if (this.imeService.getSettings().isAssociationHighlightEnabled()) {
                highlightIndex = 0;
                CandidateItemInfo highlighted = displayCandidates.get(highlightIndex);
                // Bit 0x100000 is the highlight mark, also set in onRelease and
                // updateSingleCandidate.
                highlighted.flags |= 1048576;
              }
            }
          }
        } else {
          appendCandidates(0, flags);
          if (languageCode == 135) {
            insertEmoticonCandidates();
          }
          highlightIndex = 0;
          if ((displayCandidates != null) && (displayCandidates.size() > 0)) {
            CandidateItemInfo highlighted = displayCandidates.get(highlightIndex);
            highlighted.flags |= 1048576;
          }
          if ((this.mode == 4) || (this.mode == 11) || (this.mode == 9)) {
            prepareForeignCommit(highlightIndex);
          }
        }
      }
    } else if (((this.inputState == 1) || (this.inputState == 2)) &&
        ((this.mode == 4) || (this.mode == 11) || (this.mode == 9)) && (pendingCandidate != null) &&
        (input != null) && (input.length() > 0)) {
      // Records the pending candidate as a selection, cuts composingText to the converted prefix
      // plus its text and queries the rest of the input. pendingCandidate is cleared before the
      // nested query so that query cannot push it again.
      int lastcand = 0;
      if (segmentCount > 0) {
        lastcand = segmentStack[(segmentCount - 1)] >> 16 & 0xFF;
      }
      segmentStack[segmentCount] = pendingEncodedSegment;
      selectedCandidates.add(pendingCandidate);
      segmentCount += 1;
      composingText = (composingText.substring(0, lastcand) + pendingCandidate.canitem);
      pendingCandidate = null;
      queryCandidates(getSegmentText(-1), 0, maxCandidateCount, null);
      flushPending();
      handleStatus(4097, null);
      return;
    }
    if ((input != null) && (input.equals("")) && (queryInfo.selected_cands.count == 1)) {
      fetchAssociations(queryInfo.selected_cands.cands[0].canitem);
    }
    // loadedCount becomes the requested count, the offset where the next page begins.
    loadedCount = count;
  }

  /**
   * Key type: 1 for a key without alternatives, otherwise 0.
   */
  public int onKeyboardChanged(KeyInfo key) {
    if (key.alternatives == null) {
      return 1;
    }
    return 0;
  }

  /**
   * Used once every segment is consumed: the display list is emptied and, only for a single type-1
   * segment, holds that segment's text highlighted.
   */
  public void updateSingleCandidate() {
    resultsInfo = null;
    if (displayCandidates == null) {
      displayCandidates = new CopyOnWriteArrayList();
    } else {
      displayCandidates.clear();
    }
    if ((lastSegmentIndex == 0) && (segmentTypes[0] == 1)) {
      CandidateItemInfo cand = new CandidateItemInfo();
      cand.flags = 1048576;
      cand.canitem = segmentTexts[0];
      highlightIndex = 0;
      displayCandidates.add(cand);
    }
  }

  /**
   * Feeds keys into the composition. A key without alternatives that is neither letter nor digit
   * ends it: the highlighted candidate with the converted prefix, or else the raw composing text,
   * is committed, then the key's character, and the session refreshes. Other keys extend the
   * newest segment when their type matches it or open a new one. After the loop the current
   * segment is queried, or the single-candidate view shown, and status 4097 posted.
   */
  @Override
  public int handleKeyList(List<KeyInfo> keys) {
    int count = keys.size();
    // States 3 and 4 hold no composition, so a new key starts from a clean state.
    if ((this.inputState == 3) || (this.inputState == 4)) {
      this.inputState = 0;
      resetState();
    }
    for (int i = 0; i < count; i++) {
      KeyInfo key = keys.get(i);
      int type = onKeyboardChanged(key);
      if ((key.alternatives == null) && (!Character.isLetter(key.keyChar)) && (!Character.isDigit(key.keyChar))) {
        if ((displayCandidates == null) || (displayCandidates.size() <= highlightIndex) || (highlightIndex < 0) ||
            (currentSegment > lastSegmentIndex)) {
          onTextDelivered(composingText);
        } else {
          commitComposedAt(highlightIndex);
        }
        String char_str = String.valueOf(key.keyChar);
        InputConnectionUtils.commitText(this.imeService.getInputConnection(), char_str);
        this.inputState = 4;
        refreshCandidates();
      } else {
        // At the length limit, as at the segment limit below, the method returns at once and skips
        // the query and status update for keys already added in this call.
        if (composingText.length() >= maxInputLength) {
          return 0;
        }
        if (lastSegmentIndex == -1) {
          lastSegmentIndex = 0;
          segmentSymbols[lastSegmentIndex] = "";
          segmentTexts[lastSegmentIndex] = "";
          segmentTypes[lastSegmentIndex] = type;
          if ((key.alternatives == null) && ((key.keyChar == '1') || (key.keyChar == '0')) ) {
            this.isDigitInput = true;
          } else {
            this.isDigitInput = false;
          }
          // trimTrailingSegment receives the key code instead of the character when the settings
          // use key codes or a custom layout is active.
          if (!(this.imeService.getSettings().useKeyCodes()) && !isUsingCustomLayout()) {
            trimTrailingSegment(key.keyChar, key.keyChar);
          } else {
            trimTrailingSegment(key.keyCode, key.keyChar);
          }
          // A verbatim first segment is appended at once and conversion starts after it.
          currentSegment = commitFirstSegment();
          this.inputState = 1;
        } else {
          if (type == segmentTypes[lastSegmentIndex]) {
            if (!(this.imeService.getSettings().useKeyCodes()) && !isUsingCustomLayout()) {
              trimTrailingSegment(key.keyChar, key.keyChar);
            } else {
              trimTrailingSegment(key.keyCode, key.keyChar);
            }
          } else {
            if (lastSegmentIndex >= maxSegments - 1) {
              return 0;
            }
            lastSegmentIndex += 1;
            segmentTypes[lastSegmentIndex] = type;
            segmentSymbols[lastSegmentIndex] = "";
            segmentTexts[lastSegmentIndex] = "";
            if (!(this.imeService.getSettings().useKeyCodes()) && !isUsingCustomLayout()) {
              trimTrailingSegment(key.keyChar, key.keyChar);
            } else {
              trimTrailingSegment(key.keyCode, key.keyChar);
            }
          }
        }
      }
    }
    if (lastSegmentIndex >= 0) {
      if (currentSegment <= lastSegmentIndex) {
        if (selectedIndex != -1) {
          selectedIndex = -1;
        }
        // pendingCount 2 means the filter bits were cleared; a new key turns them back on.
        if (pendingCount == 2) {
          setFilterOn();
        }
        queryCandidates(getSegmentText(-1), 0, maxCandidateCount, null);
      } else {
        updateSingleCandidate();
      }
      flushPending();
      handleStatus(4097, null);
      if (getLayoutType() == 1) {
        notifySelection(7, 1);
      }
    }
    return 0;
  }

  /**
   * Posts a message to the UI handler. 4097 sends copies of both candidate lists with the
   * composing text and per-character values; 4098 sends only the composing text; 4099 the
   * selection range; 4104 the items added since the last send; 4112 the base candidate list. Any
   * other code, and 4104 with nothing new, posts nothing.
   */
  @Override
  public int handleStatus(int msg, Object extra) {
    Message m = this.uiHandler.obtainMessage();
    m.what = msg;
    switch (msg) {
      case 4097:
        CandidateList list = new CandidateList();
        list.tag = extra;
        if ((this.candidates == null) || (this.candidates.size() <= 0)) {
          list.words = null;
        } else {
          // The lists are copied, so later edits of the session's lists do not change a message
          // already queued.
          list.words = new ArrayList(this.candidates);
        }
        if (this.displayCandidates != null) {
          // shownCount is taken before onCandidateSelectedUpdate may add the fallback item, so
          // that item still counts as new for a later 4104.
          shownCount = displayCandidates.size();
          onCandidateSelectedUpdate(composingText);
          if (displayCandidates.size() == 0) {
            list.candidates = null;
          } else {
            list.candidates = new ArrayList(displayCandidates);
          }
        } else {
          list.candidates = null;
        }
        list.startIndex = pendingCount;
        list.endIndex = pageOffset;
        list.text = new String(composingText == null ? "" : composingText);
        int len = list.text.length();
        // The array is as long as the text; characters past keyPositions stay 0.
        list.segmentOffsets = new int[len];
        for (int i = 0; (i < len) && (i < keyPositions.length); i++) {
          list.segmentOffsets[i] = keyPositions[i];
        }
        m.obj = list;
        break;
      case 4098:
        ComposingText text = new ComposingText();
        text.text = new String(this.composingText);
        int len2 = this.composingText.length();
        text.flags = new int[len2];
        for (int i = 0; (i < len2) && (i < keyPositions.length); i++) {
          text.flags[i] = keyPositions[i];
        }
        m.obj = text;
        break;
      case 4099:
        Point2 point = new Point2();
        point.x = selectStart;
        point.y = selectEnd;
        m.obj = point;
        break;
      case 4104:
        NewCandidates newcandidates = new NewCandidates();
        if ((displayCandidates == null) || (displayCandidates.size() <= shownCount)) {
          return 0;
        }
        newcandidates.candidates =
            new ArrayList(displayCandidates.subList(shownCount, displayCandidates.size()));
        shownCount = displayCandidates.size();
        m.obj = newcandidates;
        break;
      case 4112:
        CandidateListData listdata = new CandidateListData();
        if ((candidates == null) || (candidates.size() <= 0)) {
          listdata.candidates = null;
        } else {
          listdata.candidates = new ArrayList(candidates);
        }
        m.obj = listdata;
        break;
      default:
        return 0;
    }
    this.uiHandler.sendMessage(m);
    return 0;
  }

  /**
   * Sets bits 0x200 and 0x400 in engine configuration 1 and records pendingCount 1; setFilterOff
   * clears them and records 2, the two values refreshAfterModeChange toggles between.
   */
  protected void setFilterOn() {
    if (this.engine != null) {
      int input_config = this.engine.GetConfig(this.languageCode, 1, 0);
      pendingCount = 1;
      this.engine.SetConfig(this.languageCode, input_config | 0x200 | 0x400, 1, 0);
    }
  }

  protected void setFilterOff() {
    int input_config = this.engine.GetConfig(this.languageCode, 1, 0);
    pendingCount = 2;
    this.engine.SetConfig(this.languageCode, input_config & ~(0x200 | 0x400), 1, 0);
  }

  /**
   * Ends any composition: clears text, selections, context and segment indices, rereads paused
   * from the layout and turns the filter bits on unless they already are. Paging counters restart
   * at 0.
   */
  @Override
  public void resetState() {
    if (this.displayCandidates != null) {
      this.displayCandidates.clear();
    }
    if (queryInfo == null) {
      queryInfo = new CnFtcQueryInfo();
    } else {
      queryInfo.input = "";
      queryInfo.selected_cands.count = 0;
    }
    this.composingText = "";
    pageOffset = 0;
    lastSegmentIndex = -1;
    currentSegment = 0;
    selectStart = -1;
    selectEnd = -1;
    selectedIndex = -1;
    this.highlightIndex = -1;
    paused = getLayoutType();
    previousState = paused;
    if (pendingCount != 1) {
      setFilterOn();
    }
    if (selectedCandidates != null) {
      selectedCandidates.clear();
    } else {
      selectedCandidates = new CopyOnWriteArrayList();
    }
    segmentCount = 0;
    loadedCount = 0;
    shownCount = 0;
    resetCandidates();
  }

  /**
   * After a commit, shows the base candidate list in place of the composition. With prediction
   * off, or with no base list, it falls back to a full reset. pendingCount 0 makes the next
   * resetState turn the filter bits on again.
   */
  @Override
  protected void refreshCandidates() {
    if (!this.imeService.isPredictionEnabled()) {
      this.inputState = 0;
      resetState();
      handleStatus(4097, null);
      notifySelection(7, 1);
      return;
    }
    pageOffset = 0;
    lastSegmentIndex = -1;
    currentSegment = 0;
    this.composingText = "";
    if (selectedCandidates == null) {
      selectedCandidates = new CopyOnWriteArrayList();
    } else {
      selectedCandidates.clear();
    }
    segmentCount = 0;
    if (queryInfo == null) {
      queryInfo = new CnFtcQueryInfo();
    } else {
      queryInfo.input = "";
      queryInfo.selected_cands.count = 0;
    }
    this.highlightIndex = -1;
    loadedCount = 0;
    shownCount = 0;
    paused = getLayoutType();
    previousState = paused;
    pendingCount = 0;
    if (this.candidates == null) {
      this.inputState = 0;
      resetState();
    } else {
      if (this.displayCandidates == null) {
        this.displayCandidates = new CopyOnWriteArrayList();
        
      } else {
        this.displayCandidates.clear();
      }
      this.displayCandidates.addAll(this.candidates);
      resetCandidates();
    }
    handleStatus(4097, null);
    notifySelection(7, 1);
  }

  /**
   * Starts or ends the association chain for a committed candidate. Association mode 0 never
   * chains, mode 1 stops after one step, and a null candidate ends the chain; each end case moves
   * to state 4 and refreshes. Otherwise the candidate becomes query context with empty input in
   * state 3, and if nothing is found the chain ends too.
   */
  public void selectCandidateInfo(CnFtcCandInfo data) {
    if (this.imeService.getSettings().getAssociationMode() == 0) {
      this.inputState = 4;
      refreshCandidates();
      return;
    }
      if (data != null) {
        if ((this.imeService.getSettings().getAssociationMode() == 1) && (this.inputState == 3)) {
          this.inputState = 4;
          refreshCandidates();
          return;
        }
        pageOffset = 0;
        this.composingText = "";
        this.inputState = 3;
        pendingCount = 0;
        queryCandidates("", 0, maxCandidateCount, data);
      }else{
        this.inputState = 4;
        refreshCandidates();
        return;
      }

    if ((this.displayCandidates != null) && (this.displayCandidates.size() != 0)) {
      handleStatus(4097, null);
      notifySelection(7, 1);
    } else {
      this.inputState = 4;
      refreshCandidates();
    }
  }
  

  /**
   * paused 2 upper-cases the whole text and 1 upper-cases the first character. The value
   * comes from getLayoutType.
   */
  public void applyCapitalization() {
    if ((this.composingText == null) || (this.composingText.length() == 0)) {
      return;
    }
    // Example: "hello" becomes "HELLO" for 2 and "Hello" for 1.
    if (paused == 2) {
      this.composingText = this.composingText.toUpperCase();
    } else if (paused == 1) {
      if (this.composingText.length() > 1) {
        this.composingText = (Character.toUpperCase(this.composingText.charAt(0)) + this.composingText.substring(1, this.composingText.length()));
      } else if (this.composingText.length() == 1) {
        this.composingText = this.composingText.toUpperCase();
      }
    }
  }

  /**
   * True when some selection on the stack has a kind other than 2, which appendSegment always
   * writes; refreshAfterModeChange uses it to pick the composing state.
   */
  protected boolean hasConvertibleSegments() {
    if (segmentCount == 0) {
      return false;
    }
    for (int i = 0; i < segmentCount; i++) {
      if ((segmentStack[i] >> 24 & 0xFF) != 2) {
        return true;
      }
    }
    return false;
  }

  /**
   * Outside composition Enter sends a newline. While composing, the raw composing text is
   * committed unconverted and selectCandidateInfo(null) always closes the session into state 4.
   */
  @Override
  public int onEnter() {
    switch (this.inputState) {
      case 0:
      case 3:
      case 4:
        this.imeService.sendKeyChar('\n');
        break;
      case 1:
      case 2:
        onTextDelivered(this.composingText);
        this.inputState = 3;
        lastSegmentIndex = -1;
        segmentCount = 0;
        selectCandidateInfo(null);
    }

    return 0;
  }

  /**
   * In state 0 a space is committed; in states 1 and 2 it selects the highlighted candidate. In
   * state 3 it commits the highlighted association and, unless the item has flag 0x200000 or no
   * results exist, chains from the result at the same index, which matches because state 3 inserts
   * no kaomoji. In state 4 it selects the highlight or commits a space.
   */
  @Override
  public int handleSpace() {
    switch (this.inputState) {
      case 0:
        InputConnectionUtils.commitText(this.imeService.getInputConnection(), " ");
        onCleanUp();
        break;
      case 3:
        if ((this.displayCandidates != null) && (this.displayCandidates.size() > this.highlightIndex) && (this.highlightIndex >= 0)) {
          onCandidateChosen(this.highlightIndex);
          // Clearing the context count makes the next query start a fresh chain from this
          // candidate alone.
          queryInfo.selected_cands.count = 0;
          if ((this.displayCandidates.get(this.highlightIndex).flags & 0x200000) == 0) {
            if ((this.resultsInfo != null) && (this.resultsInfo.count != 0)) {
              selectCandidateInfo(this.resultsInfo.cands.cands[this.highlightIndex]);
              break;
            }
          }
          this.inputState = 4;
          refreshCandidates();
        } else {
          InputConnectionUtils.commitText(this.imeService.getInputConnection(), " ");
          this.inputState = 4;
          refreshCandidates();
        }
        break;
      case 4:
        if (this.highlightIndex >= 0) {
          selectCandidate(this.highlightIndex);
        } else {
          InputConnectionUtils.commitText(this.imeService.getInputConnection(), " ");
          this.inputState = 4;
          refreshCandidates();
        }
        break;
      case 1:
        selectCandidate(this.highlightIndex);
        break;
      case 2:
        selectCandidate(this.highlightIndex);
    }
    return 0;
  }

  @Override
  void onCleanUp() {
    notifySelection(7, 1);
  }

  /**
   * Moves past the current segment. A type-0 next segment is returned as is; a type-1 one is
   * appended verbatim and the index after it returned, which suffices because neighbouring
   * segments always differ in type. Example: types [0, 1, 0] from segment 0 append segment 1 and
   * return 2.
   */
  public int advanceToNextSegment() {
    int index = currentSegment + 1;
    if (index <= lastSegmentIndex) {
      if (segmentTypes[index] == 0) {
        return index;
      }
      appendSegment(index);
      index++;
    }
    return index;
  }

  /**
   * Converts a display index to a result index by subtracting the kaomoji placed before it: with
   * kaomoji at 3 and 7, index 12 becomes 10 and index 5 becomes 4.
   */
  public int mapIndexAfterEmoticons(int index) {
    if (emoticonPositions != null) {
      int offset = 0;
      int i = 0;
      while ((i < emoticonPositions.size()) && (index > emoticonPositions.get(i).intValue())) {
        offset++;
        i++;
      }
      index -= offset;
    }
    return index;
  }

  /**
   * Applies a pick from the display list according to inputState. In states 1 and 2 the result is
   * pushed onto the selection stack and composingText becomes the converted prefix plus its text;
   * then the rest of the segment, or the next segment, is queried, and once the last segment is
   * consumed the text is committed and the session moves to associations or state 4.
   */
  @Override
  public int selectCandidate(int index) {
    if (this.inputState == 0) {
      return 0;
    }
    if (index < 0){
      if (this.inputState == 1) {
        onTextDelivered(this.composingText);
        segmentCount = 0;
        this.inputState = 3;
        selectCandidateInfo(null);
      }
      return 0;
    }
    // In association state a pick chains further only for items without flag 0x200000 whose result
    // text is under 8 characters.
    if (this.inputState == 3) {
      onCandidateChosen(index);
      if ((this.displayCandidates != null) && (index >= 0) && (this.displayCandidates.size() > index) &&
          ((this.displayCandidates.get(index).flags & 0x200000) == 0) &&
          (this.resultsInfo != null) && (this.resultsInfo.count > index) &&
          ((this.resultsInfo.cands.cands[index]).canitem.length() < 8)) {
        queryInfo.selected_cands.count = 0;
        selectCandidateInfo(this.resultsInfo.cands.cands[index]);
      } else {
        selectCandidateInfo(null);
      }
      return 0;
    }
    if (this.inputState == 4) {
      if ((this.displayCandidates != null) && (this.displayCandidates.size() > index) && (index >= 0)) {
        commitWithPunctuation(this.displayCandidates.get(index).canitem, null);
      }
      this.inputState = 4;
      refreshCandidates();
      return 0;
    }
    int emoticons = 0;
    if (emoticonPositions != null) {
      emoticons = emoticonPositions.size();
    }
    // Kaomoji have no engine result, so their count is subtracted; an index past the results
    // commits the raw composing text.
    if ((this.resultsInfo == null) || (this.resultsInfo.count <= index - emoticons)) {
      onTextDelivered(this.composingText);
      segmentCount = 0;
      this.inputState = 3;
      selectCandidateInfo(null);
      return 0;
    }
    if ((this.displayCandidates != null) && (this.displayCandidates.size() > index) && (index >= 0) &&
        ((this.displayCandidates.get(index).flags & 0x1000) != 0)) {
      onTextDelivered(this.displayCandidates.get(index).canitem);
      segmentCount = 0;
      this.inputState = 3;
      selectCandidateInfo(null);
      return 0;
    }
    int adjusted_index = mapIndexAfterEmoticons(index);
    if ((adjusted_index < 0) || (adjusted_index >= this.resultsInfo.cands.cands.length) || (this.resultsInfo.cands.cands[adjusted_index].canitem == null)) {
      return 0;
    }
    int candidateLength = (this.resultsInfo.cands.cands[adjusted_index].canitem)
        .length();
    int segIndex;
    if (segmentCount > 0) {
      segIndex = segmentStack[(segmentCount - 1)] >> 16 & 0xFF;
    } else {
      segIndex = 0;
    }
    int symbolLength = 0;
    // symbolLength is how many symbols of the current segment earlier picks already consumed.
    symbolLength = findMatchLength();
    int matchLength = resultsInfo.cands.cands[adjusted_index].match_symbols.length();
    int newMatchLength = 0;
    // inputMode 0 counts match symbols one to one.
    if (inputMode == 0) {
      newMatchLength = symbolLength + matchLength;
    } else {
      // Each matched syllable takes two symbols; separators are skipped
      int counter = (matchLength + 1) / 2;
      // Example: segment "ab'cd" with none consumed and 4 match symbols gives counter 2, stops
      // after "ab" at 2, then steps over the apostrophe to 3.
      int phonemeLength = symbolLength;
      while (counter > 0 && phonemeLength < segmentSymbols[currentSegment].length()) {
        if (segmentSymbols[currentSegment].charAt(phonemeLength) != '\'') {
          counter--;
        }
        phonemeLength++;
      }
      if (phonemeLength < segmentSymbols[currentSegment].length() &&
          segmentSymbols[currentSegment].charAt(phonemeLength) == '\'') {
        phonemeLength++;
      }
      // The sum reduces to phonemeLength, the offset reached in the segment.
      newMatchLength = symbolLength + (phonemeLength - symbolLength);
    }
    // New entry: kind inputMode, end offset segIndex plus the candidate's length, the current
    // segment and the symbols now consumed.
    segmentStack[segmentCount] = (inputMode << 24 | candidateLength + segIndex << 16 | currentSegment << 8 | newMatchLength);
    CnFtcCandInfo current = new CnFtcCandInfo();
    current = resultsInfo.cands.cands[adjusted_index];
    selectedCandidates.add(current);
    segmentCount++;
    composingText = (composingText.substring(0, segIndex) + resultsInfo.cands.cands[adjusted_index].canitem);
    if (selectedIndex != -1) {
      selectedIndex = -1;
    }
    if (pendingCount == 2) {
      setFilterOn();
      notifySelection(3, pendingCount);
    }
    // Symbols remain in this segment, so they are queried; in paging mode 1 onHide reloads every
    // page instead.
    if (newMatchLength < segmentSymbols[currentSegment].length()) {
      if (pageOffset == 1) {
        queryInfo.input = getSegmentText(-1);
        onHide();
      } else {
        queryCandidates(getSegmentText(-1), 0, maxCandidateCount, null);
      }
      flushPending();
      this.inputState = 2;
      handleStatus(4097, null);
    } else {
      currentSegment = advanceToNextSegment();
      if (currentSegment <= lastSegmentIndex) {
        // A new segment starts with no context candidates.
        queryInfo.selected_cands.count = 0;
        if (pageOffset == 1) {
          queryInfo.input = getSegmentText(-1);
          onHide();
        } else {
          queryCandidates(getSegmentText(-1), 0, maxCandidateCount, null);
        }
        flushPending();
        this.inputState = 2;
        handleStatus(4097, null);
      }else{
        // Everything is converted: the text is committed, then a single non-verbatim segment goes
        // on to associations for the chosen result, while any other composition closes into state
        // 4.
        onCandidateChosen(index);
        if(lastSegmentIndex == 0){
          if(segmentTypes[lastSegmentIndex] != 1){
            selectCandidateInfo(this.resultsInfo.cands.cands[adjusted_index]);
            return 0;
          }else{
            this.inputState = 4;
            refreshCandidates();
            return 0;
          }
        }else{
          this.inputState = 4;
          refreshCandidates();
          return 0;
        }
      }
    }
    return 0;
  }

  @Override
  public int onCandidateSelected(int index) {
    // Commits the pick and closes the session into state 4 without chaining.
    if (index < 0) {
      return 0;
    }
    onCandidateChosen(index);
    this.inputState = 4;
    refreshCandidates();
    return 0;
  }

  /**
   * Commits text, joined with pendingText when one is given. A three-character text with a space
   * in the middle is a pair: with pendingText it wraps it, so "( )" and "ab" give "(ab)"; without,
   * the two marks are committed together and key press 21 is sent only when that commit was
   * verified.
   */
  protected void commitWithPunctuation(String text, String pendingText) {
    if ((text == null) || (text.length() <= 0)) {
      return;
    }
    if ((text.length() == 3) && (text.charAt(1) == ' ')) {
      if ((pendingText != null) && (pendingText.length() > 0)) {
        onTextDelivered(text.charAt(0) + pendingText + text.charAt(2));
      } else {
        String combined = "" + text.charAt(0);
        combined = combined + text.charAt(2);
        if (InputConnectionUtils.commitTextVerified(this.imeService.getInputConnection(), combined)) {
          InputConnectionUtils.sendKeyPress(this.imeService.getInputConnection(), 21);
        }
      }
    } else {
      if ((pendingText != null) && (pendingText.length() > 0)) {
        onTextDelivered(pendingText + text);
      } else {
        InputConnectionUtils.commitText(this.imeService.getInputConnection(), text);
      }
    }
  }

  /**
   * Returns the converted prefix from the top stack entry followed by the display candidate's
   * text, or "" for a negative index. Example: composingText "你好ab" with end offset 2 and
   * candidate "世界" gives "你好世界". The candidate is added only while results exist.
   */
  protected String composedTextBefore(int candIndex) {
    String before = "";
    if (candIndex >= 0) {
      if (segmentCount > 0) {
        int stackEnd = segmentStack[(segmentCount - 1)] >> 16 & 0xFF;
        if (composingText.length() > stackEnd) {
          before = composingText.substring(0, stackEnd);
        } else {
          before = composingText;
        }
      }
      if ((displayCandidates != null) && (displayCandidates.size() > candIndex) && (resultsInfo != null)) {
        before = before + displayCandidates.get(candIndex).canitem;
      }
    }
    return before;
  }

  protected void commitComposedAt(int candIndex) {
    onTextDelivered(composedTextBefore(candIndex));
  }

  /**
   * Handles text from the keyboard. A single '\n', ' ' or 65531 maps to Enter, space or delete;
   * any other single character is converted to full width when that flag is on and then committed
   * or fed to the composition by state. Longer text goes through commitWithPunctuation, with the
   * converted prefix and highlight first when composing, and ends the session.
   */
  @Override
  protected int handleInputText(String text) {
    if (text.length() == 1) {
      char command = text.charAt(0);
      switch (command) {
        case '\n':
          onEnter();
          break;
        case ' ':
          handleSpace();
          break;
        case 65531:
          onDelete();
          break;
        default:
          // The key keeps the original character, so the letter and digit checks below ignore the
          // full-width conversion.
          KeyInfo key = new KeyInfo('\uffff', command, null);
          if (AppFlags.fullWidthPunctuation) {
            text = convertPunctuation(text);
          }
          switch (this.inputState) {
            case 0:
              InputConnectionUtils.commitText(this.imeService.getInputConnection(), text);
              break;
            case 1:
            case 2:
              // Letters and digits extend the composition as keys without alternatives, making
              // them type-1 segments; anything else ends it.
              if (Character.isDigit(key.keyChar) || Character.isLetter(key.keyChar)) {
                List<KeyInfo> keys2 = new ArrayList();
                keys2.add(key);
                handleKeyList(keys2);
              } else {
                if ((displayCandidates == null) || (displayCandidates.size() <= highlightIndex) || (highlightIndex < 0)) {
                  onTextDelivered(composingText);
                } else {
                  commitComposedAt(highlightIndex);
                }
                InputConnectionUtils.commitText(this.imeService.getInputConnection(), text);
                this.inputState = 0;
                resetState();
                handleStatus(4097, null);
                notifySelection(7, 1);
              }
              break;
            case 4:
            case 3:
              InputConnectionUtils.commitText(this.imeService.getInputConnection(), text);
              // After a committed word, a letter or digit keeps the session in state 4, while
              // anything else resets it.
              if (!Character.isLetter(key.keyChar) && !Character.isDigit(key.keyChar)) {
                this.inputState = 0;
                resetState();
                handleStatus(4097, null);
                notifySelection(7, 1);
              } else {
                this.inputState = 4;
                refreshCandidates();
              }
              break;
          }
      }
    } else {
      if ((this.inputState == 1) || (this.inputState == 2)) {
        commitWithPunctuation(text, composedTextBefore(highlightIndex));
      } else {
        commitWithPunctuation(text, null);
      }
      this.inputState = 0;
      resetState();
      handleStatus(4097, null);
      notifySelection(7, 1);
    }
    return 0;
  }

  @Override
  public boolean usesHandwriting() {
    return this.imeService.getSettings().isHandwritingEnabled();
  }

  @Override
  public void handleDakuten() {
  }

  @Override
  public boolean isRecognizing() {
    return true;
  }

  /**
   * Returns how many symbols of the current segment the newest stack entry for it consumed, or 0
   * when it has none; scanning from the top makes the latest pick win.
   */
  public int findMatchLength() {
    int seg = currentSegment;
    for (int i = segmentCount - 1; i >= 0; i--) {
      int stackSeg = segmentStack[i] >> 8 & 0xFF;
      if (seg == stackSeg) {
        return segmentStack[i] & 0xFF;
      }
    }
    return 0;
  }

  public String getSegmentText(int skipIndex) {
    return null;
  }

  protected void onTextDelivered(String text) {
  }

  @Override
  public int onDelete() {
    return 0;
  }

  /**
   * Only bit 0x2 can be set here, from compatFlag.
   */
  public int getQueryFlags() {
    int flags = 0;
    if (compatFlag) {
      flags |= 0x2;
    }
    return flags;
  }

  /**
   * Encodes, without pushing it, the entry that choosing the given display index would create: the
   * whole current segment consumed, ending at the converted prefix plus the candidate's length.
   * runQuery uses it when a later query finds nothing. Runs under the results' lock.
   */
  public void prepareForeignCommit(int resultIndex) {
    if (resultsInfo == null) {
      return;
    }
    synchronized (resultsInfo) {
      int segIndex = 0;
      if (segmentCount > 0) {
        segIndex = segmentStack[(segmentCount - 1)] >> 16 & 0xFF;
      }
      int adjustedIndex = mapIndexAfterEmoticons(resultIndex);
      if ((adjustedIndex < 0) || (adjustedIndex >= resultsInfo.cands.cands.length) || (resultsInfo.cands.cands[adjustedIndex].canitem == null)) {
        return;
      }
      int candidateLength = (resultsInfo.cands.cands[adjustedIndex].canitem)
          .length();
      pendingEncodedSegment = segmentSymbols[currentSegment].length() | (inputMode << 24) | (currentSegment << 8) | segIndex + candidateLength << 16;
      pendingCandidate = new CnFtcCandInfo();
      pendingCandidate = resultsInfo.cands.cands[adjustedIndex];
    }
  }

  /**
   * Commits the composing text, or when it is empty the display item at index, then reports the
   * choice to the engine unless the item has flag 0x200000. Indexes of 65536 and above commit
   * nothing.
   */
  @Override
  protected int onCandidateChosen(int index) {
    if (index < 0) {
      return 0;
    }
    if (index < 65536) {
      int candFlags = 0;
      String temp = "";
      if (composingText.equals("")) {
        if ((displayCandidates != null) && (displayCandidates.size() > index)) {
          temp = displayCandidates.get(index).canitem;
          candFlags = displayCandidates.get(index).flags;
        } else {
          temp = composingText;
        }
      } else {
        temp = composingText;
      }
      onTextDelivered(temp);
      if ((candFlags & 0x200000) == 0) {
        int i;
        // In state 3 the result at the same index, if at most 8 characters and holding an
        // ideograph, goes to commitEnglishWord.
        if ((this.inputState == 3) && (this.resultsInfo != null) && (this.resultsInfo.count > index)) {
          temp = this.resultsInfo.cands.cands[index].canitem;
          int tempLength = temp.length();
          if ((tempLength <= 8) && containsChinese(temp)) {
            commitEnglishWord(temp);
          }
        } else if (((this.inputState == 1) || (this.inputState == 2)) && (segmentCount > 0) && ((segmentStack[(segmentCount - 1)] >> 16 & 0xFF) <= 8)) {
          CnFtcCandsInfo candItems = new CnFtcCandsInfo();
          temp = "";
          for (i = 0; (i < segmentCount) && (i < selectedCandidates.size()); i++) {
            if ((segmentStack[i] >> 24 & 0xFF) != 2) {
              candItems.cands[i] = selectedCandidates.get(i);
              if (selectedCandidates.get(i).canitem.length() >= minWordLength) {
                CnFtcCandsInfo testCands = new CnFtcCandsInfo();
                testCands.cands[0] = selectedCandidates.get(i);
                testCands.count = 1;
                this.engine.DirectCommitChWord(this.mode, testCands, 0);
              }
            } else {
              candItems.cands[i] = new CnFtcCandInfo();
              candItems.cands[i].canitem = selectedCandidates.get(i).canitem;
              candItems.cands[i].match_symbols = selectedCandidates.get(i).match_symbols;
              for (int j = 0; j < selectedCandidates.get(i).canitem.length(); j++) {
                candItems.cands[i].matches[j] = 1;
              }
            }
            temp += selectedCandidates.get(i).canitem;
          }
          candItems.count = segmentCount;
          if (containsChinese(temp)) {
            this.engine.DirectCommitChWord(this.mode, candItems, 0);
          }
        }
      }
    }

    return 0;
  }

  /**
   * True if any character lies in U+4E00 to U+9FBF, within the CJK unified ideograph block.
   */
  public boolean containsChinese(String text) {
    for (int t = 0; t < text.length(); t++) {
      if ((text.charAt(t) >= '\u4e00') && (text.charAt(t) <= '\u9fbf')) {
        return true;
      }
    }
    return false;
  }

  protected int commitEnglishWord(String word) {
    this.engine.DirectCommitENWord(word, this.languageCode, 1, 0, null);
    return 0;
  }

  /**
   * Keymap type 1 uses the session's mode; any other type uses mode 5.
   */
  @Override
  public void applyKeymap(FtKeymapinfo keyinfo, int type) {
    if (type == 1) {
      keyinfo.input_mode = mode;
    } else {
      keyinfo.input_mode = 5;
    }
    super.applyKeymap(keyinfo, type);
  }

  @Override
  public int commitCandidate(int candIdx) {
    return 0;
  }

  public int flushPending() {
    return 0;
  }
  
  /**
   * After the base save, every language code except 135 is reset to 0.
   */
  @Override
  public int onSaveState() {
    super.onSaveState();
    if (languageCode != 135) {
      languageCode = 0;
    }
    return 0;
  }

  /**
   * Restarts input for the new language, takes the page size from the theme's key count when
   * positive and sets the prefetch margin to it; both are static, so all sessions share them. Then
   * the base class switches, minWordLength becomes 2 and the lookup tables are built.
   */
  @Override
  public int switchLanguage(LanguagePackContext context, LanguagePackContext type) {
    if (this.imeService != null) {
      onStartInput(imeService.getCurrentEditorInfo(), false);
      int keyCount = ThemeScale.getKeyCount(this.imeService.getContext());
      if (keyCount > 0) {
        maxCandidateCount = keyCount;
      }
      visibleWindow = maxCandidateCount;
    }
    super.switchLanguage(context, type);
    minWordLength = 2;
    if (AppFlags.fullWidthPunctuation) {
      initFullWidthMap();
    }
    initEmoticonMap();
    return 0;
  }

  /**
   * Looks up associations for a committed word, passing 1 for languages 137 and 138 and 0
   * otherwise, and appends them after the engine results.
   */
  protected void fetchAssociations(String context) {
	    ArrayList<CandidateItemInfo> assocs;
	    if ((this.languageCode == 138) || (this.languageCode == 137))
	      assocs = this.imeService.getAssociations(context, 1);
	    else
	      assocs = this.imeService.getAssociations(context, 0);
	    if (assocs == null)
	      return;
	    int flags = getQueryFlags();
	    addCandidateItems(flags, assocs);
	  }

  @Override
  public void resetCandidates() {
    super.resetCandidates();
  }

  // Shows the composing text itself as the only candidate when nothing else matched
  protected void onCandidateSelectedUpdate(String text) {
    if ((displayCandidates != null) && displayCandidates.isEmpty() && !TextUtils.isEmpty(text)) {
      if ((mode == 4) || (mode == 3) || (mode == 11) || (mode == 2)) {
        displayCandidates.add(new CandidateItemInfo(0, new String(text), 0));
      }
    }
  }

  /**
   * Reloads every page of the current query from offset 0 in pageSize steps until the engine
   * reports no more or 400 is reached, then re-adds kaomoji and associations and posts the list.
   * In state 3 it runs only with one context candidate, whose length is stripped from each result;
   * state 4 only reposts.
   */
  @Override
  public void onHide() {
    if ((inputState == 1) || (inputState == 2) || (inputState == 3)) {
      int skipLen = 0;
      if (inputState == 3) {
        if (queryInfo.selected_cands.count != 1) {
          return;
        }
        skipLen = queryInfo.selected_cands.cands[0].canitem.length();
      }
      if (resultsInfo != null) {
        // If the first fetch returns nothing, the old results stay with count 0, so none of them
        // reappear.
        resultsInfo.count = 0;
      }
      if (displayCandidates == null) {
        displayCandidates = new ArrayList();
      } else {
        displayCandidates.clear();
      }
      int flags = getQueryFlags();
      if ((flags & 0x1) != 0) {
        if (seenWords == null) {
          seenWords = new HashMap();
        } else {
          seenWords.clear();
        }
      }
      int from = 0;
      // With the default page size this requests offsets 0, 100, 200 and 300, so at most four
      // fetches.
      while (from < 400) {
        fetchMoreCandidates(from, pageSize, flags, skipLen);
        if ((resultsInfo == null) || (resultsInfo.have_more == 0)) {
          break;
        }
        from += pageSize;
      }
      if (languageCode == 135) {
        insertEmoticonCandidates();
      }
      if ((inputState == 3) && (queryInfo.selected_cands.count == 1)) {
        fetchAssociations(queryInfo.selected_cands.cands[0].canitem);
      }
      handleStatus(4097, null);
      if (selectedIndex >= 0) {
        notifySelection(5, selectedIndex);
      }
    }else if (inputState == 4) {
        handleStatus(4097, null);
    }
  }

  /**
   * Highlights the first item, except in association state when association highlighting is off,
   * then posts the list.
   */
  @Override
  public void onRelease() {
    if (((inputState == 3) && (imeService.getSettings().isAssociationHighlightEnabled())) ||
        (inputState != 3))
      if ((displayCandidates != null) && (displayCandidates.size() > 0)) {
        highlightIndex = 0;
        CandidateItemInfo candidate = displayCandidates.get(highlightIndex);
        candidate.flags |= 1048576;
      }
    handleStatus(4097, null);
  }

  /**
   * Moves the highlight and reports it; while composing it also posts the composing text and
   * prepares the pending commit. When more results exist and the highlight comes within
   * visibleWindow of the last item sent, the next page is fetched and only the new items posted.
   * Example: with 50 sent and a window of 20, highlight 30 triggers the fetch.
   */
  public void onCandidateSelected2(int index) {
    highlightIndex = index;
    notifySelection(1, highlightIndex);
    if ((inputState != 1) && (inputState != 2)) {
      return;
    }
    flushPending();
    handleStatus(4098, null);
    if ((mode == 4) || (mode == 11) || (mode == 9)) {
      prepareForeignCommit(highlightIndex);
    }
    if (resultsInfo == null) {
      return;
    }
    if (resultsInfo.have_more == 0) {
      return;
    }
    if (highlightIndex >= shownCount - visibleWindow) {
      fetchMoreCandidates(loadedCount, maxCandidateCount, getQueryFlags(), 0);
      handleStatus(4104, null);
    }
  }

  /**
   * While composing, flips the filter bits and the composing state with them, then reloads every
   * page. Turning the filter on goes back to state 1 only when no non-kind-2 selection is on the
   * stack and nothing is selected.
   */
  public void refreshAfterModeChange() {
    if ((inputState == 1) || (inputState == 2)) {
      if (pendingCount == 1) {
        setFilterOff();
        inputState = 2;
      } else if (pendingCount == 2) {
        setFilterOn();
        if ((!(hasConvertibleSegments())) && (selectedIndex == -1)) {
          inputState = 1;
        }
      }
      onHide();
      flushPending();
      handleStatus(4097, null);
      if (selectedIndex != -1) {
        notifySelection(5, selectedIndex);
      }
    }
  }

  /**
   * Dispatches UI key codes: 3 toggles the filter, 2 rereads the layout type, 1 moves the
   * highlight, 8 reposts the list and selection, 5 commits a candidate and 4 calls handleDakuten;
   * other codes do nothing.
   */
  @Override
  public int sendKeyCode(int code, int min) {
    switch (code) {
      case 3:
        refreshAfterModeChange();
        break;
      case 2:
        if ((this.inputState != 1) && (this.inputState != 2)) {
         // paused is left alone mid-composition, so the capitalization applied to the composing
         // text stays the same until it ends.
         paused = getLayoutType();
        }
        previousState = getLayoutType();
        break;
      case 1:
        if (min >= 0) {
          onCandidateSelected2(min);
        }
        break;
      case 8:
        handleStatus(4097, null);
        notifySelection(5, selectedIndex);
        break;
      case 5:
        if (min >= 0) {
          commitCandidate(min);
        }
        break;
      case 4:
        handleDakuten();
        break;
    }

    return 0;
  }
}
