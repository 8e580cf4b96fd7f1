/*
 * Prepares a photo for sharing: it builds a caption and sends the image to Instagram, copies it to
 * the app folder on external storage, or stores it as a schedule row. The caption joins the header
 * field, a stored template with the user name put in, and hashtags taken from the checked
 * keywords. The int extra "proVersion" sets the layout: 0 shows a banner ad and hides the save and
 * schedule buttons, 1 hides the ads and the whole button bar, and 2 hides the ads and those two
 * buttons. usedKeywords is shared state: displayKeywords rebuilds it from the database, the row
 * checkboxes edit it, and actionPost and actionSchedule read it. Returning from the template or
 * hashtag editor with RESULT_OK reloads both the caption and the keywords.
 */
package com.mirerex.photobranding;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PrePostingActivity extends AppCompatActivity {
    private String LOG_TAG = "PrePostingActivity";
    /**
     * Path of the source image from the "filename" extra; posting, saving and scheduling all read
     * this file.
     */
    String varFilename;
    /**
     * Put into the template wherever its user marker appears; see displayText.
     */
    String varUsername;

    MyCustomAdapter dataAdapter = null;
    /**
     * Keyword strings whose checkboxes are ticked, in the order they were added; hashtags are
     * built from this list in that order.
     */
    ArrayList<String> usedKeywords = new ArrayList<>();

    /**
     * Alphabet for randomString: 36 characters, digits then capital letters.
     */
    static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    static Random rnd = new Random();
    /**
     * Both editors share this code, so onActivityResult cannot tell them apart and refreshes both
     * the caption and the keywords.
     */
    private static final int REQUEST_CODE = 10;

    /**
     * Set in onCreate, before the menu or any action unboxes it in a switch.
     */
    private Integer proVersion;

    @Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pre_posting);

    // Intent
    Intent intent      = getIntent();
    // A missing extra gives 0, the layout with ads.
    proVersion         = intent.getIntExtra("proVersion", 0);

    // Change page title
    setTitle(getResources().getString(R.string.activity_preposting));

    // Handle Ads
    RelativeLayout InnerRelativeLayoutAds = (RelativeLayout) findViewById(R.id.InnerRelativeLayoutAds);

    Button btnSave    = (Button) findViewById(R.id.btnSave);
    Button btnSchedule= (Button) findViewById(R.id.btnSchedule);

    // A value outside 0 to 2 matches no case, so the ads and buttons stay as the layout inflates
    // them.
    switch (proVersion) {
    case 0 :
        // Load the banner ad
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
        InnerRelativeLayoutAds.setVisibility(View.VISIBLE);

        // Disable 2 buttons
        btnSave.setVisibility(View.GONE);
        btnSchedule.setVisibility(View.GONE);
        break;

    case 1 :
        // Hide the ads and the button bar
        LinearLayout InnerRelativeLayoutButtons = (LinearLayout) findViewById(R.id.InnerRelativeLayoutButtons);

        InnerRelativeLayoutButtons.setVisibility(View.GONE);
        InnerRelativeLayoutAds.setVisibility(View.GONE);
        break;

    case 2 :
        // Hide the ads
        InnerRelativeLayoutAds.setVisibility(View.GONE);

        // Disable 2 buttons
        btnSave.setVisibility(View.GONE);
        btnSchedule.setVisibility(View.GONE);
        break;
    }

    usedKeywords.clear();
    varFilename       = intent.getStringExtra("filename");
    varUsername       = intent.getStringExtra("username");

    displayText(varUsername);
    displayKeywords();
}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preposting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;

        switch (item.getItemId()) {
        case R.id.action_post:
            actionPost();
            break;

        case R.id.action_schedule:
            actionSchedule();
            break;

        case R.id.action_save:
            actionSave();
            break;

        case R.id.action_edittext:
            actionEdittext();
            break;

        case R.id.action_hashtags:
            actionHashtags();
            break;

        default:
            retval = super.onOptionsItemSelected(item);
            break;
        }

        return retval;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu hides save and schedule for 0 and 2, matching the hidden buttons. With 1 both
        // items stay, and since the button bar is hidden there, the menu is the only way to reach
        // them.
        switch (proVersion) {
            case 0 :
            case 2 :
                menu.removeItem(R.id.action_schedule);
                menu.removeItem(R.id.action_save);
                break;
        }
        return true;
    }

    private void actionPost() {
        TextView tv_caption = (TextView) findViewById(R.id.tv_caption);
        EditText et_header  = (EditText) findViewById(R.id.et_header);

        String type         = "image/*";
        String text, keyw="";

        // Hashtags
        for (String k : usedKeywords) { keyw += "#" + k + " "; }
        switch (proVersion) {
            case 0 :
            case 2 :
                keyw += "#photobrandingapp";
                break;
        }

        // The three parts go on separate lines, so an empty header still leaves a leading newline.
        text = et_header.getText() + "\n" + tv_caption.getText() + "\n" + keyw;

        // The boolean result is ignored, and the activity stays open whether or not the share
        // started.
        postToInstagram(this, type, varFilename, text);
    }

    /**
     * Puts text on the clipboard with a toast, then shares mediaPath and text with Instagram and
     * returns whether the share started. ScheduleEditActivity posts a scheduled row through it too.
     */
    static boolean postToInstagram(Context context, String type, String mediaPath, String text) {
        // Save to Clipboard
        if (text.length() > 0) {
            // Before Honeycomb only android.text.ClipboardManager exists; later versions take a
            // ClipData clip.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboardMgr = (android.text.ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
                clipboardMgr.setText(text);
            } else {
                // Gets a handle to the clipboard service.
                android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("Copied text", text);
                // Set the clipboard's primary clip.
                clipboardMgr.setPrimaryClip(clip);
            }
            // The application context is used so the toast does not depend on the caller being an
            // activity.
            Toast.makeText(context.getApplicationContext(),
                    context.getResources().getString(R.string.toast_saved2clipboard),
                    Toast.LENGTH_LONG).show();
        }

        // The share runs even when the text is empty and the clipboard step was skipped. text must
        // not be null, because length() is called on it.
        return createInstagramIntent(context, type, mediaPath, text);
    }

    private void actionSave() {
        // The screen closes only after a successful copy, which shows its own toast with the saved
        // path.
        if (copyImageToExternalStorage(varFilename)) { finish(); }
        else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.image_notsaved),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void actionSchedule() {

        TextView view = (TextView) findViewById(R.id.tv_caption);
        EditText et_header = (EditText) findViewById(R.id.et_header);

        String app_path = getApplicationContext().getString(R.string.var_app_path_sd_card);
        // No separator is added here, so the path resource has to supply it. It must also end with
        // one, because the stored schedule path joins fullPath and the file name as plain strings.
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + app_path;

        // The name is "pb_" plus 14 date-time digits to the second. Two schedules made in the same
        // second get the same name, and the second copy overwrites the first.
        String desiredFilename = generateUniqueFileName2("pb") + ".jpg";

        // The image is copied first so the schedule row only ever points to a copy that exists;
        // the original at varFilename can then change without affecting it.
        if (copyImageToExternalStorage2(varFilename, fullPath, desiredFilename)) {
            TextView tv_caption = (TextView) findViewById(R.id.tv_caption);
            String keyw = "";
            for (String k : usedKeywords) {
                keyw += "#" + k + " ";
            }
            switch (proVersion) {
                case 0:
                case 2:
                    keyw += "#photobrandingapp";
                    break;
            }
            // This is built the same way as in actionPost; keep the two in step so scheduled and
            // immediate posts match.
            String text = et_header.getText() + "\n" + tv_caption.getText() + "\n" + keyw;
            Log.i(LOG_TAG, text);
            DatabaseHandler db = new DatabaseHandler(this);
            // whenpost is the current time from getDateTime, and done starts at 0.
            db.addSchedule(new Schedule(fullPath + desiredFilename, text, getDateTime(), 0));

            // Go to schedule list
            Intent k = new Intent(this, ScheduleActivity.class);
            // proVersion is passed on so the list screen uses the same ad setting.
            k.putExtra("proVersion", proVersion);
            startActivity(k);
        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.image_notsaved),
                    Toast.LENGTH_LONG).show();

        }
    }

    private void actionEdittext() {
        Intent i = new Intent(this,EditTemplateActivity.class);
        startActivityForResult(i, REQUEST_CODE);
    }

    private void actionHashtags() {
        Intent j = new Intent(this, EditHashtagsActivity.class);
        startActivityForResult(j, REQUEST_CODE);
    }

    /**
     * This reloads from the stored selected flags, so checkbox changes made since the last load,
     * which are held only in memory, are dropped on each refresh.
     */
    private void displayKeywords() {
        usedKeywords.clear();
        DatabaseHandler db = new DatabaseHandler(this);
        List<Keyword> keywordList = db.getAllKeywords();
        // A new adapter is made on every call; it takes its own copy of keywordList.
        dataAdapter = new MyCustomAdapter(this, R.layout.custom_list_keywords, keywordList);
        ListView listView = (ListView) findViewById(R.id.lv_keywords);
        // Assign adapter to ListView
        listView.setAdapter(dataAdapter);

        // usedKeywords here follows the order of getAllKeywords, not the order the boxes were
        // ticked.
        for (Keyword k : keywordList) {
            if (k.get_selected() == 1) {
                usedKeywords.add(k.get_keyword());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Refresh after returning from the template or hashtag editor
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            displayKeywords();
            displayText(varUsername);
        }
    }

    /**
     * Reads the template with id 1 and replaces every "[*user*]" in it. For example, "Shot by
     * [*user*]" with username "u1" gives "Shot by u1".
     */
    public void displayText(String username) {
        DatabaseHandler db = new DatabaseHandler(this);

        TextView tv_caption = (TextView) findViewById(R.id.tv_caption);
        Template template = db.getTemplate(1);
        String txt = template.get_template().replace("[*user*]",username);
        tv_caption.setText(txt);
    }

    /**
     * Routes button clicks by view id. The add case stores the typed text as a keyword with
     * selected 1 and then reloads, so the new keyword appears ticked and is already in
     * usedKeywords. An empty field still adds an empty keyword.
     */
    public void ButtonOnClick(View v){
        DatabaseHandler db = new DatabaseHandler(this);

        switch (v.getId()) {
            case R.id.btnAdd:
                EditText key = (EditText) findViewById(R.id.et_newkeyword);

                db.addKeyword(new Keyword(key.getText().toString(), 1));
                key.setText("");

                displayKeywords();
                break;

            case R.id.btnSave:
                actionSave();
                break;

            case R.id.btnEditTemplate:
                actionEdittext();
                break;

            case R.id.btnEditHashtag:
                actionHashtags();
                break;

            case R.id.btnPost:
                actionPost();
                break;

            case R.id.btnSchedule:
                actionSchedule();
                break;

            default:
                break;
        }
    }

    /**
     * setPackage limits delivery to Instagram. The image goes as a file URI in EXTRA_STREAM and
     * the caption in EXTRA_TEXT. Returns false, with a toast, when Instagram is not installed.
     */
    private static boolean createInstagramIntent(Context context, String type, String mediaPath, String text) {

        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType(type);

        // Create the URI from the media
        File media = new File(mediaPath);
        Uri uri = Uri.fromFile(media);

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, text);

        // Send it to Instagram
        share.setPackage("com.instagram.android");
        try {
            // Throws ActivityNotFoundException when nothing in that package accepts the send.
            context.startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context.getApplicationContext(),
                    context.getResources().getString(R.string.toast_instagram_notinstalled),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

/**
 * Copies filename into path2/filename2, creating any missing folders. Any exception is logged and
 * gives false, with no toast, so the caller reports the failure.
 */
public boolean copyImageToExternalStorage2(String filename, String path2, String filename2) {
    boolean ret = false;
    try {
        File src = new File(filename);
        File dir = new File(path2);

        // The result of mkdirs is ignored; if the folder still cannot be created, copyFile throws
        // and the method returns false.
        if (!dir.exists()) { dir.mkdirs(); }

        File dst = new File(path2, filename2);
        copyFile(src, dst);
        ret = true;
    } catch(Exception e) { Log.e("saveToExternalStorage()", e.getMessage()); }
    return ret;
}

/**
 * Like copyImageToExternalStorage2, but it picks the app folder and a random name itself and shows
 * a toast with the full path on success.
 */
public boolean copyImageToExternalStorage(String filename) {
    boolean ret = true;
    String app_path   = getApplicationContext().getString(R.string.var_app_path_sd_card);
    String fullPath   = Environment.getExternalStorageDirectory().getAbsolutePath() + app_path;
    // Gives "img_" plus 12 date-time digits to the minute, "_", and 4 random characters.
    String desiredFilename = generateUniqueFileName("img") + ".jpg";

    try {
        File src = new File(filename);
        File dir = new File(fullPath);

        if (!dir.exists()) { dir.mkdirs(); }

        File dst = new File(fullPath, desiredFilename);
        copyFile(src, dst);

        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.toast_image_saved_at) + " " +
                        fullPath + desiredFilename,
                Toast.LENGTH_LONG).show();
    } catch(Exception e) {
        Log.e("saveToExternalStorage()", e.getMessage());
        ret = false;
    }
    return ret;
}

