/*
 * Checks two model-side rules with Robolectric: how FileUtil turns a storage tree URI into a path,
 * and how ConfigData keeps its download list and survives a save and reload through
 * PreferencesManager. The second test drives the list by hand, then resets the PreferencesManager
 * singleton so that a fresh instance reads what was saved.
 */
package com.drarazo.downloadfacebookvideo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.drarazo.downloadfacebookvideo.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    private static String path(String documentId) {
        // A tree URI for the external-storage documents provider, like the one the folder picker
        // returns.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", documentId);
        return FileUtil.getFullPathFromTreeUri(tree, RuntimeEnvironment.getApplication());
    }

    @Test
    public void treeUriGivesTheFolderPath() {
        String storage = Environment.getExternalStorageDirectory().getPath();
        assertEquals(storage + "/Download", path("primary:Download"));
        assertEquals(storage + "/Movies/Clips", path("primary:Movies/Clips"));
        // "primary:" splits into "primary" and an empty part, so the bare volume path comes back.
        assertEquals(storage, path("primary:"));
        assertEquals("/storage/1A2B-3C4D/Videos", path("1A2B-3C4D:Videos"));
        assertNull(FileUtil.getFullPathFromTreeUri(null, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void downloadListKeepsItsRulesAndSurvivesASaveAndReload() throws Exception {
        File kept = File.createTempFile("kept", ".mp4");
        File deleted = File.createTempFile("deleted", ".mp4");
        ConfigData config = new ConfigData("/d");
        config.addMyDownloadList(new MyDownload(1, "u1", kept.getPath(), 10, 1, "t1"));
        config.addMyDownloadList(new MyDownload(2, "u2", deleted.getPath(), 20, 1, "t2"));
        config.addMyDownloadList(new MyDownload(3, "u3", "/none", 30, 1, "t3"));
        // A second entry with id 1 is not added: the size stays 3, and index 0 holds id 3, the
        // last one added.
        config.addMyDownloadList(new MyDownload(1, "again", "/again", 0, 0, ""));
        assertEquals(3, config.getMyDownloadList().size());
        assertEquals(3, config.getMyDownloadList().get(0).getId());

        // Update changes only the status: progress 10 and the file stay. Id 9 matches nothing.
        config.updateMyDownloadList(new MyDownload(1, "x", "/x", 99, 4, "x"));
        config.updateMyDownloadList(new MyDownload(9, "x", "/x", 99, 4, "x"));
        // Id 1 sits at index 2 because the list is newest first.
        MyDownload first = config.getMyDownloadList().get(2);
        assertEquals(4, first.getStatus());
        assertEquals(10, first.getProgress());
        assertEquals(kept.getPath(), first.getFile());

        // false keeps the file on disk, true deletes it, and an unknown id changes nothing.
        config.removeMyDownloadList(1, false);
        config.removeMyDownloadList(2, true);
        config.removeMyDownloadList(9, true);
        assertTrue(kept.exists());
        assertFalse(deleted.exists());
        assertEquals(1, config.getMyDownloadList().size());

        Field instance = PreferencesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a new manager from the
        // stored preferences.
        instance.set(null, null);
        PreferencesManager preferencesManager = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        preferencesManager.createConfigData("/d");
        preferencesManager.getConfigData().addMyDownloadList(config.getMyDownloadList().get(0));
        preferencesManager.saveConfigData();
        // Cleared again after saving, so the entry below comes from storage, not from memory.
        instance.set(null, null);
        MyDownload reloaded = PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getConfigData().getMyDownloadList().get(0);
        assertEquals(3, reloaded.getId());
        assertEquals("u3", reloaded.getUrl());
        assertEquals("/none", reloaded.getFile());
        assertEquals(30, reloaded.getProgress());
        assertEquals(1, reloaded.getStatus());
        assertEquals("t3", reloaded.getThumbnail());
    }
}
