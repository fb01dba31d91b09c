/*
 * Drives the token store from the profile screen and checks what the user is credited. Each test
 * signs in, opens the buy screen and taps a package; the in-process billing store from `a_2.a_3.a`
 * answers every buy. That store refuses buys until `setApproving(true)` is called. When approving,
 * its buy intent already holds the purchase screen's answer, which the test hands back through
 * `onActivityResult` with request code 1618. Credit is checked through the receipt request the
 * harness server saw and through `UserSession`'s token count.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.a.a.a_2;
import com.cymelin.comics.activities.home.HomeActivity;
import com.cymelin.comics.activities.person.PersonActivity;
import com.cymelin.comics.activities.tokens.BuyTokensActivity;
import com.cymelin.comics.activities.tokens.TokenPackageView;
import com.cymelin.comics.session.Product;
import com.cymelin.comics.session.UserSession;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TokensTest extends AppHarness {

    /**
     * Signs in, then walks from the home screen to the profile and on to the buy-tokens screen,
     * returning that screen once it is open.
     */
    private BuyTokensActivity openBuyTokens() {
        signIn("ann", "lanterns");
        HomeActivity home = show(HomeActivity.class, null);
        // The profile button is clicked only after billing exists and a service connection is
        // bound, so a later tap on a package finds a store to ask.
        waitFor("billing connected and profile fetched", () -> AppManager.getInstance().billing != null
                && !shadowOf(home.getApplication()).getBoundServiceConnections().isEmpty()
                && home.findViewById(R.id.nav_profile).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.nav_profile).performClick();
        PersonActivity profile = openNext(home, PersonActivity.class);
        profile.findViewById(R.id.person_head_buy_tokens).performClick();
        return openNext(profile, BuyTokensActivity.class);
    }

    /**
     * The package views are collected under the screen's main layout, in the order `find` returns
     * them; the tests index into this list.
     */
    private static List<TokenPackageView> packages(Activity screen) {
        return find(screen.findViewById(R.id.buy_tokens_main_layout), TokenPackageView.class);
    }

    private static void tap(View view) {
        // Only an `ACTION_DOWN` at (1,1) is sent, so the tests rely on a single down event being
        // enough to start a buy.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Taps a package and returns what the store's purchase screen answers, or null when refused. */
    private Intent buy(BuyTokensActivity screen, int index) {
        ShadowActivity shadow = shadowOf(screen);
        // The last request is kept by reference, so a new buy is recognised by a different object,
        // not by comparing its contents.
        ShadowActivity.IntentSenderRequest before = shadow.getLastIntentSenderRequest();
        tap(packages(screen).get(index));
        // For up to three seconds the main looper is idled until a new request appears, because
        // the buy runs off the test's direct call path.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && shadow.getLastIntentSenderRequest() == before) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.yield();
        }
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        // No new request means the store answered `BILLING_UNAVAILABLE` and no buy intent was
        // started.
        if (request == before) {
            return null;
        }
        assertEquals(1618, request.requestCode);
        // The pending intent wraps the result `a_3` built at buy time, carrying `RESPONSE_CODE` 0
        // and the purchase JSON.
        PendingIntent pending = ((RoboIntentSender) request.intentSender).getPendingIntent();
        return shadowOf(pending).getSavedIntent();
    }

    /** Packages from the config; the store refuses unpaid, and an approved buy is credited. */
    @Test
    public void tokensAreBoughtThroughTheStore() {
        BuyTokensActivity screen = openBuyTokens();
        List<TokenPackageView> shown = packages(screen);
        // The second package shows a struck-through old amount of 40 and the orange box, while the
        // first does not show a best-deal label.
        assertEquals(2, shown.size());
        assertEquals("10", text(shown.get(0), R.id.tokens_view_tokens));
        assertEquals("tokens", text(shown.get(0), R.id.tokens_view_label));
        assertEquals("tokens, best deal!", text(shown.get(1), R.id.tokens_view_label));
        TextView old = (TextView) shown.get(1).findViewById(R.id.tokens_view_old_tokens);
        assertEquals("40", old.getText().toString());
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(R.drawable.rounded_orange_bg,
                shadowOf(shown.get(1).findViewById(R.id.tokens_view_box).getBackground()).getCreatedFromResId());
        assertEquals("First time purchase gets 5 extra tokens!", text(screen, R.id.tokens_purchase_bonus));

        assertNull("the store refuses an unpaid buy", buy(screen, 0));
        assertFalse(screen.isFinishing());

        // `approving` is a static flag, so it changes what the single store returned by `a_3.a`
        // answers to every caller.
        a_2.a_3.setApproving(true);
        Intent answer = buy(screen, 0);
        shadowOf(screen).callOnActivityResult(1618, Activity.RESULT_OK, answer);
        waitFor("tokens credited", screen::isFinishing);
        assertTrue(received("POST /api/v1/android_receipts"));
        assertEquals("4 + 10 + first-purchase bonus 5", 19, UserSession.getInstance().tokenCount);

        // A second buy in the same run is credited for its own purchase.
        PersonActivity profile = (PersonActivity) this.shown.get(1).get();
        profile.findViewById(R.id.person_head_buy_tokens).performClick();
        BuyTokensActivity again = openNext(profile, BuyTokensActivity.class);
        shadowOf(again).callOnActivityResult(1618, Activity.RESULT_OK, buy(again, 1));
        // The count goes from 19 to 69: package 1 adds 50, and no first-purchase bonus is added a
        // second time.
        waitFor("second buy credited", () -> again.isFinishing() && UserSession.getInstance().tokenCount == 69);
    }

    @Test
    public void eachCopyOfAProductIsANewPurchaseForItsScreen() {
        Product product = new Product();
        product.productId = "tokens_50";
        product.quantity = 50;
        product.bestDeal = true;
        product.oldTokenAmount = "40";
        // Each copy keeps the product's id and quantity but gets its own uuid, and the best-deal
        // flag and old amount are dropped.
        Product first = product.copyForActivity(null);
        Product second = product.copyForActivity(null);
        assertEquals("tokens_50", first.productId);
        assertEquals(50, first.quantity);
        assertNotEquals(first.uuid, second.uuid);
        assertFalse(first.bestDeal || first.hasOldTokenAmount());
    }

    /**
     * Builds a purchase screen answer by hand; with null purchase data, the `INAPP_PURCHASE_DATA`
     * extra is left out.
     */
    private static Intent answer(int responseCode, String purchaseData) {
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", responseCode);
        if (purchaseData != null) {
            data.putExtra("INAPP_PURCHASE_DATA", purchaseData);
        }
        return data;
    }

    @Test
    public void onlyTheAnswerToThisBuyIsConsumedAndSent() throws Exception {
        BuyTokensActivity screen = openBuyTokens();
        a_2.a_3.setApproving(true);
        Intent real = buy(screen, 1);
        String purchase = real.getStringExtra("INAPP_PURCHASE_DATA");
        org.json.JSONObject other = new org.json.JSONObject(purchase).put("developerPayload", "another-buy");

        // The first four answers carry another payload, no purchase data, a cancel, or an unknown
        // result; only the real answer may post a receipt.
        shadowOf(screen).callOnActivityResult(1618, Activity.RESULT_OK, answer(0, other.toString()));
        shadowOf(screen).callOnActivityResult(1618, Activity.RESULT_OK, answer(0, null));
        shadowOf(screen).callOnActivityResult(1618, Activity.RESULT_CANCELED, answer(1, null));
        shadowOf(screen).callOnActivityResult(1618, 5, answer(6, null));
        shadowOf(screen).callOnActivityResult(1618, Activity.RESULT_OK, real);
        waitFor("credited", screen::isFinishing);
        assertEquals(1, count("POST /api/v1/android_receipts"));
        assertEquals("4 + 50 + bonus 5", 59, UserSession.getInstance().tokenCount);
    }

    @Test
    public void purchasesLeftUnconsumedAreConsumedOnTheNextConnection() throws Exception {
        BuyTokensActivity screen = openBuyTokens();
        a_2.a_3.setApproving(true);
        buy(screen, 0);
        // The answer never came back; the next connection finds the purchase and consumes it.
        AppManager.getInstance().billing.onServiceConnected(null, null);
        waitFor("credited", () -> UserSession.getInstance().tokenCount == 19);
        assertTrue(received("POST /api/v1/android_receipts"));
        // The cast to String picks the owned-purchases overload; an empty item list shows the
        // purchase was consumed through `b`.
        assertEquals(0, a_2.a_3.a(null).a(3, "", "inapp", (String) null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
    }
}
