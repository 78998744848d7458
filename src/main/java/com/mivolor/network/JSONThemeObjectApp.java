/*
 * Parses one theme record from JSON and reads its folder name and assets flag as strings. A
 * missing key gives the empty string, which ThemeListadapter treats as a remote theme.
 */
package com.mivolor.network;

import com.mivolor.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONThemeObjectApp extends JSONObject {

    public JSONThemeObjectApp(String json) throws JSONException {
        super(json);
    }

    public String getFolderName() {
        String value = "";
        try {
            value = getString("folder_name");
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
