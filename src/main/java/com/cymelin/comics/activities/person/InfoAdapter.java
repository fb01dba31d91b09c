/*
 * Shows the shared profile head and one PersonInfoView row with the person's bio, using the base
 * two-row layout. updatePerson swaps in a newer Person and redraws both rows.
 */
package com.cymelin.comics.activities.person;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cymelin.comics.session.Person;

public class InfoAdapter extends PersonAdapter {

  public InfoAdapter(Person person, PersonHeadView head) {
    super(person, head);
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
    else
      ((PersonInfoView) holder.itemView).setPerson(person);
  }

  /**
   * Unlike setPerson, this does not push the person into the head directly; the head picks it up
   * when row 0 is rebound.
   */
  public void updatePerson(Person person) {

    this.person = person;
    notifyDataSetChanged();
  }

  @Override
  public ViewHolder createHolder(ViewGroup viewGroup, int viewType) {

    super.createHolder(viewGroup, viewType);

    ViewHolder holder = null;

    if (viewType == 0) {
      holder = headHolder;
    } else {
      PersonInfoView infoView = new PersonInfoView(viewGroup.getContext());
      holder = new PersonAdapter.ViewHolder(infoView);
    }
    return holder;
  }
}
