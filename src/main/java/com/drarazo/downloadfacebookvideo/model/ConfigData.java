/*
 * Holds the app's persisted settings and download history, which PreferencesManager stores as Gson
 * JSON. The download list is kept newest first and keyed by id: adding skips ids already present,
 * updating copies only the status, and removing can also delete the file on disk. Changes here
 * live only in memory until PreferencesManager.saveConfigData is called.
 */
package com.drarazo.downloadfacebookvideo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigData {
    private String downloadLocation;
    private boolean isPremium;
    private boolean oneTimeHowTo;
    private float rating;
    private boolean ratingOnTime;
    private String cookies;
    private List<MyDownload> myDownloadList;
    private MyDownload currentDownload;

    /**
     * Sets the defaults for a first run. When Gson reads stored JSON back it does not run this
     * constructor, because the class has no no-argument constructor, so any field missing from the
     * JSON keeps its Java default (false, 0 or null).
     */
    public ConfigData(String downloadLocation) {
        this.downloadLocation = downloadLocation;
        isPremium = false;
        oneTimeHowTo = true;
        rating = 0f;
        myDownloadList = new ArrayList<>();
        ratingOnTime = true;
        cookies = "";
    }

    public String getDownloadLocation() {
        return downloadLocation;
    }

    public void setDownloadLocation(String downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public List<MyDownload> getMyDownloadList() {
        return myDownloadList;
    }

    /**
     * An id already in the list leaves the list unchanged. Otherwise the entry goes to the front,
     * so the list runs newest first. For example, with ids [5, 3], adding 7 gives [7, 5, 3], and
     * then adding 5 changes nothing.
     */
    public void addMyDownloadList(MyDownload myDownload) {
        for (MyDownload downloads : myDownloadList) {
            if (downloads.getId() == myDownload.getId()) {
                return;
            }
        }

        if(myDownloadList.size() > 0){
            myDownloadList.add(0, myDownload);
        }else{
            myDownloadList.add(myDownload);
        }
    }

    /**
     * Only the first entry with a matching id is removed, and an unknown id does nothing. With
     * deleteFile set, the file at the entry's getFile path is deleted before the entry leaves the
     * list, while the path can still be read.
     */
    public void removeMyDownloadList(int id, boolean deleteFile) {
        boolean found = false;
        int index = 0;
        for (int i = 0; i < myDownloadList.size(); i++) {
            if (myDownloadList.get(i).getId() == id) {
                found = true;
                index = i;
                break;
            }
        }

        if (found) {
            if (deleteFile) {
                File f = new File(myDownloadList.get(index).getFile());
                if (f.exists()) {
                    f.delete();
                }
            }
            myDownloadList.remove(index);
        }
    }

    /**
     * Copies only the status onto the stored entry with the same id, leaving its other fields as
     * stored. If no entry has that id, nothing changes.
     */
    public void updateMyDownloadList(MyDownload myDownload) {
        for (MyDownload downloads : myDownloadList){
            if (downloads.getId() == myDownload.getId()) {
                downloads.setStatus(myDownload.getStatus());
                break;
            }
        }
    }


    public void setCurrentDownload(MyDownload currentDownload) {
        this.currentDownload = currentDownload;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public MyDownload getCurrentDownload() {
        return currentDownload;
    }

    public boolean isOneTimeHowTo() {
        return oneTimeHowTo;
    }

    public void setIsOneTimeHowTo(boolean oneTimeHowTo) {
        this.oneTimeHowTo = oneTimeHowTo;
    }

    public boolean isRatingOnTime() {
        return ratingOnTime;
    }

    public void setRatingOnTime(boolean ratingOnTime) {
        this.ratingOnTime = ratingOnTime;
    }

    public String getCookies() {
        return cookies;
    }
}
