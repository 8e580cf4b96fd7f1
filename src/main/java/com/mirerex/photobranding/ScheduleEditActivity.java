package com.mirerex.photobranding;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the scheduled post whose row id is in the "id" extra. Save stores the edited text and
 * time; Post also shares it as the pre-posting screen does and, once the share starts, stores
 * done = 1. Both close the screen, and ScheduleActivity reloads its list in onResume.
 */
public class ScheduleEditActivity extends AppCompatActivity {
    private Schedule schedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_edit);
        setTitle(getResources().getString(R.string.activity_scheduleedit));

        DatabaseHandler db = new DatabaseHandler(this);
        schedule = db.getSchedule(getIntent().getIntExtra("id", 0));

        ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
        if (new File(schedule.get_filename()).exists()) {
            iv_image.setImageBitmap(BitmapFactory.decodeFile(schedule.get_filename()));
        } else {
            iv_image.setImageResource(R.drawable.pic_notfound);
        }
        ((EditText) findViewById(R.id.et_text)).setText(schedule.get_text());
        ((EditText) findViewById(R.id.et_time)).setText(schedule.get_whenpost());
    }

    public void ButtonOnClick(View v) {
        DatabaseHandler db = new DatabaseHandler(this);

        schedule.set_text(((EditText) findViewById(R.id.et_text)).getText().toString());
        schedule.set_whenpost(((EditText) findViewById(R.id.et_time)).getText().toString());
        if (v.getId() == R.id.btnPost) {
            if (PrePostingActivity.postToInstagram(this, "image/*", schedule.get_filename(), schedule.get_text())) {
                schedule.set_done(1);
            }
        }
        db.updateSchedule(schedule);
        setResult(RESULT_OK);
        finish();
    }
}
