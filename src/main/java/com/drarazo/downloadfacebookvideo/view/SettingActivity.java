package com.drarazo.downloadfacebookvideo.view;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.drarazo.downloadfacebookvideo.R;
import com.drarazo.downloadfacebookvideo.util.Util;
import com.google.android.material.appbar.MaterialToolbar;

//Setting Activity that show setting page for user to change configuration
public class SettingActivity extends AppCompatActivity {
    private MaterialToolbar mMaterialToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is set before setContentView so that the layout inflates with it. The settings
        // checkbox writes "night_mode" to the default preferences that setMode reads.
        Util.setMode(this);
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
