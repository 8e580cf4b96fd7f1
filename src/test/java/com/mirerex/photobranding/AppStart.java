/*
 * Builds a single PrePostingActivity through Robolectric's full lifecycle from system properties.
 * It reads the title, caption, hashtag rows and visible buttons straight from the views and prints
 * them. The decor view is then drawn into an ARGB bitmap and saved as PNG, so the file shows the
 * layout as rendered in native graphics mode.
 */
package com.mirerex.photobranding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: runs the real PrePostingActivity under Robolectric as the host would, with
 * -Dfilename and -Dusername and no proVersion (unpaid), prints what the screen shows and writes a
 * picture of it to target/AppStart.png.
 * mvn -q test -Dtest=AppStart -Dfilename=PHOTO -Dusername=NAME
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // System.getProperty returns null for an unset property, and that null is passed on as the
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrePostingActivity.class)
                .putExtra("filename", System.getProperty("filename"))
                .putExtra("username", System.getProperty("username"));
        PrePostingActivity activity = Robolectric.buildActivity(PrePostingActivity.class, intent).setup().get();

        System.out.println("Title:    " + activity.getTitle());
        System.out.println("Caption:  " + ((TextView) activity.findViewById(R.id.tv_caption)).getText());
        ListView listView = (ListView) activity.findViewById(R.id.lv_keywords);
        for (int i = 0; i < listView.getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, because the ListView
            // need not hold a child view for every position; the checkbox carries both the label
            // and the checked state.
            CheckBox row = (CheckBox) listView.getAdapter().getView(i, null, listView).findViewById(R.id.checkBox1);
            System.out.println("Hashtag:  [" + (row.isChecked() ? "x" : " ") + "] " + row.getText());
        }
        int[] buttons = { R.id.btnAdd, R.id.btnPost, R.id.btnSave, R.id.btnSchedule, R.id.btnEditTemplate, R.id.btnEditHashtag };
        for (int id : buttons) {
            TextView button = (TextView) activity.findViewById(id);
            // isShown is false when the view or any ancestor is hidden, so only the buttons the
            // screen displays are printed.
            if (button.isShown()) { System.out.println("Button:   " + button.getText()); }
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view after setup has measured and laid it out; createBitmap throws
        // if the width or height is zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, so running from the project root writes
        // into target; the quality value of 100 has no effect for PNG.
        try (FileOutputStream out = new FileOutputStream("target/AppStart.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture:  target/AppStart.png");
    }
}
