/*
 * Checks rules of the comment and like models that do not depend on screens. It covers how comment
 * requests address each holder type, which comment count wins, and how the reader's own like
 * shifts the total. Only the first test talks to the server and signs in; the other two build
 * models straight from JSON.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.Comment;
import com.cymelin.comics.session.CommentHolder;
import com.cymelin.comics.session.Likes;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.session.Series;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentRulesTest extends AppHarness {

    @Test
    public void commentRequestsNameTheHolderByItsType() {
        signIn("ann", "lanterns");
        CommentHolder[] holders = {new Chapter(), new Series(), new Person()};
        String[] ids = {"c1", "s2", "p1"};
        for (int i = 0; i < holders.length; i++) {
            holders[i].id = ids[i];
            // Each of the three holders sends one comment load and one post, so six requests are
            // added to those made while signing in.
            ApiClient.getInstance().loadComments(holders[i], 0, 10, result -> { });
            ApiClient.getInstance().postComment("hello", holders[i], () -> { });
        }
        waitFor("all requests", () -> server.requests.size() >= 8);
        // Loads name the holder by a query key after its type. Posts go to a path under the
        // holder's collection: chapters, series or people.
        for (String key : new String[]{"chapter_id=c1", "series_id=s2", "person_id=p1"}) {
            assertTrue(key, server.requests.stream().anyMatch(r -> r.startsWith("GET /api/v1/comments?") && r.contains(key)));
        }
        assertTrue(received("POST /api/v1/chapters/c1/comments"));
        assertTrue(received("POST /api/v1/series/s2/comments"));
        assertTrue(received("POST /api/v1/people/p1/comments"));
    }

    @Test
    public void loadedCommentsCountBeforeTheServerCount() throws Exception {
        // The server's comments_count of 7 applies only while no comments are loaded. Once two
        // comments are set, the loaded list's size, 2, takes over.
        Chapter chapter = Chapter.fromJson(new JSONObject("{'id':'c','comments_count':7,'chapters_credits':[]}"));
        assertEquals(7, chapter.getCommentCount());
        chapter.setComments(new ArrayList<>(Arrays.asList(new Comment(), new Comment())));
        assertEquals(2, chapter.getCommentCount());
    }

    @Test
    public void ownLikeIsCountedOnceAndToggles() throws Exception {
        // When likes_this is true, likes_count already includes the reader's like. So 10 stays 10
        // while liked and drops to 9 when unliked.
        Likes mine = Likes.fromJson(new JSONObject("{'likes_count':10,'current_reader':{'likes_this':true}}"));
        assertTrue(mine.liked);
        assertEquals(10, mine.getTotalLikes());
        mine.liked = false;
        assertEquals(9, mine.getTotalLikes());

        // Without likes_this, the count leaves the reader out: 3 stays 3, and liking adds one to
        // make 4. An empty object reads as 0.
        Likes others = Likes.fromJson(new JSONObject("{'likes_count':3,'current_reader':{}}"));
        assertEquals(3, others.getTotalLikes());
        others.liked = true;
        assertEquals(4, others.getTotalLikes());
        assertEquals(0, Likes.fromJson(new JSONObject("{}")).getTotalLikes());
    }
}
