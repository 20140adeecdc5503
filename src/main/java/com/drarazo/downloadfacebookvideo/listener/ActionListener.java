/*
 * Callbacks for the actions on one download entry: play by URI, act on it by id, or report its
 * completion with the whole download.
 */
package com.drarazo.downloadfacebookvideo.listener;

import com.drarazo.downloadfacebookvideo.model.MyDownload;

public interface ActionListener {
    void onPlayDownload(String uri);
    void onRetryDownload(int downloadId);
    void onPauseDownload(int downloadId);
    void onResumeDownload(int downloadId);
    void onRemoveDownload(int downloadId);
    void onDeleteDownload(int downloadId);
    void onCompleteDownload(MyDownload myDownload);
}
