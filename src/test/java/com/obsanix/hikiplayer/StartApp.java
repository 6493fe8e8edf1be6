package com.obsanix.hikiplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsanix.files.FileUtils;
import com.obsanix.hikiplayer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app in its host, Robolectric. MainActivity is launched from
 * the manifest, optionally with a screen's intent action (-Dstart.action) or a file to open with
 * ACTION_VIEW (-Dstart.file, which is the lyrics editor's file with -Dstart.action=LyricsScreen); -Dstart.music copies a folder of music onto the device's storage and
 * -Dstart.search points album-art download at a picture search (stubs/AlbumArtSearch.java).
 * The screen is drawn to -Dstart.png and the texts on it are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        App app = host.app;
        String music = System.getProperty("start.music", "");
        if (!music.isEmpty()) {
            FileUtils.INSTANCE.copyFile(new File(music), new File(Environment.getExternalStorageDirectory(), new File(music).getName()));
        }
        String search = System.getProperty("start.search", "");
        if (!search.isEmpty()) app.getModule().getSettings().setSearchUrl(search);
        Intent intent = new Intent(app, MainActivity.class);
        String action = System.getProperty("start.action", "");
        String file = System.getProperty("start.file", "");
        File target = new File(file).getAbsoluteFile();
        if (!action.isEmpty()) {
            // A screen's action; the lyrics editor takes its file as the data.
            intent.setAction(action);
            if (!file.isEmpty()) intent.setData(Uri.fromFile(target));
        } else if (!file.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(target), app.getModule().getModel().getMimeType(target));
        }
        host.settle();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        host.settle();

        View root = activity.getWindow().getDecorView();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
