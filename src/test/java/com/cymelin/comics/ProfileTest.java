/*
 * Drives the person screen through its real views under Robolectric: signing in with fixture
 * accounts, opening one's own profile from home, switching its tabs, liking a creator, editing the
 * nickname and bio, working the settings drawer down to signing out, unblocking a user and
 * checking where avatars come from. Most tests start from openOwnProfile, which also stores the
 * home screen it opened in the home field, or from openSeriesFromHome. Assertions compare shown
 * text and visibility, and check request lines such as "PUT /api/v1/person" against those the
 * harness's server recorded.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cymelin.comics.activities.blocked.BlockedActivity;
import com.cymelin.comics.activities.comments.CommentsActivity;
import com.cymelin.comics.activities.home.HomeActivity;
import com.cymelin.comics.activities.person.EditMeActivity;
import com.cymelin.comics.activities.person.PersonActivity;
import com.cymelin.comics.activities.series.SeriesActivity;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.UserSession;
import com.cymelin.comics.utils.RoundedBitmapDrawable;
import com.cymelin.comics.views.CommentView;
import com.cymelin.comics.views.CreditView;
import com.cymelin.comics.views.SeriesItemView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppHarness {

    private HomeActivity home;

    /**
     * Signs in before home is shown, then waits for the profile button to become visible before
     * clicking it; the person screen it returns has already drawn its head, judged by the name
     * view being found.
     */
    private PersonActivity openOwnProfile(String name, String password) {
        signIn(name, password);
        home = show(HomeActivity.class, null);
        waitFor("profile button", () -> home.findViewById(R.id.nav_profile).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.nav_profile).performClick();
        PersonActivity profile = openNext(home, PersonActivity.class);
        waitFor("head", () -> profile.findViewById(R.id.person_name) != null);
        return profile;
    }

    /**
     * Clicks a tab and waits until the shared person list holds exactly count rows of the given
     * view class; a count of 0 is met as soon as no such row is found.
     */
    private void tab(PersonActivity profile, int id, Class<? extends View> rows, int count) {
        profile.findViewById(id).performClick();
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.person_recycler_view);
        waitFor("tab rows", () -> find(list, rows).size() == count);
    }

    /** One's own profile head, its tabs, and a creator's profile liked. */
    @Test
    public void profileShowsHeadAndTabsAndAPersonCanBeLiked() {
        PersonActivity profile = openOwnProfile("ann", "lanterns");
        assertEquals("ann lee", text(profile, R.id.person_name));
        // The register button is hidden on one's own profile while signed in; StartTest sees it
        // visible with nobody signed in.
        assertEquals(View.GONE, profile.findViewById(R.id.nav_register_button).getVisibility());
        assertEquals("4 tokens", text(profile, R.id.person_head_tokens));
        // Every owner-only control must show here: buying tokens, editing the name, the
        // linked-account control and editing the bio; the creator's profile further down hides the
        // buy-tokens control.
        for (int control : new int[]{R.id.person_head_buy_tokens, R.id.person_edit_name_button, R.id.person_facebook, R.id.person_edit_bio_button}) {
            assertEquals(View.VISIBLE, profile.findViewById(control).getVisibility());
        }
        assertEquals("Reads everything twice.", text(profile, R.id.person_info_text));

        // On one's own profile the collections tab is labelled "Collection" and lists 2 series; on
        // a creator's profile the same tab reads "Works" and lists 1.
        tab(profile, R.id.person_nav_collections, SeriesItemView.class, 2);
        assertEquals("Collection", text(profile.findViewById(R.id.person_nav_collections), R.id.icon_text_view_text));
        // Clicking the second row needs at least two rows, which the tab wait has just made sure
        // of; it must open the series screen.
        find(profile.findViewById(R.id.person_recycler_view), SeriesItemView.class).get(1).performClick();
        openNext(profile, SeriesActivity.class);
        // No comments are listed on one's own profile, yet the entry box still shows.
        tab(profile, R.id.person_nav_comments, CommentView.class, 0);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.comment_entry_layout).getVisibility());

        // A creator's profile, opened from a credit: works, comments, a like.
        SeriesActivity series = openSeriesFromHome();
        find(series.findViewById(R.id.series_credits), CreditView.class).get(0).performClick();
        PersonActivity creator = openNext(series, PersonActivity.class);
        assertEquals(View.GONE, creator.findViewById(R.id.person_head_buy_tokens).getVisibility());
        View like = creator.findViewById(R.id.person_nav_like);
        // ann already likes Mira: a tap takes the like back, another gives it again.
        assertEquals("2", text(like, R.id.icon_text_view_text));
        like.performClick();
        assertEquals("1", text(like, R.id.icon_text_view_text));
        waitFor("unlike sent", () -> received("DELETE /api/v1/people/p1/like"));
        like.performClick();
        assertEquals("2", text(like, R.id.icon_text_view_text));
        waitFor("like sent", () -> received("POST /api/v1/people/p1/like"));
        tab(creator, R.id.person_nav_collections, SeriesItemView.class, 1);
        assertEquals("Works", text(creator.findViewById(R.id.person_nav_collections), R.id.icon_text_view_text));
        tab(creator, R.id.person_nav_comments, CommentView.class, 1);
        assertEquals("Your colours are great.", text(find(creator.findViewById(R.id.person_recycler_view), CommentView.class).get(0), R.id.comment_text));
        // Pressing the keyboard's done action posts the text; the list growing from 1 to 2 comment
        // rows shows the new comment was added.
        EditText entry = (EditText) creator.findViewById(R.id.comment_entry_text);
        entry.setText("Lovely lanterns.");
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("posted comment listed", () -> find(creator.findViewById(R.id.person_recycler_view), CommentView.class).size() == 2);
    }

    /**
     * Opens the editor from the given button, types the value and presses done, then waits only
     * for the editor to finish; each caller checks the new text on the profile itself.
     */
    private void edit(PersonActivity profile, int button, String value) {
        profile.findViewById(button).performClick();
        EditMeActivity editor = openNext(profile, EditMeActivity.class);
        ((EditText) editor.findViewById(R.id.edit_me_text)).setText(value);
        editor.findViewById(R.id.edit_me_done_button).performClick();
        waitFor("saved", editor::isFinishing);
    }

    /** The nickname and the bio are edited, saved to the server and shown. */
    @Test
    public void nicknameAndBioAreEditedAndShown() {
        PersonActivity profile = openOwnProfile("ann", "lanterns");
        edit(profile, R.id.person_edit_name_button, "Ann Lee");
        waitFor("name shown", () -> text(profile, R.id.person_name).equals("Ann Lee"));
        edit(profile, R.id.person_edit_bio_button, "Reads on the train.");
        waitFor("bio shown", () -> text(profile, R.id.person_info_text).equals("Reads on the train."));
        // Two edits must give exactly two PUT requests, so the name and the bio are saved by one
        // request each.
        assertTrue(server.requests.stream().filter(r -> r.equals("PUT /api/v1/person")).count() == 2);
    }

    /** The settings drawer of one's own profile, down to signing out. */
    @Test
    public void settingsDrawerOpensItsPagesAndSignsOut() {
        PersonActivity profile = openOwnProfile("ann", "lanterns");
        DrawerLayout drawer = (DrawerLayout) profile.findViewById(R.id.drawer_layout);
        // While signed in the end drawer is unlocked; signing out further down locks it closed.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.END));
        profile.findViewById(R.id.nav_settings).performClick();
        // The drawer slides open frame by frame; each frame settles it further.
        for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(Gravity.END); frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        ListView items = (ListView) profile.findViewById(R.id.drawer_list);
        // There are 6 items; getView with a null convert view builds a fresh row for the last item
        // (index 5), whose extra text shows the app version "1.0 (1)".
        assertEquals(6, items.getCount());
        assertEquals("1.0 (1)", text(items.getAdapter().getView(5, null, items), R.id.settings_item_supp));

        // Each of the first four items starts an intent: the blocked-users screen is named by its
        // component class, while the other three carry only a data URI, two web pages and a mail
        // address, so the URI is recorded instead.
        String[] opened = new String[4];
        for (int i = 0; i < 4; i++) {
            items.performItemClick(null, i, items.getItemIdAtPosition(i));
            Intent intent = shadowOf(profile).getNextStartedActivity();
            opened[i] = intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent.getData());
        }
        assertEquals(BlockedActivity.class.getName(), opened[0]);
        assertEquals("https://reader.example/terms?display=android_app", opened[1]);
        assertEquals("https://reader.example/privacy?display=android_app", opened[2]);
        assertEquals("mailto:support@reader.example", opened[3]);

        // Item 4 signs out: the session is logged out and the drawer locked at once, while the
        // DELETE request and the profile closing are waited for.
        items.performItemClick(null, 4, items.getItemIdAtPosition(4));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.END));
        waitFor("signed out", () -> received("DELETE /api/v1/login") && profile.isFinishing());

        // After signing out, a chapter's comments still open for reading.
        Chapter chapter = new Chapter();
        chapter.id = "c1";
        CommentsActivity comments = show(CommentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("Chapter", chapter));
        waitFor("comments", () -> find(comments.findViewById(R.id.comments_recycler_view), CommentView.class).size() == 3);
        assertEquals(View.GONE, comments.findViewById(R.id.comment_entry_layout).getVisibility());
    }

    /** The blocked users list, and unblocking one. */
    @Test
    public void blockedUsersAreListedAndUnblocked() {
        // The second fixture account has two blocked users.
        PersonActivity profile = openOwnProfile("mira", "valleys");
        profile.findViewById(R.id.nav_settings).performClick();
        ListView items = (ListView) profile.findViewById(R.id.drawer_list);
        // performItemClick calls the list's item listener directly, so the blocked screen opens
        // without waiting for the drawer to slide open.
        items.performItemClick(null, 0, items.getItemIdAtPosition(0));
        BlockedActivity blocked = openNext(profile, BlockedActivity.class);
        ListView list = (ListView) blocked.findViewById(R.id.blocked_list);
        waitFor("blocked list", () -> list.getCount() == 2);
        // A row built by the adapter carries a working unblock button; clicking it drops the list
        // from 2 rows to 1, and the one left is the other user.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Loud Larry", text(first, R.id.blocked_name));
        first.findViewById(R.id.blocked_button).performClick();
        waitFor("unblocked", () -> list.getCount() == 1);
        assertEquals("ann lee", text(list.getAdapter().getView(0, null, list), R.id.blocked_name));
    }

    /** An avatar comes from its image URL, else Facebook, else the bundled one with initials. */
    @Test
    public void avatarsComeFromImageFacebookOrTheBundledSet() {
        // The first credit has an image URL served by the test server, and the second has none but
        // a linked account, so its avatar is neither a bitmap nor initials.
        SeriesActivity series = openSeriesFromHome();
        CreditView mira = find(series.findViewById(R.id.series_credits), CreditView.class).get(0);
        CreditView jon = find(series.findViewById(R.id.series_credits), CreditView.class).get(1);
        waitFor("image avatar", () -> mira.findViewById(R.id.avatar_image_view).getBackground() instanceof RoundedBitmapDrawable);
        assertTrue(received("GET /images/avatar_mira.png"));
        // Jon has no image but a Facebook id: his picture is asked of Facebook, not the bundled set.
        assertFalse(jon.findViewById(R.id.avatar_image_view).getBackground() instanceof RoundedBitmapDrawable);
        assertEquals("", text(jon, R.id.avatar_text));

        PersonActivity ann = openOwnProfile("ann", "lanterns");
        // The bundled avatar is also a RoundedBitmapDrawable, so it is the initials text that sets
        // it apart from an image avatar.
        assertTrue(ann.findViewById(R.id.avatar_image_view).getBackground() instanceof RoundedBitmapDrawable);
        assertEquals("AE", text(ann, R.id.avatar_text));
    }
}
