/*
 * Carries one download's Fetch id, source URL, target file path, progress, stored status value and
 * thumbnail URL. Only progress and status can change after construction, through the setters the
 * adapter calls on each Fetch event.
 */
package com.drarazo.downloadfacebookvideo.model;

/**
 * One download entry, kept in ConfigData's list; status holds Fetch's Status value.
 */
public class MyDownload {
    /**
     * Matched against Fetch's download id when events arrive, so it must stay the id Fetch gave.
     */
    private int id;
    private String url;
    private String file;
    private int progress;
    private int status;
    private String thumbnail;

    public MyDownload(int id, String url, String file, int progress, int status, String thumbnail) {
        this.id = id;
        this.url = url;
        this.file = file;
        this.progress = progress;
        this.status = status;
        this.thumbnail = thumbnail;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
