/*
 * Shows a person's bio as the body row of the info list and, on the current user's own profile, a
 * button that opens EditMeActivity to edit the bio.
 */
package com.cymelin.comics.activities.person;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymelin.comics.R;
import com.cymelin.comics.session.Person;

public class PersonInfoView extends LinearLayout {

  private Person person;
  private ImageButton editBioButton;

  //---------------------------------------------------------------------------
  public PersonInfoView(Context context) {
    super(context);

    setOrientation(VERTICAL);
    LayoutInflater.from(context).inflate(R.layout.view_person_info, this, true);

    // Full width, and as tall as the bio text needs.
    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    setLayoutParams(lp);

    editBioButton = (ImageButton) findViewById(R.id.person_edit_bio_button);
  }

  //---------------------------------------------------------------------------
  public void setPerson(final Person person) {

    // Keeps the bound person; the click handler itself captures the final argument.
    this.person = person;

    TextView infoText = (TextView) findViewById(R.id.person_info_text);
    infoText.setText(this.person.bio);

    // Only the current user's own profile shows the edit button.
    if (Person.isCurrentUser(this.person)) {
      editBioButton.setVisibility(VISIBLE);
      editBioButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {

          Intent intent = new Intent(getContext(), EditMeActivity.class);
          intent.putExtra("Person", person);
          // Mode 1 makes EditMeActivity edit the bio instead of the nickname.
          intent.putExtra("Mode", 1);
          getContext().startActivity(intent);
        }
      });
    }
  }
}
