/*
 * Parses one comic page: its display order and the image whose target is comic.
 */
package com.cymelin.comics.session;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cymelin.comics.utils.JsonUtils;

public class Page extends BaseItem {

    public int displayOrder = 1;
    public ImageAsset image = new ImageAsset();

    public static Page fromJson(JSONObject jsonObject) {
        Page result = new Page();

        result.id = JsonUtils.getString(jsonObject, "id");
        // This is the value Chapter.saveCurrentPage stores as the reader's position.
        result.displayOrder = JsonUtils.getInt(jsonObject, "display_order");

        JSONArray assets = JsonUtils.getJsonArray(jsonObject, "assets");

        if (assets != null) {
            // The first asset targeted comic wins; if none matches, image stays an empty
            // ImageAsset.
            for (int k = 0; k < assets.length(); k++) {

                JSONObject jImg = JsonUtils.getJsonObject(assets, k);
                if (jImg != null) {
                    ImageAsset asset = ImageAsset.fromJson(jImg);
                    if (asset.target.equals("comic")) {
                        result.image = asset;
                        break;
                    }
                }
            }
        }

        return result;
    }

}
