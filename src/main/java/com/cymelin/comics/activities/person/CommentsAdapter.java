/*
 * Shows the shared profile head, then one row per comment, then a trailing padding row inflated
 * from a layout. View types 0, 1 and 2 mark those three kinds, and both holder creation and
 * binding branch on them.
 */
package com.cymelin.comics.activities.person;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cymelin.comics.R;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.views.CommentView;

public class CommentsAdapter extends PersonAdapter {

  public CommentsAdapter(Person person, PersonHeadView head) {
    super(person, head);
  }

  @Override
  public int getItemCount() {

    return 2 + person.getComments().size();
  }

  @Override
  public int getItemViewType(int position) {

    // With 3 comments there are 5 rows: position 0 is type 0, positions 1 to 3 are type 1, and
    // position 4 is type 2.
    return position == 0 ? 0 : (position <= person.getComments().size() ? 1 : 2);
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
    else if (aPosition != 2) {
      // Comment rows are offset by one for the head row; the padding row, type 2, has nothing to
      // bind.
      CommentView commentView = (CommentView) holder.itemView;
      commentView.bind(person.getComments().get(position - 1));
    }
  }

  @Override
  public ViewHolder createHolder(ViewGroup viewGroup, int viewType) {

    super.createHolder(viewGroup, viewType);

    ViewHolder holder = null;

    if (viewType == 0) {
      holder = headHolder;
    } else if (viewType == 2) {
      LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).
        inflate(R.layout.view_comment_padding, null);

      holder = new ViewHolder(linearLayout);
    } else {
      CommentView customView = new CommentView(viewGroup.getContext());
      holder = new ViewHolder(customView);
    }
    return holder;
  }
}
