/*
 * Loads the keyboard definitions from the keyboard_define XML resource once, in a static block
 * that runs when the class is first used, and keeps them in the shared DEFINES map keyed by main
 * keyboard name. Each Define element becomes one instance holding its mainKeyboard, passwordJumpTo
 * and hardKeyMap resource id. Since the setters are private, only this loader fills in values. The
 * application instance must exist before the class is touched, because the loader takes its
 * context from it.
 */
package com.nordelor.keyboard.keyboardmanage.datamanage;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.lezhuan.luckykeyboard.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class KeyboardDefine {
    /**
     * Filled only by the static block; a later Define element with the same mainKeyboard replaces
     * the earlier entry.
     */
    public static final Map<String, KeyboardDefine> DEFINES = new HashMap<>();
    private String mainKeyboard;
    private String passwordJumpTo;
    private int hardKeyMap;

    static{
        final Context context = CoolKeyboardApplication.getInstance().getApplicationContext();
        XmlResourceParser parse = context.getResources().getXml(R.xml.keyboard_define);
        try {
            // The loop ends only at END_DOCUMENT or when the parser throws; after an exception the
            // map keeps whatever was read before it.
            while (true) {

                int res = parse.next();

                // getName also reports "Define" on the closing tag, so the START_TAG check keeps
                // each element from being added twice.
                if (TextUtils.equals(parse.getName(), "Define") && res == XmlResourceParser.START_TAG) {
                    KeyboardDefine define = new KeyboardDefine();
                    define.setMainKeyboard(parse.getAttributeValue(null, "mainKeyboard"));
                    define.setPasswordJumpTo(parse.getAttributeValue(null, "passwordJumpTo"));
                    // Reads the attribute as a resource id, which is 0 when the attribute is
                    // missing.
                    int map = parse.getAttributeResourceValue(null, "hardKeyMap", 0);
                    define.setHardKeyMap(map);
                    DEFINES.put(define.getMainKeyboard(), define);
                }

                if (res == XmlResourceParser.END_DOCUMENT) {
                    break;
                }
            }

            parse.close();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        parse.close();
    }

    public String getMainKeyboard() {
        return mainKeyboard;
    }

    private void setMainKeyboard(String mainKeyboard) {
        this.mainKeyboard = mainKeyboard;
    }

    public String getPasswordJumpTo() {
        return passwordJumpTo;
    }

    private void setPasswordJumpTo(String passwordJumpTo) {
        this.passwordJumpTo = passwordJumpTo;
    }

    public int getHardKeyMap() {
        return hardKeyMap;
    }

    private void setHardKeyMap(int hardKeyMap) {
        this.hardKeyMap = hardKeyMap;
    }
}
