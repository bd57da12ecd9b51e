/*
 * Parses the backend's JSON once, in the constructor, into public fields that callers read
 * directly. Lists are filled in document order, and the numeric fields keep their defaults unless
 * the JSON sets them. Invalid JSON, or an array entry that is not an object, throws JSONException
 * out of the constructor.
 */
package app.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad backend's config: backup ads, backup videos and the strategy numbers. A number the JSON
 * leaves out sets no limit; an empty config has no items and no videos.
 */
public class AdConfig {
    public List<AdItem> items = new ArrayList<>();
    public List<AdItem> videoList = new ArrayList<>();
    public int interstitialLimit = Integer.MAX_VALUE;
    public int rewardVideoLimit = Integer.MAX_VALUE;
    // 两次插屏广告之间的最短间隔，单位秒
    public int interval = 0;

    public AdConfig() {
    }

    public AdConfig(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object.
        JSONObject config = new JSONObject(json);
        addItems(config.optJSONArray("items"), items);
        addItems(config.optJSONArray("videoList"), videoList);
        // optInt falls back to the field's current default, so a missing key keeps
        // Integer.MAX_VALUE.
        interstitialLimit = config.optInt("interstitialLimit", interstitialLimit);
        rewardVideoLimit = config.optInt("rewardVideoLimit", rewardVideoLimit);
        interval = config.optInt("interval", interval);
    }

    private static void addItems(JSONArray array, List<AdItem> list) throws JSONException {
        // A missing or non-array key gives null here, which leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new AdItem(array.getJSONObject(i)));
        }
    }
}
