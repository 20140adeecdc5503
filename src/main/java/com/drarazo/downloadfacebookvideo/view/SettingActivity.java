package com.drarazo.downloadfacebookvideo.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.drarazo.downloadfacebookvideo.R;
import com.google.android.material.appbar.MaterialToolbar;

//Setting Activity that show setting page for user to change configuration
public class SettingActivity extends AppCompatActivity {
    private MaterialToolbar mMaterialToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is set before setContentView so that the layout inflates with it. The settings
        // checkbox writes "night_mode" to these default preferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean mode = sharedPreferences.getBoolean("night_mode", false);
        if (mode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_setting);
        initViews();
    }

    private void initViews() {
        mMaterialToolbar = findViewById(R.id.topAppBar);
        setSupportActionBar(mMaterialToolbar);
        // Pressing the up arrow finishes this activity, in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // replace, not add, so recreating the activity leaves only one SettingFragment in the
        // container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new SettingFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
