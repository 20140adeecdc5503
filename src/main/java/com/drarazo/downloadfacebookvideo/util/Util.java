package com.drarazo.downloadfacebookvideo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.File;

public class Util {
    // Where downloads go: set at launch from ConfigData and by the settings' folder picker.
    public static String DOWNLOAD_LOCATION;
    public static final String NATIVE_AD_ID = "ca-app-pub-3940256099942544/2247696110";
    public static final String INTERSTITIAL_AD_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Applies the night mode that the settings store under "night_mode"; call before
     * setContentView.
     */
    public static void setMode(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (sharedPreferences.getBoolean("night_mode", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Makes rootPath under the external storage if it is missing and returns its absolute path.
     */
    public static String createDownloadFolder(String rootPath, Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), rootPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Opens the Facebook app when it is installed, else the Facebook site in a browser.
     */
    public static void openFacebook(Context context, PackageManager packageManager) {
        Intent intent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
        }
        context.startActivity(intent);
    }
}
