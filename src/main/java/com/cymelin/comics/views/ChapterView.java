/*
 * A list row for one chapter, showing the title, a lock or tick icon and a LikesView aligned to
 * the right. bind can be called again to reuse the row for another chapter. A click opens
 * ChapterActivity with the chapter and series, guarded by AppManager's restarting flag: the flag
 * is set just before the launch, and clicks made while it is set are ignored.
 */
package com.cymelin.comics.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymelin.comics.AppManager;
import com.cymelin.comics.R;
import com.cymelin.comics.activities.chapter.ChapterActivity;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.Series;

public class ChapterView extends LinearLayout implements View.OnClickListener
{
    private LikesView likesView;
    private Chapter chapter;
    private Series series;

    public ChapterView(Context context)
    {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_chapter, this, true);

        int view_height = (int)getResources().getDimension(R.dimen.chapter_view_height);
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, view_height+1));

        RelativeLayout main_layout = (RelativeLayout)findViewById(R.id.chapter_view_inner_layout);
        // LikesView sets LinearLayout params on itself. RelativeLayout.addView converts them to
        // RelativeLayout.LayoutParams, so the cast below only works after addView.
        likesView = new LikesView(getContext());
        main_layout.addView(likesView);
        RelativeLayout.LayoutParams likesParams = (RelativeLayout.LayoutParams)likesView.getLayoutParams();
        likesParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Setting the params again applies the new right-align rule to the layout.
        likesView.setLayoutParams(likesParams);

        setOnClickListener(this);
    }

    /**
     * Every visible field is rewritten here, so a reused row shows none of the previous chapter's
     * state.
     */
    public void bind(Chapter ch, Series ser)
    {
        chapter = ch;
        series = ser;
        TextView title = (TextView)findViewById(R.id.chapter_view_title);
        title.setText(chapter.title);
        // Opened chapters get their own title colour; the others get the layout's colour back.
        if(chapter.readingProgress.hasOpenedThis)
        {
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.chapterTitleColorOpened));
        }
        else
        {
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.chapterTitleColor));
        }
        ImageView lockImage = (ImageView)findViewById(R.id.chapter_view_lock_image);
        // Locked chapters show the lock icon; all others show the tick.
        lockImage.setImageResource(chapter.locked ? R.mipmap.lock : R.mipmap.tick);
        likesView.bind(chapter);
    }

    public Chapter getChapter()
    {
        return chapter;
    }

    @Override
    public void onClick(View v)
    {
        if(!AppManager.isRestarting())
        {
            // The flag is set before startActivity, so a second click that arrives during the
            // launch finds it set.
            AppManager.setRestarting();
            Intent myIntent = new Intent(getContext(), ChapterActivity.class);
            myIntent.putExtra("Chapter", chapter);
            myIntent.putExtra("Series", series);
            getContext().startActivity(myIntent);
        }
    }
}
