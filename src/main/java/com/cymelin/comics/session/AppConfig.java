/*
 * Builds the app-wide settings from one JSON object: refresh intervals, a store link, an
 * obsolescence flag, bonus token amounts, a base page id and the list of purchasable token
 * products. fromJson reads each value through JsonUtils. It goes into nested objects for the app
 * id and the bonus quantities, and passes each in_app_purchases entry to Product.fromJson.
 */
package com.cymelin.comics.session;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cymelin.comics.utils.JsonUtils;

public class AppConfig implements Serializable {

    public String appId = "";
    public int commentsMaxLength = 0;

    public int pushReadTrackingEveryRows = 15;
    public int reloadSeriesEvery = 3600;
    public int reloadCommentsEvery = 600;
    public int reloadPersonEvery = 900;
    public int reloadTimelineEvery = 3600;

    public String itunesLink = "http://comics.example";
    public boolean appObsolete = false;

    public int registrationBonusTokens = 0;
    public int purchaseBonusTokens = 0;

    public String basePageId = "";

    public ArrayList<Product> inAppPurchases = new ArrayList<>();

    public static AppConfig fromJson(JSONObject jsonObject) {
        AppConfig result = new AppConfig();

        JSONObject d = JsonUtils.getJsonObject(jsonObject, "mobile_application");
        if (d != null) {
            result.appId = JsonUtils.getString(d, "id");
        }
        // These top-level reads run whether or not the key is present, so initializers such as 15
        // or 3600 are replaced by whatever JsonUtils returns.
        result.commentsMaxLength = JsonUtils.getInt(jsonObject, "comments_max_length");
        result.pushReadTrackingEveryRows = JsonUtils.getInt(jsonObject, "push_read_tracking_on_chapter_rows_every");
        result.reloadSeriesEvery = JsonUtils.getInt(jsonObject, "reload_series_every");
        result.reloadCommentsEvery = JsonUtils.getInt(jsonObject, "reload_comments_every");
        result.reloadPersonEvery = JsonUtils.getInt(jsonObject, "reload_person_every");
        result.reloadTimelineEvery = JsonUtils.getInt(jsonObject, "reload_timeline_items_every");

        result.itunesLink = JsonUtils.getString(jsonObject, "itunes_app_store_link");
        result.appObsolete = JsonUtils.getBoolean(jsonObject, "is_app_obsolete");

        // Bonus quantities are read only when their package object exists; otherwise they stay 0.
        JSONObject rbtp = JsonUtils.getJsonObject(jsonObject, "registration_bonus_token_package");
        if (rbtp != null) {
            result.registrationBonusTokens = JsonUtils.getInt(rbtp, "quantity");
        }
        JSONObject pbtp = JsonUtils.getJsonObject(jsonObject, "purchase_bonus_token_package");
        if (pbtp != null) {
            result.purchaseBonusTokens = JsonUtils.getInt(pbtp, "quantity");
        }

        result.basePageId = JsonUtils.getString(jsonObject, "base_page_id");

        // Entries are converted in array order; a missing array leaves the list empty.
        JSONArray ipp = JsonUtils.getJsonArray(jsonObject, "in_app_purchases");
        if (ipp != null) {
            for (int k = 0; k < ipp.length(); k++) {
                JSONObject itemObject = JsonUtils.getJsonObject(ipp, k);
                Product p = Product.fromJson(itemObject);
                result.inAppPurchases.add(p);
            }
        }

        return result;
    }

}
