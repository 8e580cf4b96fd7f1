/*
 * Lists stored schedules, showing each one's image thumbnail, time and text. Tapping a row opens
 * ScheduleEditActivity with that row's id. The clean menu action deletes the image files and rows
 * that getAllSchedule(1) returns, then reloads. The list is rebuilt in onCreate and on every
 * onResume, so changes made in the editor appear when the user comes back. Only proVersion 0 shows
 * a banner ad.
 */
package com.mirerex.photobranding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScheduleActivity extends AppCompatActivity {
    private String LOG_TAG = "ScheduleActivity";

    private static final int REQUEST_CODE = 10;
    private Integer proVersion;
    final Context context = this;

    private MyCustomAdapter dataAdapter = null;

    // Thumbnail size in pixels
    private final int THUMB_SIZE = 64;

    @Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.schedule_list);

    // Intent
    Intent intent      = getIntent();
    proVersion         = intent.getIntExtra("proVersion", 0);

    // Change page title
    setTitle(getResources().getString(R.string.activity_schedule));

    // Handle Ads
    RelativeLayout InnerRelativeLayoutAds = (RelativeLayout) findViewById(R.id.InnerRelativeLayoutAds);

    // Here both 1 and 2 hide the ads, while in PrePostingActivity only 0 shows them.
    if (proVersion == 0) {
        // Load the banner ad
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
        InnerRelativeLayoutAds.setVisibility(View.VISIBLE);
    } else {
        InnerRelativeLayoutAds.setVisibility(View.GONE);
    }
    displayItems();
}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_schedulelist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        DatabaseHandler db = new DatabaseHandler(this);

        switch (item.getItemId()) {
            case R.id.action_clean:
                // Cleaning asks for the rows with argument 1, while the list itself is loaded with
                // -1.
                List<Schedule> scheduleList = db.getAllSchedule(1);

                for (Schedule schedule : scheduleList) {
                    // Delete image
                    File fileToDelete = new File(schedule.get_filename());
                    // The delete result is ignored, so the row is removed even if its file stays
                    // on disk.
                    if (fileToDelete.exists()) { fileToDelete.delete(); }
                    
                    db.deleteSchedule(schedule);
                }
                displayItems();
                break;

            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }

        return retval;
    }

    @Override
    protected void onResume() { super.onResume(); displayItems(); }

    private void displayItems() {
        DatabaseHandler db = new DatabaseHandler(this);
        // A new adapter and a new click listener are set up on each reload.
        List<Schedule> ScheduleList = db.getAllSchedule(-1);
        dataAdapter = new MyCustomAdapter(this, R.layout.schedule_custom_list, ScheduleList);
        final ListView listView = (ListView) findViewById(R.id.lv_schedule);

        // Assign adapter to ListView
        listView.setAdapter(dataAdapter);

        // Item click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's Schedule object comes from the adapter at the tapped position.
                Schedule sch = (Schedule) listView.getItemAtPosition(position);
                Log.i(LOG_TAG, String.valueOf(sch.get_id()));

                Intent i1 = new Intent(ScheduleActivity.this, ScheduleEditActivity.class);
                // Only the id is sent; proVersion is not passed to the editor.
                i1.putExtra("id", sch.get_id());
                startActivityForResult(i1, REQUEST_CODE);
            }
        });
    }

    private class MyCustomAdapter extends ArrayAdapter<Schedule> {
        private ArrayList<Schedule> scheduleList = new ArrayList<>();

        public MyCustomAdapter(Context context, int textViewResourceId, List<Schedule> scheduleList) {
            super(context, textViewResourceId, scheduleList);
            this.scheduleList.addAll(scheduleList);
        }

        private class ViewHolder {
            TextView text;
            TextView time;
            ImageView thumb;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.v("ConvertView", String.valueOf(position));

            // Thumbnail variables
            Bitmap imgThumb;
            BitmapFactory.Options options;

            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.schedule_custom_list, null);

                holder = new ViewHolder();
                holder.thumb = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.text = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            options = new BitmapFactory.Options();
            options.inScaled = false;

            Schedule schedule = scheduleList.get(position);

            File file = new File(schedule.get_filename());
            // When the image file is gone, a placeholder icon is shown instead of a thumbnail.
            if (file.exists()) {
                // Show thumbnail
                imgThumb = BitmapFactory.decodeFile(schedule.get_filename());
                imgThumb = resizeImg(imgThumb, THUMB_SIZE, THUMB_SIZE);
                holder.thumb.setImageBitmap(imgThumb);
            } else {
                // Show not found icon
                holder.thumb.setImageResource(R.drawable.pic_notfound);
            }
            holder.time.setText(schedule.get_whenpost());
            holder.text.setText(schedule.get_text());
            holder.thumb.setTag(schedule.get_id());

            // Change time color
            if        (schedule.get_done() == 1) { holder.time.setTextColor(Color.parseColor("#FF2222"));
            } else                               { holder.time.setTextColor(Color.parseColor("#000000")); }

            return convertView;
        }
    }

    // Helper function: scale a bitmap to the given size
    private Bitmap resizeImg(Bitmap img, int w, int h) {
        // Filtering is on, so the scaled bitmap is smoothed rather than pixel-picked.
        return Bitmap.createScaledBitmap(img, w, h, true);
    }
}
