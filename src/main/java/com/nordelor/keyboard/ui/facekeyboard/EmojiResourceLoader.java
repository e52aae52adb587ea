/*
 * Loads emoji definitions from XML keyboard resources whose Key tags carry unicode, codes,
 * emojiVersion and skins attributes. parseFaceItemsFromXml builds display items: it applies each
 * emoji's saved skin and keeps only emoji the default font can draw. parseKeyEntries and
 * loadFaceItems map the same tags to items with no filter and no skin. getFaceItems gathers items
 * from several named resources and picks those matching a list of codes, in that list's order. The
 * static helpers normalise "U+" code strings and turn them into text.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.support.v4.graphics.PaintCompat;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.TextView;

import com.nordelor.keyboard.res.StyleableIds;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.lezhuan.luckykeyboard.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class EmojiResourceLoader {

    /**
     * Resource names used by getFaceItems when the caller gives none.
     */
    private final static String[] DEFAULT_EMOJI_NAMES =
    {
            "emoji_a1",
            "emoji_b1",
            "emoji_c1",
            "emoji_d1",
            "emoji_e1",
    };

    /**
     * The emoji tabs added after the first five (food 17, sport 18, flag 19), which are laid out as
     * emoji rows like tabs 1 to 5.
     */
    public static boolean isCategoryId(int tabId)
    {
        return tabId == 17 || tabId == 18 || tabId == 19;
    }

    /**
     * Copies the string-array resource into a new mutable list; an empty array gives an empty
     * list.
     */
    public static List<String> getSupportPackages(Context context)
    {
        List<String> packages = new ArrayList<String>();
        String[] spells = context.getResources().getStringArray(R.array.emoji_support_package);
        if (spells != null)
        {
            for (String p : spells)
            {
                packages.add(p);
            }
        }

        return packages;
    }

    /**
     * Builds the result in the order of unicode, taking the first loaded item whose code matches
     * each entry. Entries with no match are skipped, and a repeated entry adds the same item
     * twice. needFilter chooses the glyph-filtered, skin-aware parser over the plain one. A null
     * context or unicode array gives an empty list.
     */
    public static List<FaceDataItem> getFaceItems(Context context, String[] unicode, String[] xmlName, boolean needFilter)
    {
        if (xmlName == null || xmlName.length == 0)
        {
            xmlName = DEFAULT_EMOJI_NAMES;
        }

        List<FaceDataItem> result = new ArrayList<>();

        if (context == null || unicode == null)
        {
            return result;
        }

        List<FaceDataItem> allEmojis = new ArrayList<>();
        for (String name : xmlName)
        {
            if (needFilter)
            {
                allEmojis.addAll(getFaceItemsByXmlName(context, name));
            }
            else
            {
                allEmojis.addAll(loadFaceItems(context, name));
            }
        }

        // Each requested code scans the whole combined list, so the cost grows with requested
        // codes times loaded items.
        for (String unique : unicode)
        {
            for (FaceDataItem item : allEmojis)
            {
                if (isSameUnicode(unique, item.unifiedCode))
                {
                    result.add(item);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 解析xml资源中的表情数据，只保留当前字体能显示的表情
     * @param context
     * @param resId
     * @return
     */
    private static List<FaceDataItem> parseFaceItemsFromXml(Context context, int resId)
    {
        // The TextView is used only for its Paint, which decides whether the font has a glyph for
        // an emoji.
        TextView textView = new TextView(context);
        List<FaceDataItem> list = new ArrayList<FaceDataItem>();
        XmlResourceParser xml = context.getResources().getXml(resId);
        if (xml == null)
        {
            return list;
        }

        try
        {
            int event;
            do {
                // getName is null for text and end events, so TextUtils.equals is used instead of
                // calling equals on it.
                event = xml.next();
                String string = xml.getName();
                if(TextUtils.equals(string, "Key") && event == XmlResourceParser.START_TAG)
                {
                    // The values below are read straight from the parser; the TypedArray is only
                    // checked for null and recycled.
                    TypedArray typedArray = context.getResources().obtainAttributes(Xml.asAttributeSet(xml), StyleableIds.Keyboard.KEY_ATTRS);
                    if (typedArray != null) {
                        FaceDataItem faceDataItem = new FaceDataItem();
                        faceDataItem.unifiedCode = xml.getAttributeValue(null, "unicode");
                        faceDataItem.originUnifiedCode = faceDataItem.unifiedCode;
                        faceDataItem.emojiCodeType = FaceDataItem.EmojiCodeType.ALL;
                        faceDataItem.softbankCode = xml.getAttributeValue(null, "codes");
                        // Reads the first attribute as a resource reference, giving 0 when it is
                        // not one.
                        faceDataItem.drawableId = xml.getAttributeResourceValue(0, 0);
                        faceDataItem.version= xml.getAttributeIntValue(null, "emojiVersion", 0);

                        if (!TextUtils.isEmpty(faceDataItem.unifiedCode))
                        {
                            faceDataItem.skinColor = EmojiSkinController.parseSkinColors(xml.getAttributeValue(null, "skins"));
                            if (faceDataItem.skinColor != null)
                            {
                                // The base code is put at index 0, so a valid skin list holds six
                                // codes, the base plus five skins, one for each popup button.
                                faceDataItem.skinColor.add(0, faceDataItem.unifiedCode);
                                // The saved skin is looked up under the base code and defaults to
                                // the base code, so an emoji with no saved choice keeps its own
                                // code.
                                faceDataItem.unifiedCode = EmojiSkinController.getSkinSetting(faceDataItem.originUnifiedCode, faceDataItem.originUnifiedCode);
                                String skinRes = EmojiSkinController.toSkinResourceName(EmojiSkinController.getSkinSetting(faceDataItem.originUnifiedCode, faceDataItem.originUnifiedCode));
                                // The drawable is swapped only when the skin code yields a
                                // resource name and a resource with that name exists; otherwise
                                // the base drawable stays.
                                if (!TextUtils.isEmpty(skinRes)) {
                                    int id = ResourceUtils.getResourceIdByType(context, skinRes, 1);
                                    if (id != 0) {
                                        faceDataItem.drawableId = id;
                                    }
                                }
                            }
                            // The text is built from the possibly skinned code, so the glyph check
                            // below tests the skin variant.
                            faceDataItem.content = toEmojiString(faceDataItem.unifiedCode);
                        }

                        // An item with an empty code keeps a null content and is skipped by
                        // this check.
                        if (faceDataItem.content != null && PaintCompat.hasGlyph(textView.getPaint(), faceDataItem.content))
                        {
                            list.add(faceDataItem);
                        }

                        typedArray.recycle();
                    }
                }
            } while (event != XmlResourceParser.END_DOCUMENT);
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The parser is closed on success and on a parse or read error; after an error the
            // items collected so far are still returned.
            xml.close();
        }
        return list;
    }

    /**
     * An empty name falls back to the "emoji_fun_key" resource. If the name is not found, resId is
     * 0 and an empty list is returned.
     */
    public static List<FaceDataItem> getFaceItemsByXmlName(Context context, String xmlName)
    {
        List<FaceDataItem> list = new ArrayList<FaceDataItem>();
        if (context == null) {
            return list;
        }

        int resId = 0;
        // An empty name falls back to "emoji_fun_key"; any other name that is not found yields an
        // empty list.
        if (!TextUtils.isEmpty(xmlName))
        {
            resId = context.getResources().getIdentifier(xmlName, "xml", context.getPackageName());
        }
        else
        {
            xmlName = "emoji_fun_key";
            resId = context.getResources().getIdentifier(xmlName, "xml", context.getPackageName());
        }

        if (resId == 0)
        {
            return list;
        }

        list = parseFaceItemsFromXml(context, resId);

        return list;
    }

    /**
     * Builds unfiltered items with no skin applied, and returns an empty list when the resource is
     * missing or fails to parse.
     */
    public static List<FaceDataItem> loadFaceItems(Context context, String xmlName)
    {
        List<FaceDataItem> list = new ArrayList<>();

        int resId = ResourceUtils.getResourceId(context, xmlName, "xml");
        if (resId == 0)
        {
            return list;
        }

        List<TabKeys> keys = parseKeyEntries(context, resId);
        if (keys == null)
        {
            return list;
        }

        for (int i=0; i < keys.size(); ++i)
        {
            TabKeys k = keys.get(i);
            FaceDataItem item = new FaceDataItem();
            // Mapping from the parsed pair: firstId to drawable, second to unicode, secondId to
            // version, first to the codes value.
            item.drawableId = k.firstId;
            item.unifiedCode = k.second;
            item.version = k.secondId;
            item.softbankCode = k.first;
            item.emojiCodeType = FaceDataItem.EmojiCodeType.ALL;
            list.add(item);
        }

        return list;
    }

    /**
     * Strips every "U+" and compares without case, so "U+00e9" matches "00E9"; a null on either
     * side is never a match.
     */
    public static boolean isSameUnicode(String unifiedCode1, String unifiedCode2)
    {
        if (unifiedCode1 == null || unifiedCode2 == null)
        {
            return false;
        }

        unifiedCode1 = unifiedCode1.replace("U+", "");
        unifiedCode2 = unifiedCode2.replace("U+", "");
        return unifiedCode1.equalsIgnoreCase(unifiedCode2);
    }

    /**
     * Removes "U+", splits on "_" and then on "+", and reads each part as a hexadecimal code
     * point. For example "U+0041_U+0042" becomes "0041_0042" and then "AB". A null or empty input
     * is returned unchanged.
     */
    public static String toEmojiString(String unifiedCode)
    {
        if (TextUtils.isEmpty(unifiedCode))
        {
            return unifiedCode;
        }

        String rawCode = unifiedCode.replace("U+", "");
        String[] rows = rawCode.split("_");
        String emojiString = "";
        for (String row : rows)
        {
            String[] codes = row.split("\\+");
            for (String code : codes)
            {
                // A part that is not hexadecimal throws NumberFormatException, and a value beyond
                // the Unicode range makes Character.toChars throw; neither is caught here.
                int c = Integer.valueOf(code, 16);
                emojiString += String.valueOf(Character.toChars(c));
            }
        }

        return emojiString;
    }

    /**
     * Returns null when the parser is missing or parsing fails, and otherwise returns a list of
     * the Key tags that have a "codes" attribute.
     */
    public static ArrayList<TabKeys> parseKeyEntries(Context context, int resId)
    {
        XmlResourceParser xmlResourceParser = context.getResources().getXml(resId);
        if (xmlResourceParser == null)
        {
            return null;
        }

        try
        {
            int event;
            ArrayList<TabKeys> list = new ArrayList<>();
            do {
                event = xmlResourceParser.next();
                if (TextUtils.equals(xmlResourceParser.getName(), "Key") && event == XmlResourceParser.START_TAG)
                {
                    TabKeys tabKeys = new TabKeys();
                    TypedArray typedArray = context.getResources().obtainAttributes(Xml.asAttributeSet(xmlResourceParser), StyleableIds.Keyboard.KEY_ATTRS);
                    if (typedArray != null)
                    {
                        tabKeys.first = xmlResourceParser.getAttributeValue(null, "codes");
                        tabKeys.firstId = xmlResourceParser.getAttributeResourceValue(0, 0);
                        tabKeys.secondId = xmlResourceParser.getAttributeIntValue(null, "emojiVersion", 0);
                        tabKeys.second = xmlResourceParser.getAttributeValue(null, "unicode");
                        if (tabKeys.first != null)
                        {
                            list.add(tabKeys);
                        }
                        typedArray.recycle();
                    }
                }
            } while (event != XmlResourceParser.END_DOCUMENT);
            // Closed on the success path here and again on the error path below, since this method
            // has no finally block.
            xmlResourceParser.close();
            return list;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        xmlResourceParser.close();
        return null;
    }
}