/**
 * Copies the whole source in one transferTo call from position 0. A missing source throws from the
 * first line, before dst is opened, so nothing is created at dst then. Both channels are closed in
 * the finally block.
 */
void copyFile(File src, File dst) throws IOException {
    FileChannel inChannel = new FileInputStream(src).getChannel();
    FileChannel outChannel = null;
    try
    {
        outChannel = new FileOutputStream(dst).getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
    }
    finally
    {
        if (inChannel != null)
            inChannel.close();
        if (outChannel != null)
            outChannel.close();
    }
}

/**
 * Writes the bitmap to a new, uniquely named file in the app folder. It then registers the file
 * through MediaStore insertImage and shows a toast with the path; any exception is logged and
 * gives false.
 */
public boolean saveImageToExternalStorage(Bitmap image) {
    boolean ret = true;
    String app_path   = getApplicationContext().getString(R.string.var_app_path_sd_card);
    String fullPath   = Environment.getExternalStorageDirectory().getAbsolutePath() + app_path;
    String desiredFilename = generateUniqueFileName("img") + ".jpg";

    try {
        File dir = new File(fullPath);

        if (!dir.exists()) { dir.mkdirs(); }

        File file   = new File(fullPath, desiredFilename);
        file.createNewFile();
        OutputStream fOut = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect on the output.
        image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        fOut.flush();
        fOut.close();

        MediaStore.Images.Media.insertImage(getContentResolver(),
                file.getAbsolutePath(),
                file.getName(),
                file.getName());

        Toast.makeText(getApplicationContext(),
                "Image saved at: " + fullPath + desiredFilename,
                Toast.LENGTH_LONG).show();
    } catch(Exception e) {
        Log.e("saveToExternalStorage()", e.getMessage());
        ret = false;
    }
    return ret;
}

