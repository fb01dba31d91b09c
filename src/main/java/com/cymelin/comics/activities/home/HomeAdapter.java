/*
 * Lays out the home page as one row per section plus a fixed end row. Each section row is a
 * CoverBrowserView filled by setSection, and the end row is an inflated layout with a fixed
 * height. The section list arrives through setSections, which must happen before the adapter is
 * attached because the item count reads it.
 */
package com.cymelin.comics.activities.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cymelin.comics.R;
import com.cymelin.comics.session.PageComponent;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {

  public HomeAdapter() {
    super();
  }

  private List<PageComponent> sections;

  @Override
  public int getItemCount() {
    // For example, 3 sections give 4 rows: positions 0–2 are sections and position 3 is the end
    // row.
    return sections.size() + 1; // plus the end row
  }

  @Override
  public int getItemViewType(int position) {
    return position == sections.size() ? 1 : 0; // the last row is the end row
  }

  @Override
  public HomeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return createRowViewHolder(viewGroup, viewType);
  }

  @Override
  public void onBindViewHolder(HomeViewHolder homeViewHolder, int i) {
    bindRowViewHolder(homeViewHolder, i);
  }

  public void bindRowViewHolder(HomeViewHolder homeViewHolder, int position) {
    int viewType = getItemViewType(position);

    // Only section rows are bound; the end row has nothing to fill.
    if (viewType != 1) {
      CoverBrowserView coverBrowserView = (CoverBrowserView) homeViewHolder.itemView;
      PageComponent section = sections.get(position);
      // The first section is always shown without its title.
      coverBrowserView.setSection(section, position == 0);
    }
  }

  /**
   * Holds the caller's list by reference and redraws every row.
   */
  public void setSections(List<PageComponent> sections) {
    this.sections = sections;
    notifyDataSetChanged();
  }

  public HomeViewHolder createRowViewHolder(ViewGroup viewGroup, int viewType) {
    if (viewType == 1) {
      LinearLayout layout = (LinearLayout) LayoutInflater.from(
          viewGroup.getContext()).inflate(
          R.layout.view_end_home_row,
          null);
      layout.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          (int) viewGroup.getContext().getResources()
              .getDimension(R.dimen.copyright_height)));
      return new HomeViewHolder(layout);
    }
    else {
      CoverBrowserView coverBrowser = new CoverBrowserView(viewGroup.getContext());
      return new HomeViewHolder(coverBrowser);
    }
  }

  public static class HomeViewHolder extends RecyclerView.ViewHolder {
    public HomeViewHolder(View v) {
      super(v);
    }
  }
}
