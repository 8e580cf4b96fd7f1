/*
 * Loads template row 1 into a text field when the screen opens. The button writes the field back
 * to that row, returns RESULT_OK and closes the screen.
 */
package com.mirerex.photobranding;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Edits template 1, the caption of the pre-posting screen. Saving stores it and returns RESULT_OK;
 * leaving otherwise changes nothing.
 */
public class EditTemplateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_template);
        setTitle(getResources().getString(R.string.activity_edittemplate));

        DatabaseHandler db = new DatabaseHandler(this);
        EditText et_template = (EditText) findViewById(R.id.et_template);
        // Relies on the row 1 seeded by DatabaseHandler.onCreate; getTemplate returns null when
        // that row is absent.
        et_template.setText(db.getTemplate(1).get_template());
    }

    public void ButtonOnClick(View v) {
        DatabaseHandler db = new DatabaseHandler(this);
        EditText et_template = (EditText) findViewById(R.id.et_template);

        // The whole text is replaced. setResult comes before finish, so the calling screen
        // receives RESULT_OK.
        db.updateTemplate(new Template(1, et_template.getText().toString()));
        setResult(RESULT_OK);
        finish();
    }
}
