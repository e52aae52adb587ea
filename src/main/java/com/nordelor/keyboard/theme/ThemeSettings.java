/*
 * Reads and writes typed keyboard settings through a content provider instead of local preference
 * files. Most methods pick a ContentResolver from the given Context, or from the application
 * context when it is null. They then build a one-column projection or a ContentValues keyed by the
 * setting name and send it to one of the provider URIs declared above. Reads pass the expected
 * type name ("String", "Boolean", "Long", "Int", "Float") as the selection arguments and fall back
 * to the caller's default when the cursor is null or empty. Keys for the "theme_pad" file get a
 * "pad_" prefix from buildKey, so a read finds a value only if it passes the same file name as the
 * write.
 */
package com.nordelor.keyboard.theme;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.nordelor.keyboard.AppConfig;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.lezhuan.luckykeyboard.R;

public class ThemeSettings {
    /**
     * Every URI below shares this prefix, so each one addresses the same provider authority.
     */
    public static final String baseUri 	= "content://" + AppConfig.AUTHORITY + "/";	
	
	public static final String themePath 	= baseUri + "curtheme";
	public static Uri themeUri 			= Uri.parse(themePath);
	
	public static Uri newIconUri 			= Uri.parse(baseUri + "preference_newicon");
	public static Uri sharedPrefsUri 			= Uri.parse(baseUri + "sharedpreferences_file_name");
	public static final String abTestPath 	= baseUri + "abtest";
	public static Uri abTestUri			= Uri.parse(abTestPath);
	public static final String adAvailabilityPath 	= baseUri + "ad_avaliability";
	public static Uri adAvailabilityUri			= Uri.parse(adAvailabilityPath);
	public static final String payHideAdPath 	= baseUri + "PayHideAd";
	public static Uri payHideAdUri = Uri.parse(payHideAdPath);
	
	/**
	 * Example: buildKey("color", "theme_pad") gives "pad_color". Any other prefName, null
	 * included, returns the key unchanged.
	 */
	public static String buildKey(String key, String prefName) {
    	if ("theme_pad".equals(prefName)) {
    		return "pad_"+key;
    	}
    	return key;
    }
	
	////////////////////put string//////////////////////////
	public static boolean putString(Context c,String keyName, String file,String defaultValue) {
		ContentResolver cr; 
		// A null context is allowed; the application-wide context supplies the resolver instead.
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	ContentValues values = new ContentValues();
    	values.put(buildKey(keyName,file), defaultValue);
    	Uri tmpUri = themeUri;
    	// Only "sharedpreferences_file_name" is routed to sharedPrefsUri. Every other file,
    	// "theme_pad" included, is written to themeUri.
    	if(TextUtils.equals(file,"sharedpreferences_file_name"))
    		tmpUri = sharedPrefsUri;
    	
    	boolean result = true;
    	try {
    		// The Uri returned by insert is ignored. The result becomes false only when insert
    		// throws.
    		cr.insert(tmpUri, values);
    	} catch (Exception e) {
    		e.printStackTrace();
    		result = false;
    	} 
    	return result;
    }//putString
	
	public static String getString2(Context c, String keyName,
			String file,String defaultValue) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
		Cursor cursor = null;
    	// The key is prefixed exactly as in putString, so a value written there with the same file
    	// name is found here.
    	keyName = buildKey(keyName,file);
    	
    	Uri tmpUri = themeUri;
    	if(TextUtils.equals(file,"sharedpreferences_file_name"))
    		tmpUri = sharedPrefsUri;
    	try {
    		// The type name travels in the selection arguments with no selection string, and the
    		// provider decides how to read it.
    		cursor = cr.query(tmpUri, new String[]{ keyName }, null, new String[] { "String" }, null);
			if(cursor != null) {
				if (cursor != null && cursor.moveToFirst()) {
					// The column is looked up by the prefixed key name. A stored null replaces the
					// caller's default.
					defaultValue =  cursor.getString(cursor.getColumnIndex(keyName));					
				} 	
				// A non-null cursor with no rows returns the caller's default unchanged.
				return defaultValue;
			} 
    	} catch (Exception e) {
			e.printStackTrace();	
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return defaultValue;
    }//getString2	
	
	//////////////////////put boolean//////////////////////////
	public static boolean putBoolean(Context c, String keyName,
			boolean b,String file) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	ContentValues values = new ContentValues();
    	Uri tmpUri = themeUri;
    	// Example: ("sound", true, "theme_pad") goes to themeUri under "pad_sound". The newicon
    	// and sharedpreferences files keep the bare key on their own URIs.
    	if(TextUtils.equals(file,"preference_newicon"))
    		tmpUri = newIconUri;
    	else if(TextUtils.equals(file,"sharedpreferences_file_name"))
    		tmpUri = sharedPrefsUri;
    	else
    		keyName = buildKey(keyName,file);
    	values.put(keyName, b);
    	
