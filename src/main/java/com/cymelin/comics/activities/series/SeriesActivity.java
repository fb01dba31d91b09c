/*
 * Shows one series loaded by id from ApiClient and keeps its chapter rows current when a chapter
 * is unlocked. onCreate takes the id from the intent, registers a local receiver for
 * "ChapterUnlockSuccess", shows the progress dialog and requests the series. The result callback
 * hides the dialog and calls showSeries, which fills the text, image, likes, chapter rows and
 * credit rows. The receiver relies on the chapter rows being in the same order as series.chapters,
 * and onDestroy unregisters it.
 */
package com.cymelin.comics.activities.series;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.BaseActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.api.EventTracker;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.ComponentItem;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.session.Series;
import com.cymelin.comics.utils.ResultCallback;
import com.cymelin.comics.views.ChapterView;
import com.cymelin.comics.views.CreditView;
import com.cymelin.comics.views.LikesView;

/**
 * A series' page: image, title, description, likes, one row per chapter and one per credit. It is
 * opened with a "HomeTierItem" linking to the series, or with the "Series" itself.
 */
public class SeriesActivity extends BaseActivity {

    private Series series;
    private LinearLayout chaptersLayout;

    /**
     * Replaces a matching chapter both in series.chapters and in its row. The same index i is used
     * for both, which holds because showSeries adds exactly one row per chapter, in list order.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Chapter unlocked = (Chapter) intent.getSerializableExtra("Chapter");
            // Until loadSeries returns, series is null and there are no rows to update, so early
            // broadcasts are dropped. An intent without a Chapter extra is dropped as well.
            if (series == null || unlocked == null) {
                return;
            }
            // Every row is checked, so if two rows share an id, both are updated.
            for (int i = 0; i < chaptersLayout.getChildCount(); i++) {
                ChapterView row = (ChapterView) chaptersLayout.getChildAt(i);
                if (row.getChapter().id.equals(unlocked.id)) {
                    series.chapters.set(i, unlocked);
                    row.bind(unlocked, series);
                }
            }
        }
    };

    private void showSeries(Series result) {
        series = result;
        EventTracker.seriesOpened(series);

        ((TextView) findViewById(R.id.series_title)).setText(series.title);
        ((TextView) findViewById(R.id.series_description)).setText(series.description);

        final ImageView image = (ImageView) findViewById(R.id.series_image);
        // The bitmap arrives later through the callback. The ImageView is captured as final so the
        // callback can set it.
        ApiClient.getInstance().loadImage(series.detailImage.url, new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                image.setImageBitmap(bitmap);
            }
        });

        LikesView likesView = new LikesView(this);
        ((RelativeLayout) findViewById(R.id.series_likes)).addView(likesView);
        likesView.bind(series);

        // Clearing first keeps the rows one-to-one with series.chapters, which the unlock receiver
        // indexes by position.
        chaptersLayout.removeAllViews();
        for (Chapter chapter : series.chapters) {
            ChapterView row = new ChapterView(this);
            row.bind(chapter, series);
            chaptersLayout.addView(row);
        }

        LinearLayout creditsLayout = (LinearLayout) findViewById(R.id.series_credits);
        for (Person person : series.credits) {
            CreditView row = new CreditView(this);
            row.setPerson(person);
            creditsLayout.addView(row);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        setupNavBar();
        setupBackButton();
        updateRegisterButton();

        chaptersLayout = (LinearLayout) findViewById(R.id.series_chapters);

        ComponentItem item = (ComponentItem) getIntent().getSerializableExtra("HomeTierItem");
        Series opened = (Series) getIntent().getSerializableExtra("Series");
        // A HomeTierItem extra takes priority. Without it, the Series extra must be present, since
        // its id is read directly.
        String seriesId = item != null ? item.seriesId : opened.id;

        // Registered before the load starts, so a broadcast during loading reaches the receiver,
        // which ignores it until series is set.
        LocalBroadcastManager.getInstance(this).registerReceiver(unlockReceiver, new IntentFilter("ChapterUnlockSuccess"));

        showProgressDialog();
        ApiClient.getInstance().loadSeries(seriesId, new ResultCallback<Series>() {
            @Override
            public void onResult(Series result) {
                hideProgressDialog();
                showSeries(result);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }
}
