/*
 * Lists a person's series below the shared profile head: row 0 is the head and each later row is
 * one series. Creators show their credited series and everyone else their collected series, so the
 * row count and the binding must read the same list.
 */
package com.cymelin.comics.activities.person;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cymelin.comics.session.Person;
import com.cymelin.comics.views.SeriesItemView;

public class CollectionsAdapter extends PersonAdapter {

  public CollectionsAdapter(Person person, PersonHeadView head) {
    super(person, head);
  }

  @Override
  public int getItemCount() {

    // One head row plus one row per series, e.g. a creator with 3 credited series gives 4 rows.
    return 1 + (person.creator ? person.creditedSeries.size() : person.series.size());
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

    return createHolder(viewGroup, viewType);
  }

  @Override
  public void bindHolder(ViewHolder holder, int position) {

    int aPosition = getItemViewType(position);
    if (aPosition == 0)
      head.setPerson(person);
    else {
      SeriesItemView seriesView = (SeriesItemView) holder.itemView;
      // Positions are offset by one because row 0 is the head.
      seriesView.setSeries(person.creator ?
        person.creditedSeries.get(position - 1) : person.series.get(position - 1));
    }
  }

  @Override
  public ViewHolder createHolder(ViewGroup viewGroup, int viewType) {

    super.createHolder(viewGroup, viewType);

    ViewHolder holder = null;

    if (viewType == 0) {
      holder = headHolder;
    } else {
      SeriesItemView seriesView = new SeriesItemView(viewGroup.getContext());
      holder = new ViewHolder(seriesView);
    }
    return holder;
  }
}
