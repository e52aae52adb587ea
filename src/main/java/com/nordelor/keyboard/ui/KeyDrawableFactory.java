/*
 * Turns a key's drawing rule into Drawables that paint its labels and icons. createDrawables gets
 * a rule string from resolveLabel and parses it with parseDrawRule into positioned DrawItems. It
 * wraps that one list in two ItemsDrawables. Keys with several labels that are not union keys also
 * get two LastItemDrawables. resolveLabel must run before the isQwertyUnion check, because it is
 * what sets that flag. Every drawable built for a key shares the same DrawItem objects, so
 * case-converted strings cached on an item are computed once and reused.
 */
package com.nordelor.keyboard.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nordelor.keyboard.base.DensityUtils;
import com.nordelor.keyboard.theme.ThemeConstants;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.ui.KeyboardLayout.KeyboardKey;
import com.nordelor.keyboard.ui.frame.Key2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyDrawableFactory{

	/**
	 * Holds the drawables built for one key; a field left null means that variant was not built,
	 * as for keys without a drawing rule or without several labels.
	 */
	public static class DrawableSet
	{
		Drawable upperTextDrawable;
		Drawable lowerTextDrawable;
		Drawable upperLastDrawable;
		Drawable lowerLastDrawable;
	}
	
	/**
	 * One parsed element of a rule, placed at fractions of the key's width and height;
	 * parseDrawRule fills either text or icon, and the drawables check text first.
	 */
	public static class DrawItem
	{
		public String text;
		public Drawable icon;
		public float relativeX;
		public float relativeY;
		/**
		 * Pixel size used when the rule gives no fontsize.
		 */
		public int textSize=18; //px
		/**
		 * ARGB color; stays 0, fully transparent, when the rule gives no color, though
		 * LastItemDrawable paints 0 as white.
		 */
		public int color=0;
		/**
		 * Case-converted copies of text, filled on first use and reused afterwards, so a locale
		 * set after that does not change them.
		 */
		String lowerText;
		String upperText;
	}
	
	/**
	 * Draws every item of the list at its own position, size and color, converting text to lower
	 * or upper case unless keepCase is set.
	 */
	public static class ItemsDrawable extends Drawable
	{
		/**
		 * Supplied through setPaint and changed in draw, so it must be set before the first draw;
		 * its alignment decides whether x is the left edge or the center of the text.
		 */
		private Paint paint;
		public boolean keepCase=false;
		boolean lowerCase;
		int height,width;
		List<DrawItem> items;
		Locale locale;
		public ItemsDrawable(boolean lower, int width, int height,List<DrawItem> items)
		{
			this.lowerCase = lower;
			this.width = width;
			this.height = height;
			this.items=items;
		}
		
		public void setPaint(Paint paint)
		{
			this.paint = paint;
		}
		
		@Override
		public void draw(Canvas canvas) {
			
			canvas.save();
			
			for(int i=0;i<items.size();i++)
			{
				DrawItem item=items.get(i);
			
				if (this.paint.getColor() != item.color) {
					paint.setColor(item.color);
				}
				
				if(paint.getTextSize()!=item.textSize){
					paint.setTextSize(item.textSize);
				}
				
				// Fractions map into the key's own size, e.g. relativeX 0.5 on a 120 px wide key
				// gives x 60.
				int x = (int)(item.relativeX*width);
				int y = (int)(item.relativeY*height);
				String text=item.text;
				Drawable icon=item.icon;
				
				if (text!=null) {
					
					// The converted string is stored on the shared item, so only the first draw
					// calls toLowerCase or toUpperCase and later draws reuse it.
					if (!keepCase) {
						if (lowerCase) {
							if(item.lowerText==null){
								item.lowerText = text.toLowerCase(locale);
							}
							text=item.lowerText;
						}else{
							if(item.upperText==null){
								item.upperText = text.toUpperCase(locale);
							}
							text=item.upperText;
						}
					}
					
					Rect rect = new Rect();
					paint.getTextBounds(text, 0, text.length(), rect);
					// Some punctuation is raised by a share of the key height, and the cast
					// truncates: on a 200 px key with y 140, '-' lands at 129, '+' at 136 and ':'
					// or ';' at 132.
					if (text.equals("-")) {
						y = (int) (y-(height*0.055));
					}else if (text.equals("+")) {
						y = (int) (y-(height*0.018));
					}else if (text.equals(":")||text.equals(";")) {
						y = (int) (y-(height*0.036));
					}
					canvas.drawText(text, x, y, paint);
				}else{
					// An icon is centered on the item's point at its intrinsic size, so a 40×40
					// icon at (60,70) spans 40 to 80 across and 50 to 90 down.
					if (icon!=null) {
						int intrinsicWidth = icon.getIntrinsicWidth();
						int intrinsicHeight = icon.getIntrinsicHeight();
						ResourceUtils.drawDrawableAt(canvas, icon, x-intrinsicWidth/2, y-intrinsicHeight/2, intrinsicWidth, intrinsicHeight);
					}
				}
			}
			canvas.restore();
			
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getIntrinsicHeight() {
			return height;
		}

		@Override
		public int getIntrinsicWidth() {
			return width;
		}

		public void setLocale(Locale locale) {
			this.locale = locale;
		}
		
	}
	
	/**
	 * Draws only the last item of the list, centered horizontally with its baseline at height/1.4
	 * and a fixed 40 px size, ignoring that item's own position and textSize.
	 */
	public static class LastItemDrawable extends Drawable
	{
		private Paint paint;
		private float textSize = 40f;
		public boolean keepCase=false;
		boolean lowerCase;
		int height,width;
		List<DrawItem> items;
		Locale locale;
		
		public LastItemDrawable(boolean lower, int width, int height,List<DrawItem> items)
		{
			// Owns its paint with centered alignment, so x is the middle of the text, unlike
			// ItemsDrawable whose paint comes from setPaint.
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.paint.setTextAlign(Paint.Align.CENTER);
			this.lowerCase = lower;
			this.width = width;
			this.height = height;
			this.items=items;
		}
		
		
		
		@Override
		public void draw(Canvas canvas) {
			
			canvas.save();
			
			for(int i=0;i<items.size();i++)
			{
				// Only the last index is drawn, so an empty list draws nothing.
				if (i==items.size()-1) {
					DrawItem item=items.get(i);
					if (this.paint.getColor() != item.color) {
						paint.setColor(item.color);
					}
					
					// A color of 0, the DrawItem default, is painted white instead of transparent.
					if(item.color==0){
						paint.setColor(Color.WHITE);
					}
					
					if(paint.getTextSize()!=textSize){
						paint.setTextSize(textSize);
					}
					
					int x = (int)(0.5*width);
					// For a 140 px high key this puts the baseline at 100.
					int y = (int)(height/1.4);
					String text=item.text;
					Drawable icon=item.icon;
					
					if (text!=null) {
						if (!keepCase) {
							if (lowerCase) {
								if(item.lowerText==null){
									item.lowerText = text.toLowerCase(locale);
								}
								text=item.lowerText;
							}else{
								if(item.upperText==null){
									item.upperText = text.toUpperCase(locale);
								}
								text=item.upperText;
							}
						}
						canvas.drawText(text, x, y, paint);
					}else{
						if (icon!=null) {
							int intrinsicWidth = icon.getIntrinsicWidth();
							int intrinsicHeight = icon.getIntrinsicHeight();
							ResourceUtils.drawDrawableAt(canvas, icon, x-intrinsicWidth/2, y-intrinsicHeight/2, intrinsicWidth, intrinsicHeight);
						}
					}
					
				
				}
			}
			
			canvas.restore();
			
		}
		
		/**
		 * Returns the last item's text in the case draw would use; gives an empty string for an
		 * empty list and null when the last item is an icon.
		 */
		public String getLastText(){
			String result="";
			for(int i=0;i<items.size();i++)
			{
				if (i==items.size()-1) {
					DrawItem item=items.get(i);
					result=item.text;
					String text=result;
					if (text!=null) {
						if (!keepCase) {
							if (lowerCase) {
								if(item.lowerText==null){
									item.lowerText = text.toLowerCase(locale);
								}
								result=item.lowerText;
							}else{
								if(item.upperText==null){
									item.upperText = text.toUpperCase(locale);
								}
								result=item.upperText;
							}
						}
					}
				}
			}
			return result;
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getIntrinsicHeight() {
			return height;
		}

		@Override
		public int getIntrinsicWidth() {
			return width;
		}

		public void setLocale(Locale locale) {
			this.locale = locale;
		}
		
	}
	/**
	 * Each match starts at a key=value pair and runs up to, but not including, the next ')'. It
	 * therefore covers an item's parameters, its '(' and its content: 'x=0.5,y=0.7(A)' yields
	 * 'x=0.5,y=0.7(A'.
	 */
	private static Pattern drawRulePattern = Pattern.compile("(\\w+=[\\w+@],?)+[^\\)]*");
	
	/**
	 * The two ItemsDrawables are built for every key with a rule, while the last-item pair is
	 * built only for non-union keys that report several labels.
	 */
	public static DrawableSet createDrawables(Key2 key,ThemeResourceLoader themeResourceLoader)
	{
		// A key its layout gives no drawing rule has no text drawables: KeyboardView draws its label.
		if (key.drawRule == null) {
			return new DrawableSet();
		}
		// Must come before the isQwertyUnion test below, since resolveLabel sets that flag for
		// union-style rules.
		String ruleName=resolveLabel(key, themeResourceLoader);
		
		List<DrawItem> items = parseDrawRule(ruleName, themeResourceLoader);
		
		DrawableSet set = new DrawableSet();
		
		// Both calls get the same list, so the case variants share DrawItem objects and their
		// cached strings.
		putItemsDrawable(items, true, key.width, key.height, set);
		
		putItemsDrawable(items, false, key.width, key.height, set);

		if (key instanceof KeyboardLayout.KeyboardKey && ((KeyboardKey)key).isQwertyUnion) {
			return set;
		}else if(key.hasMultipleLabels()){
			putLastItemDrawable(items, true, key.width, key.height, set);

			putLastItemDrawable(items, false, key.width, key.height, set);
		}
		
		return set;
	}

	/**
	 * 从资源文件中读取对应的绘制规则字符串
	 * @param key
	 * @return
	 */
	public static String resolveLabel(Key2 key,ThemeResourceLoader resourceLoader){
		// Picks the source by the rule's form: 's:' gives the rest literally, 't:@string/' formats
		// a template loaded by id, and named rules fill a theme template from the key's label; a
		// rule matching none of these yields null.
		String result = null;
		String drawRule = key.drawRule.toString();
		if(drawRule.startsWith("s:")) { // 可处理句式如s:html
			result = drawRule.substring("s:".length(), drawRule.length());
		} else if(drawRule.startsWith("t:@string/")) { // 可处理句式如t:@string/abc
			// 't:@string/tpl%Xa,b' gives id 'tpl' and tail 'Xa,b'; the tail's first character is
			// dropped and the rest split on commas into format arguments 'a' and 'b'. A missing
			// template falls back to the generic qwerty format.
			String[] split = drawRule.substring("t:@string/".length(), drawRule.length()).split("%");
			String id = split[0];
			String template = resourceLoader.getString(id);

			if (template == null) {
				template = resourceLoader.getString("qwerty_strDrawRule_template_format");
			}
			if(1 == split.length) {
				result = template;
			} else {
				String[] args = split[1].substring(1, split[1].length()).split(",");
				result = String.format(template, (Object[])args);
			}
		} else {
			if("default".equals(drawRule) || "pad_default".equals(drawRule)) {
				String template ;
				if("pad_default".equals(drawRule)){
					template = resourceLoader.getString("pad_itu_strDrawRule_template_2lineformat");
				}else{
					template = resourceLoader.getString("itu_strDrawRule_template_2lineformat");
				}
				// The label's last character fills the first %s and the rest fills the second, so
				// 'abc2' gives '2' then 'abc'. The swap is done by substring, not String.format,
				// so other format tokens stay as written. The template needs two %s and the label
				// at least one character.
				int length = key.labelText.length();
				String i_char = String.valueOf(key.labelText.charAt(length - 1));
				String other_char = String.valueOf(key.labelText.subSequence(0, length - 1));
				int templateLength = template.length();
				int index = template.indexOf("%s");
				
				String firstChange = template.substring(0,index) + i_char + template.substring(index+2, templateLength);
				index = firstChange.indexOf("%s");
				int firstChangeLength = firstChange.length();
				String secondChange = firstChange.substring(0,index) + other_char + firstChange.substring(index+2, firstChangeLength);
				result = secondChange;
				// Marking the key as a union key makes createDrawables skip the last-item
				// drawables.
				if (key instanceof KeyboardLayout.KeyboardKey) {
					KeyboardKey keyboardKey=(KeyboardKey)key;
					keyboardKey.isQwertyUnion=true;
				}
			} else if ("qwerty_ar_union_default".equals(drawRule)) {
				String template = resourceLoader.getString("qwerty_strDrawRule_template_ar_format");
				// Only the label's first character is used; an empty label formats an empty
				// string.
				String label = key.labelText.length() > 0 ? String.valueOf(key.labelText.charAt(0)) : "";
				if (key instanceof KeyboardLayout.KeyboardKey) {
					KeyboardKey keyboardKey = (KeyboardKey) key;
					keyboardKey.isQwertyUnion = true;
				}
				result = String.format(template, label);
			} else if("space_strDrawRule_template".equals(drawRule)) {
				result = resourceLoader.getString("space_strDrawRule_template");
			} else if("qwerty_number_union_default_url".equals(drawRule)) {
				String template = resourceLoader.getString("qwerty_strDrawRule_template_format_fa_zwnj_url");
				String i_char = (String)key.labelText;

				if (key instanceof KeyboardLayout.KeyboardKey) {
					KeyboardKey keyboardKey=(KeyboardKey)key;
					keyboardKey.isQwertyUnion=true;
				}
				result = String.format(template, i_char);
			}else if("qwerty_number_union_default_mail".equals(drawRule)) {
				String template = resourceLoader.getString("qwerty_strDrawRule_template_format_fa_zwnj_mail");
				String i_char = (String)key.labelText;

				if (key instanceof KeyboardLayout.KeyboardKey) {
					KeyboardKey keyboardKey=(KeyboardKey)key;
					keyboardKey.isQwertyUnion=true;
				}
				result = String.format(template, i_char);
			} else if ("qwerty_number_union_default".equals(drawRule)
					|| "qwerty5line_number_union_default".equals(drawRule)
					|| "pad_qwerty_number_union_default".equals(drawRule)) {
				String template;
				if("qwerty_number_union_default".equals(drawRule)){
					template = resourceLoader.getString("qwerty_strDrawRule_template_format");
				}else if("pad_qwerty_number_union_default".equals(drawRule)){
					template = resourceLoader.getString("pad_qwerty_strDrawRule_template_format");
				}else{
					template = resourceLoader.getString("qwerty5line_strDrawRule_template_format");
				}
				String label ;
				
				// This label keeps its whole text and its own template instead of a single
				// character.
				if (TextUtils.equals("◀┆▶", key.labelText)) {
					template = resourceLoader.getString("qwerty_strDrawRule_template_format_fa_zwnj");
					label = (String)key.labelText;

					if (key instanceof KeyboardLayout.KeyboardKey) {
						KeyboardKey keyboardKey=(KeyboardKey)key;
						keyboardKey.isQwertyUnion=true;
					}
				}else{
					// Skips leading letters and uses the first non-letter, so 'q1' gives '1'; the
					// label must contain a non-letter, since an all-letter label leaves count at
					// its length and charAt then throws.
					int count = 0;
					while (count < key.labelText.length()) {
						char charAt = key.labelText.charAt(count);
						if (Character.isLetter(charAt)) {
							count++;
						}else{
							break;
						}
					}
					label = String.valueOf(key.labelText.charAt(count));
					if (key instanceof KeyboardLayout.KeyboardKey) {
						KeyboardKey keyboardKey=(KeyboardKey)key;
						keyboardKey.isQwertyUnion=true;
					}
				}
				
				result = String.format(template, label);
			}
		}
		
		return result;
	}	

	/**
	 * 解析按键绘制字符串规则
	 * @param rule
	 * @param resourceLoader
	 * @return
	 */
	public static List<DrawItem> parseDrawRule (String rule,ThemeResourceLoader resourceLoader) {
		// Each regex match becomes one DrawItem. The text before '(' is a comma-separated list of
		// key=value pairs. The text after it is the content: an '@drawable/' name becomes an icon,
		// anything else becomes text. Only fontsize, color, x and y are read, and other keys are
		// ignored.
		String packageName = resourceLoader.getThemePackageName();
		// pad layout with a built-in theme: font sizes scale with the screen size
		boolean flag = false;
		if(resourceLoader.isPadLayout()&&(packageName.startsWith("com.coolkeyboard.theme.")
				|| ThemeConstants.defaultThemePackage.equals(packageName))) {
			flag = true;
		}
		// Largest screen dimension in pixels, used for pad built-in theme sizes and '@fraction/'
		// sizes.
		int screenSize = ResourceUtils.getMaxScreenSize(resourceLoader.getAppContext());
		List<DrawItem> items=new ArrayList<KeyDrawableFactory.DrawItem>();

		Matcher matcher = drawRulePattern.matcher(rule);
		while (matcher.find()) {
			DrawItem item=new KeyDrawableFactory.DrawItem();
			String result = matcher.group();
			int indexOfBracket = result.indexOf('(');
			String params = result.substring(0,indexOfBracket);
			boolean finished = false;
			int endIndex = 0;
			int beginIndex = 0;
			// Walks the parameters comma by comma: 'x=0.5,y=0.7,fontsize=20' yields 'x=0.5',
			// 'y=0.7' and 'fontsize=20'; each pair must contain '='.
			while (!finished) {
				String keyValuePair;
				int nextindex = params.indexOf(',', endIndex + 1);
				if (nextindex == -1) {
					finished = true;
					endIndex = params.length();
				} else {
					endIndex = nextindex;
				}
				keyValuePair = params.substring(beginIndex, endIndex);
				beginIndex = endIndex + 1;
				int equalIndex = keyValuePair.indexOf('=');
				String key = keyValuePair.substring(0, equalIndex).trim();
				String value = keyValuePair.substring(equalIndex + 1).trim();
				
				if ("fontsize".equals(key)) {
					if(value.startsWith("@dimen/")) {
						String dimensionId = value.substring("@dimen/".length());
						// With flag set, theme sizes are replaced by shares of the screen size: a
						// 2000 px screen gives 59 px for text_size1 and 49 px for text_size2.
						if (flag) {
							if(dimensionId.startsWith("itu_strdraw_text_size1")){
								item.textSize = (int) (screenSize * 0.02999971);
							} else if(dimensionId.startsWith("itu_strdraw_text_size2")) {
								item.textSize = (int) (screenSize * 0.0249999971);
							} else if(dimensionId.startsWith("itu_3line_strdraw_text_size2")) {
								item.textSize = (int) (screenSize * 0.0249999971);
							} else if(dimensionId.startsWith("qwerty_strdraw_tmplate_text_size")) {
								item.textSize = (int) (screenSize * 0.014999986);
							}else {
								item.textSize = (int) (screenSize * 0.0249999971);
							}
						} else {
							// Otherwise the theme value is used as pixels, and only the qwerty
							// template size is also scaled by density.
							item.textSize = (int) resourceLoader.getFloat(dimensionId);
							if(dimensionId.startsWith("qwerty_strdraw_tmplate_text_size")) {
								item.textSize = DensityUtils.scaleToDensity(item.textSize);
							}
						}
					} else if(value.startsWith("@fraction/")){
						// A share of the screen size, e.g. 0.03 of 2000 px gives 60 px.
						item.textSize = (int) (screenSize * resourceLoader.getDimension(value.substring("@fraction/".length())));
					} else {
						// dp*scale
						item.textSize = (int)(Integer.parseInt(value)*resourceLoader.getAppContext().getResources().getDisplayMetrics().density);
					}
				} else if ("color".equals(key)) {
					if(value.startsWith("#")) { // 直接指定的颜色
						// Hex digits are parsed as a long and cast to int, so '#FFFFFFFF' becomes
						// -1, opaque white, while six digits leave alpha 0.
						item.color = (int) Long.parseLong(value.substring(1), 16);
					} else if(value.startsWith("@color/")){ // 引用的颜色
						item.color = resourceLoader.getInt(value.substring("@color/".length()),
								"keyTextColor", false);
					} else { //其他数字类型
						item.color = Integer.parseInt(value);
					}
				} else if("x".equals(key)) {
					if(value.startsWith("@fraction/")){
						item.relativeX = resourceLoader.getDimension(value.substring("@fraction/".length()));
					} else {
						item.relativeX = Float.parseFloat(value);
					}
				} else if("y".equals(key)) {
					if(value.startsWith("@fraction/")){
						item.relativeY = resourceLoader.getDimension(value.substring("@fraction/".length()));
					} else {
						item.relativeY = Float.parseFloat(value);
					}
				}
			}
			
			String strDrawResult = result.substring(indexOfBracket + 1);
			// The pattern stops before ')', so an item whose content is ')' itself ends right at
			// '(' and its text is restored here.
			if(indexOfBracket + 1 == result.length()) { // 当括号的左右符号在同一个字符串中，如分割线
				strDrawResult = ")";
			}
			
			if(strDrawResult.startsWith("@drawable/")) { // 如果是绘制资源
				item.icon = resourceLoader.getDrawable(strDrawResult.substring("@drawable/".length()),
						strDrawResult.substring("@drawable/".length()), false);
			} else { // 如果是绘制字符
				item.text = strDrawResult;
			}
			items.add(item);
		}
		return items;
	}
	
	
	/**
	 * The drawable keeps a reference to items rather than a copy, so later changes to the list
	 * show up when it draws.
	 */
	public static void putItemsDrawable(List<DrawItem> items,boolean lowerCase,int width,int height,DrawableSet drawableSet)
	{
		if (lowerCase) {
			drawableSet.upperTextDrawable = new ItemsDrawable(lowerCase, width, height, items);
		}else {
			drawableSet.lowerTextDrawable = new ItemsDrawable(lowerCase, width, height, items);
		}

	}
	
	/**
	 * Same as putItemsDrawable but builds LastItemDrawables, also holding the list by reference.
	 */
	public static void putLastItemDrawable(List<DrawItem> items,boolean lowerCase,int width,int height,DrawableSet drawableSet)
	{
		if (lowerCase) {
			drawableSet.upperLastDrawable = new LastItemDrawable(lowerCase, width, height, items);
		}else {
			drawableSet.lowerLastDrawable = new LastItemDrawable(lowerCase, width, height, items);
		}
	}
	
}
