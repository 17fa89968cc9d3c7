/*
 * Reads and writes values in the private "SIMPLE_NOTE" shared preferences file. The preferences
 * object is opened from whichever context reaches a method first and is then cached in a static
 * field for every later call. Writes use commit, so they finish synchronously before the method
 * returns.
 */
package com.ixbevik.rb.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A util handle shared preference
 * */
public class PreferenceUtil {

    /**
     * Stays null until the first call of any method; after that, the passed context is used only
     * while this is still null.
     */
    private static SharedPreferences preferences;

    public static void putStringSet(String key, Set<String> value, Context context) {
        if(preferences == null){
            preferences = context.getSharedPreferences("SIMPLE_NOTE",context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        // The old set is removed and committed before the new one is written, so a second commit
        // fully replaces the stored value.
        editor.remove(key);
        editor.commit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public static Set<String> getStringSet(String key, Context context){
        if(preferences == null){
            preferences = context.getSharedPreferences("SIMPLE_NOTE",context.MODE_PRIVATE);
        }
        // Returns null when the key has never been stored.
        return preferences.getStringSet(key, null);
    }

    public static void putBooleanMap(HashMap booleanMap, Context context) {
        if(preferences == null){
            preferences = context.getSharedPreferences("SIMPLE_NOTE",context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        // The map is raw, so every key must be a String and every value a Boolean, or the loop
        // throws a ClassCastException; all entries go into one commit.
        Set<HashMap.Entry<String, Boolean>> set = booleanMap.entrySet();
        Iterator<HashMap.Entry<String, Boolean>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Boolean> entry = iterator.next();
            editor.putBoolean(entry.getKey(),entry.getValue());
        }
        editor.commit();
    }

    public static boolean getBoolean(String key, Context context){
        if(preferences == null){
            preferences = context.getSharedPreferences("SIMPLE_NOTE",context.MODE_PRIVATE);
        }
        // A key that was never written reads as false.
        return preferences.getBoolean(key, false);
    }
}
