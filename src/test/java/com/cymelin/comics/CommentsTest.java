/*
 * Drives the comments screen and the like controls through the real activities against the test
 * server. It checks both what the screens show and which requests reach the server. Helpers find
 * the chapter's like row, the comment rows, and a row by its text, and open a row's option
 * overlay. The long test runs in a fixed order: post a comment, use the overlay options on
 * existing comments, delete the new comment, check while signed out, and finally reopen the screen
 * to show that a closed one no longer reloads.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cymelin.comics.activities.chapter.ChapterActivity;
import com.cymelin.comics.activities.chapter.ChapterLikeRow;
import com.cymelin.comics.activities.comments.CommentsActivity;
import com.cymelin.comics.activities.register.RegisterActivity;
import com.cymelin.comics.activities.series.SeriesActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.views.CommentView;
import com.cymelin.comics.views.CreditView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppHarness {

    /**
     * Scrolls the chapter list to position 3 so the like row is laid out and bound, then waits
     * until exactly one appears among the list's children.
     */
    private ChapterLikeRow likeRow(ChapterActivity chapter) {
        RecyclerView pages = (RecyclerView) chapter.findViewById(R.id.chapter_recycler_view);
        pages.scrollToPosition(3);
        waitFor("like row", () -> find(pages, ChapterLikeRow.class).size() == 1);
        return find(pages, ChapterLikeRow.class).get(0);
    }

    private List<CommentView> rows(CommentsActivity comments) {
        return find(comments.findViewById(R.id.comments_recycler_view), CommentView.class);
    }

    /**
     * Matches rows on the comment text and returns null when no row has it; the tests use that
     * null to check that a row is gone.
     */
    private CommentView row(CommentsActivity comments, String content) {
        for (CommentView row : rows(comments)) {
            if (text(row, R.id.comment_text).equals(content)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The row click opens the overlay, and idling the looper lets it show before the option inside
     * it is clicked.
     */
    private void choose(CommentView row, int option) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row.findViewById(option).performClick();
    }

    /**
     * Sends a single ACTION_DOWN at point (1, 1), timed at the current uptime. The checks after
     * each touch below show the like controls react to it.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** A chapter's comments: the list, posting, and each option of the overlay. */
    @Test
    public void chapterCommentsArePostedLikedFlaggedDeletedAndAuthorsBlocked() throws Exception {
        signIn("ann", "lanterns");
        ChapterActivity chapter = read(openSeriesFromHome(), "c1");
        likeRow(chapter).findViewById(R.id.comments).performClick();
        CommentsActivity comments = openNext(chapter, CommentsActivity.class);
        // Comments on c1 are loaded from the server as three rows, the first by Mira Vale.
        waitFor("comments", () -> rows(comments).size() == 3);
        assertEquals("Mira Vale", text(rows(comments).get(0), R.id.comment_metadata_text));

        EditText entry = (EditText) comments.findViewById(R.id.comment_entry_text);
        assertTrue(entry.isShown());
        // Pressing done with an empty field posts nothing, so only the real text below is counted
        // as one POST.
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        entry.setText("The valley at dusk!");
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("posted and listed", () -> rows(comments).size() == 4);
        assertEquals(1, count("POST /api/v1/chapters/c1/comments"));
        // A successful post clears the entry and adds the new comment as a fourth row.
        assertEquals("", entry.getText().toString());
        assertFalse("no initials left over Mira's picture", row(comments, "Thanks for reading the first chapter!").findViewById(R.id.avatar_text).isShown());

        // One overlay at a time; ann already likes Mira's comment, so the overlay offers Unlike.
        CommentView mira = row(comments, "Thanks for reading the first chapter!");
        CommentView larry = row(comments, "FIRST!!!");
        // Clicking one row opens its overlay. Clicking another row closes the first, which the
        // wait detects when the option view is gone from Mira's row.
        mira.performClick();
        assertEquals("Unlike", text(mira, R.id.comment_options_like));
        shadowOf(Looper.getMainLooper()).idle();
        larry.performClick();
        waitFor("first overlay closed", () -> mira.findViewById(R.id.comment_options_like) == null);
        assertEquals("Block", text(larry, R.id.comment_options_block));
        // A second click on the same row closes its overlay.
        larry.performClick();

        choose(mira, R.id.comment_options_like);
        // Choosing Unlike on a liked comment sends a DELETE to that comment's like path, here m1.
        waitFor("unliked", () -> received("DELETE /api/v1/comments/m1/like"));
        choose(larry, R.id.comment_options_flag);
        waitFor("flagged", () -> received("POST /api/v1/comments/m2/flag"));
        choose(larry, R.id.comment_options_block);
        // Blocking the author removes that author's comment from the list.
        waitFor("author blocked", () -> row(comments, "FIRST!!!") == null);
        assertTrue(received("POST /api/v1/user/blocked_people"));

        CommentView mine = row(comments, "The valley at dusk!");
        // On the reader's own comment the block option reads Delete. The row is clicked twice to
        // open and then close the overlay, and choose opens it again.
        mine.performClick();
        assertEquals("Delete", text(mine, R.id.comment_options_block));
        mine.performClick();
        choose(mine, R.id.comment_options_block);
        waitFor("deleted", () -> row(comments, "The valley at dusk!") == null);
        // After one block and one delete, two of the four rows remain.
        assertEquals(2, rows(comments).size());

        // Signed out, the reader's earlier comment is no longer treated as hers, so it offers
        // Block.
        ApiClient.getInstance().logout();
        CommentView lantern = row(comments, "The lantern scene is lovely.");
        lantern.performClick();
        assertEquals("signed out, ann's comment is not hers to delete", "Block", text(lantern, R.id.comment_options_block));

        // A closed comments screen no longer reloads when its chapter's comments change.
        shown.get(shown.size() - 1).pause().stop().destroy();
        signIn("ann", "lanterns");
        likeRow(chapter).findViewById(R.id.comments).performClick();
        CommentsActivity again = openNext(chapter, CommentsActivity.class);
        waitFor("comments again", () -> rows(again).size() == 2);
        long loads = count("GET /api/v1/comments");
        EditText another = (EditText) again.findViewById(R.id.comment_entry_text);
        another.setText("Once more.");
        another.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("posted again", () -> rows(again).size() == 3);
        // The pause gives any reload from the destroyed screen time to arrive; exactly one extra
        // load, from the open screen, is expected.
        Thread.sleep(300);
        assertEquals(loads + 1, count("GET /api/v1/comments"));
    }

    /** Likes from the chapter like row, a comment and a credit; signed out, register instead. */
    @Test
    public void likesAreSentAndCounted() {
        SeriesActivity series = openSeriesFromHome();
        ChapterActivity chapter = read(series, "c1");
        // Signed out, tapping likes opens registration instead of sending a like.
        likeRow(chapter).findViewById(R.id.likes).performClick();
        assertNotNull(openNext(chapter, RegisterActivity.class));

        signIn("ann", "lanterns");
        // The chapter is read again after signing in, so the like row reflects the signed-in
        // reader.
        chapter = read(series, "c1");
        View likes = likeRow(chapter).findViewById(R.id.likes);
        assertEquals("3", text(likes, R.id.icon_text_view_text));
        // The count goes from 3 to 4 on the click itself, before the request is seen by the
        // server.
        likes.performClick();
        assertEquals("4", text(likes, R.id.icon_text_view_text));
        waitFor("chapter like sent", () -> received("POST /api/v1/chapters/c1/like"));

        // The second credit in the series is person p2, who starts with no likes.
        CreditView jon = find(series.findViewById(R.id.series_credits), CreditView.class).get(1);
        assertEquals("0", text(jon, R.id.likes_view_text));
        touch(jon.findViewById(R.id.likes_view_image));
        assertEquals("1", text(jon, R.id.likes_view_text));
        waitFor("person like sent", () -> received("POST /api/v1/people/p2/like"));

        likeRow(chapter).findViewById(R.id.comments).performClick();
        CommentsActivity comments = openNext(chapter, CommentsActivity.class);
        waitFor("comments", () -> rows(comments).size() == 3);
        CommentView larry = row(comments, "FIRST!!!");
        touch(larry.findViewById(R.id.likes_view_text));
        assertEquals("1", text(larry, R.id.likes_view_text));
        waitFor("comment like sent", () -> received("POST /api/v1/comments/m2/like"));
        // On the comments screen, each comment row hides its own comment counter.
        assertFalse(larry.findViewById(R.id.comments_view_text).isShown());
    }
}
