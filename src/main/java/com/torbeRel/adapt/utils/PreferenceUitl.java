package com.torbeRel.adapt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences.
 */
public class PreferenceUitl {
    private SharedPreferences mPrefs;

    private PreferenceUitl(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * A light wrapper over the current context, so it is made afresh on each call.
     */
    public static PreferenceUitl getInstance(Context context) {
        return new PreferenceUitl(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }
}
