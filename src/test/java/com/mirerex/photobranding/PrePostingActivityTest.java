/*
 * Drives PrePostingActivity under Robolectric with a real PNG and a fixed username, then checks
 * what the screen shows, stores, shares, copies and saves. Each test opens the screen in a chosen
 * proVersion mode through open, reads hashtag rows with row and posts through the menu with post.
 * A DatabaseHandler on the same application context reads back what the screen stored. Editor
 * screens are built from the intent the screen started, and their result code is fed back with
 * receiveResult.
 */
package com.mirerex.photobranding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrePostingActivityTest {
    /**
     * JUnit creates a new instance for each test method, so these fields are rebuilt and the photo
     * is rewritten before every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = new DatabaseHandler(app);
    private final File photo = photo(app.getFilesDir(), "photo.png");

    /** Writes a real 8x8 PNG. */
    static File photo(File dir, String name) {
        File file = new File(dir, name);
        // mkdirs comes first because the target folder, such as the external PhotoBranding folder
        // used by the schedule tests, may not exist yet.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // I/O failures are rethrown unchecked, so the helper can be called from field
            // initializers.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) { throw new RuntimeException(e); }
        return file;
    }

    private PrePostingActivity open(int proVersion) {
        // proVersion selects the mode. The assertions treat 0 as the mode with the ad, 1 as the
        // mode with save and schedule menu items and no post button, and 2 as the mode with
        // neither ad nor those items.
        Intent intent = new Intent(app, PrePostingActivity.class).putExtra("filename", photo.getPath())
                .putExtra("username", "ann").putExtra("proVersion", proVersion);
        return Robolectric.buildActivity(PrePostingActivity.class, intent).setup().get();
    }

    private static CheckBox row(Activity activity, int position) {
        ListView listView = (ListView) activity.findViewById(R.id.lv_keywords);
        // Asks the adapter for a new row view instead of reading ListView children, which need not
        // exist for every position.
        return (CheckBox) listView.getAdapter().getView(position, null, listView).findViewById(R.id.checkBox1);
    }

    /** Posts through the menu item and returns the share intent. */
    private static Intent post(PrePostingActivity activity) {
        // clickMenuItem invokes the activity's options item handler; getNextStartedActivity then
        // returns the next started intent, or null if none was started.
        shadowOf(activity).clickMenuItem(R.id.action_post);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean shown(Activity activity, int id) { return activity.findViewById(id).isShown(); }

    @Test
    public void opensWithCaptionHashtagsAndTheButtonsOfEachMode() {
        db.addKeyword(new Keyword("cat", 1));
        db.addKeyword(new Keyword("dog", 0));
        // All three modes share the same stored keywords; id order makes row 0 cat with selected 1
        // and row 1 dog with selected 0.
        for (int mode = 0; mode <= 2; mode++) {
            PrePostingActivity activity = open(mode);
            assertEquals("Before posting", activity.getTitle());
            // The default template with [*user*] replaced by the username extra.
            assertEquals("Photo by ann", ((TextView) activity.findViewById(R.id.tv_caption)).getText().toString());
            assertEquals("cat", row(activity, 0).getText().toString());
            assertTrue(row(activity, 0).isChecked());
            assertFalse(row(activity, 1).isChecked());

            // A PopupMenu supplies an empty Menu; calling create and then prepare fills it as the
            // framework would, so findItem shows which items each mode adds.
            Menu menu = new PopupMenu(activity, activity.findViewById(R.id.tv_caption)).getMenu();
            activity.onCreateOptionsMenu(menu);
            activity.onPrepareOptionsMenu(menu);
            assertEquals(mode == 0, shown(activity, R.id.adView));
            assertEquals(mode != 1, shown(activity, R.id.btnPost));
            // In no mode are save and schedule shown as buttons; mode 1 offers them only as menu
            // items.
            assertFalse(shown(activity, R.id.btnSave) || shown(activity, R.id.btnSchedule));
            assertEquals(mode == 1, menu.findItem(R.id.action_save) != null);
            assertEquals(mode == 1, menu.findItem(R.id.action_schedule) != null);
        }
    }

    @Test
    public void addedHashtagIsStoredCheckedAndPosted() {
        PrePostingActivity activity = open(0);
        EditText et_newkeyword = (EditText) activity.findViewById(R.id.et_newkeyword);
        et_newkeyword.setText("sun");
        // Adding clears the field, stores the tag with selected 1 and shows it checked at once.
        activity.findViewById(R.id.btnAdd).performClick();

        assertEquals("", et_newkeyword.getText().toString());
        assertEquals(1, db.getAllKeywords().get(0).get_selected());
        assertTrue(row(activity, 0).isChecked());
        // Mode 0 adds the app tag after the user's tags, so the text ends with a newline, "#sun "
        // and then #photobrandingapp.
        assertTrue(post(activity).getStringExtra(Intent.EXTRA_TEXT).endsWith("\n#sun #photobrandingapp"));
    }

    @Test
    public void onlyCheckedHashtagsArePosted() {
        db.addKeyword(new Keyword("cat", 1));
        db.addKeyword(new Keyword("dog", 1));
        db.addKeyword(new Keyword("bird", 0));
        PrePostingActivity activity = open(2);
        // The clicks change only the screen's state, turning cat off and bird on; the last
        // assertion shows that the stored flag of cat is still 1.
        row(activity, 0).performClick();
        row(activity, 2).performClick();

        assertFalse(row(activity, 0).isChecked());
        assertTrue(row(activity, 2).isChecked());
        // The header is empty, so the text starts with a newline. The caption line and another
        // newline follow, then the checked tags in list order, dog and then bird, each with a
        // trailing space. Mode 2 then appends the app tag.
        assertEquals("\nPhoto by ann\n#dog #bird #photobrandingapp", post(activity).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, db.getAllKeywords().get(0).get_selected());
    }

    @Test
    public void postCopiesTheTextAndSharesThePhotoWithInstagram() {
        db.addKeyword(new Keyword("cat", 1));
        PrePostingActivity activity = open(1);
        ((EditText) activity.findViewById(R.id.et_header)).setText("Hello");
        Intent share = post(activity);

        // Mode 1 adds no app tag, so the single checked tag keeps its trailing space: Hello,
        // newline, caption, newline, "#cat ".
        String text = "Hello\nPhoto by ann\n#cat ";
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Post text copied to the clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals(Uri.fromFile(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities(true), starting an intent that no installed activity resolves
        // fails. The second post therefore starts nothing, and a toast says Instagram is missing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(null, post(activity));
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveCopiesThePhotoAndCloses() throws Exception {
        PrePostingActivity activity = open(1);
        shadowOf(activity).clickMenuItem(R.id.action_save);

        // Saved copies go to the PhotoBranding folder on external storage. The name is img_,
        // twelve digits, an underscore and four uppercase letters or digits, with .jpg even though
        // the bytes stay the original PNG.
        File[] copies = new File(Environment.getExternalStorageDirectory(), "PhotoBranding").listFiles();
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().matches("img_\\d{12}_[0-9A-Z]{4}\\.jpg"));
        assertEquals("Image saved at " + copies[0].getPath(), ShadowToast.getTextOfLatestToast());
        // Files.mismatch returns -1 only when both files have identical bytes.
        assertTrue(Files.mismatch(photo.toPath(), copies[0].toPath()) == -1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveOfAnUnreadablePhotoKeepsTheScreen() {
        // Deleting the photo before opening makes the copy fail; the screen shows an error toast
        // and stays open instead of finishing.
        photo.delete();
        PrePostingActivity activity = open(1);
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals("The image could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void scheduleStoresACopyAndOpensTheScheduleList() throws Exception {
        PrePostingActivity activity = open(1);
        shadowOf(activity).clickMenuItem(R.id.action_schedule);

        // -1 returns every row regardless of done.
        List<Schedule> rows = db.getAllSchedule(-1);
        assertEquals(1, rows.size());
        File copy = new File(rows.get(0).get_filename());
        // A scheduled copy is named pb_ plus fourteen digits, unlike the twelve-digit img_ names
        // of saved copies.
        assertTrue(copy.getName().matches("pb_\\d{14}\\.jpg"));
        assertTrue(Files.mismatch(photo.toPath(), copy.toPath()) == -1);
        // No keywords exist here, so the text is empty header, newline, caption and newline with
        // no tags; done starts at 0.
        assertEquals("\nPhoto by ann\n", rows.get(0).get_text());
        assertEquals(0, rows.get(0).get_done());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), next.getComponent().getClassName());
        // The mode is passed on as the proVersion extra.
        assertEquals(1, next.getIntExtra("proVersion", -1));
    }

    @Test
    public void editedTemplateBecomesTheCaption() {
        PrePostingActivity activity = open(0);
        activity.findViewById(R.id.btnEditTemplate).performClick();
        // The editor was started for a result, so it is built separately from that intent;
        // receiveResult then hands its result code to the screen's onActivityResult.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditTemplateActivity editor = Robolectric.buildActivity(EditTemplateActivity.class, intent).setup().get();
        EditText et_template = (EditText) editor.findViewById(R.id.et_template);
        assertEquals(DatabaseHandler.DEFAULT_TEMPLATE, et_template.getText().toString());
        // Both placeholders are replaced, so the caption becomes Shot by <user>, edited by <user>.
        et_template.setText("Shot by [*user*], edited by [*user*]");
        editor.findViewById(R.id.btnSave).performClick();

        assertTrue(editor.isFinishing());
        shadowOf(activity).receiveResult(intent, shadowOf(editor).getResultCode(), null);
        assertEquals("Shot by ann, edited by ann", ((TextView) activity.findViewById(R.id.tv_caption)).getText().toString());
    }

    @Test
    public void editedHashtagsShowOnThePrePostingScreen() {
        db.addKeyword(new Keyword("cat", 1));
        db.addKeyword(new Keyword("dog", 1));
        db.addKeyword(new Keyword("bird", 1));
        PrePostingActivity activity = open(1);
        shadowOf(activity).clickMenuItem(R.id.action_hashtags);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditHashtagsActivity editor = Robolectric.buildActivity(EditHashtagsActivity.class, intent).setup().get();
        // In the editor, row 1 (dog) is unchecked and stored with selected 0, and the delete
        // button of row 2 (bird) removes that row; the tag set in getView identifies which keyword
        // each view acts on.
        row(editor, 1).performClick();
        ListView listView = (ListView) editor.findViewById(R.id.lv_keywords);
        listView.getAdapter().getView(2, null, listView).findViewById(R.id.btnDelete).performClick();

        assertEquals(2, listView.getAdapter().getCount());
        shadowOf(activity).receiveResult(intent, shadowOf(editor).getResultCode(), null);
        // The editor's RESULT_OK makes the screen reload from the database: two rows, cat checked
        // and dog unchecked, and the mode 1 post ends with only "#cat ".
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_keywords)).getAdapter().getCount());
        assertTrue(row(activity, 0).isChecked());
        assertEquals("dog", row(activity, 1).getText().toString());
        assertFalse(row(activity, 1).isChecked());
        assertEquals(0, db.getAllKeywords().get(1).get_selected());
        assertTrue(post(activity).getStringExtra(Intent.EXTRA_TEXT).endsWith("\n#cat "));
    }
}
