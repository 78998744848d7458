/*
 * Static helpers that turn a JSON response string into values for the app. One reads the integer
 * under "total_records". Three others read an array under a fixed key ("ad", "app_list" or
 * "clock") and wrap each element's JSON text in the matching data class. None of them throws: a
 * parse failure is logged, and the method returns 0 or whatever list it has built up to that
 * point.
 */
package com.mivolor.network;

import com.mivolor.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Returns 0 both when the key is missing and when the string is not valid JSON.
     */
    public static int getTotalRecords(String result) {
        JSONObject jobj;
        int total = 0;
        try {
            jobj = new JSONObject(result);
            // Checking has() first means a missing key leaves total at 0 instead of throwing.
            if (jobj.has("total_records")) {
                total = jobj.getInt("total_records");
            }
        } catch (JSONException e) {
            total = 0;
            Logger.printStackTrace(e);
        }

        return total;
    }

    public static ArrayList<JSONObjectADData> getAdDetail(String result) {

        JSONObject root;
        ArrayList<JSONObjectADData> list = new ArrayList<>();
        JSONObjectADData post = null;
        try {
            root = new JSONObject(result);

            // getJSONArray throws if "ad" is missing or is not an array; the catch below then
            // returns an empty list.
            JSONArray prevJsonarray = root.getJSONArray("ad");
            if (prevJsonarray.length() > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < prevJsonarray.length(); i++) {
                    // Each element is turned back into text with toString and given to the data
                    // class constructor, which does its own parsing.
                    post = new JSONObjectADData(prevJsonarray.getJSONObject(i)
                            .toString());
                    list.add(post);
                }
            }

        } catch (Exception e) {
            // The catch also covers constructor failures, so elements added before a bad one stay
            // in the returned list.
            Logger.printStackTrace(e);
        }

        return list;

    }

    public static ArrayList<JSONObjectApp> getAppDetail(String result) {

        JSONObject root;
        ArrayList<JSONObjectApp> list = new ArrayList<>();
        JSONObjectApp post = null;
        try {
            root = new JSONObject(result);

            // Follows the same pattern as getAdDetail, reading the "app_list" array.
            JSONArray prevJsonarray = root.getJSONArray("app_list");
            if (prevJsonarray.length() > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < prevJsonarray.length(); i++) {
                    post = new JSONObjectApp(prevJsonarray.getJSONObject(i)
                            .toString());
                    list.add(post);
                }
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return list;

    }


    public static ArrayList<JSONThemeObjectApp> getThemeDetail(String result) {

        JSONObject root;
        ArrayList<JSONThemeObjectApp> list = new ArrayList<>();
        JSONThemeObjectApp post = null;
        try {
            root = new JSONObject(result);

            // Follows the same pattern as getAdDetail, reading the "clock" array.
            JSONArray prevJsonarray = root.getJSONArray("clock");
            if (prevJsonarray.length() > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < prevJsonarray.length(); i++) {
                    post = new JSONThemeObjectApp(prevJsonarray.getJSONObject(i)
                            .toString());
                    list.add(post);
                }
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return list;

    }


}
