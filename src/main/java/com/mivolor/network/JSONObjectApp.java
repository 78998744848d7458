/*
 * Wraps one app record parsed from JSON and exposes four fixed keys as strings; each getter
 * returns an empty string in place of throwing when its key is absent, logging the exception only
 * in developer mode.
 */
package com.mivolor.network;

import com.mivolor.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectApp extends JSONObject {

    /**
     * Text that is not a JSON object fails here with JSONException, before any getter is reached.
     */
    public JSONObjectApp(String json) throws JSONException {
        super(json);
    }

    public String getAppName() {
        String value = "";
        try {
            value = getString("app_name");
        } catch (Exception exe) {
            Logger.printStackTrace(exe);
        }
        return value;
    }

    public String getAppPackage() {
        String value = "";
        try {
            value = getString("app_package");
        } catch (Exception exe) {
            Logger.printStackTrace(exe);
        }
        return value;
    }

    public String getAppIcon() {
        String value = "";
        try {
            value = getString("app_icon");
        } catch (Exception exe) {
            Logger.printStackTrace(exe);
        }
        return value;
    }

    public String getAppBanner() {
        String value = "";
        try {
            value = getString("app_banner");
        } catch (Exception exe) {
            Logger.printStackTrace(exe);
        }
        return value;
    }
}
