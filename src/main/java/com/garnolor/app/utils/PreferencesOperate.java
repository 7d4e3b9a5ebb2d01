/*
 * Reads and writes single values in the app's default shared preferences, one key per call. Each
 * write opens an editor, puts one value and commits; each read returns a fixed default when the
 * key is absent.
 */
package com.garnolor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 缓存处理使用的SharedPreferences
 * */
public class PreferencesOperate {
    /**
     * Used to look up the default preferences on every call.
     */
    private Context mContext;
    public PreferencesOperate(Context context) {
        mContext=context;
    }

    public void writeSharedPreferences(String key,boolean value){
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putBoolean(key,value);
        // commit writes to disk before returning, blocking the calling thread.
        editor.commit();
    }

    public void writeSharedPreferences(String key,String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void writeSharedPreferences(String key,int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * putLong unboxes value, so it must not be null.
     */
    public void writeSharedPreferences(String key,Long value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public int readInt(String key) {
        // Returns 0 when the key is absent.
        int value=0 ;
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(mContext);
        value=preferences.getInt(key,value);
        return value;
    }

    public String readString(String key) {
        // Returns an empty string when the key is absent; FoundRoomService relies on this on its
        // first poll.
        String value = "";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        value = preferences.getString(key, value);
        return value;
    }

    public boolean readBoolean(String key) {
        // Defaults to true for a missing key; readBooleanDefaultFalse does the same read with
        // false as the default.
        boolean value=true;
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(mContext);
        value=preferences.getBoolean(key,value);
        return value;
    }

    public boolean readBooleanDefaultFalse(String key) {
        boolean value=false;
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(mContext);
        value=preferences.getBoolean(key,value);
        return value;
    }


    /**
     * Returns 0 boxed as a Long when the key is absent, so the result is never null.
     */
    public Long readLong(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        long value=0;
        value = preferences.getLong(key, value);
        return value;
    }
}
