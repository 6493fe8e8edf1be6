/*
 * Checks the icons that the chosen style or skin supplies, both on a screen and on a widget. Each
 * test picks a style through the Settings screen's Icons dialog, as a user would, then gathers two
 * bitmaps: the right-hand drawable of the equalizer panel's preset field and a 2x2 widget's play
 * button. Each built-in style must draw something visible and different from every other icon. A
 * skin folder of PNGs must replace the drawn icons with its own pixels.
 */
package com.obsanix.hikiplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanix.hikiplayer.App;
import com.obsanix.hikiplayer.WidgetProvider;
import com.obsanix.hikiplayer.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class IconsTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachStyleDrawsTheIconsOfScreensAndWidgets() {
        // Bitmaps from earlier styles, so each new one is compared with all of them: with three
        // styles and two icons each, six bitmaps must all differ.
        List<Bitmap> drawn = new ArrayList<>();
        for (String style : new String[] {"Simple", "Linear", "Pixel"}) {
            choose(style);
            for (Bitmap icon : icons()) {
                // More than one pixel in 50 must be non-transparent; a 48x48 icon, for example,
                // needs over 46.
                assertTrue(style, painted(icon) > icon.getWidth() * icon.getHeight() / 50);
                for (Bitmap other : drawn) assertFalse(style, icon.sameAs(other));
                drawn.add(icon);
            }
        }
    }

    /**
     * In NATIVE graphics Robolectric's decodeFile throws on Java 17 as it closes the file (it wants
     * java.io opened to it), and IconFactory then draws the style; LEGACY graphics reads PNGs whole.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void skinFolderOfPngsReplacesTheIcons() throws Exception {
        // A skin is a folder under external storage holding one PNG per Icon, named by the icon's
        // file name.
        File skin = new File(Environment.getExternalStorageDirectory(), "HikiPlayer/skins/Red");
        skin.mkdirs();
        // Every pixel is set to Color.RED, an ARGB int that setRGB takes as it is, so any pixel of
        // the loaded icon can be compared with it.
        BufferedImage red = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) red.setRGB(x, y, Color.RED);
        }
        for (Icon icon : Icon.values()) {
            ImageIO.write(red, "png", new File(skin, icon.getFileName() + ".png"));
        }
        choose("Red");
        for (Bitmap icon : icons()) {
            // Both the centre and the corner must be red, so the PNG must cover the whole icon.
            assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
            assertEquals(Color.RED, icon.getPixel(0, 0));
        }
    }

    /** Picks the icon style in Settings, as the user does. */
    private void choose(String style) {
        View root = open("SettingsScreen");
        // The title's TextView is not itself clickable, so the loop climbs to the first clickable
        // ancestor, the row.
        View row = Views.withText(root, "Icons");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        // Idling lets the click's dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // Clicks the item whose text equals the style; with no match the dialog is left
            // untouched and the final assertion fails.
            if (style.equals(dialog.getListView().getItemAtPosition(i))) shadowOf(dialog).clickOnItem(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(style, app.getModule().getAppearance().getSkin());
    }

    /** The next screen's preset drop-down and a widget's play button. */
    private Bitmap[] icons() {
        TextView preset = Views.withText(open("EqualizerPanel"), "Off");
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        Bitmap screen = ((BitmapDrawable) preset.getCompoundDrawables()[2]).getBitmap();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // A new widget is made on each call, so it picks up the style chosen just before.
        int id = shadowOf(widgets).createWidget(WidgetProvider.Widget2x2.class, R.layout.widget2x2);
        ImageView play = shadowOf(widgets).getViewFor(id).findViewById(R.id.widgetButtonPlay);
        return new Bitmap[] {screen, ((BitmapDrawable) play.getDrawable()).getBitmap()};
    }

    private View open(String action) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).setAction(action))
                .setup().get().getWindow().getDecorView();
    }

    /**
     * Counts the pixels whose alpha is above zero.
     */
    private static int painted(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) count++;
            }
        }
        return count;
    }

}
