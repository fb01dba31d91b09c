/*
 * Displays one chapter's pages as a vertical scrolling list, with a purchase prompt when the
 * chapter is locked. The Chapter and Series arrive as intent extras, and onCreate loads the
 * chapter's panels through ApiClient. showPanels then builds a fresh ChapterRecyclerAdapter,
 * restores the saved reading position and refreshes the buy prompt. A scroll listener records the
 * page being read, the buy button routes to registration, token purchase or a chapter or series
 * purchase, and a completed purchase reloads the panels. Profile and token balance broadcasts
 * rebuild the list, and a balance update also opens HeartActivity.
 */
package com.cymelin.comics.activities.chapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.BaseActivity;
import com.cymelin.comics.activities.heart.HeartActivity;
import com.cymelin.comics.activities.register.RegisterActivity;
import com.cymelin.comics.activities.tokens.BuyTokensActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.api.EventTracker;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.Page;
import com.cymelin.comics.session.Series;
import com.cymelin.comics.session.UserSession;
import com.cymelin.comics.utils.ActionCallback;
import com.cymelin.comics.utils.PreCachingLayoutManager;
import com.cymelin.comics.utils.ResultCallback;
import logging.core.Logger;

public class ChapterActivity extends BaseActivity implements View.OnClickListener {

    private Series series;
    private Chapter chapter;

    private RecyclerView panelRecycler;
    private LinearLayoutManager layoutManager;

    /**
     * Holds the id of the last page recorded, so settling again on the same page does not save or
     * track it twice.
     */
    private String lastPanelId = "";

    // Buy Layout
    private LinearLayout buyPrompt;
    private Button buyButton;