/**
 * Same as saveImageToExternalStorage, but the caller gives the base name, ".jpg" is appended and
 * no toast is shown. An existing file with that name is overwritten, because FileOutputStream
 * truncates it.
 */
public boolean saveImageToExternalStorage2(Bitmap image, String Filename) {
    boolean ret = true;
    String app_path   = getApplicationContext().getString(R.string.var_app_path_sd_card);
    String fullPath   = Environment.getExternalStorageDirectory().getAbsolutePath() + app_path;
    String desiredFilename = Filename + ".jpg";

    try {
        File dir = new File(fullPath);

        if (!dir.exists()) { dir.mkdirs(); }

        File file   = new File(fullPath, desiredFilename);
        file.createNewFile();
        OutputStream fOut = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        fOut.flush();
        fOut.close();

        MediaStore.Images.Media.insertImage(getContentResolver(),
                file.getAbsolutePath(),
                file.getName(),
                file.getName());
    } catch(Exception e) {
        Log.e("saveToExternalStorage()", e.getMessage());
        ret = false;
    }
    return ret;
}

/**
 * Keeps its own copy of the list for getView. The Keyword objects are the same ones passed in, so
 * set_selected on a row changes the object that both lists hold.
 */
private class MyCustomAdapter extends ArrayAdapter<Keyword> {
    private ArrayList<Keyword> keywordList = new ArrayList<>();

