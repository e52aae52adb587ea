/*
 * Static tables of keyboard layout name strings, grouped by language, writing system or input
 * method. Each array lists the layouts offered for one group. chineseLayoutGroups gathers twelve
 * of these arrays, the Chinese ones plus the English list, into one table. The names follow one
 * pattern: a common prefix, a layout kind such as qwerty, qwertz, azerty or itu, and a language or
 * region suffix.
 */
package com.nordelor.keyboard.keyboardmanage.controller;

public class LayoutNames {
    /**
     * Holds the shifted layout names for the suffixes hi, ka, ko, th and ur; its two th entries
     * pair with the two names in thaiLayouts.
     */
    public static final String[] shiftedLayouts = new String[]{"kblc_qwertyshift_hi", "kblc_qwertyshift_ka", "kblc_qwertyshift_ko", "kblc_qwertyshift_th", "kblc_qwertyhshift_th", "kblc_qwertyshift_ur"};
    /**
     * Many per-language arrays end with an itu entry, while single-entry arrays such as
     * arabicLayouts or serbianLayouts offer only a qwerty layout.
     */
    public static final String[] germanLayouts = new String[]{"kblc_qwertyde_de", "kblc_qwertys_de", "kblc_qwertz_de", "kblc_itu_de"};
    public static final String[] russianLayouts = new String[]{"kblc_qwerty_ru", "kblc_qwertyfiveline_ru", "kblc_qwertyphonetic_ru", "kblc_itu_ru"};
    public static final String[] englishLayouts = new String[]{"kblc_qwerty_en", "kblc_qwertz_en", "kblc_azerty_en", "kblc_itu_en"};
    /**
     * The Chinese arrays from here to zhuyinLayouts are split by suffix: zh_cn for pinyin and
     * wubi, bare zh for handwriting and the two stroke lists, and zh_hk or zh_tw for the regional
     * lists.
     */
    public static final String[] pinyinLayouts = new String[]{"kblc_itupinyin_zh_cn", "kblc_qwertypinyin_zh_cn"};
    public static final String[] bihuaLayouts = new String[]{"kblc_itubihua_zh", "kblc_itujiandanbihua_zh"};
    public static final String[] wubiLayouts = new String[]{"kblc_qwertywubi_zh_cn", "kblc_ituwubi_zh_cn"};
    public static final String[] handwriteLayouts = new String[]{"kblc_ituhandwrite_zh"};
    public static final String[] traditionalBihuaHkLayouts = new String[]{"kblc_itubihuatr_zh_hk"};
    public static final String[] cangjieHkLayouts = new String[]{"kblc_qwertycangjie_zh_hk"};
    public static final String[] suchengHkLayouts = new String[]{"kblc_qwertysucheng_zh_hk"};
    public static final String[] bihuaTwLayouts = new String[]{"kblc_itubihuatr_zh_tw"};
    public static final String[] suchengTwLayouts = new String[]{"kblc_qwertysucheng_zh_tw"};
    public static final String[] cangjieTwLayouts = new String[]{"kblc_qwertycangjie_zh_tw"};
    public static final String[] zhuyinLayouts = new String[]{"kblc_qwertyzhuyin_zh_tw", "kblc_ituzhuyin_zh_tw"};
    public static final String[] koreanLayouts = new String[]{"kblc_qwerty_ko", "kblc_qwertyshort_ko", "kblc_itu_ko"};
    public static final String[] czechLayouts = new String[]{"kblc_qwerty_cs", "kblc_qwertz_cs", "kblc_itu_cs"};
    public static final String[] japaneseLayouts = new String[]{"kblc_itu_ja", "kblc_qwerty_ja", "kblc_azerty_ja"};
    public static final String[] slovakLayouts = new String[]{"kblc_qwerty_sk", "kblc_qwertz_sk", "kblc_itu_sk"};
    public static final String[] thaiLayouts = new String[]{"kblc_qwerty_th", "kblc_qwertyh_th"};
    /**
     * Includes kblc_fkeytrf_tr, the only name in these tables whose layout kind is not qwerty,
     * qwertz, azerty or itu.
     */
    public static final String[] turkishLayouts = new String[]{"kblc_qwertytr_tr", "kblc_fkeytrf_tr", "kblc_qwertys_tr", "kblc_itu_tr"};
    /**
     * The three Spanish arrays mirror one another, each listing qwertyn, qwerty and itu layouts
     * for its own suffix: es, es_la or es_us.
     */
    public static final String[] spanishLayouts = new String[]{"kblc_qwertyn_es", "kblc_qwerty_es", "kblc_itu_es"};
    public static final String[] latinSpanishLayouts = new String[]{"kblc_qwertyn_es_la", "kblc_qwerty_es_la", "kblc_itu_es_la"};
    public static final String[] usSpanishLayouts = new String[]{"kblc_qwertyn_es_us", "kblc_qwerty_es_us", "kblc_itu_es_us"};
    public static final String[] arabicLayouts = new String[]{"kblc_qwerty_ar"};
    public static final String[] bulgarianLayouts = new String[]{"kblc_qwerty_bg", "kblc_itu_bg"};
    public static final String[] polishLayouts = new String[]{"kblc_qwerty_pl", "kblc_itu_pl"};
    public static final String[] persianLayouts = new String[]{"kblc_qwerty_fa"};
    public static final String[] danishLayouts = new String[]{"kblc_qwerty_da", "kblc_itu_da"};
    /**
     * The three French arrays hold the same five names in different orders, each starting with the
     * layout of its own variant: fr, fr_ca or fr_ch.
     */
    public static final String[] frenchLayouts = new String[]{"kblc_azerty_fr", "kblc_qwerty_fr_ca", "kblc_qwertz_fr_ch", "kblc_qwertybepo_fr_bepo", "kblc_itu_fr"};
    public static final String[] frenchCaLayouts = new String[]{"kblc_qwerty_fr_ca", "kblc_azerty_fr", "kblc_qwertz_fr_ch", "kblc_qwertybepo_fr_bepo", "kblc_itu_fr"};
    public static final String[] frenchChLayouts = new String[]{"kblc_qwertz_fr_ch", "kblc_qwerty_fr_ca", "kblc_azerty_fr", "kblc_qwertybepo_fr_bepo", "kblc_itu_fr"};
    public static final String[] finnishLayouts = new String[]{"kblc_qwerty_fi", "kblc_itu_fi"};
    public static final String[] georgianLayouts = new String[]{"kblc_qwerty_ka"};
    public static final String[] dutchLayouts = new String[]{"kblc_qwerty_nl", "kblc_itu_nl"};
    /**
     * Shares its itu entry, kblc_itu_nl, with dutchLayouts; there is no itu name with the nl_be
     * suffix.
     */
    public static final String[] belgianDutchLayouts = new String[]{"kblc_azerty_nl_be", "kblc_itu_nl"};
    public static final String[] catalanLayouts = new String[]{"kblc_qwerty_ca", "kblc_itu_ca"};
    public static final String[] croatianLayouts = new String[]{"kblc_qwertz_hr", "kblc_itu_hr"};
    public static final String[] lithuanianLayouts = new String[]{"kblc_qwerty_lt", "kblc_itu_lt"};
    public static final String[] romanianLayouts = new String[]{"kblc_qwerty_ro", "kblc_itu_ro"};
    public static final String[] malayLayouts = new String[]{"kblc_qwerty_ms", "kblc_itu_ms"};
    public static final String[] norwegianLayouts = new String[]{"kblc_qwerty_no", "kblc_itu_no"};
    public static final String[] portugueseLayouts = new String[]{"kblc_qwerty_pt", "kblc_itu_pt"};
    public static final String[] brazilianPortugueseLayouts = new String[]{"kblc_qwerty_pt_br", "kblc_itu_pt_br"};
    public static final String[] swedishLayouts = new String[]{"kblc_qwerty_sv", "kblc_itu_sv"};
    public static final String[] serbianLayouts = new String[]{"kblc_qwerty_sr"};
    public static final String[] slovenianLayouts = new String[]{"kblc_qwertz_sl", "kblc_itu_sl"};
    public static final String[] tagalogLayouts = new String[]{"kblc_qwerty_tl", "kblc_itu_tl"};
    public static final String[] urduLayouts = new String[]{"kblc_qwerty_ur"};
    public static final String[] ukrainianLayouts = new String[]{"kblc_qwerty_uk", "kblc_itu_uk"};
    public static final String[] hebrewLayouts = new String[]{"kblc_qwerty_heb", "kblc_itu_heb"};
    public static final String[] greekLayouts = new String[]{"kblc_qwerty_el", "kblc_itu_el"};
    public static final String[] hungarianLayouts = new String[]{"kblc_qwertz_hu", "kblc_itu_hu"};
    public static final String[] italianLayouts = new String[]{"kblc_qwerty_it", "kblc_itu_it"};
    public static final String[] hindiLayouts = new String[]{"kblc_qwerty_hi"};
    public static final String[] indonesianLayouts = new String[]{"kblc_qwerty_in", "kblc_itu_in"};
    public static final String[] vietnameseLayouts = new String[]{"kblc_qwerty_vi"};
    /**
     * Holds references to the arrays above, not copies. Static fields initialise in textual order,
     * so this must stay below every array it lists, or those entries would be null. englishLayouts
     * sits fifth among the twelve groups.
     */
    public static final String[][] chineseLayoutGroups = new String[][]{pinyinLayouts, wubiLayouts, handwriteLayouts, bihuaLayouts, englishLayouts, traditionalBihuaHkLayouts, cangjieHkLayouts, suchengHkLayouts, cangjieTwLayouts, suchengTwLayouts, bihuaTwLayouts, zhuyinLayouts};
}
