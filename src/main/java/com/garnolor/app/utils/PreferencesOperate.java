package com.garnolor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 缓存处理使用的SharedPreferences
 * */
public class PreferencesOperate {
    /**
     * Every method uses the app's default SharedPreferences file. Reading a key that was stored
     * with another type throws ClassCastException.
     */
    private Context mContext;
    public PreferencesOperate(Context context) {
        mContext=context;
    }

    public void writeSharedPreferences(String key,boolean classify){
        SharedPreferences loginInfo=PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor=loginInfo.edit();
        editor.putBoolean(key,classify);
        // commit writes synchronously and blocks the calling thread until the value is saved.
        editor.commit();
    }

    public void writeSharedPreferences(String key,String classify) {
        SharedPreferences loginInfo = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = loginInfo.edit();
        editor.putString(key, classify);
        editor.commit();
    }

    public void writeSharedPreferences(String key,int classify) {
        SharedPreferences loginInfo = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = loginInfo.edit();
        editor.putInt(key, classify);
        editor.commit();
    }

    public void writeSharedPreferences(String key,Long classify) {
        SharedPreferences loginInfo = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = loginInfo.edit();
        // A null Long throws NullPointerException on unboxing.
        editor.putLong(key, classify);
        editor.commit();
    }

    public int readInt(String key) {
        // A missing key reads as 0.
        int num=0 ;
        SharedPreferences loginInfo= PreferenceManager.getDefaultSharedPreferences(mContext);
        num=loginInfo.getInt(key,num);
        return num;
    }

    public String readString(String key) {
        String className = "";
        SharedPreferences loginInfo = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A missing key returns an empty string, not null.
        className = loginInfo.getString(key, className);
        return className;
    }

    public boolean readBoolean(String key) {
        // A missing key reads as true here; use readBooleanDefaultFalse when the default should be
        // false.
        boolean className=true;
        SharedPreferences loginInfo= PreferenceManager.getDefaultSharedPreferences(mContext);
        className=loginInfo.getBoolean(key,className);
        return className;
    }

    public boolean readBooleanDefaultFalse(String key) {
        boolean className=false;
        SharedPreferences loginInfo= PreferenceManager.getDefaultSharedPreferences(mContext);
        className=loginInfo.getBoolean(key,className);
        return className;
    }


    public Long readLong(String key) {
        SharedPreferences loginInfo = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A missing key reads as 0.
        long style=Long.parseLong("0");
        style = loginInfo.getLong(key, style);
        return style;
    }
}
