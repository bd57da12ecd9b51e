/*
 * Holds one backup ad's image, link, title and video URL, copied from its JSON entry at
 * construction; the fields stay public and mutable.
 */
package app.config;

import org.json.JSONObject;

/**
 * One entry of the ad backend's config; a key the JSON leaves out reads as "".
 */
public class AdItem {
    public String imageUrl;
    public String link;
    public String title;
    public String videoUrl;

    public AdItem(JSONObject item) {
        imageUrl = item.optString("imageUrl");
        link = item.optString("link");
        title = item.optString("title");
        videoUrl = item.optString("videoUrl");
    }
}
