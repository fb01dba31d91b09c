/*
 * Base adapter for the profile lists: by default row 0 is the shared head view and one body row
 * follows. Subclasses override createHolder and bindHolder, and the RecyclerView create and bind
 * callbacks route to them.
 */
package com.cymelin.comics.activities.person;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cymelin.comics.session.Person;

public class PersonAdapter extends RecyclerView.Adapter {

  /**
   * PersonActivity may replace this directly and then call notifyDataSetChanged itself.
   */
  protected Person person;
  protected PersonHeadView head;
  /**
   * Created on the first holder request, wrapping the shared head view; every later request for
   * type 0 reuses it.
   */
  protected ViewHolder headHolder = null;

  //---------------------------------------------------------------------------
  public PersonAdapter(Person person, PersonHeadView head) {

    this.person = person;
    this.head = head;
  }

  //---------------------------------------------------------------------------
  @Override
  public int getItemCount() {

    // One head row plus one body row.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {

    return position < 1 ? 0 : 1;
  }

  //---------------------------------------------------------------------------
  static public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
      super(itemView);
    }
  }

  //---------------------------------------------------------------------------
  public void setPerson(Person person) {

    // Updates both the field and the head view, then redraws every row.
    this.person = person;

    head.setPerson(person);
    notifyDataSetChanged();
  }

  //---------------------------------------------------------------------------
  // Prepares the shared head holder; subclasses create the actual holders.
  public ViewHolder createHolder(ViewGroup viewGroup, int viewType) {

    if (headHolder == null) {
      headHolder = new ViewHolder(head);
    }
    // Returns null, so a subclass must build every holder itself after calling this.
    return null;
  }

  //---------------------------------------------------------------------------
  public void bindHolder(ViewHolder holder, int position) {}

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

    return createHolder(viewGroup, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    bindHolder((ViewHolder) holder, position);
  }
}
