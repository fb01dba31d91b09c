/*
 * Edits either the current user's nickname or bio in one text field, chosen by the "Mode" extra: 0
 * for nickname, 1 for bio. Done shows a progress dialog and sends the text to the profile API, and
 * the screen closes once the update completes; Cancel closes it without sending anything.
 */
package com.cymelin.comics.activities.person;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.BaseActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.utils.ActionCallback;

public class EditMeActivity extends BaseActivity {

  private EditText editText;
  /**
   * 0 edits the nickname, 1 the bio; set by showPerson from the launching intent.
   */
  private int mode;

  //---------------------------------------------------------------------------
  private void createDrawerOpenListener() {

    String value = editText.getText().toString();

    // Only the field being edited carries the text; the other is sent as null.
    String nickname = mode == 0 ? value : null;
    String bio = mode == 1 ? value : null;

    ApiClient.getInstance().updateProfile(nickname, bio, new ActionCallback() {
      @Override
      public void onComplete() {

        // Dismisses the dialog that the Done handler showed before calling this method.
        hideProgressDialog();
        finish();
      }
    });
  }

  //---------------------------------------------------------------------------
  public void showPerson(Person person, int mode) {

    this.mode = mode;

    String bio = !person.bio.isEmpty() ? person.bio : "";

    editText.setText(mode == 0 ? person.nickname : bio);
    // Nickname edits stay on one line; the bio may span several.
    editText.setSingleLine(mode == 0);
  }

  //---------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_me);

    // editText must be looked up before showPerson runs at the end of onCreate.
    editText = (EditText) findViewById(R.id.edit_me_text);

    Button done = (Button) findViewById(R.id.edit_me_done_button);
    done.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        showProgressDialog();
        createDrawerOpenListener();
      }
    });

    Button cancel = (Button) findViewById(R.id.edit_me_cancel_button);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        finish();
      }
    });

    Person person = (Person) getIntent().getSerializableExtra("Person");
    int mode = getIntent().getIntExtra("Mode", 0);

    showPerson(person, mode);
  }
}
