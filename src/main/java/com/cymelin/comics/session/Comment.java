/*
 * Parses a comment's id, text, author and likes; the author stays an empty Person when the JSON
 * has no person object.
 */
package com.cymelin.comics.session;

import org.json.JSONObject;

import com.cymelin.comics.utils.JsonUtils;

public class Comment extends CommentHolder {

    public String content = "";
    public Person author = new Person();
    /**
     * Not set by fromJson, and fromJson reads no comment count either.
     */
    public CommentHolder parent;

    public static Comment fromJson(JSONObject jsonObject) {
        Comment result = new Comment();

        result.id = JsonUtils.getString(jsonObject, "id");
        result.content = JsonUtils.getString(jsonObject, "content");

        JSONObject a = JsonUtils.getJsonObject(jsonObject, "person");
        if (a != null) {
            result.author = Person.fromJson(a);
        }

        result.likes = Likes.fromJson(jsonObject);

        return result;
    }
}
