/*
 * Shows the preference screen from R.xml.preferences and wires three entries. The download
 * location opens the system folder picker, and onActivityResult converts the picked tree URI to a
 * path, stores it in Util.DOWNLOAD_LOCATION and the persisted config, and shows it as the summary.
 * Toggling night mode restarts HomeActivity, and the ads category is hidden for premium users.
 */
package com.drarazo.downloadfacebookvideo.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.drarazo.downloadfacebookvideo.R;
import com.drarazo.downloadfacebookvideo.model.PreferencesManager;
import com.drarazo.downloadfacebookvideo.util.FileUtil;
import com.drarazo.downloadfacebookvideo.util.Util;

// Setting Fragment that show configuration
public class SettingFragment extends PreferenceFragmentCompat{
    private Preference mDownloadLocationPreference;
    private PreferencesManager mPreferenceManager;
    /**
     * Matches the picker result in onActivityResult to the launch from the download location
     * click.
     */
    private static final int SELECT_FOLDER_REQUEST_CODE = 100;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        mPreferenceManager = PreferencesManager.getInstance(getContext());
        mDownloadLocationPreference = findPreference("download_location");
        // Util.DOWNLOAD_LOCATION was filled from the stored config by SplashActivity, so the
        // summary starts as the current folder.
        mDownloadLocationPreference.setSummary(Util.DOWNLOAD_LOCATION);
        mDownloadLocationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Asks for a persistable grant on the chosen tree, which the system can keep
                // beyond this activity.
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                startActivityForResult(intent, SELECT_FOLDER_REQUEST_CODE);
                return true;
            }
        });

        // Night Mode change
        CheckBoxPreference nightModePreference = findPreference("night_mode");
        nightModePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Restart home activity to apply the mode
                Intent intent = new Intent(getContext(), HomeActivity.class);
                // With CLEAR_TOP, an existing HomeActivity in the task and everything above it are
                // finished, and HomeActivity is created again instead of a second copy being
                // stacked. Finishing this activity as well closes the settings screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
                return true;
            }
        });

        // Hide ads category if premium is true
        PreferenceCategory adsCategory = findPreference("ads_category");
        if (mPreferenceManager.getConfigData().isPremium()) {
            adsCategory.setVisible(false);
        }
    }

    // Set folder location
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, as from a cancelled picker, falls through to the default handling
        // and leaves the location unchanged.
        if (requestCode == SELECT_FOLDER_REQUEST_CODE && data != null) {
            Uri uri = data.getData();
            String folderPath = FileUtil.getFullPathFromTreeUri(uri, getContext());
            // The path goes to the static Util.DOWNLOAD_LOCATION for the running app and to the
            // config for later launches, and saveConfigData writes the change to storage.
            Util.DOWNLOAD_LOCATION = folderPath;
            mPreferenceManager.getConfigData().setDownloadLocation(folderPath);
            mPreferenceManager.saveConfigData();
            mDownloadLocationPreference.setSummary(folderPath);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
