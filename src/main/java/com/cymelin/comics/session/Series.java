/*
 * Parses a comic series with its chapters, images, credits, likes, comment count, reader progress
 * and purchase rule. Chapters are parsed with Chapter.fromJson and sorted by Chapter's ordering,
 * highest number first, and getPreviousChapter walks that sorted list. Credits go through
 * Person.fromJson and images are picked by asset target. requiresFullPurchase combines the
 * purchase_option flag with the chapters' lock state.
 */
package com.cymelin.comics.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cymelin.comics.utils.JsonUtils;

public class Series extends CommentHolder {

    public String title = "";
    public ArrayList<Chapter> chapters = new ArrayList<>();
    public ArrayList<Person> credits = new ArrayList<>();

    public ImageAsset detailImage = new ImageAsset();
    public ImageAsset smallSquareImage = new ImageAsset();

    public String description = "";
    public ReadingProgress readingProgress = new ReadingProgress();
    public String releaseScheduleText = "";
    public String copyrightStatement = "Copyright \u00a9 Sample Studio";
    public int tokenCost = 0;

    private boolean mustPurchaseEntireSeries = false;

    public static Series fromJson(JSONObject jsonObject) {
        Series result = new Series();

        result.id = JsonUtils.getString(jsonObject, "id");
        result.title = JsonUtils.getString(jsonObject, "title");
        result.description = JsonUtils.getString(jsonObject, "description");
        result.releaseScheduleText = JsonUtils.getString(jsonObject, "release_schedule_text");
        result.copyrightStatement = JsonUtils.getString(jsonObject, "copyright_trademark_statement");

        if (jsonObject.has("chapters")) {
            JSONArray jChapters = JsonUtils.getJsonArray(jsonObject, "chapters");
            for (int i = 0; i < jChapters.length(); i++) {
                JSONObject item = JsonUtils.getJsonObject(jChapters, i);
                if (item != null) {
                    Chapter chapter = Chapter.fromJson(item);
                    result.chapters.add(chapter);
                }
            }

            // Sorting uses Chapter.compareTo, so chapter numbers 1, 3, 2 end up as 3, 2, 1.
            Collections.sort(result.chapters);
        }

        JSONArray jAssets = JsonUtils.getJsonArray(jsonObject, "assets");
        for (int j = 0; j < jAssets.length(); j++) {
            ImageAsset asset = ImageAsset.fromJson(JsonUtils.getJsonObject(jAssets, j));
            // A later asset with the same target replaces an earlier one; unknown targets are
            // ignored.
            switch (asset.target) {
                case "detail":
                    result.detailImage = asset;
                    break;
                case "small_square":
                    result.smallSquareImage = asset;
                    break;
                default:
                    break;
            }

        }

        result.likes = Likes.fromJson(jsonObject);

        if (jsonObject.has("series_credits")) {
            JSONArray jCredits = JsonUtils.getJsonArray(jsonObject, "series_credits");
            for (int i = 0; i < jCredits.length(); i++) {
                JSONObject item = JsonUtils.getJsonObject(jCredits, i);
                if (item != null) {
                    Person p = Person.fromJson(item);
                    result.credits.add(p);
                }
            }
        }

        result.commentCount = JsonUtils.getInt(jsonObject, "comments_count");
        result.readingProgress = ReadingProgress.fromJson(jsonObject);

        // Only the exact value must_purchase_entire_series sets the flag; any other value leaves
        // it false.
        if (jsonObject.has("purchase_option") && JsonUtils.getString(jsonObject, "purchase_option").equals("must_purchase_entire_series")) {
            result.mustPurchaseEntireSeries = true;
        }

        result.tokenCost = JsonUtils.getInt(jsonObject, "token_cost");

        return result;
    }

    public Chapter getPreviousChapter(Chapter chapter) {
        // With chapters ordered 3, 2, 1, the previous of chapter 2 is chapter 3. It returns null
        // for the first entry or for an id not in the list.
        for (int i = 0; i < chapters.size(); i++) {
            Chapter current = chapters.get(i);
            if (current.id.equals(chapter.id) && i > 0) {
                return chapters.get(i - 1);
            }
        }

        return null;
    }

    // Only relevant while at least one chapter is still locked.
    public boolean requiresFullPurchase() {
        // Example: with the flag set and every chapter unlocked the result is false, while one
        // locked chapter makes the result equal the flag. An empty chapter list also gives false.
        Iterator<Chapter> iterator = chapters.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().locked) {
                return mustPurchaseEntireSeries;
            }
        }
        return false;
    }
}
