/*
 * Wraps the app's default SharedPreferences in one lazily created instance, with a typed getter
 * and setter for each key. Every setter writes through commit(), which writes to disk on the
 * calling thread before returning. Every getter supplies its own default when the key is absent.
 * Plain strings default to empty, while the ad and theme JSON fall back to the bundled strings in
 * Constant.
 */
package com.mivolor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {

    /**
     * Bound once, to the Context passed on the first getInstance call.
     */
    private SharedPreferences pref;
    private static Settings store;

    private Settings(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call uses the Context. Later calls ignore it and return the same object.
     */
    public static Settings getInstance(Context context) {
        if (store == null)
            store = new Settings(context);
        return store;
    }

    public void setAdJson(String val) {
        pref.edit().putString(PRE_AD_JSON, val).commit();
    }

    public String getAdJson() {
        // An unset value yields the bundled single ad.
        return pref.getString(PRE_AD_JSON, Constant.ad_offline_json);
    }

    public void setNoThanks(boolean val) {
        pref.edit().putBoolean(PRE_No_THANKS, val).commit();
    }

    public boolean getNoThanks() {
        // Reads the key is_false, which stays false until setNoThanks stores a value.
        return pref.getBoolean(PRE_No_THANKS, false);
    }

    public void setAppOpenCounter(int val) {
        pref.edit().putInt(PRE_APP_OPEN_COUNTER, val).commit();
    }

    public int getAppOpenCounter() {
        // The default is 1, not 0, so a fresh install reads 1 before setAppOpenCounter is ever
        // called.
        return pref.getInt(PRE_APP_OPEN_COUNTER, 1);
    }

    public void setThemeSelected(int val) {
        pref.edit().putInt(PRE_THEME_SELECTED, val).commit();
    }

    public int getThemeSelected() {
        // The default is 0 until setThemeSelected stores a value.
        return pref.getInt(PRE_THEME_SELECTED, 0);
    }

    public void setThemeDownloadJson(String val) {
        pref.edit().putString(PRE_THEME_DOWNLOAD_JSON, val).commit();
    }

    public String getThemeDownloadJson() {
        // An unset value lists clock_1 to clock_7 as assets.
        return pref.getString(PRE_THEME_DOWNLOAD_JSON, Constant.offline_json);
    }

    public void setCreatedPIPPhotoBlur(String val) {
        pref.edit().putString(PRE_PIP_PHOTO_BLUR, val).commit();
    }

    public String getCreatedPIPPhotoBlur() {
        // Each stored string getter returns an empty string until its setter has run.
        return pref.getString(PRE_PIP_PHOTO_BLUR, "");
    }

    public void setCreatedDialPad(String val) {
        pref.edit().putString(PRE_DIALPAD, val).commit();
    }

    public String getCreatedDialPad() {
        return pref.getString(PRE_DIALPAD, "");
    }

    public void setHours(String val) {
        pref.edit().putString(PRE_HOURS, val).commit();
    }

    public String getHours() {
        return pref.getString(PRE_HOURS, "");
    }

    public void setMinutes(String val) {
        pref.edit().putString(PRE_MINUTES, val).commit();
    }

    public String getMinutes() {
        return pref.getString(PRE_MINUTES, "");
    }

    public void setSecond(String val) {
        pref.edit().putString(PRE_SECOND, val).commit();
    }

    public String getSecond() {
        return pref.getString(PRE_SECOND, "");
    }

    public void setIsFirst(boolean isFirst) {
        pref.edit().putBoolean(PRE_IS_FIRST, isFirst).commit();
    }

    public boolean getIsFirst() {
        // Reads true on a fresh install until setIsFirst(false) is stored.
        return pref.getBoolean(PRE_IS_FIRST, true);
    }

    public void setIsClockUpdate(boolean isClockUpdate) {
        pref.edit().putBoolean(PRE_IS_CLOCK_UPDATE, isClockUpdate).commit();
    }

    public boolean getIsClockUpdate() {
        // Like getIsFirst, this reads true until a value is stored.
        return pref.getBoolean(PRE_IS_CLOCK_UPDATE, true);
    }

    /**
     * These key strings are what is persisted. Renaming one orphans any value already saved, and
     * the getter then falls back to its default.
     */
    private String PRE_No_THANKS = "is_false";
    private String PRE_APP_OPEN_COUNTER = "app_open_counter";
    private String PRE_THEME_SELECTED = "theme_selected";
    private String PRE_IS_FIRST = "is_first";
    private String PRE_IS_CLOCK_UPDATE = "is_clock_update";

    private String PRE_DIALPAD = "dialpad"; //created file
    private String PRE_HOURS = "hours";
    private String PRE_MINUTES = "minutes";
    private String PRE_SECOND = "second";
    private String PRE_PIP_PHOTO_BLUR = "pip_photo_blur";

    private String PRE_THEME_DOWNLOAD_JSON = "theme_download_json";
    private String PRE_AD_JSON = "ad_json";
}
