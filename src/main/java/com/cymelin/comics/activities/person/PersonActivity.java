/*
 * Shows a person's profile as one RecyclerView whose adapter is swapped between info, collections
 * and comments lists, all sharing one PersonHeadView and one Person. The nav bar inside that head
 * sends local broadcasts that the receiver here turns into adapter swaps; the same receiver also
 * handles profile edits and comment changes. On creation the activity starts loading either the
 * full creator profile or the collected series, and patches the adapters when the result arrives.
 */
package com.cymelin.comics.activities.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.BaseActivity;
import com.cymelin.comics.activities.comments2.CommentComposer;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.Comment;
import com.cymelin.comics.session.CommentHolder;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.session.Series;
import com.cymelin.comics.session.UserSession;
import com.cymelin.comics.utils.ResultCallback;

import java.util.ArrayList;

import logging.core.Logger;

public class PersonActivity extends BaseActivity {

  private RecyclerView recycler;
  private PersonHeadView headView;
  /**
   * Fetches this profile's comments for the comments tab; made visible only for logged-in users.
   */
  private CommentComposer commentsLoader;

  private Person person;
  private CollectionsAdapter collectionsAdapter;
  private InfoAdapter infoAdapter;
  private CommentsAdapter commentsAdapter;

  //---------------------------------------------------------------------------
  private void createDrawerOpenListener() {

    // Shows the info tab; reached from the InfoMode nav broadcast.
    recycler.setAdapter(infoAdapter);
  }

  //---------------------------------------------------------------------------
  private void createRegisterListener() {

    // Shows the collections tab; reached from the CollectionsMode nav broadcast.
    recycler.setAdapter(collectionsAdapter);
  }

  //---------------------------------------------------------------------------
  private void showComments() {

    // The adapter is swapped first, so the head and whatever comments the Person already holds
    // show while the fresh list loads.
    recycler.setAdapter(commentsAdapter);
    if (UserSession.getInstance().isLoggedIn())
      commentsLoader.setVisible(true);

    commentsLoader.loadComments(new ResultCallback<ArrayList<Comment>>() {
      @Override
      public void onResult(ArrayList<Comment> result) {

        // The loaded list is stored on the shared Person, and setPerson redraws the head and every
        // comment row.
        person.setComments(result);
        commentsAdapter.setPerson(person);
      }
    });
  }

  //---------------------------------------------------------------------------
  private BroadcastReceiver profileReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      final String action = intent.getAction();
      if (action.equals("ProfileUpdate")) {
        // A logged-out user leaves the profile screen.
        if (!UserSession.getInstance().isLoggedIn()) {
          finish();
        } else {
          // Only a view of one's own profile is refreshed, using the session's current user for
          // both the head and the info row.
          if (Person.isCurrentUser(person)) {
            headView.setPerson(Person.getCurrentUser());
            infoAdapter.updatePerson(Person.getCurrentUser());
          }
        }
      } else if (action.equals("TouchedSeriesNav")) {
        // NoMode or a missing extra leaves the shown tab unchanged.
        NavMode navMode = (NavMode) intent.getSerializableExtra("PersonNavItem");
        if (navMode != null) {
          switch (navMode) {
            case CollectionsMode: createRegisterListener(); break;
            case InfoMode: createDrawerOpenListener(); break;
            case CommentsMode: showComments(); break;
          }
        }
      } else if (action.equals("CommentsUpdated")) {
        CommentHolder cp = (CommentHolder) intent.getSerializableExtra("CommentableThing");
        // Reloads only when the changed comments belong to this person, matched by id.
        if (cp != null && cp.id.equals(person.id)) {
          commentsLoader.loadComments(new ResultCallback<ArrayList<Comment>>() {
            @Override
            public void onResult(ArrayList<Comment> result) {

              person.setComments(result);
              commentsAdapter.setPerson(person);
            }
          });
        }
      }
    }
  };

  //---------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_person);

    Logger.log("###### PersonActivity.onCreate()");

    recycler = (RecyclerView) findViewById(R.id.person_recycler_view);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recycler.setLayoutManager(layoutManager);

    // One head view is created here and handed to all three adapters, so it must exist before they
    // are built.
    headView = new PersonHeadView(this);

    person = (Person) getIntent().getSerializableExtra("Person");
    headView.setPerson(person);

    collectionsAdapter = new CollectionsAdapter(person, headView);
    commentsAdapter = new CommentsAdapter(person, headView);
    infoAdapter = new InfoAdapter(person, headView);

    // Info is the first tab, matching the nav bar's starting InfoMode.
    recycler.setAdapter(infoAdapter);
    setupNavBar();

    // The drawer and settings button appear only on one's own profile.
    if (Person.isCurrentUser(person)) {
      setupDrawer(R.id.drawer_layout, R.id.drawer_list);
      setupSettingsButton();
    }

    setupBackButton();

    // The same receiver is registered under three filters; the single unregister call in onDestroy
    // removes all of them.
    LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver,
      new IntentFilter("ProfileUpdate"));
    LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver,
      new IntentFilter("TouchedSeriesNav"));
    LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver,
      new IntentFilter("CommentsUpdated"));

    // Creators get the whole Person reloaded; others only get their collected series list.
    if (person.creator) {
      ApiClient.getInstance().loadPerson(person, new ResultCallback<Person>() {
        @Override
        public void onResult(Person result) {

          // The loaded Person replaces the field and is given to the collections and info
          // adapters, which then redraw.
          person = result;

          collectionsAdapter.person = result;
          collectionsAdapter.notifyDataSetChanged();

          infoAdapter.updatePerson(result);
        }
      });
    } else {
      ApiClient.getInstance().loadCollectedSeries(person, new ResultCallback<ArrayList<Series>>() {
        @Override
        public void onResult(ArrayList<Series> result) {

          // The series are stored on the existing Person, which the collections adapter already
          // holds, so a redraw shows them.
          person.series = result;

          collectionsAdapter.person = person;
          collectionsAdapter.notifyDataSetChanged();
        }
      });
    }

    commentsLoader = new CommentComposer(this, person);
  }

  //---------------------------------------------------------------------------
  @Override
  protected void onDestroy() {

    Logger.log("###### PersonActivity.onDestroy()");
    LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);

    super.onDestroy();
  }
}
