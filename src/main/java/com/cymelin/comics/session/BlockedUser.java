/*
 * Parses a block record. The record's own id comes from the top level, while the blocked person's
 * id and nickname come from the nested blocked_person object.
 */
package com.cymelin.comics.session;

import java.io.Serializable;

import org.json.JSONObject;

import com.cymelin.comics.utils.JsonUtils;

public class BlockedUser implements Serializable {

    public String id = "";
    public String personId = "";
    public String nickname = "";

    public static BlockedUser fromJson(JSONObject jsonObject) {
        BlockedUser result = new BlockedUser();

        // This record id is separate from personId, which identifies the blocked person.
        result.id = JsonUtils.getString(jsonObject, "id");
        JSONObject blockedPerson = JsonUtils.getJsonObject(jsonObject, "blocked_person");
        result.nickname = JsonUtils.getString(blockedPerson, "nickname");
        result.personId = JsonUtils.getString(blockedPerson, "id");

        return result;
    }
}
