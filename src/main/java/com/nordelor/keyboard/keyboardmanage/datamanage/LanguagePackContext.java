package com.nordelor.keyboard.keyboardmanage.datamanage;

import android.content.Context;
import android.content.res.AssetManager;

import java.util.Locale;

/**
 * One language as the input engines load it: the context whose assets hold its dictionaries
 * (the language pack app, or this app), the dictionary file names, its language code and the
 * key maps of the hardware keyboard.
 */
public class LanguagePackContext implements Cloneable {
    /** The context the dictionary assets are read from. */
    public Context mLanguagePackContext;
    /** Main dictionary (FTData&lt;loc&gt;.mp3 or CoolDict_&lt;loc&gt;.mp3). */
    public String ftDBFileName;
    public String emojiDBFileName;
    public String coolDBFileName;
    /** The user dictionary the engine writes learned words to. */
    public String uDBFileName;
    public String ctDBFileName;
    private boolean hasDict;
    /** The locale name, for example "en" or "pt_br". */
    public String localLang;
    public Locale locale;
    /** The engine's number for the language (R.integer.language_code_&lt;loc&gt;). */
    public int language_code;
    /** The symbols of the ITU left menu; filled once by the keyboard controller. */
    public String[] leftmenu_symbols;
    /** The characters of the hardware keys, one string a key code. */
    public String[] hard_key_map;
    public String femaleSoundFile;
    public String[] physicalSymbols;

    public LanguagePackContext(Context packContext, String ftDBFileName, String emojiDBFileName,
                               String coolDBFileName, String uDBFileName, String ctDBFileName,
                               boolean hasDict, String localLang, Locale locale, int languageCode,
                               String[] leftmenuSymbols, String[] hardKeyMap, String femaleSoundFile,
                               String[] physicalSymbols) {
        this.mLanguagePackContext = packContext;
        this.ftDBFileName = ftDBFileName;
        this.emojiDBFileName = emojiDBFileName;
        this.coolDBFileName = coolDBFileName;
        this.uDBFileName = uDBFileName;
        this.ctDBFileName = ctDBFileName;
        this.hasDict = hasDict;
        this.localLang = localLang;
        this.locale = locale;
        this.language_code = languageCode;
        this.leftmenu_symbols = leftmenuSymbols;
        this.hard_key_map = hardKeyMap;
        this.femaleSoundFile = femaleSoundFile;
        this.physicalSymbols = physicalSymbols;
    }

    public Context getLanguagePackContext() {
        return mLanguagePackContext;
    }

    public AssetManager getAssets() {
        return mLanguagePackContext != null ? mLanguagePackContext.getAssets() : null;
    }

    public String getFtDBFileName() {
        return ftDBFileName;
    }

    public String getUDBFileName() {
        return uDBFileName;
    }

    public String getLocalLang() {
        return localLang;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isHasDict() {
        return hasDict;
    }

    public void setHasDict(boolean hasDict) {
        this.hasDict = hasDict;
    }

    @Override
    public LanguagePackContext clone() {
        try {
            return (LanguagePackContext) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
