/*
 * Shows one home-page section as a titled, horizontally scrolling row of covers. setSection wires
 * the RecyclerView and picks an item size from the section style and the screen width. It then
 * hands the items and that size to a HomeTierAdapter and shows or collapses the title.
 * getBrowserHeight reports the row height computed along the way, which stays 0 until setSection
 * runs.
 */
package com.cymelin.comics.activities.home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymelin.comics.R;
import com.cymelin.comics.session.PageComponent;
import com.cymelin.comics.utils.DisplayUtils;

public class CoverBrowserView extends RelativeLayout {

  private RecyclerView recycler;
  /**
   * Item width plus, when a title is shown, the title height and its top margin.
   */
  private int          browserHeight = 0;
  private int          itemWidth     = 0;
  private int          itemHeight    = 0;
  /**
   * True hides the title even when the section has one; setDimensions reads this, so setSection
   * stores it first.
   */
  private boolean      noTitle       = false;
  private TextView     titleView;

  public CoverBrowserView(Context context) {
    super(context);

    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.view_cover_browser, this, true);
  }

  /**
   * Sizes follow the screen width. With 1080 pixels, BigSquare gives 1080×1080, MediumSquares
   * 360×360, SmallSquares 308×308 (1080/3.5 = 308.57, truncated), and SmallRectangles a height of
   * 540 and a width of 383 (540 × 0.71 = 383.4). A style not listed leaves the previous sizes
   * unchanged.
   */
  private void setDimensions(PageComponent section) {
    DisplayMetrics metrics = DisplayUtils.getMetrics(getContext());
    // three and a half small covers fit across the screen
    int smallWidth = (int) ((double) metrics.widthPixels / 3.5);
    int mediumWidth = metrics.widthPixels / 3;

    switch (section.style) {
      case BigSquare: {
        itemWidth = metrics.widthPixels;
        itemHeight = itemWidth;
      }
        break;
      case MediumSquares: {
        itemWidth = mediumWidth;
        itemHeight = itemWidth;
      }
        break;
      case SmallSquares: {
        itemWidth = smallWidth;
        itemHeight = itemWidth;
      }
        break;
      case SmallRectangles: {
        itemHeight = metrics.widthPixels / 2;
        itemWidth = (int) (itemHeight * .71);
      }
        break;
    }

    // For every style the row height starts from itemWidth.
    browserHeight = itemWidth;

    // The title adds its height and top margin only when it is non-empty and noTitle is false, the
    // same test setSection uses to show it.
    if (!section.title.isEmpty() && !noTitle) {
      browserHeight += getResources().getDimensionPixelSize(
          R.dimen.series_title_height);
      browserHeight += getResources().getDimensionPixelSize(
          R.dimen.series_title_top_margin);
    }
  }

  /**
   * Order matters here. noTitle is stored before setDimensions reads it, and setDimensions runs
   * before the adapter is built, because the adapter takes itemWidth and itemHeight at
   * construction. Calling this again on a reused view redoes all of it.
   */
  public void setSection(PageComponent section, boolean noTitle) {
    recycler = (RecyclerView) findViewById(R.id.cover_browser_recycler);
    recycler.setHorizontalScrollBarEnabled(true);
    recycler.setHasFixedSize(true);
    this.noTitle = noTitle;
    titleView = (TextView) findViewById(R.id.cover_browser_title);
    LinearLayoutManager layout = new LinearLayoutManager(getContext());
    layout.setOrientation(RecyclerView.HORIZONTAL);
    recycler.setLayoutManager(layout);
    setDimensions(section);
    HomeTierAdapter adapter = new HomeTierAdapter(
        section.items,
        itemWidth,
        itemHeight);
    recycler.setAdapter(adapter);

    RelativeLayout.LayoutParams layoutParams = (LayoutParams) titleView
        .getLayoutParams();

    // Same condition as setDimensions, so the title shown matches the height reported by
    // getBrowserHeight.
    if (!section.title.isEmpty() && !noTitle) {
      titleView.setText(section.title);
      layoutParams.height = getResources().getDimensionPixelSize(
          R.dimen.series_title_height);
      layoutParams.topMargin = getResources().getDimensionPixelSize(
          R.dimen.series_title_top_margin);
      layoutParams.bottomMargin = 0;
    }
    else {
      // Zero height and margins remove the title's space instead of just leaving its text empty.
      layoutParams.height = 0;
      layoutParams.topMargin = 0;
      layoutParams.bottomMargin = 0;
    }

    titleView.setLayoutParams(layoutParams);
  }

  public int getBrowserHeight() {
    return browserHeight;
  }

}
