package com.velrolia.android.sdk;

public class Constants {

    /**
     * The permissions the SDK makes use of; which of them the app holds goes into error reports
     * as a bit set (Log.permissionSet, bit i for POSSIBLE_PERMISSIONS[i]).
     */
    public static final String[] POSSIBLE_PERMISSIONS = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.CALL_PHONE",
            "android.permission.SEND_SMS",
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /** only one request to the ad server at a time */
    public static final Object HTTP_LOCK = new Object();

    /** read the ad templates from the app's raw resources (named after the ad type) instead of Assets */
    public static final boolean USE_RESOURCE_ASSETS = false;

    /** the ad server that AdRequestDAO.createRequestURI() builds the request for */
    public static final String ADSERVER_HOST = "adserver.example";

    /** where ErrorReportTask posts its reports */
    public static final String ERROR_REPORT_URL = "https://adserver.example/sdk/error";
}
