/*
 * Models a reader or creator profile and keeps the app-wide current user in a static field.
 * fromJson reads the credit-specific fields, display order and credit, from the outer object. It
 * then fills the profile fields from a nested person object when one exists, or from the same
 * object otherwise. populate overwrites a field only with a non-empty string. Credited series are
 * parsed through Series.fromJson, which parses its own credits back through Person.fromJson.
 */
package com.cymelin.comics.session;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cymelin.comics.utils.JsonUtils;

public class Person extends CommentHolder {

    /**
     * Shared across the app; getCurrentUser creates an empty Person on first use, so it never
     * returns null.
     */
    private static Person currentUser;

    public static Person getCurrentUser() {
        if (currentUser == null) {
            currentUser = new Person();
        }
        return currentUser;
    }

    public static void setCurrentUser(Person user) {
        currentUser = user;
    }

    public String nickname = "";
    public String bio = "";
    public String facebookId = "";
    public boolean creator = false;
    public int profileCommentCount = 0;
    public ImageAsset avatar = new ImageAsset();
    public ArrayList<Series> series = new ArrayList<>();
    /**
     * Each new instance draws its own random name; populate replaces it only when avatar_file_name
     * is non-empty.
     */
    public String avatarFileName = randomAvatarName();
    public int displayOrder = 0;
    public String credit = "";
    public ArrayList<Series> creditedSeries = new ArrayList<>();

    public static Person fromJson(JSONObject jsonObject) {
        Person result = new Person();

        if (jsonObject.has("display_order")) {
            result.displayOrder = JsonUtils.getInt(jsonObject, "display_order");
        }

        if (jsonObject.has("credit")) {
            result.credit = JsonUtils.getString(jsonObject, "credit");
        }

        // Handles a credit wrapper shaped like {credit, display_order, person:{...}} as well as a
        // bare person object.
        if (jsonObject.has("person")) {

            JSONObject p = JsonUtils.getJsonObject(jsonObject, "person");
            result.populate(p);
        } else {
            result.populate(jsonObject);
        }

        return result;
    }

    private void populate(JSONObject jsonObject) {
        String s;


        s = JsonUtils.getString(jsonObject, "id");
        if (!s.isEmpty()) {
            this.id = s;
        }


        s = JsonUtils.getString(jsonObject, "nickname");
        if (!s.isEmpty()) {
            this.nickname = s;
        }

        s = JsonUtils.getString(jsonObject, "bio");
        if (!s.isEmpty()) {
            this.bio = s;
        }

        // creator changes only when type is non-empty: "creator" sets it to true, and any other
        // type sets it to false.
        s = JsonUtils.getString(jsonObject, "type");
        if (!s.isEmpty()) {
            this.creator = s.equals("creator");
        }

        s = JsonUtils.getString(jsonObject, "facebook_id");
        if (!s.isEmpty()) {
            this.facebookId = s;
        }

        s = JsonUtils.getString(jsonObject, "avatar_file_name");
        if (!s.isEmpty()) {
            this.avatarFileName = s;
        }

        // Likes are replaced unconditionally, reading likes_count and current_reader from this
        // same object.
        this.likes = Likes.fromJson(jsonObject);

        if (jsonObject.has("assets")) {
            JSONArray jAssets = JsonUtils.getJsonArray(jsonObject, "assets");
            for (int i = 0; i < jAssets.length(); i++) {
                ImageAsset asset = ImageAsset.fromJson(JsonUtils.getJsonObject(jAssets, i));
                // The first asset targeted avatar wins; later ones are ignored.
                if (asset.target.equals("avatar")) {
                    this.avatar = asset;
                    break;
                }
            }
        }

        if (jsonObject.has("credited_on")) {

            JSONArray credits = JsonUtils.getJsonArray(jsonObject, "credited_on");
            for (int i = 0; i < credits.length(); i++) {
                JSONObject item = JsonUtils.getJsonObject(credits, i);
                Series series = Series.fromJson(item);
                this.creditedSeries.add(series);
            }
        }

        // Goes into profileCommentCount, not the inherited commentCount that getCommentCount reads.
        this.profileCommentCount = JsonUtils.getInt(jsonObject, "comments_count");
    }

    public static boolean isCurrentUser(Person person) {
        // Returns false only while currentUser is still null; otherwise it compares the ids as
        // strings.
        return currentUser != null && currentUser.id.equals(person.id);
    }

    public static String randomAvatarName() {
        // nextInt(24) gives 0 to 23, so the names run from avatar_bg_1 to avatar_bg_24.
        return "avatar_bg_" + (new Random().nextInt(24) + 1);
    }


    /**
     * Resets the profile data but leaves likes, comments, avatarFileName, displayOrder and credit
     * as they are.
     */
    public void clear() {
        id = "";
        nickname = "";
        bio = "";
        facebookId = "";
        creator = false;
        profileCommentCount = 0;
        avatar = new ImageAsset();
        series = new ArrayList<>();
        creditedSeries = new ArrayList<>();
    }

    public String getInitials() {

        // Nicknames of up to two characters are returned whole, uppercased; spaces around the
        // name and between its words are left out.
        String name = nickname.trim();
        if (name.length() <= 2) {
            return name.toUpperCase();
        }

        // Example: "Ann  Lee" splits into Ann and Lee, giving A plus the last letter e, so AE. A
        // single word such as Bob is used for both halves, giving BB.
        String[] parts = name.split(" +");
        int second = parts.length > 1 ? parts.length - 1 : 0;

        return (parts[0].substring(0, 1) + parts[second].substring(parts[second].length() - 1)).toUpperCase();
    }
}
