package com.garrilia.requestHandler;

import android.util.Log;

public class ApiUtils {

    /**
     * The backend's address, a setting (system property "garrilia.base.url") that points at this
     * machine unless set otherwise.
     */
    public static final String BASE_URL = System.getProperty("garrilia.base.url", "http://127.0.0.1:8080/");

    public static APIService getAPIService() {
        return RetrofitClient.getClient(BASE_URL).create(APIService.class);
    }

    public static void showLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void showLog(String msg) {
        showLog("ApiUtils", msg);
    }
}
