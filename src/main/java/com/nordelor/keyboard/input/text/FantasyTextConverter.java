/*
 * Replaces each Latin letter with the char at the same alphabet position in a style string. The
 * style strings come from the string array FantasyTextStyle_show and are kept in a static cache
 * keyed from 1.
 */
package com.nordelor.keyboard.input.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lezhuan.luckykeyboard.R;

/**
 * 炫字转换工具
 *
 */
public class FantasyTextConverter {

	private static SparseArray<String> styleMap = new SparseArray<String>(24);

	/**
	 * 根据转换样式转换文本
	 * @param style 转换样式
	 * @param originalText 要转换的文本
	 * @return 转换后的文本
	 */
	public static String convert(Context context,String style,String originalText){

		if(TextUtils.isEmpty(style)||TextUtils.isEmpty(originalText)||context==null){
			return "";
		}
		loadStyles(context);
		StringBuffer newText = new StringBuffer();

		String styleText = getStyleText(style);
		char c;
		for (int i = 0; i < originalText.length(); i++) {
			c = Character.toLowerCase(originalText.charAt(i));
			int index = c - 'a';
			// 'B' lowers to 'b', index 1, so the style's second char is appended; other chars are
			// appended in lowercase, and a style string needs at least 26 chars.
			if(c>='a'&&c<='z'){
				newText.append(styleText.charAt(index));
			} else {
				newText.append(c);
			}
		}
		return newText.toString();
	}

	/**
	 * 获取样式文本选项
	 */
	public static String getStyleText(String style) {
		// Throws NumberFormatException for a non-numeric style; "1" selects the first array entry,
		// and a number without an entry gives null.
		int index = Integer.parseInt(style);
		return styleMap.get(index);
	}

	/**
	 * 加载样式
	 */
	public static void loadStyles(Context context){
		if(styleMap!=null&&styleMap.size()!=0){
			return;
		}
		String[] array = context.getResources().getStringArray(R.array.FantasyTextStyle_show);
		int i = 0;
		for (String string : array) {
			styleMap.put(i+1, string);
			i++;
		}
	}
}