    	boolean result = true;
    	try {
    		cr.insert(tmpUri, values);
    	} catch (Exception e){
    		e.printStackTrace();
    		result = false;
    	}
    	return result;
    }//putBoolean
	
	public static boolean getBoolean(Context c, String keyName, boolean defaultValue,String file) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	Cursor cursor = null;
    	Uri tmpUri = themeUri;
    	// This routing must mirror putBoolean, or a read looks for a different key or URI than the
    	// one that was written.
    	if(TextUtils.equals(file,"preference_newicon"))
    		tmpUri = newIconUri;
    	else if(TextUtils.equals(file,"sharedpreferences_file_name"))
    		tmpUri = sharedPrefsUri;
    	else
    		keyName = buildKey(keyName,file);    	
    	
    	try {
    		cursor = cr.query(tmpUri, new String[]{ keyName }, null, new String[] { "Boolean" }, null);
			if(cursor != null) {
				// The default is turned into 1 or 0 so that one comparison below handles both the
				// default and a stored value.
				int result = defaultValue ? 1 : 0;
				if (cursor != null && cursor.moveToFirst()) {
					// Column 0 is read as an int. Any stored value other than 1 reads as false.
					result = cursor.getInt(0);
				} 	
				// Only an int of exactly 1 counts as true; an empty cursor (a missing key) keeps
				// defaultValue.
				if( result == 1) {
					return true;
				} 				
				return false;
			} 
    	} catch (Exception e) {
			e.printStackTrace();	
			// A failing query returns false here, not defaultValue.
			return false;
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	// Reached only when the provider returns a null cursor.
    	return defaultValue;
    }//getBoolean
	
	public static boolean hasEntry(Context c,String key,int value){
		// An empty key or a null context returns false before any query is made.
		if(TextUtils.isEmpty(key) || c == null )
			return false;
		
		Cursor cursor = null;
		String[] projection = {key};
		try {
			ContentResolver cr = c.getApplicationContext().getContentResolver();
			// Example: key "x" with value 3 sends {"1", "x", "3"} to abTestUri, with "1" as the
			// leading argument.
			String[] args = {"1",key,String.valueOf(value)};
			cursor = cr.query(abTestUri, projection, null, args, null);
			int result =0;
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getInt(0); 
			} 
			// An empty cursor leaves result at 0, so a missing entry counts as absent.
			return result == 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}
	
	public static String queryString(Context c,int callType,String abKey){
		
		if(TextUtils.isEmpty(abKey) || c == null)
			return null;
		
		Cursor cursor = null;
		String[] projection = {abKey};
		String result =null;
		try {
			ContentResolver cr = c.getApplicationContext().getContentResolver();
			// Here the leading argument is "2", followed by callType as a decimal string and then
			// the key.
			String[] args = {"2",String.valueOf(callType),abKey};
			cursor = cr.query(abTestUri, projection, null, args, null);
			if (cursor != null && cursor.moveToFirst())
				result = cursor.getString(0); 
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// An empty result and a null result both become null, so callers need to test only for
		// null.
		if(TextUtils.isEmpty(result))
			return null;
		else
			return result;
	}
	
	////////////////////////////Long////////////////////////////
	public static long getLong(Context c, String keyName, long defaultValue) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	Cursor cursor = null;
    	try {
    		// Unlike the string and boolean readers, the key is not prefixed and the URI is always
    		// themeUri.
    		cursor = cr.query(themeUri, new String[]{ keyName }, null, new String[] { "Long" }, null);
			if(cursor != null) {
				if (cursor != null && cursor.moveToFirst()) {
					// Returning from inside try still runs the finally block, so the cursor is
					// closed.
					return cursor.getLong(cursor.getColumnIndex(keyName));
				} 				
			} 
    	} catch (Exception e) {
			e.printStackTrace();	
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return defaultValue;
    }//getLong
	
	public static long getLongFromUri(Context c,Uri uri, String keyName, long defaultValue) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	Cursor cursor = null;
    	try {
    		// Same lookup as getLong, but against a URI chosen by the caller.
    		cursor = cr.query(uri, new String[]{ keyName }, null, new String[] { "Long" }, null);
			if(cursor != null) {
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getLong(cursor.getColumnIndex(keyName));
				} 				
			} 
    	} catch (Exception e) {
			e.printStackTrace();	
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return defaultValue;
    }//getLongFromUri
	
	public static boolean putLongToUri(Context c, Uri uri, String keyName,
			long nb_shows) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	ContentValues values = new ContentValues();
    	values.put(keyName, nb_shows);
    	// Returns true even if insert throws. The exception is only printed.
    	try {
    		cr.insert(uri, values);
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	return true;
	}
	
	////////////////////////////int////////////////////////////
	public static int getInt(Context c, String keyName, int defaultValue) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	Cursor cursor = null;
    	try {
    		// Reads with the "Int" type name from themeUri, using the bare key.
    		cursor = cr.query(themeUri, new String[]{ keyName }, null, new String[] { "Int" }, null);
			if(cursor != null) {
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getInt(cursor.getColumnIndex(keyName));
				} 				
			} 
    	} catch (Exception e) {
			e.printStackTrace();	
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return defaultValue;
    }//getInt
	
	public static int getIntFromUri(Context c,Uri uri, String keyName, int defaultValue) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	Cursor cursor = null;
    	try {
    		// Same as getInt, but against a caller-chosen URI.
    		cursor = cr.query(uri, new String[]{ keyName }, null, new String[] { "Int" }, null);
			if(cursor != null) {
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getInt(cursor.getColumnIndex(keyName));
				} 				
			} 
    	} catch (Exception e) {
			e.printStackTrace();	
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return defaultValue;
    }//getIntFromUri
	
	public static boolean putInt(Context c, String keyName, int nb_shows) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	ContentValues values = new ContentValues();
    	values.put(keyName, nb_shows);
    	boolean result = true;
    	try {
    		// Always writes to themeUri with the bare key. Use putIntToUri for any other URI.
    		cr.insert(themeUri, values);
    	} catch (Exception e){
    		e.printStackTrace();
    		result = false;
    	}
    	return result;
    }//putInt
	
	public static boolean putIntToUri(Context c, Uri uri, String keyName, int nb_shows) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	ContentValues values = new ContentValues();
    	values.put(keyName, nb_shows);
    	boolean result = true;
    	try {
    		// Unlike putLongToUri, a thrown insert makes the result false here.
    		cr.insert(uri, values);
    	} catch (Exception e){
    		e.printStackTrace();
    		result = false;
    	}
    	return result;
    }//putIntToUri

	
	////////////////////////////float////////////////////////////
	public static float getFloat(Context c, String keyName, float defaultValue) {
    	// Delegates with themeUri and adds no prefix. A value saved by putFloat with "theme_pad"
    	// is found only when the caller passes the "pad_" key.
    	return getFloatFromUri(c,themeUri, keyName, defaultValue);
    }//getFloat
	
	public static float getFloatFromUri(Context c,Uri uri, String keyName, float defaultValue) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	Cursor cursor = null;
    	try {
    		// Missing rows, a null cursor and exceptions all fall through to defaultValue.
    		cursor = cr.query(uri, new String[]{ keyName }, null, new String[] { "Float" }, null);
			if(cursor != null) {
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getFloat(cursor.getColumnIndex(keyName));
				} 				
			} 
    	} catch (Exception e) {
			e.printStackTrace();	
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return defaultValue;
    }//getFloatFromUri
	
	public static boolean putFloatToUri(Context c, Uri uri, String keyName, float nb_shows) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	ContentValues values = new ContentValues();
    	values.put(keyName, nb_shows);
    	boolean result = true;
    	try {
    		// A thrown insert is reported as false.
    		cr.insert(uri, values);
    	} catch (Exception e){
    		e.printStackTrace();
    		result = false;
    	}
    	return result;
    }
	
	public static boolean putFloat(Context c, String keyName, float nb_shows,String file) {
		ContentResolver cr; 
		if(c == null)
			cr = CoolKeyboardApplication.getAppContext().getContentResolver();
		else 
			cr = c.getContentResolver();
    	ContentValues values = new ContentValues();
    	// The key is prefixed by file, but the URI is always themeUri whatever the file name.
    	keyName = buildKey(keyName,file);
    	values.put(keyName, nb_shows);
    	try {
    		cr.insert(themeUri, values);
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	// Returns true whether or not the insert succeeded.
    	return true;
	}
	
	public static boolean isDefaultLayoutMode(Context c) {
		if(c == null)
			c = CoolKeyboardApplication.getAppContext();
		// When PreferenceHelper.isDisabledFlag() is false, this returns true without querying the
		// provider.
		if( !PreferenceHelper.isDisabledFlag())
			return true;		
		// If the query yields no row or throws, this starting value is what gets compared below.
		String repositedLayoutMode = "";

		ContentResolver cr = c.getContentResolver();
		Cursor cursor = null;
		try {
			// The key "KeyboardLayoutMode" is used as is, with no prefix, on themeUri.
			cursor = cr.query(themeUri, new String[] { "KeyboardLayoutMode" }, null, new String[] { "String" }, null);
			if (cursor != null) {
				if (cursor != null && cursor.moveToFirst()) {
					repositedLayoutMode = cursor.getString(cursor.getColumnIndex("KeyboardLayoutMode"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		String standardLayoutMode = c.getResources()
				.getString(R.string.KEY_DEFAULT_KeyboardMode);
		// TextUtils.equals also accepts a null read from the cursor, so the comparison never
		// throws on it.
		return TextUtils.equals(standardLayoutMode, repositedLayoutMode);
	}
}
