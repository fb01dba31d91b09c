/*
 * Drives the series and chapter screens: what the series screen shows and reports, how chapter
 * pages are sized and which rows follow them, resuming at the saved page, and buying a locked
 * chapter with tokens. Screens are reached through openSeriesFromHome, read and chapterRow, and
 * reading events go through EventTracker, whose flushes reach the harness server as JSON records
 * in server.trackings. One test records a reading and sends it before the series screen loads,
 * then later expects a record carrying the series id.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymelin.comics.activities.chapter.ChapterActivity;
import com.cymelin.comics.activities.chapter.PanelView;
import com.cymelin.comics.activities.heart.HeartActivity;
import com.cymelin.comics.activities.series.SeriesActivity;
import com.cymelin.comics.api.EventTracker;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.Series;
import com.cymelin.comics.session.UserSession;
import com.cymelin.comics.utils.ChapterStore;
import com.cymelin.comics.views.ChapterView;
import com.cymelin.comics.views.CreditView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends AppHarness {

    /** The series screen shows the series, its chapters and credits, and opens a chapter. */
    @Test
    public void seriesShowsChaptersAndCreditsAndOpensTheReader() {
        Chapter read = new Chapter();
        read.id = "c1";
        EventTracker.chapterOpened(read);
        EventTracker.flushEvents();
        // Waiting for exactly one record means that only the earlier reading has been sent when
        // the series screen loads.
        waitFor("earlier reading sent", () -> server.trackings.size() == 1);

        SeriesActivity series = openSeriesFromHome();
        assertEquals("Skyward Lanterns", text(series, R.id.series_title));
        assertTrue(text(series, R.id.series_description).startsWith("Two sisters"));
        ImageView image = (ImageView) series.findViewById(R.id.series_image);
        waitFor("series image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals("1", text(series, R.id.likes_view_text));

        // Rows run newest first: row 0 is still locked and shows the lock image, while row 3, the
        // first chapter, shows the tick; getCreatedFromResId tells which resource each drawable
        // came from.
        List<ChapterView> rows = find(series.findViewById(R.id.series_chapters), ChapterView.class);
        assertEquals("Ashes and Sparks", text(rows.get(0), R.id.chapter_view_title));
        assertEquals("The First Lantern", text(rows.get(3), R.id.chapter_view_title));
        assertEquals(R.mipmap.lock, shadowOf(((ImageView) rows.get(0).findViewById(R.id.chapter_view_lock_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.tick, shadowOf(((ImageView) rows.get(3).findViewById(R.id.chapter_view_lock_image)).getDrawable()).getCreatedFromResId());
        int opened = ContextCompat.getColor(series, R.color.chapterTitleColorOpened);
        assertEquals(opened, ((TextView) rows.get(3).findViewById(R.id.chapter_view_title)).getCurrentTextColor());
        // Row 3 uses the opened title colour and row 2 does not, so the colour marks a chapter
        // that was opened rather than one merely unlocked.
        assertTrue(opened != ((TextView) rows.get(2).findViewById(R.id.chapter_view_title)).getCurrentTextColor());

        List<CreditView> credits = find(series.findViewById(R.id.series_credits), CreditView.class);
        assertEquals(2, credits.size());
        assertEquals("Mira Vale", text(credits.get(0), R.id.credit_view_name));
        assertEquals("Colours", text(credits.get(1), R.id.credit_view_credit));

        EventTracker.flushEvents();
        // The records already include the earlier chapter reading, so the series record is picked
        // out by its series_id field.
        waitFor("series opened sent", () -> server.trackings.stream().anyMatch(
                t -> t.has("series_id") && t.get("series_id").getAsString().equals("s1")));

        chapterRow(series, "c2").performClick();
        ChapterActivity chapter = openNext(series, ChapterActivity.class);
        // The chapter screen is handed both the chapter and its series as serializable extras.
        assertEquals("c2", ((Chapter) chapter.getIntent().getSerializableExtra("Chapter")).id);
        assertEquals("s1", ((Series) chapter.getIntent().getSerializableExtra("Series")).id);
    }

    /** Pages fill the screen width below the nav bar, then the rows after an unlocked chapter. */
    @Test
    public void readerShowsPagesThenTheRowsAfterThemAndResumes() {
        SeriesActivity series = openSeriesFromHome();
        ChapterActivity chapter = read(series, "c1");
        RecyclerView pages = (RecyclerView) chapter.findViewById(R.id.chapter_recycler_view);

        int width = chapter.getResources().getDisplayMetrics().widthPixels;
        PanelView first = (PanelView) pages.getChildAt(0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) first.getLayoutParams();
        assertEquals(width, params.width);
        // The height scales 900 by the ratio of screen width to 600, in float before truncating:
        // on a 480-pixel-wide screen 480/600 = 0.8, giving 900 × 0.8 = 720.
        assertEquals((int) (900 * ((float) width / 600)), params.height);
        // The top margin equals the nav bar height, so the first page starts below the bar rather
        // than under it.
        assertEquals(chapter.getResources().getDimensionPixelSize(R.dimen.nav_bar_height), params.topMargin);
        waitFor("page image", () -> first.getDrawable() instanceof BitmapDrawable);

        // 3 pages, like row, creators title, 1 credit, next chapter title, next chapter (c2).
        RecyclerView.Adapter<?> adapter = pages.getAdapter();
        // 3 + 1 + 1 + 1 + 1 + 1 = 8 rows.
        assertEquals(8, adapter.getItemCount());
        // Position 7 is the last row; bringing it into view binds the next-chapter row, which must
        // point at c2.
        pages.scrollToPosition(7);
        waitFor("last rows", () -> find(pages, ChapterView.class).size() == 1);
        assertEquals("c2", find(pages, ChapterView.class).get(0).getChapter().id);
        assertEquals("Mira Vale", text(find(pages, CreditView.class).get(0), R.id.credit_view_name));

        // Reading the second page saves it; the next opening goes past it.
        ((LinearLayoutManager) pages.getLayoutManager()).scrollToPositionWithOffset(1, 0);
        waitFor("second page first", () -> ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition() == 1);
        pages.fling(0, 3000);
        assertEquals(2, ChapterStore.getSavedPage("c1"));
        // The first reader is closed before the chapter is opened again, and the new one starts at
        // the stored position 2.
        chapter.finish();
        ChapterActivity again = read(series, "c1");
        RecyclerView reopened = (RecyclerView) again.findViewById(R.id.chapter_recycler_view);
        waitFor("resumed", () -> ((LinearLayoutManager) reopened.getLayoutManager()).findFirstVisibleItemPosition() == 2);
    }

    /** A locked chapter offers a purchase; buying it spends tokens, unlocks and shows the heart. */
    @Test
    public void lockedChapterIsBoughtWithTokens() {
        SeriesActivity series = openSeriesFromHome();
        signIn("ann", "lanterns");
        // Sign-in happens after the series screen is shown; the profile button showing is the sign
        // that this screen has picked up the session.
        waitFor("profile button", () -> series.findViewById(R.id.nav_profile).getVisibility() == View.VISIBLE);
        ChapterActivity chapter = read(series, "c3");
        RecyclerView pages = (RecyclerView) chapter.findViewById(R.id.chapter_recycler_view);
        assertEquals("a locked chapter shows its preview only", 1, pages.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, chapter.findViewById(R.id.buy_prompt_layout).getVisibility());
        assertEquals("Chapter cost: 3 tokens", text(chapter, R.id.buy_prompt_cost));
        // With a balance of 4 and a cost of 3, buying leaves 4 − 3 = 1, the token count checked
        // after the unlock.
        assertEquals("Your balance: 4 tokens", text(chapter, R.id.buy_prompt_balance));
        assertEquals("Buy chapter", text(chapter, R.id.buy_prompt_button));

        chapter.findViewById(R.id.buy_prompt_button).performClick();
        // Unlocking replaces the single preview row with the full chapter's 7 rows without
        // reopening the screen.
        waitFor("unlocked pages", () -> pages.getAdapter().getItemCount() == 7);
        assertTrue(received("POST /api/v1/chapters/c3/unlock"));
        assertEquals(1, UserSession.getInstance().tokenCount);
        assertEquals(View.GONE, chapter.findViewById(R.id.buy_prompt_layout).getVisibility());
        // After buying, the heart screen is opened next from the chapter screen.
        assertNotNull(openNext(chapter, HeartActivity.class));
        // The series screen behind updates its own row to unlocked, so the wait is on that row,
        // and only then is its tick checked.
        waitFor("series row unlocked", () -> !chapterRow(series, "c3").getChapter().locked);
        assertEquals(R.mipmap.tick, shadowOf(((ImageView) chapterRow(series, "c3").findViewById(R.id.chapter_view_lock_image)).getDrawable()).getCreatedFromResId());
    }
}
