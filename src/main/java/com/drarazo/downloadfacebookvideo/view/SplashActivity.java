/*
 * Sets the theme mode, makes sure a config exists, publishes the download folder to
 * Util.DOWNLOAD_LOCATION, and opens HomeActivity after a delay. On first launch it creates the
 * download folder and stores a new config, and later launches read the stored folder back. The
 * delayed open is posted to a Handler on the main thread, and onDestroy cancels it.
 */
package com.drarazo.downloadfacebookvideo.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.drarazo.downloadfacebookvideo.R;
import com.drarazo.downloadfacebookvideo.model.ConfigData;
import com.drarazo.downloadfacebookvideo.model.PreferencesManager;
import com.drarazo.downloadfacebookvideo.util.Util;

// Splash Activity that show for 3 sec
public class SplashActivity extends AppCompatActivity {
    private static int SPLASH_DELAY = 3000;
    private Handler mHandler = new Handler();
    /**
     * Guards the delayed runnable so HomeActivity is started at most once from this instance.
     */
    private boolean mOpenOnce = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setMode(this);
        setContentView(R.layout.activity_splash);
        final PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        ConfigData configData = preferencesManager.getConfigData();

        // A null config means nothing has been stored yet, so a folder named after the app is
        // created and its location saved at once for later launches.
        if(configData == null){
            String rootPath = "/" + getString(R.string.app_name);
            String downloadLocation = Util.createDownloadFolder(rootPath, getApplicationContext());
            preferencesManager.createConfigData(downloadLocation);
            Util.DOWNLOAD_LOCATION = downloadLocation;
            preferencesManager.saveConfigData();
        }else{
            Util.DOWNLOAD_LOCATION = configData.getDownloadLocation();
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOpenOnce) {
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                    mOpenOnce = false;
                }
            }
        }, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotated or closed splash opens nothing; a rotated one posts its own delay again.
        mHandler.removeCallbacksAndMessages(null);
    }
}
