/*
 * Builds the top of a profile: a background sized to 40 percent of the screen height, the
 * nickname, the avatar, and the nav bar appended below the inflated layout. setPerson fills these
 * in and, on the current user's own profile, also shows the token count, a buy tokens button, a
 * nickname edit button and, when no Facebook id is linked, a Facebook login section. One instance
 * is shared by all the profile adapters as their row 0.
 */
package com.cymelin.comics.activities.person;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.facebook.FacebookLoginActivity;
import com.cymelin.comics.activities.tokens.BuyTokensActivity;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.session.UserSession;
import com.cymelin.comics.utils.DisplayUtils;
import com.cymelin.comics.views.AvatarView;

public class PersonHeadView extends LinearLayout {

  private TextView nameText;
  private RelativeLayout headBackground;
  private AvatarView avatar = new AvatarView();
  private ImageButton editNameButton;

  private PersonNavBar navBar;
  private DisplayMetrics metrics;

  private boolean initialized = false;

  //---------------------------------------------------------------------------
  public PersonHeadView(Context context) {
    super(context);

    setOrientation(VERTICAL);
    LayoutInflater.from(context).inflate(R.layout.person_head, this, true);

    // The avatar is bound to the inflated views with the side length from person_avatar_size.
    int side = (int) getResources().getDimension(R.dimen.person_avatar_size);
    avatar.bindViews(this, side);

    editNameButton = (ImageButton) findViewById(R.id.person_edit_name_button);

    headBackground = (RelativeLayout) findViewById(R.id.person_head_bg);
    nameText = (TextView) findViewById(R.id.person_name);
    // Added after inflation, so the nav bar sits below the head layout in this vertical
    // LinearLayout.
    navBar = new PersonNavBar(getContext());
    addView(navBar);

    metrics = DisplayUtils.getDisplayMetrics(context);
    requestLayout();
  }

  //---------------------------------------------------------------------------
  public void setPerson(final Person person) {

    // E.g. a 1920 pixel tall screen gives a 768 pixel background; the cast drops any fraction.
    int height = (int)(metrics.heightPixels * 0.4f);
    LinearLayout.LayoutParams rLayout = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, height);

    headBackground.setLayoutParams(rLayout);
    nameText.setText(person.nickname);
    avatar.setPerson(person);

    // The controls below are set up only when the person is the current user.
    if (Person.isCurrentUser(person)) {

      TextView tokens = (TextView) findViewById(R.id.person_head_tokens);
      tokens.setText(UserSession.getInstance().tokenCount + " tokens");

      ImageButton buyTokens = (ImageButton) findViewById(R.id.person_head_buy_tokens);
      buyTokens.setVisibility(VISIBLE);
      buyTokens.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {

          Intent intent = new Intent(getContext(), BuyTokensActivity.class);
          getContext().startActivity(intent);
        }
      });

      editNameButton.setVisibility(VISIBLE);
      editNameButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {

          Intent intent = new Intent(getContext(), EditMeActivity.class);
          // Mode 0 makes EditMeActivity edit the nickname.
          intent.putExtra("Person", person);
          intent.putExtra("Mode", 0);
          getContext().startActivity(intent);
        }
      });

      // An empty facebookId offers the Facebook login section.
      if (person.facebookId.isEmpty()) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.person_facebook);
        linearLayout.setVisibility(VISIBLE);

        Button fbLogin = (Button) findViewById(R.id.person_facebook_login);
        fbLogin.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {

            Intent intent = new Intent(getContext(), FacebookLoginActivity.class);
            getContext().startActivity(intent);
          }
        });
        // Lays out again because the newly shown section changes the head's height.
        requestLayout();
      }
    }
    // The nav bar is refreshed for every person, own profile or not.
    navBar.setPerson(person);
  }
}
