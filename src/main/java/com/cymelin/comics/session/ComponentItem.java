/*
 * Parses one item of a page component. Its image is the first entry of assets, and its links_to
 * object sets either pageId or seriesId depending on link_type. hasPageLink and hasSeriesLink
 * report which target was filled.
 */
package com.cymelin.comics.session;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

import com.cymelin.comics.utils.JsonUtils;

public class ComponentItem extends BaseItem {

    public String seriesId = "";
    public String pageId = "";

    public ImageAsset image = new ImageAsset();

    public static ComponentItem fromJson(JSONObject jsonObject) {
        ComponentItem result = new ComponentItem();

        result.id = JsonUtils.getString(jsonObject, "id");

        JSONArray ja = JsonUtils.getJsonArray(jsonObject, "assets");
        if (ja != null && ja.length() > 0) {
            result.image = ImageAsset.fromJson(JsonUtils.getJsonObject(ja, 0));
        }

        JSONObject jt = JsonUtils.getJsonObject(jsonObject, "links_to");

        if (jt != null) {

            String linkId = JsonUtils.getString(jt, "link_id");
            String linkType = JsonUtils.getString(jt, "link_type");

            // An unknown link type is only logged, which leaves both ids empty so both hasPageLink
            // and hasSeriesLink return false.
            switch (linkType) {
                case "page":
                    result.pageId = linkId;
                    break;
                case "series":
                    result.seriesId = linkId;
                    break;
                default:
                    Timber.d("Unknown link type");
                    break;
            }
        }
        return result;
    }

    public boolean hasSeriesLink() {
        return !seriesId.isEmpty();
    }

    public boolean hasPageLink() {
        return !pageId.isEmpty();
    }

}
