/*
 * Represents one chapter of a series: title, number, lock state, token cost, credited people,
 * pages, likes, comment count and reader progress, all parsed in fromJson. The reader's last
 * viewed page is kept outside the object, in ChapterStore, keyed by chapter id. saveCurrentPage
 * writes a page's displayOrder there and sortKey reads it back. Chapters order by number, highest
 * first, and Series relies on this when it sorts its list.
 */
package com.cymelin.comics.session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cymelin.comics.utils.ChapterStore;
import com.cymelin.comics.utils.JsonUtils;

public class Chapter extends CommentHolder implements Comparable {

    public String title = "";
    public int number = 1;
    public boolean locked = true;
    public int tokenCost = 0;
    public ArrayList<Person> chapterCredits = new ArrayList<>();
    public ArrayList<Page> pages = new ArrayList<>();

    public ReadingProgress readingProgress = new ReadingProgress();

    /**
     * Returns the stored page display order for this chapter id, the same value saveCurrentPage
     * writes.
     */
    public static int sortKey(Chapter chapter) {
        return ChapterStore.getSavedPage(chapter.id);
    }

    public static Chapter fromJson(JSONObject jsonObject) {
        Chapter result = new Chapter();

        result.id = JsonUtils.getString(jsonObject, "id");
        result.title = JsonUtils.getString(jsonObject, "title");
        result.number = JsonUtils.getInt(jsonObject, "number");
        result.locked = JsonUtils.getBoolean(jsonObject, "locked");
        result.tokenCost = JsonUtils.getInt(jsonObject, "token_cost");
        result.likes = Likes.fromJson(jsonObject);

        JSONArray cc = JsonUtils.getJsonArray(jsonObject, "chapters_credits");
        for (int i = 0; i < cc.length(); i++) {
            JSONObject c = JsonUtils.getJsonObject(cc, i);
            // Person.fromJson accepts credit wrappers that hold a nested person object, as well as
            // bare person objects.
            result.chapterCredits.add(Person.fromJson(c));
        }

        result.commentCount = JsonUtils.getInt(jsonObject, "comments_count");

        result.readingProgress = ReadingProgress.fromJson(jsonObject);

        return result;
    }

    public static void saveCurrentPage(Chapter chapter, Page page) {
        ChapterStore.setSavedPage(chapter.id, page.displayOrder);
    }

    public boolean hasPages() {
        return pages.size() > 0;
    }

    // Higher chapter numbers sort first.
    public int compareByNumber(Chapter that) {
        return this.number == that.number ? 0 : this.number < that.number ? 1 : -1;
    }

    @Override
    public int compareTo(Object other) {
        // Raw Comparable, so passing anything other than a Chapter throws ClassCastException at
        // the cast.
        return compareByNumber((Chapter) other);
    }
}
