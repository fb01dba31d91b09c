/*
 * Holds like state for an item and keeps the current reader's own like apart from everyone else's.
 */
package com.cymelin.comics.session;

import java.io.Serializable;

import org.json.JSONObject;

import com.cymelin.comics.utils.JsonUtils;

public class Likes implements Serializable {

    public boolean liked = false;
    private boolean likesThis = false;
    private int likesCount = 0;

    public static Likes fromJson(JSONObject jsonObject) {
        Likes result = new Likes();

        if (jsonObject.has("likes_count")) {
            result.likesCount = JsonUtils.getInt(jsonObject, "likes_count");
        }

        if (jsonObject.has("current_reader")) {

            JSONObject cPerson = JsonUtils.getJsonObject(jsonObject, "current_reader");

            // Example: likes_count 5 with likes_this true stores 4 and sets liked to true;
            // getTotalLikes then gives 5, and clearing liked gives 4.
            if (cPerson.has("likes_this")) {
                result.likesThis = JsonUtils.getBoolean(cPerson, "likes_this");
                result.liked = result.likesThis;
                // The reader's own like is kept in "liked" rather than in the count.
                if (result.likesThis) {
                    result.likesCount--;
                }
            }
        }
        return result;
    }

    public int getTotalLikes() {
        // Adds the reader's like back on top, so toggling liked changes the total without touching
        // the stored count.
        return likesCount + (liked ? 1 : 0);
    }
}
