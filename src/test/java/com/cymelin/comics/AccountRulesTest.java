/*
 * Unit checks of account and profile rules, run under Robolectric on AppHarness. They cover how
 * UserSession merges login responses and clears on sign-out, how Person parses credit and reader
 * JSON, how initials are formed, and how many rows and which view types each profile tab adapter
 * reports.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.cymelin.comics.activities.person.CollectionsAdapter;
import com.cymelin.comics.activities.person.CommentsAdapter;
import com.cymelin.comics.activities.person.InfoAdapter;
import com.cymelin.comics.session.Comment;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.session.Series;
import com.cymelin.comics.session.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AppHarness {

    @Test
    public void sessionTakesTokensAndUserFieldsFromLoginResponses() throws Exception {
        UserSession session = UserSession.getInstance();
        // Here the token sits only under login.api_token, and "tokens": 4 sets tokenCount.
        session.updateFromJson(new JSONObject("{'login':{'api_token':'nested'},'user':{'id':'u1','username':'ann','email':'a@x','tokens':4}}"));
        assertEquals("nested", session.getApiToken());
        assertTrue(session.isLoggedIn());
        assertEquals(4, session.tokenCount);

        // When api_token appears at both levels, the top-level value wins. An empty or missing
        // user field keeps the earlier value, so id and name stay u1 and ann while email changes
        // to b@x.
        session.updateFromJson(new JSONObject("{'login':{'api_token':'inner'},'api_token':'outer','user':{'username':'','email':'b@x'}}"));
        assertEquals("outer", session.getApiToken());
        assertEquals("u1", session.getUserId());
        assertEquals("ann", session.getUserName());
        assertEquals("b@x", session.getUserEmail());
        assertEquals("a response without tokens keeps the count", 4, session.tokenCount);
    }

    @Test
    public void loggedInNeedsIdNameAndEmailAndSignOutClearsAll() {
        UserSession session = UserSession.getInstance();
        session.setUserId("u1");
        session.setUserName("ann");
        // Id and name alone are not enough; isLoggedIn also needs the email.
        assertFalse(session.isLoggedIn());
        session.setUserEmail("a@x");
        assertTrue(session.isLoggedIn());

        session.tokenCount = 9;
        Person.getCurrentUser().nickname = "ann";
        // clear() also resets the current user's Person, so nickname and avatar url become empty
        // strings.
        session.clear();
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getApiToken());
        assertEquals(0, session.tokenCount);
        assertEquals("", Person.getCurrentUser().nickname);
        assertEquals("", Person.getCurrentUser().avatar.url);
    }

    @Test
    public void personParsingUnwrapsCreditsAndKeepsValuesForEmptyFields() throws Exception {
        // A credit entry wraps the person: display_order and credit come from the outer object,
        // the other values from person.
        Person credit = Person.fromJson(new JSONObject("{'display_order':2,'credit':'Colours','person':"
                + "{'id':'p2','nickname':'Jon','type':'creator','assets':[{'url':'x','target':'cover'},{'url':'a.png','target':'avatar'}],"
                + "'credited_on':[{'id':'s1','assets':[]}],'comments_count':3}}"));
        assertEquals(2, credit.displayOrder);
        assertEquals("Colours", credit.credit);
        assertEquals("p2", credit.id);
        assertTrue(credit.creator);
        // Only the asset whose target is avatar is used; the cover asset listed first is skipped.
        assertEquals("a.png", credit.avatar.url);
        assertEquals("s1", credit.creditedSeries.get(0).id);
        assertEquals(3, credit.profileCommentCount);

        Person reader = Person.fromJson(new JSONObject("{'id':'p3','type':'reader','nickname':'','avatar_file_name':''}"));
        assertFalse(reader.creator);
        assertEquals("", reader.nickname);
        // An empty avatar_file_name is replaced by one of avatar_bg_1 to avatar_bg_24, so any of
        // them passes.
        assertTrue(reader.avatarFileName.matches("avatar_bg_([1-9]|1[0-9]|2[0-4])"));
        // A missing type counts as not a creator.
        assertFalse(Person.fromJson(new JSONObject("{'id':'p'}")).creator);
    }

    @Test
    public void initialsTakeTheFirstAndLastLetters() {
        Person person = new Person();
        // Each case pairs a nickname with the first and last letters of the whole string,
        // upper-cased. "ann lee" gives A and E, "a b c" gives A and C, and an empty nickname gives
        // an empty string.
        String[][] cases = {{"ann lee", "AE"}, {"maria", "MA"}, {"jo", "JO"}, {"", ""}, {"a b c", "AC"}};
        for (String[] c : cases) {
            person.nickname = c[0];
            assertEquals(c[0], c[1], person.getInitials());
        }
    }

    @Test
    public void profileTabsHaveTheHeadThenTheirRows() {
        Person person = new Person();
        person.series.add(new Series());
        person.creditedSeries.add(new Series());
        person.creditedSeries.add(new Series());
        person.getComments().add(new Comment());
        // For this person, the info tab reports a head row of type 0 followed by one row of type
        // 1.
        InfoAdapter info = new InfoAdapter(person, null);
        assertEquals(2, info.getItemCount());
        assertEquals(0, info.getItemViewType(0));
        assertEquals(1, info.getItemViewType(1));

        // With the same lists, collections reports 2 rows for a reader and 3 once the person is a
        // creator.
        assertEquals(2, new CollectionsAdapter(person, null).getItemCount());
        person.creator = true;
        assertEquals(3, new CollectionsAdapter(person, null).getItemCount());

        CommentsAdapter comments = new CommentsAdapter(person, null);
        // Comments reports the head, one row for the single comment, and a padding row of type 2.
        assertEquals(3, comments.getItemCount());
        assertEquals(1, comments.getItemViewType(1));
        assertEquals("the padding row", 2, comments.getItemViewType(2));
    }
}