    /**
     * Attaches the listener that saves reading progress. It reads chapter at scroll time, so it
     * sees the chapter that each reload puts in place.
     */
    private void createDrawerOpenListener() {
        panelRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only the settling state, after a fling is released, triggers a check, and
                // dragging or idle states do not.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    int i = layoutManager.findFirstVisibleItemPosition();
                    // An index at or past the last page records the last page. With 10 pages, an
                    // index of 9 or more records page 9.
                    i = Math.min(i, chapter.pages.size() - 1);

                    Page atPage = chapter.pages.get(i);
                    if (!lastPanelId.equals(atPage.id)) {
                        lastPanelId = atPage.id;
                        Chapter.saveCurrentPage(chapter, atPage);
                        EventTracker.chapterRead(atPage);
                    }
                }
            }
        });
    }

    /**
     * Shows a progress dialog, fetches the chapter with its panels and swaps the result into
     * chapter before drawing it, and showPanels hides the dialog. Purchases call this again so the
     * newly unlocked pages appear.
     */
    private void createRegisterListener() {
        showProgressDialog();
        ApiClient.getInstance().loadChapterPanels(chapter, new ResultCallback<Chapter>() {
            @Override
            public void onResult(Chapter result) {
                chapter = result;
                showPanels();
            }
        });
    }

    private void showPanels() {
        hideProgressDialog();

        // A new adapter is built each time, so a reload or broadcast redraws every row from the
        // current chapter and series.
        ChapterRecyclerAdapter adapter = new ChapterRecyclerAdapter(chapter, series);
        panelRecycler.setAdapter(adapter);

        if (chapter.hasPages()) {
            EventTracker.chapterOpened(chapter);
        }

        // Example: with pages of displayOrder 1 to 10 and a saved key of 4, the loop leaves i at
        // 4, which is the page with displayOrder 5. If every page is at or below the key, i equals
        // the page count. A key of 0 or less skips scrolling, so the list opens at the top.
        int sort_key = Chapter.sortKey(chapter);
        if (sort_key > 0) {
            // Position of the first page past the saved sort key
            int i = 0;
            for (Page p : chapter.pages) {
                if (p.displayOrder > sort_key) {
                    break;
                }
                i++;
            }
            panelRecycler.scrollToPosition(i);
        }

        updateBuyPrompt();
    }

    private void updateBuyPrompt() {

        // The prompt view is looked up once and then kept.
        if (buyPrompt == null) {
            buyPrompt = (LinearLayout) findViewById(R.id.buy_prompt_layout);
        }

        // The prompt is hidden first, so an unlocked chapter, for instance after a purchase, drops
        // it.
        buyPrompt.setVisibility(View.GONE);
        if (chapter.locked) {
            buyPrompt.setVisibility(View.VISIBLE);

            String suffix = " " + getResources().getString(R.string.tokens);

            TextView cost = (TextView) findViewById(R.id.buy_prompt_cost);
            // A series that must be bought whole shows the series price, and any other series
            // shows the chapter price.
            if (series.requiresFullPurchase()) {
                cost.setText(getResources().getString(R.string.series_cost) + " " + series.tokenCost + suffix);
            } else {
                cost.setText(getResources().getString(R.string.chapter_cost) + " " + chapter.tokenCost + suffix);
            }

            TextView balance = (TextView) findViewById(R.id.buy_prompt_balance);
            balance.setText(getResources().getString(R.string.your_balance) + " " + UserSession.getInstance().tokenCount + suffix);

            buyButton = (Button) findViewById(R.id.buy_prompt_button);
            // The label checks run in the same order as onClick. Example: a logged-in user with 5
            // tokens, a chapter costing 3 and no full-series rule gives needsTokens false and
            // canBuyChapter true, so the label is buy chapter. When none of the first three checks
            // hold, the label falls through to buy series.
            String buttonLabel = (needsRegistration())
                    ? getResources().getString(R.string.register)
                    : (needsTokens())
                        ? getResources().getString(R.string.buy_tokens)
                        : (canBuyChapter())
                            ? getResources().getString(R.string.buy_chapter)
                            : getResources().getString(R.string.buy_series)
                            ;
            buyButton.setText(buttonLabel);
            // The activity itself handles the click and tells the button apart by comparing the
            // view with buyButton.
            buyButton.setOnClickListener(this);
        }
    }

    private boolean needsRegistration() {
        return !UserSession.getInstance().isLoggedIn();
    }

    /**
     * The series clause, for a series that must be bought whole, is checked whether or not the
     * user is logged in.
     */
    private boolean needsTokens() {
        return (UserSession.getInstance().isLoggedIn() && chapter.tokenCost > UserSession.getInstance().tokenCount)
            || (series.requiresFullPurchase() && series.tokenCost > UserSession.getInstance().tokenCount);
    }

    /**
     * Applies only to series sold chapter by chapter, while canBuySeries requires the
     * full-purchase rule, so at most one of the two is true.
     */
    private boolean canBuyChapter() {
        return !series.requiresFullPurchase() && UserSession.getInstance().isLoggedIn() && chapter.tokenCost <= UserSession.getInstance().tokenCount;
    }

    private boolean canBuySeries() {
        return series.requiresFullPurchase() && UserSession.getInstance().isLoggedIn() && series.tokenCost <= UserSession.getInstance().tokenCount;
    }

    @Override
    public void onClick(View view) {
        if (view == buyButton) {

            // The branches follow the same order as the button label, so a click does what the
            // button says.
            if (needsRegistration()) {
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
            } else if (needsTokens()) {
                Intent intent = new Intent(this, BuyTokensActivity.class);
                startActivity(intent);
            } else if (canBuyChapter()) {
                // On completion the chapter is reloaded, which refreshes locked, the pages and the
                // prompt.
                ApiClient.getInstance().buyChapter(chapter, new ActionCallback() {
                    @Override
                    public void onComplete() {
                        createRegisterListener();
                    }
                });
            } else if (canBuySeries()) {
                ApiClient.getInstance().buySeries(series, chapter, new ActionCallback() {
                    @Override
                    public void onComplete() {
                        createRegisterListener();
                    }
                });
            }
        }
    }

    /**
     * One receiver serves both actions, and either one rebuilds the list from the current chapter.
     */
    private BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("ProfileUpdate") || action.equals("TokenBalanceUpdated")) {
                showPanels();
            }

            // A balance update also opens HeartActivity on top of this screen.
            if (action.equals("TokenBalanceUpdated")) {
                Intent newIntent = new Intent(ChapterActivity.this, HeartActivity.class);
                startActivity(newIntent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must come before any content is set, so it runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chapter);
        Logger.log("###### ChapterActivity.onCreate()");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        panelRecycler = (RecyclerView) findViewById(R.id.chapter_recycler_view);
        panelRecycler.setVerticalScrollBarEnabled(true);
        // Keeps up to two rows that scroll off screen cached for reuse.
        panelRecycler.setItemViewCacheSize(2);
        layoutManager = new PreCachingLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        panelRecycler.setLayoutManager(layoutManager);
        // The scroll listener is attached once here and is not re-added when showPanels swaps
        // adapters.
        createDrawerOpenListener();

        LocalBroadcastManager.getInstance(this).registerReceiver(
                profileReceiver,
                new IntentFilter("ProfileUpdate"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                profileReceiver,
                new IntentFilter("TokenBalanceUpdated"));

        // chapter and series must be set before createRegisterListener, which sends chapter to
        // ApiClient and later builds the adapter from both.
        chapter = (Chapter) getIntent().getSerializableExtra("Chapter");
        series = (Series) getIntent().getSerializableExtra("Series");
        createRegisterListener();

        setupNavBar();
        setupOverlayNavBar();
        setupBackButton();
    }

    @Override
    protected void onDestroy() {
        Logger.log("###### ChapterActivity.onDestroy()");
        // One unregister call removes the receiver from both filters registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
        super.onDestroy();
    }
}
