/*
 * Lazily creates one shared instance that loads ConfigData from the JSON string stored under
 * PRE_CONFIG_DATA in the private "PRE_KEY" preferences. getConfigData returns null until a config
 * has been stored or createConfigData has run, and SplashActivity fills that gap on first launch.
 * Callers change the returned object in place and then call saveConfigData to write the whole
 * object back.
 */
package com.drarazo.downloadfacebookvideo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class PreferencesManager {
    private static PreferencesManager instance;
    private static final String PRE_KEY = "PRE_KEY";
    private static final String PRE_CONFIG_DATA = "PRE_CONFIG_DATA";
    private final SharedPreferences mSharePreferences;
    private ConfigData mConfigData = null;

    private PreferencesManager(Context context) {
        mSharePreferences = context.getSharedPreferences(PRE_KEY, Context.MODE_PRIVATE);
        final String json = mSharePreferences.getString(PRE_CONFIG_DATA, "");
        // An empty or absent stored string leaves the config null rather than building defaults.
        mConfigData = (!TextUtils.isEmpty(json)) ? new Gson().fromJson(json, ConfigData.class) : null;
    }

    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    /**
     * Replaces the config in memory only; it is not stored until saveConfigData runs.
     */
    public void createConfigData(String downloadLocation){
        mConfigData = new ConfigData(downloadLocation);
    }

    public ConfigData getConfigData() {
        return mConfigData;
    }

    public void saveConfigData() {
        // Serializes the whole current config, download list included, on each save. apply writes
        // to disk asynchronously, so the call returns before the write finishes.
        mSharePreferences.edit().putString(PRE_CONFIG_DATA, new Gson().toJson(mConfigData)).apply();
    }
}
