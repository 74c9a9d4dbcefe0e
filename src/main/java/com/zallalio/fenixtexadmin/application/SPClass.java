package com.zallalio.fenixtexadmin.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one SharedPreferences file. The context is kept when an instance is built,
 * often in a field initialiser before the activity has its base context, and the file is opened
 * only when a method runs. An absent string reads "ND", an absent int 0 and an absent boolean false.
 */
public class SPClass {

    private static final String PREFERENCES = "FenixTexAdmin";
    private static Context context;

    public SPClass(Context context) {
        SPClass.context = context;
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String strGetSP(String key) {
        return preferences().getString(key, "ND");
    }

    public static int intGetSP(String key) {
        return preferences().getInt(key, 0);
    }

    public static boolean boolGetSP(String key) {
        return preferences().getBoolean(key, false);
    }

    public static void strSetSP(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void intSetSP(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void boolSetSP(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static void deleteSP(String key) {
        preferences().edit().remove(key).apply();
    }
}
