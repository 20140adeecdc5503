/*
 * FacebookScraper reports the parsed id, video and image here, or calls privatePost when parsing
 * fails.
 */
package com.drarazo.downloadfacebookvideo.listener;

public interface FacebookScraperResponse {
    void processFinish(String videoID, String videoUri, String imageUri);
    void privatePost();

}
