/*
 * Checks the reader's rules, mostly on model objects built directly rather than through screens:
 * how a series orders its chapters and finds the one listed before, when the whole series must be
 * bought, which row types the chapter adapter produces, how a chapter row's title colour follows
 * rebinding, and what the buy prompt offers to each kind of account. The series and chapter
 * helpers write JSON with single quotes, which org.json's parser accepts. withPages builds
 * chapters with placeholder pages and credits, and types reduces an adapter to a string of its
 * view types for comparison.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cymelin.comics.activities.chapter.ChapterActivity;
import com.cymelin.comics.activities.chapter.ChapterRecyclerAdapter;
import com.cymelin.comics.activities.register.RegisterActivity;
import com.cymelin.comics.activities.tokens.BuyTokensActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.Page;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.session.Series;
import com.cymelin.comics.session.UserSession;
import com.cymelin.comics.views.ChapterView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest extends AppHarness {

    /**
     * Both arguments are spliced into the JSON text as they are, so the purchase option must not
     * hold a quote, and chapters must already be a JSON array.
     */
    private static Series series(String purchaseOption, String chapters) throws Exception {
        return Series.fromJson(new JSONObject("{'id':'s','assets':[],'purchase_option':'" + purchaseOption
                + "','chapters':" + chapters + "}"));
    }

    private static String chapter(String id, int number, boolean locked) {
        return "{'id':'" + id + "','number':" + number + ",'locked':" + locked + ",'chapters_credits':[]}";
    }

    @Test
    public void seriesListsNewestFirstAndLooksUpTheChapterListedBefore() throws Exception {
        // Given in the order a(1), c(3), b(2), the chapters come out as c, b, a: highest number
        // first; "previous" means the one at the lower index, so a's is b.
        Series series = series("per_chapter", "[" + chapter("a", 1, false) + "," + chapter("c", 3, true) + ","
                + chapter("b", 2, false) + "]");
        assertEquals("c", series.chapters.get(0).id);
        assertEquals("a", series.chapters.get(2).id);
        assertSame(series.chapters.get(1), series.getPreviousChapter(series.chapters.get(2)));
        // The newest chapter has nothing before it, and a chapter not in the series (id z) also
        // yields null rather than an error.
        assertNull(series.getPreviousChapter(series.chapters.get(0)));
        Chapter stranger = new Chapter();
        stranger.id = "z";
        assertNull(series.getPreviousChapter(stranger));
    }

    @Test
    public void wholeSeriesPurchaseOnlyWhileAChapterIsLocked() throws Exception {
        // A whole-series purchase is required only if the option asks for it and at least one
        // chapter is still locked; a locked chapter alone, under per-chapter buying, is not
        // enough.
        assertTrue(series("must_purchase_entire_series", "[" + chapter("a", 1, false) + "," + chapter("b", 2, true) + "]").requiresFullPurchase());
        assertFalse(series("must_purchase_entire_series", "[" + chapter("a", 1, false) + "]").requiresFullPurchase());
        assertFalse(series("per_chapter", "[" + chapter("b", 2, true) + "]").requiresFullPurchase());
    }

    /**
     * Only the counts of pages and credits matter to the adapter, so empty Page and Person objects
     * serve.
     */
    private static Chapter withPages(String id, boolean locked, int pages, int credits) {
        Chapter chapter = new Chapter();
        chapter.id = id;
        chapter.locked = locked;
        for (int i = 0; i < pages; i++) {
            chapter.pages.add(new Page());
        }
        for (int i = 0; i < credits; i++) {
            chapter.chapterCredits.add(new Person());
        }
        return chapter;
    }

    /**
     * One character per row is only unambiguous while every view type is a single digit.
     */
    private static String types(ChapterRecyclerAdapter adapter) {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.append(adapter.getItemViewType(i));
        }
        return types.toString();
    }

    @Test
    public void readerRowsFollowThePagesOfAnUnlockedChapterOnly() {
        Series series = new Series();
        Chapter newer = withPages("2", false, 1, 0);
        Chapter older = withPages("1", false, 3, 2);
        series.chapters.add(newer);
        series.chapters.add(older);
        // pages, like row, creators title, credits, next chapter title, next chapter
        assertEquals("000123345", types(new ChapterRecyclerAdapter(older, series)));
        // The newer chapter has nothing listed before it, so no next-chapter rows follow, while
        // the creators title stays even with 0 credits.
        assertEquals("012", types(new ChapterRecyclerAdapter(newer, series)));
        older.locked = true;
        // Once locked, only the page rows are left.
        assertEquals("000", types(new ChapterRecyclerAdapter(older, series)));
    }

    @Test
    public void aChapterRowBoundAgainTakesTheNewChaptersTitleColour() {
        ChapterView row = new ChapterView(RuntimeEnvironment.getApplication());
        TextView title = (TextView) row.findViewById(R.id.chapter_view_title);
        int unopened = title.getCurrentTextColor();
        Chapter opened = withPages("1", false, 0, 0);
        opened.readingProgress.hasOpenedThis = true;
        // Rebinding the same row to an unopened chapter must put the first colour back, so bind
        // sets the colour for both cases rather than only for opened chapters.
        row.bind(opened, new Series());
        assertTrue(unopened != title.getCurrentTextColor());
        row.bind(withPages("2", false, 0, 0), new Series());
        assertEquals(unopened, title.getCurrentTextColor());
    }

    private Series load(String id) {
        // The one-element array lets the callback store the result from inside the lambda; the
        // wait ends when it is no longer null.
        Series[] loaded = {null};
        ApiClient.getInstance().loadSeries(id, result -> loaded[0] = result);
        waitFor("series " + id, () -> loaded[0] != null);
        return loaded[0];
    }

    private ChapterActivity openLocked(Series series, String chapterId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class);
        // Only the chapter whose id matches is put in the intent; with no match the reader gets no
        // chapter extra.
        for (Chapter chapter : series.chapters) {
            if (chapter.id.equals(chapterId)) {
                intent.putExtra("Chapter", chapter);
            }
        }
        intent.putExtra("Series", series);
        ChapterActivity reader = show(ChapterActivity.class, intent);
        waitFor("prompt", () -> reader.findViewById(R.id.buy_prompt_layout).isShown());
        return reader;
    }

    @Test
    public void buyPromptSaysAndDoesWhatTheUserCanDo() {
        ChapterActivity reader = openLocked(load("s1"), "c4");
        // With nobody signed in the prompt offers registering, and the button opens the register
        // screen.
        assertEquals("Register", text(reader, R.id.buy_prompt_button));
        reader.findViewById(R.id.buy_prompt_button).performClick();
        openNext(reader, RegisterActivity.class);

        signIn("ann", "lanterns");
        reader = openLocked(load("s1"), "c4");
        // The first account gets "Buy tokens" for a 5-token chapter here, and for the
        // series-locked chapter of s2 too, both opening the token shop.
        assertEquals("Chapter cost: 5 tokens", text(reader, R.id.buy_prompt_cost));
        assertEquals("Buy tokens", text(reader, R.id.buy_prompt_button));
        reader.findViewById(R.id.buy_prompt_button).performClick();
        openNext(reader, BuyTokensActivity.class);
        reader = openLocked(load("s2"), "c6");
        assertEquals("Buy tokens", text(reader, R.id.buy_prompt_button));

        signIn("mira", "valleys");
        reader = openLocked(load("s2"), "c6");
        // The second account is offered the whole series for 8 tokens; after the unlock request
        // its session's token count settles at 12.
        assertEquals("Series cost: 8 tokens", text(reader, R.id.buy_prompt_cost));
        assertEquals("Buy series", text(reader, R.id.buy_prompt_button));
        reader.findViewById(R.id.buy_prompt_button).performClick();
        waitFor("series bought", () -> UserSession.getInstance().tokenCount == 12);
        assertTrue(received("POST /api/v1/series/s2/unlock"));
    }
}
