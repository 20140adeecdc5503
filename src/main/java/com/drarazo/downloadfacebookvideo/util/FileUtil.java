package com.drarazo.downloadfacebookvideo.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

public class FileUtil {
    /**
     * Turns a folder-tree URI from the system picker into a file-system path: the primary volume
     * is the external storage directory, another volume lies under /storage. For example,
     * "primary:Movies/Clips" gives <external storage>/Movies/Clips.
     */
    public static String getFullPathFromTreeUri(Uri treeUri, Context context) {
        if (treeUri == null) {
            return null;
        }
        String[] parts = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
        String volumePath = "primary".equalsIgnoreCase(parts[0])
                ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + parts[0];
        if (parts.length < 2 || parts[1].isEmpty()) {
            return volumePath;
        }
        return volumePath + "/" + parts[1];
    }
}
