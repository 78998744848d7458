/*
 * Parses one wallpaper record from JSON and exposes its file name and assets flag as strings. A
 * missing or unreadable key is logged and read as the empty string instead of throwing.
 */
package com.mivolor.network;

import com.mivolor.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONWallpaperObjectApp extends JSONObject {

    public JSONWallpaperObjectApp(String json) throws JSONException {
        super(json);
    }
    public String getWallpaperName() {
        String value = "";
        try {
            value = getString("file_name");
        } catch (Exception exe) {
            Logger.printStackTrace(exe);
        }
        return value;
    }
    public String getIsAssets() {
        String value = "";
        try {
            value = getString("is_assets");
        } catch (Exception exe) {
            Logger.printStackTrace(exe);
        }
        return value;
    }
}
