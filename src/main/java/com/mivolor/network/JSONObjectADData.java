/*
 * Parses one advert record from JSON and exposes its fields as strings. Each getter logs the stack
 * trace and returns the empty string when its key is missing or cannot be read, so callers check
 * for "" instead of catching an exception.
 */
package com.mivolor.network;

import com.mivolor.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectADData extends JSONObject {

    /**
     * Throws JSONException for text that is not a JSON object, so a bad record fails when it is
     * created rather than in the getters.
     */
    public JSONObjectADData(String json) throws JSONException {
        super(json);
    }


    public String getAdNo() {
        String value = "";
        try {
            value = getString("ad_no");
        } catch (Exception exe) {
            Logger.printStackTrace(exe);
        }
        return value;
    }

    public String getAdPackage() {
        String value = "";
        try {
            value = getString("ad_package");
        } catch (Exception exe) {
            Logger.printStackTrace(exe);
        }
        return value;
    }

    public String getAdImg() {
        String value = "";
        try {
            value = getString("as_img");
        } catch (Exception exe) {
            Logger.printStackTrace(exe);
        }
        return value;
    }

    public String getIsResource() {
        String value = "";
        try {
            value = getString("is_resource");
        } catch (Exception exe) {
            Logger.printStackTrace(exe);
        }
        return value;
    }

}
