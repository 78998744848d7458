/*
 * Holds the server base addresses and the page addresses built from them, the user-facing message
 * texts, and a pattern for checking email addresses. MAIN_URL_DATA is the root under which theme
 * folders are fetched. Each theme file path is the folder name, a slash and a file name appended
 * to that root.
 */
package com.mivolor.network;

import java.util.regex.Pattern;

public class AppConstant {
    public static final String MAIN_URL = "http://www.clock-content.example/DroidAPI/";

    public static final String API_APP = MAIN_URL + "app.html";

    public static final String MAIN_URL_AD = "http://clock-content.example/DroidAPI/PIPCLOCKAD/adapi.html";

    public static final String AD_URL = "http://clock-content.example/DroidAPI/PIPCLOCKAD/";

    public static final String MAIN_URL_DATA = "http://www.clock-content.example/Upload/PIPClock/";

    public static final String CLOCK_DOWNLOAD_URL = MAIN_URL_DATA + "clock.html";

    public static final String BAD_RESPONSE = "Bad response from server.";
    public static final String CONNECTION_ERROR_MSG = "No connection found. Please connect & try again.";
    public static final CharSequence MSG_WAIT = "Please Wait...";
    public static final String ALERT_MSG_SELECT_USER_TYPE = "Select user type";
    public static final String ALERT_MSG_EMAIL = "Provide valid email address";
    public static final String ALERT_MSG_EMAIL_VALID = "Enter valid email address";
    public static final String ALERT_MSG_TITLE_WARNING = "Warning";
    public static final String ALERT_MSG_TITLE_INFO = "Info";
    public static final String ALERT_MSG_PASSWORD = "Provide valid password";
    public static final String ALERT_MSG_VALIDATION = "Validation Alert";
    public static final String ALERT_MSG_PROFILE_NAME = "Invalid profile name";
    public static final String ALERT_MSG_SELECT_GENDER = "Invalid gender";
    public static final String ALERT_MSG_SELECT_DOB = "Invalid DOB";
    public static final String ALERT_MSG_VALID_DATE = "Select valid date";
    public static final String ALERT_MSG_VALID_ZIPCODE = "Invalid zipcode";
    public static final Pattern EMAIL_ADDRESS_PATTERN =
            Pattern.compile(
                    "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                            "\\@" +
                            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                            "(" +
                            "\\." +
                            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                            ")+"
            );



}
