/*
 * Draws the profile's tab bar: a like toggle plus info, collections and comments tabs, with a
 * focus line under the chosen tab. Tapping a tab other than the current one stores its NavMode and
 * sends a local "TouchedSeriesNav" broadcast carrying it, which PersonActivity turns into an
 * adapter swap. Tapping like sends the new like state to the API and redraws from the locally
 * flipped flag. setPerson must run before a like tap, since onClick reads the person it stores.
 */
package com.cymelin.comics.activities.person;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cymelin.comics.R;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.views.IconTextView;
import com.cymelin.comics.views.NavLineIndicator;

public class PersonNavBar extends LinearLayout implements View.OnClickListener {

  private IconTextView likeItem;
  private IconTextView infoItem;
  private IconTextView collectionsItem;
  private IconTextView commentsItem;

  private Person person;
  private NavLineIndicator focusLine;
  /**
   * Starts as NoMode, but the constructor sets InfoMode to match the info list PersonActivity
   * shows first.
   */
  private NavMode mode = NavMode.NoMode;

  //---------------------------------------------------------------------------
  public PersonNavBar(Context context) {
    super(context);

    setOrientation(VERTICAL);
    LayoutInflater.from(context).inflate(R.layout.person_nav_bar, this, true);

    int height = (int) getResources().getDimension(R.dimen.series_nav_height);
    int margin = (int) getResources().getDimension(R.dimen.series_nav_margin);

    // Height is the nav height plus its margin plus 2 pixels, e.g. 48 and 8 give a 58 pixel bar.
    LinearLayout.LayoutParams rLayout = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, height + margin + 2);
    setLayoutParams(rLayout);

    likeItem = new IconTextView((ViewGroup) findViewById(R.id.person_nav_like));
    likeItem.setClickListener(this);

    infoItem = new IconTextView((ViewGroup) findViewById(R.id.person_nav_info));
    infoItem.setText("Info");
    infoItem.setIcon(R.mipmap.info_off);
    infoItem.setClickListener(this);

    collectionsItem = new IconTextView((ViewGroup) findViewById(R.id.person_nav_collections));
    collectionsItem.setIcon(R.mipmap.collections);
    collectionsItem.setClickListener(this);

    commentsItem = new IconTextView((ViewGroup) findViewById(R.id.person_nav_comments));
    commentsItem.setIcon(R.mipmap.comments_nav);
    commentsItem.setClickListener(this);

    // Three line positions: 0 for collections, 1 for info, 2 for comments, as updateFocus maps
    // them.
    focusLine = new NavLineIndicator((ViewGroup) findViewById(R.id.nav_focus_line), 3);

    mode = NavMode.InfoMode;
  }

  //---------------------------------------------------------------------------
  private void updateFocus() {

    focusLine.selectLine(mode == NavMode.InfoMode ? 1 : 0);

    switch (mode) {
      case CollectionsMode: focusLine.selectLine(0); break;
      case InfoMode: focusLine.selectLine(1); break;
      case CommentsMode: focusLine.selectLine(2); break;
    }
  }

  //---------------------------------------------------------------------------
  private void broadcastMode() {

    Intent intent = new Intent("TouchedSeriesNav");
    // NavMode is an enum, so it travels as a Serializable extra that the receiver casts back.
    intent.putExtra("PersonNavItem", mode);
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
  }

  //---------------------------------------------------------------------------
  public void setPerson(Person person) {

    this.person = person;

    likeItem.setIcon(person.likes.liked ? R.mipmap.like_nav_on : R.mipmap.like_nav_off);
    likeItem.setText("" + person.likes.getTotalLikes());

    collectionsItem.setText(person.creator ? "Works" : "Collection");
    // The comments tab label shows the profile comment count rather than a word.
    commentsItem.setText("" + person.profileCommentCount);

    updateFocus();
  }

  //---------------------------------------------------------------------------
  @Override
  public void onClick(View view) {

    if (view == likeItem.getContainer()) {
      // The API gets the state being switched to; then the local flag is flipped and the bar
      // redrawn from it.
      ApiClient.getInstance().likeItem(!person.likes.liked, person);
      person.likes.liked = person.likes.liked ? false : true;
      setPerson(person);
    } else if (view == infoItem.getContainer() && mode != NavMode.InfoMode) {
      mode = NavMode.InfoMode;
      broadcastMode();
    } else if (view == collectionsItem.getContainer() && mode != NavMode.CollectionsMode) {
      mode = NavMode.CollectionsMode;
      broadcastMode();
    } else if (view == commentsItem.getContainer() && mode != NavMode.CommentsMode) {
      mode = NavMode.CommentsMode;
      broadcastMode();
    }
  }
}
