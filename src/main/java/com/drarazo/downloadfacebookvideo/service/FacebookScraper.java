/*
 * Extracts a video's id, source URL and thumbnail URL from an HTML string off the main thread.
 * doInBackground reads the JSON in the first div's data-store attribute for src and videoID and
 * takes the image URL from the style of the first i inside that div, packing all three into a
 * JSONObject. onPostExecute runs on the main thread and passes them to the
 * FacebookScraperResponse, or calls privatePost when extraction returned null. As an AsyncTask, an
 * instance runs once, with the page HTML as the first execute argument.
 */
package com.drarazo.downloadfacebookvideo.service;

import android.os.AsyncTask;

import com.drarazo.downloadfacebookvideo.listener.FacebookScraperResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FacebookScraper extends AsyncTask<String, Void, JSONObject> {
    private FacebookScraperResponse mFacebookScraperResponse;
    private Document mDoc;
    private String mCookies;

    public FacebookScraper(FacebookScraperResponse facebookScraperResponse, String cookies){
        mFacebookScraperResponse = facebookScraperResponse;
        mCookies = cookies;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        try{
            JSONObject jsonObject = new JSONObject();
            mDoc = Jsoup.parse(strings[0]);
            Element playerElement = mDoc.select("div").first();
            String dataStore = playerElement.attr("data-store");
            JSONObject dataStoreObject = new JSONObject(dataStore);
            Element element = playerElement.select("i").first();
            String style = element.attr("style");
            // The +2 skips the "(" and the quote after it, and the -1 drops the quote before ")".
            // For example, url('abc') gives indexes that select abc.
            int startIndex = style.indexOf("(") + 2;
            int endIndex = style.indexOf(")") - 1;
            // Turns the CSS hex escapes for colon, equals sign and ampersand, each followed by a
            // space, back into those characters so the URL can be used.
            String image = style.substring(startIndex, endIndex).replace("\\3a ", ":").replace("\\3d ", "=").replace("\\26 ", "&");
            String videoUri = dataStoreObject.getString("src");
            String videoID = dataStoreObject.getString("videoID");
            jsonObject.put("image", image);
            jsonObject.put("video", videoUri);
            jsonObject.put("id", videoID);
            return jsonObject;
        }catch (JSONException | NullPointerException | StringIndexOutOfBoundsException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        try {
            if(jsonObject != null){
                mFacebookScraperResponse.processFinish(jsonObject.getString("id"),jsonObject.getString("video"), jsonObject.getString("image"));
            }else{
                mFacebookScraperResponse.privatePost();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
