/*
 * Feeds hand-written HTML to FacebookScraper and checks which of its two callbacks fires: the one
 * with video id, video URL and thumbnail URL, or the private-post one.
 */
package com.drarazo.downloadfacebookvideo.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.drarazo.downloadfacebookvideo.listener.FacebookScraperResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookScraperTest {
    private String[] mFound;
    private boolean mPrivate;

    private void scrape(String html) {
        FacebookScraper scraper = new FacebookScraper(new FacebookScraperResponse() {
            @Override
            public void processFinish(String videoID, String videoUri, String imageUri) {
                mFound = new String[]{videoID, videoUri, imageUri};
            }

            @Override
            public void privatePost() {
                mPrivate = true;
            }
        }, "");
        // Both AsyncTask steps are called directly on the test thread, so the callback has run
        // when this returns.
        scraper.onPostExecute(scraper.doInBackground(html));
    }

    @Test
    public void readsThePlayerOrReportsAPrivatePost() {
        String store = "<div data-store='{\"videoID\":\"7\",\"src\":\"https://v/7.mp4\"}'>";
        // The thumbnail sits in a CSS url(...) with escaped characters; the expected third value
        // shows them turned back into plain characters.
        scrape(store + "<i style=\"background: url('https\\3a //i/t.jpg?a\\3d 1\\26 b\\3d 2')\"></i></div>");
        assertArrayEquals(new String[]{"7", "https://v/7.mp4", "https://i/t.jpg?a=1&b=2"}, mFound);

        // No player, a player without a thumbnail, and a thumbnail without url(...).
        for (String page : new String[]{"<div>Log in to see this video</div>", "<p>Log in</p>",
                store + "</div>", store + "<i style=\"color: red\"></i></div>"}) {
            // Reset for each page so one page's flag cannot pass the next page's assert.
            mPrivate = false;
            scrape(page);
            assertTrue(page, mPrivate);
        }
    }
}
