/*
 * Lays out a chapter as one RecyclerView list. A locked chapter shows only its pages. An unlocked
 * one adds a like row, a creators title and one row per credit, and, when getPreviousChapter
 * returns a chapter, a next chapter title and a card for it. getItemCount and getItemViewType
 * compute these positions from the page and credit counts, and onCreateViewHolder and
 * onBindViewHolder build and fill the view for each type code.
 */
package com.cymelin.comics.activities.chapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymelin.comics.R;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.Series;
import com.cymelin.comics.views.ChapterView;
import com.cymelin.comics.views.CreditView;

public class ChapterRecyclerAdapter extends RecyclerView.Adapter<ChapterRecyclerAdapter.ChapterViewHolder> {

    private Chapter chapter;
    private Chapter nextChapter = null;

    private Series series;

    public ChapterRecyclerAdapter(Chapter chapter, Series s) {
        this.chapter = chapter;
        this.series = s;
        // Set from getPreviousChapter, and when it is null the two trailing rows are left out.
        this.nextChapter = s.getPreviousChapter(chapter);
    }

    /**
     * Title rows get their text when created, so types 2 and 4 need no binding.
     */
    private ChapterViewHolder createTitleHolder(Context context, String title) {
        LinearLayout titleRow = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_title_row, null);
        titleRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ((TextView) titleRow.findViewById(R.id.tile_row_title)).setText(title);
        return new ChapterViewHolder(titleRow);
    }

    @Override
    public int getItemCount() {
        int results = 0;

        if (chapter.locked) {
            results = chapter.pages.size();
        } else {
            // Counts the pages plus the credits plus the like row and creators title. Example: 10
            // pages and 3 credits give 15, or 17 with a next chapter.
            results = chapter.pages.size() + chapter.chapterCredits.size() + 2;
            if (nextChapter != null) {
                results += 2;
            }
        }

        return results;
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes are 0 page, 1 like row, 2 creators title, 3 credit, 4 next chapter title and
        // 5 next chapter card. With 10 pages, 3 credits and a next chapter, positions 0 to 9 are
        // pages, 10 is the like row, 11 the title, 12 to 14 credits, 15 the next title and 16 the
        // card.
        if (!chapter.locked && position >= chapter.pages.size()) {
            if (position == chapter.pages.size()) {
                return 1;
            } else if (position == (chapter.pages.size() + 1)) {
                return 2;
            }

            // Without a next chapter, every position past the creators title is a credit.
            if (nextChapter == null) {
                return 3;
            } else if (position == chapter.pages.size() + chapter.chapterCredits.size() + 2) {
                return 4;
            } else if (position <= chapter.pages.size() + chapter.chapterCredits.size() + 1) {
                return 3;
            } else {
                return 5;
            }
        }

        return 0; // Panel
    }

    @Override
    public void onViewRecycled(ChapterViewHolder holder) {
        super.onViewRecycled(holder);
        // Recycled page views drop their image and page, so a reused view loads its next page
        // afresh.
        if (holder.itemView instanceof PanelView) {
            PanelView panel = (PanelView) holder.itemView;
            panel.clear();
        }
    }

    @Override
    public void onBindViewHolder(final ChapterViewHolder holder, int position) {

        int type = getItemViewType(position);
        if (type == 0) {
            PanelView panel = (PanelView) holder.itemView;
            panel.setIsFirstPanel(position == 0);
            panel.setPanel(chapter.pages.get(position));
        } else if (type == 1) {
            ChapterLikeRow likeRow = (ChapterLikeRow) holder.itemView;
            likeRow.bindChapter(chapter);
        } else if (type == 3) {
            CreditView creditView = (CreditView) holder.itemView;
            // The credit index counts from the first credit row, so with 10 pages, position 12 is
            // credit 0.
            creditView.setPerson(chapter.chapterCredits.get(position - (chapter.pages.size() + 2)));
        } else if (type == 5) {
            ChapterView chapterView = (ChapterView) holder.itemView;
            chapterView.bind(nextChapter, series);
        }
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    public ChapterViewHolder createHolder(ViewGroup parent, int type) {

        Context context = parent.getContext();
        ChapterViewHolder holder = null;

        if (type == 0) { // Panels
            PanelView panelView = new PanelView(context);
            holder = new ChapterViewHolder(panelView);

        } else if (type == 1) { // Like / Comment
            ChapterLikeRow row = new ChapterLikeRow(context);
            holder = new ChapterViewHolder(row);

        } else if (type == 2) { // Creator Title
            holder = createTitleHolder(context, context.getResources().getString(R.string.creators_title));

        } else if (type == 4) { // Next Chapter Title
            holder = createTitleHolder(context, context.getResources().getString(R.string.next_chapter));

        } else if (type == 5) { // Next Chapter
            ChapterView chapterView = new ChapterView(context);
            holder = new ChapterViewHolder(chapterView);

        } else { // Credit
            CreditView credit = new CreditView(context);
            holder = new ChapterViewHolder(credit);
        }

        return holder;
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        public ChapterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
