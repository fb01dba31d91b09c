/*
 * Supplies the covers of one section row, each a HomeTierItemView sized to the width and height
 * fixed at construction. Binding hands the item to the view, which loads its image. Recycling
 * clears the view, so the old item and bitmap are dropped before reuse.
 */
package com.cymelin.comics.activities.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cymelin.comics.session.ComponentItem;

import java.util.List;

public class HomeTierAdapter extends RecyclerView.Adapter<HomeTierAdapter.HomeTierViewHolder> {

  /**
   * Held by reference; the count and positions follow the caller's list.
   */
  private List<ComponentItem> items;
  private int itemWidth  = 0;
  private int itemHeight = 0;

  public HomeTierAdapter(List<ComponentItem> items, int itemWidth, int itemHeight) {
    super();
    this.items = items;
    this.itemWidth = itemWidth;
    this.itemHeight = itemHeight;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public HomeTierViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createTierView(viewGroup, i);
  }

  @Override
  public void onBindViewHolder(HomeTierViewHolder homeSectionViewHolder, int i) {
    bindTierItem(homeSectionViewHolder, i);
  }

  @Override
  public void onViewRecycled(HomeTierViewHolder homeTierViewHolder) {
    recycleViewHolder(homeTierViewHolder);
  }

  /**
   * Clearing sets the view's item to null, so a late image result for the previous item fails the
   * identity check in setHomeTierItem and is discarded.
   */
  public void recycleViewHolder(HomeTierViewHolder holder) {
    super.onViewRecycled(holder);
    if (holder.itemView instanceof HomeTierItemView) {
      ((HomeTierItemView) holder.itemView).clear();
    }
  }

  public void bindTierItem(HomeTierViewHolder holder, int i) {
    HomeTierItemView tierItemView = (HomeTierItemView) holder.itemView;
    ComponentItem tierItem = items.get(i);
    tierItemView.setHomeTierItem(tierItem);
  }

  /**
   * Every cover gets the same LinearLayout params, e.g. 308×308 pixels for small squares on a
   * 1080-pixel-wide screen.
   */
  public HomeTierViewHolder createTierView(ViewGroup viewGroup, @SuppressWarnings("unused") int viewType) {
    HomeTierItemView tierItemView = new HomeTierItemView(viewGroup.getContext());
    tierItemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
    return new HomeTierViewHolder(tierItemView);
  }

  public static class HomeTierViewHolder extends RecyclerView.ViewHolder {
    public HomeTierViewHolder(View v) {
      super(v);
    }
  }
}
