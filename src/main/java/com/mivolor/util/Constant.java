/*
 * Gathers fixed values used across the app: a developer-mode flag, two prompt thresholds, fallback
 * JSON for clock themes and ads, the image file names that make up one clock, the storage
 * permissions, and the star drawables. Everything is static, so no instance is needed.
 */
package com.mivolor.util;

import android.Manifest;

import com.mivolor.pipclock.R;

public class Constant {

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    public static final int LAUNCH_UNTIL_PROMPT = 2;
    public static final int SHOW_UNTIL_PROMPT = 5;

    public static final String assets_ad_path = "PIPCLOCKAD/ad_1.png";
    /**
     * Equals the number of entries in offline_json, clock_1 through clock_7.
     */
    public static final int count = 7;

    /**
     * Also the default returned by Settings.getThemeDownloadJson.
     */
    public static final String offline_json = "{\"clock\": [" +
            "{\"folder_name\": \"clock_1\",\t\"is_assets\": \"1\"}," +
            " {\"folder_name\": \"clock_2\",\"is_assets\": \"1\"}," +
            " {\"folder_name\": \"clock_3\",\"is_assets\": \"1\"\t}," +
            " {\"folder_name\": \"clock_4\",\"is_assets\": \"1\"}," +
            " {\"folder_name\": \"clock_5\",\"is_assets\": \"1\"\t}," +
            " {\"folder_name\": \"clock_6\",\"is_assets\": \"1\"}," +
            " {\"folder_name\": \"clock_7\",\"is_assets\": \"1\"}]}";

    /**
     * Holds a single ad entry whose as_img, ad_1.png, is the same file named at the end of
     * assets_ad_path.
     */
    public static final String ad_offline_json = "{\"ad\": [" +
            "{\"ad_no\": \"1\",\"ad_package\": \"com.mivolor.pipcompass\",\"as_img\": \"ad_1.png\",\"is_resource\": \"1\"}]}";

    public static final String CLOCK_DIALPAD = "dialpad.png";
    public static final String CLOCK_HOURS = "hours.png";
    public static final String CLOCK_MINUTES = "minutes.png";
    public static final String CLOCK_SECONDS = "seconds.png";
    public static final String CLOCK_MASK = "mask.png";
    public static final String CLOCK_SAMPLE = "sample.jpg";

    /**
     * Lists the six names above in order: dialpad, hours, minutes, seconds, mask and sample, with
     * five PNG files and one JPEG.
     */
    public static final String[] CLOCK_DOWNLOAD_ITEM = {
            CLOCK_DIALPAD,
            CLOCK_HOURS,
            CLOCK_MINUTES,
            CLOCK_SECONDS,
            CLOCK_MASK,
            CLOCK_SAMPLE,
    };

    /**
     * This field is not final, so the array reference itself can be reassigned at run time.
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Index 0 holds rate_star_1 and index 4 holds rate_star_5, so a count from 1 to 5 maps to
     * index count minus 1.
     */
    public static final int ad_app_star[] = {R.drawable.rate_star_1,
            R.drawable.rate_star_2,
            R.drawable.rate_star_3,
            R.drawable.rate_star_4,
            R.drawable.rate_star_5};

}
