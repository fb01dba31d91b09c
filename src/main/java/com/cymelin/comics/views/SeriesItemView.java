/*
 * A row with a cover image and a title for one Series. setSeries fills it and starts an
 * asynchronous cover load. A click opens SeriesActivity with the series as the "Series" extra.
 */
package com.cymelin.comics.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.series.SeriesActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.Series;
import com.cymelin.comics.utils.ResultCallback;

/**
 * Row for one series in a profile's collection or works: cover and title; a tap opens the series.
 */
public class SeriesItemView extends LinearLayout implements View.OnClickListener
{
    private Series series;

    public SeriesItemView(Context context)
    {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // These padding values are raw pixels, not scaled by density.
        setPadding(16, 8, 16, 8);
        LayoutInflater.from(context).inflate(R.layout.view_series_item, this, true);
        setOnClickListener(this);
    }

    public void setSeries(Series s)
    {
        series = s;
        ((TextView)findViewById(R.id.series_item_title)).setText(s.title);

        final ImageView cover = (ImageView)findViewById(R.id.series_item_image);
        // Clears the old cover at once, so a reused row does not show the previous series while
        // the new image loads.
        cover.setImageBitmap(null);
        ApiClient.getInstance().loadImage(s.smallSquareImage.url, new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                // If setSeries ran again before this image arrived, series now points to another
                // object and the late bitmap is dropped. The check compares references, not ids.
                if (series == s) {
                    cover.setImageBitmap(result);
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        Intent myIntent = new Intent(getContext(), SeriesActivity.class);
        // SeriesActivity reads this extra's id when no HomeTierItem extra is given.
        myIntent.putExtra("Series", series);
        getContext().startActivity(myIntent);
    }
}
