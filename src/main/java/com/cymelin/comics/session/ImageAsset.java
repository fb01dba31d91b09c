/*
 * Parsed image reference: URL, target role and pixel size.
 */
package com.cymelin.comics.session;

import java.io.Serializable;

import org.json.JSONObject;

import com.cymelin.comics.utils.JsonUtils;

public class ImageAsset implements Serializable {

    public String url = "";
    public String target = "";
    public int width = 1200;
    public int height = 1200;

    public static ImageAsset fromJson(JSONObject source) {

        ImageAsset result = new ImageAsset();

        // Only url passes an explicit empty fallback. target, width and height use the
        // two-argument readers, so their results replace the 1200 defaults.
        result.url = JsonUtils.getString(source, "url", "");
        result.target = JsonUtils.getString(source, "target");
        result.width = JsonUtils.getInt(source, "width");
        result.height = JsonUtils.getInt(source, "height");

        return result;
    }
}