    public MyCustomAdapter(Context context, int textViewResourceId,
                           List<Keyword> keywordList) {
        super(context, textViewResourceId, keywordList);
        this.keywordList.addAll(keywordList);
    }

    private class ViewHolder {
        CheckBox name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("ConvertView", String.valueOf(position));

        ViewHolder holder;

        // A click listener is attached only when a row is first inflated. It reads the keyword
        // from the checkbox tag, which every bind resets, so a recycled row always acts on the
        // keyword it shows now.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.custom_list_keywords, null);

            holder      = new ViewHolder();
            holder.name = (CheckBox) convertView
                        .findViewById(R.id.checkBox1);
            convertView.setTag(holder);

            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    Keyword keyword = (Keyword) cb.getTag();

                    // Only the in-memory list and keyword change, so a redrawn row keeps its state;
                    // the selected flag in the database stays as it was. remove drops the first
                    // equal string.
                    keyword.set_selected(cb.isChecked() ? 1 : 0);
                    if (cb.isChecked()) {
                        usedKeywords.add(keyword.get_keyword());
                    } else {
                        usedKeywords.remove(keyword.get_keyword());
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Keyword keyword = keywordList.get(position);
        holder.name.setText(keyword.get_keyword());

        // setChecked does not fire the OnClickListener, so binding a row leaves usedKeywords
        // unchanged.
        holder.name.setChecked(keyword.get_selected() == 1);
        // The tag is what the click listener reads, so it must be set on every bind, including for
        // recycled rows.
        holder.name.setTag(keyword);
        return convertView;
    }
}

/**
 * The time in the default locale as "yyyy-MM-dd HH:mm:ss"; it is stored as a schedule's whenpost.
 */
private String getDateTime() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    Date date = new Date();
    return dateFormat.format(date);
}

/**
 * Has no random part; names are unique only to the second.
 */
String generateUniqueFileName2(String prefix) {
    Date d = Calendar.getInstance().getTime();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    String currentDateTime = sdf.format(d);

    return prefix + "_" + currentDateTime;
}

/**
 * Minute precision plus 4 random characters gives 36^4 = 1,679,616 possible names per minute.
 */
String generateUniqueFileName(String prefix) {
    Date d = Calendar.getInstance().getTime();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
    String currentDateTime = sdf.format(d);

    String rndchars = randomString(4);
  
    return prefix + "_" + currentDateTime + "_" + rndchars;
}

  /**
   * Each character is drawn uniformly from AB; a len of 0 returns an empty string.
   */
  String randomString(int len) {
    StringBuilder sb = new StringBuilder(len);
    for(int i = 0; i < len; i++)
      sb.append(AB.charAt(rnd.nextInt(AB.length())));
    return sb.toString();
  }
}
