package com.mirerex.photobranding;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.List;

/**
 * Lists every stored hashtag. Its checkbox sets the stored selected flag, which decides whether it
 * starts checked on the pre-posting screen, and its button deletes it. Each change is stored at
 * once and makes the result RESULT_OK, so the pre-posting screen reloads its list.
 */
public class EditHashtagsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_hashtags);
        setTitle(getResources().getString(R.string.activity_edithashtags));
        displayKeywords();
    }

    private void displayKeywords() {
        DatabaseHandler db = new DatabaseHandler(this);
        ListView listView = (ListView) findViewById(R.id.lv_keywords);
        listView.setAdapter(new KeywordAdapter(db.getAllKeywords()));
    }

    public void ButtonOnClick(View v) {
        DatabaseHandler db = new DatabaseHandler(this);
        Keyword keyword = (Keyword) v.getTag();

        switch (v.getId()) {
            case R.id.checkBox1:
                keyword.set_selected(((CheckBox) v).isChecked() ? 1 : 0);
                db.updateKeyword(keyword);
                break;

            case R.id.btnDelete:
                db.deleteKeyword(keyword);
                displayKeywords();
                break;
        }
        setResult(RESULT_OK);
    }

    /**
     * Rows of custom_list_keywords with the delete button shown; both views carry their keyword
     * as tag.
     */
    private class KeywordAdapter extends ArrayAdapter<Keyword> {
        KeywordAdapter(List<Keyword> keywordList) {
            super(EditHashtagsActivity.this, R.layout.custom_list_keywords, keywordList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.custom_list_keywords, parent, false);
                convertView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
            }
            Keyword keyword = getItem(position);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);

            checkBox.setText(keyword.get_keyword());
            checkBox.setChecked(keyword.get_selected() == 1);
            checkBox.setTag(keyword);
            convertView.findViewById(R.id.btnDelete).setTag(keyword);
            return convertView;
        }
    }
}
