package com.nordelor.keyboard.test.hittest;

/**
 * The key layout xml names (LayoutNames) a test keyboard of a language is built from.
 */
public class KeyLayouts {
    public static String smallLayoutName(String language) {
        return "zh".equals(language) ? "kblc_itupinyin_zh_cn" : "kblc_itu_" + language;
    }

    public static String largeLayoutName(String language) {
        return "zh".equals(language) ? "kblc_qwertypinyin_zh_cn" : "kblc_qwerty_" + language;
    }
}
