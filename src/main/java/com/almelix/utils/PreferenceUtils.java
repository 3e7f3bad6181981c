/*
 * Static helpers that read and write single values in a named SharedPreferences file opened in
 * MODE_PRIVATE. Getters return the given default when the key is absent, and setters write one key
 * through an editor with commit(). Most methods also store the opened instance in the static
 * settings field; getPrefString, hasKey and clearPreference use a local one instead.
 */
package com.almelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */

public class PreferenceUtils {
	
    /**
     * Returns defaultValue when the key is missing; a key stored with another type under the same
     * name makes getString throw ClassCastException.
     */
    public static String getPrefString(Context context, String name, String key, final String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }
    
    public static void setPrefString(Context context, String name, final String key, final String value) {  
    	// A null context makes this call do nothing; the other methods call context directly and
    	// would throw.
    	if(context!=null){ 
    		settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);  
    		// commit() writes on the calling thread before returning and reports success as a
    		// boolean, which is ignored here.
    		settings.edit().putString(key, value).commit();  
    	}
	}
    
	/**
	 * Holds the instance last opened by any method that assigns it; each method uses it right
	 * after assigning, so the value left over from another call is never read.
	 */
	public static SharedPreferences settings;

    public static boolean getPrefBoolean(Context context,String name, String key, boolean defaultValue) {
        settings = context.getSharedPreferences(name,Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    /**
     * True whenever the key is stored, whatever type its value has.
     */
    public  static boolean hasKey(Context context,String name, String key) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.contains(key);
    }
    
    public static void setPrefBoolean(Context context,String name, String key, boolean value) {
        settings = context.getSharedPreferences(name,Context.MODE_PRIVATE);
        settings.edit().putBoolean(key, value).commit();
    }
    
    /**
     * Ints and longs are stored as different types, so a value written here and read with
     * getPrefLong throws ClassCastException.
     */
    public static void setPrefInt(Context context,String name, String key, int value) {
        settings = context.getSharedPreferences(name,Context.MODE_PRIVATE);
        settings.edit().putInt(key, value).commit();
    }

	public static int getPrefInt(Context context, String name,String key, int defaultValue) {
		settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}
	
	public static void setPrefFloat(Context context,String name, String key, float value) {
        settings = context.getSharedPreferences(name,Context.MODE_PRIVATE);
        settings.edit().putFloat(key, value).commit();
    }

	public static float getPrefFloat(Context context,String name, String key, float defaultValue) {
		settings = context.getSharedPreferences(name,Context.MODE_PRIVATE);
		return settings.getFloat(key, defaultValue);
	}
	
	/**
	 * The pair for getPrefLong; it writes with putLong.
	 */
	public static void setSettingLong(Context context,String name, String key, long value) {
        settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        settings.edit().putLong(key, value).commit();
    }
	
	public static long getPrefLong(Context context,String name, String key, long defaultValue) {
		settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return settings.getLong(key, defaultValue);
	}
	/**
	 * 清除保存的数据
	 * @param context
	 * @param name
	 */
	public static void clearPreference(Context context, String name) {
        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        // clear() followed by commit() removes every key in this one file only.
        editor.clear();
        editor.commit();
    }
}
