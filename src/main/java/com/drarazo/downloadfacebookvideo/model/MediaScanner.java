package com.drarazo.downloadfacebookvideo.model;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Has the media store scan a finished file, so that other apps see the video.
 */
public class MediaScanner {
    public MediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
