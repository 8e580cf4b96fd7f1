/*
 * Fills the schedule table with rows whose files exist or not and whose done flag is 0 or 1. It
 * then checks how ScheduleActivity lists them, cleans done rows and hands a tapped row to
 * ScheduleEditActivity. Files are written with the PNG helper of PrePostingActivityTest. The last
 * test follows one row through an edit, a failed post, a successful post and a clean, checking the
 * database and files after each step.
 */
package com.mirerex.photobranding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = new DatabaseHandler(app);
    /**
     * This is the same folder the pre-posting screen saves into; addRow creates it through the
     * photo helper.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "PhotoBranding");

    private File addRow(String name, boolean fileExists, int done) {
        // When fileExists is false, only a path is built and nothing is written, which gives a row
        // whose file is missing.
        File file = fileExists ? PrePostingActivityTest.photo(dir, name) : new File(dir, name);
        db.addSchedule(new Schedule(file.getPath(), "text of " + name, "2026-12-16 10:00:00", done));
        return file;
    }

    private static ActivityController<ScheduleActivity> open(int proVersion) {
        // setup runs create, start and resume, so the list is filled before the controller is
        // returned; callers can use the controller to drive the lifecycle again later.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class).putExtra("proVersion", proVersion);
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup();
    }

    private static View row(ScheduleActivity activity, int position) {
        ListView listView = (ListView) activity.findViewById(R.id.lv_schedule);
        return listView.getAdapter().getView(position, null, listView);
    }

    private static int timeColor(ScheduleActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tv_time)).getCurrentTextColor();
    }

    @Test
    public void listsRowsWithThumbnailTimeAndText() {
        addRow("pb_1.jpg", true, 0);
        addRow("pb_2.jpg", false, 1);
        ScheduleActivity activity = open(0).get();

        assertEquals("Scheduled posts", activity.getTitle());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        BitmapDrawable thumb = (BitmapDrawable) ((ImageView) row(activity, 0).findViewById(R.id.iv_thumbnail)).getDrawable();
        // The 8-pixel source comes back 64 pixels wide, so the row shows a scaled thumbnail rather
        // than the image at its own size.
        assertEquals(64, thumb.getBitmap().getWidth());
        ImageView missing = (ImageView) row(activity, 1).findViewById(R.id.iv_thumbnail);
        // A missing file shows pic_notfound, checked through the resource id Robolectric records
        // for the drawable.
        assertEquals(R.drawable.pic_notfound, shadowOf(missing.getDrawable()).getCreatedFromResId());
        assertEquals("text of pb_1.jpg", ((TextView) row(activity, 0).findViewById(R.id.tv_text)).getText().toString());
        assertEquals("2026-12-16 10:00:00", ((TextView) row(activity, 1).findViewById(R.id.tv_time)).getText().toString());
        // The time color follows done: black for 0 and #FF2222 for 1.
        assertEquals(Color.BLACK, timeColor(activity, 0));
        assertEquals(Color.parseColor("#FF2222"), timeColor(activity, 1));
        // Mode 2 hides the ad that mode 0 shows.
        assertFalse(open(2).get().findViewById(R.id.adView).isShown());
    }

    @Test
    public void cleanDeletesDoneRowsAndTheirFiles() {
        File kept = addRow("pb_1.jpg", true, 0);
        File done = addRow("pb_2.jpg", true, 1);
        addRow("pb_3.jpg", false, 1);
        ScheduleActivity activity = open(1).get();
        // Clean removes both done rows, including the one whose file never existed, and deletes
        // the file of the done row that had one; the row with done 0 and its file stay, so the
        // list shrinks to one.
        shadowOf(activity).clickMenuItem(R.id.action_clean);

        assertEquals(1, db.getAllSchedule(-1).size());
        assertTrue(kept.exists());
        assertFalse(done.exists());
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_schedule)).getCount());
    }

    @Test
    public void tappedRowIsEditedThenPostedAndMarkedDone() {
        File first = addRow("pb_1.jpg", true, 0);
        File second = addRow("pb_2.jpg", true, 0);
        ActivityController<ScheduleActivity> controller = open(1);
        ScheduleActivity activity = controller.get();
        ListView listView = (ListView) activity.findViewById(R.id.lv_schedule);
        // Clicking position 1 starts the editor for a result, with that row's database id as the
        // id extra; the expected id is read back in id order.
        listView.performItemClick(row(activity, 1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        int id = db.getAllSchedule(-1).get(1).get_id();
        assertEquals(id, intent.getIntExtra("id", 0));

        ScheduleEditActivity editor = Robolectric.buildActivity(ScheduleEditActivity.class, intent).setup().get();
        EditText et_text = (EditText) editor.findViewById(R.id.et_text);
        assertEquals("text of pb_2.jpg", et_text.getText().toString());
        et_text.setText("changed");
        // Save stores the changed text without posting, so done stays 0.
        editor.findViewById(R.id.btnSave).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("changed", db.getSchedule(id).get_text());

        // With checkActivities(true), no activity resolves the share, so Post starts nothing and
        // done stays 0; the editor is rebuilt from the same intent and reloads the saved text.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Robolectric.buildActivity(ScheduleEditActivity.class, intent).setup().get().findViewById(R.id.btnPost).performClick();
        assertEquals(0, db.getSchedule(id).get_done());

        // With the check off, the share starts; it carries the second file and the edited text,
        // and done becomes 1.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        editor = Robolectric.buildActivity(ScheduleEditActivity.class, intent).setup().get();
        editor.findViewById(R.id.btnPost).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Uri.fromFile(second), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("changed", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, db.getSchedule(id).get_done());

        // Pausing and resuming reloads the list in onResume, so row 1 now shows the done color;
        // clean then removes that row and its file, while the first row and its file remain.
        controller.pause().resume();
        assertEquals(Color.parseColor("#FF2222"), timeColor(activity, 1));
        shadowOf(activity).clickMenuItem(R.id.action_clean);
        assertEquals(1, db.getAllSchedule(-1).size());
        assertTrue(first.exists());
        assertFalse(second.exists());
    }
}
