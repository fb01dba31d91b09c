/*
 * Parses the current reader's progress from a current_reader object: the last chapter read, the
 * last row reached, and whether the reader has opened the item.
 */
package com.cymelin.comics.session;

import java.io.Serializable;

import org.json.JSONObject;

import com.cymelin.comics.utils.JsonUtils;

public class ReadingProgress implements Serializable {

    public String lastChapterRead = "";
    public int lastChapterRow = 0;
    public boolean hasOpenedThis = false;

    public static ReadingProgress fromJson(JSONObject jsonObject) {
        ReadingProgress result = new ReadingProgress();

        JSONObject d = JsonUtils.getJsonObject(jsonObject, "current_reader");
        // Without current_reader, or when one of its keys is absent, the matching field keeps its
        // default of empty, 0 or false.
        if (d != null) {

            if (d.has("last_chapter_read")) {
                result.lastChapterRead = JsonUtils.getString(d, "last_chapter_read");
            }

            if (d.has("last_chapter_row_read")) {
                result.lastChapterRow = JsonUtils.getInt(d, "last_chapter_row_read");
            }

            if (d.has("has_opened_this")) {
                result.hasOpenedThis = JsonUtils.getBoolean(d, "has_opened_this");
            }
        }

        return result;
    }
}
