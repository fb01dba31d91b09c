/*
 * Parses a section of a page: a title, a layout style chosen from component_type, and its items.
 * Each item is parsed by ComponentItem.fromJson in array order.
 */
package com.cymelin.comics.session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cymelin.comics.utils.JsonUtils;

public class PageComponent extends BaseItem {
    public String title = "";
    public ComponentStyle style = ComponentStyle.SmallSquares;
    public ArrayList<ComponentItem> items = new ArrayList<>();

    public static PageComponent fromJson(JSONObject jsonObject) {
        PageComponent result = new PageComponent();

        result.id = JsonUtils.getString(jsonObject, "id");
        result.title = JsonUtils.getString(jsonObject, "title");

        String componentType = JsonUtils.getString(jsonObject, "component_type");

        // Only three type strings select other layouts; any other value, including an empty one,
        // falls back to SmallSquares. The medium rectangle scroller maps to SmallRectangles.
        switch (componentType) {
            case "extralargesquarepager":
                result.style = ComponentStyle.BigSquare;
                break;
            case "mediumrectanglehorizontalscroller":
                result.style = ComponentStyle.SmallRectangles;
                break;
            case "mediumsquarehorizontalscroller":
                result.style = ComponentStyle.MediumSquares;
                break;
            default:
                result.style = ComponentStyle.SmallSquares;
                break;
        }

        JSONArray jitems = JsonUtils.getJsonArray(jsonObject, "page_component_items");
        if (jitems != null) {
            for (int i = 0; i < jitems.length(); i++) {
                JSONObject jItem = JsonUtils.getJsonObject(jitems, i);
                // Null entries are skipped, so items can hold fewer elements than the array.
                if (jItem != null) {
                    ComponentItem item = ComponentItem.fromJson(jItem);
                    result.items.add(item);
                }
            }
        }


        return result;
    }
}
