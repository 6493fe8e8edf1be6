/*
 * Drives the Settings screen of MainActivity row by row and checks that each choice is stored in
 * the default shared preferences and takes effect in the app. Helpers find a row by its title
 * text, climb to the RecyclerView's child and click it. They then work the latest AlertDialog
 * through its buttons, list items or hex field, idling the main looper after each step so posted
 * work runs. The first test changes every row, reads the stored values back through new Appearance
 * and Settings objects, and lists a folder to see a setting followed. The second checks how the
 * icons list is built from the styles and the skin folders.
 */
package com.obsanix.hikiplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsanix.dialogs.ColorPicker;
import com.obsanix.hikiplayer.App;
import com.obsanix.hikiplayer.AppModule;
import com.obsanix.hikiplayer.Host;
import com.obsanix.hikiplayer.cover.Appearance;
import com.obsanix.hikiplayer.cover.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingsScreenTest {
    private final Host host = new Host();
    private final App app = host.app;
    /**
     * Set by each test before the helpers run, because root() reads it.
     */
    private ActivityController<MainActivity> screen;

    private View root() {
        return screen.get().getWindow().getDecorView();
    }

    /** Taps the row that shows this title. */
    private View tap(String title) {
        for (TextView view : Views.all(root(), TextView.class)) {
            if (!title.contentEquals(view.getText())) continue;
            View row = view;
            // Climbs from the matching text to the view whose parent is the RecyclerView, which is
            // the row; a row with that title that is not clickable is skipped and the search goes
            // on.
            for (ViewParent parent = row.getParent(); !(parent instanceof RecyclerView); parent = parent.getParent()) {
                row = (View) parent;
            }
            if (row.isClickable()) {
                row.performClick();
                idle();
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Waits for the list, which works out its changes in the background, to show this text. */
    private void shows(String text) throws InterruptedException {
        // Up to 200 rounds of idling and a 10 ms sleep, about 2 s in all: sleeping gives the
        // background work time, and idling runs what it posts to the main thread.
        for (int i = 0; i < 200; i++) {
            idle();
            for (TextView view : Views.all(root(), TextView.class)) {
                if (text.contentEquals(view.getText())) return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not shown: " + text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static void pick(String item) {
        AlertDialog dialog = dialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // Compares by toString, since list items need not be Strings.
            if (item.equals(dialog.getListView().getItemAtPosition(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void everyRowIsKeptAndFollowed() throws Exception {
        AppModule module = app.getModule();
        Appearance appearance = module.getAppearance();
        Settings settings = module.getSettings();
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).setAction("SettingsScreen")).setup();

        // With colours from the cover but no cover yet, the own colour shows.
        tap("Background");
        // The hex field takes eight digits, alpha first: ff405060 is the opaque 0xff405060.
        Views.first(dialog().getWindow().getDecorView(), EditText.class).setText("ff405060");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xff405060, appearance.getResolvedBgColor());

        // tap returns the row, whose Switch shows the new state: the setting starts on and this
        // click turns it off.
        assertFalse(Views.first(tap("Colours from the cover"), Switch.class).isChecked());
        assertFalse(appearance.getAutoColor());

        tap("Icons");
        pick("Linear");
        assertEquals("Linear", appearance.getSkin());
        Views.withText(root(), "Linear");
        tap("Icons");
        // Custom is not a style; it shows how to add a skin folder and leaves the skin at Linear.
        pick("Custom");
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("HikiPlayer/skins/<YourSkinName>"));
        assertEquals("Linear", appearance.getSkin());

        // Background: typed into the hex field.
        tap("Background");
        Views.first(dialog().getWindow().getDecorView(), EditText.class).setText("ff102030");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xff102030, appearance.getBgColor());

        // Text: the value bar dragged to black, the size slider to its end, a font from the menu.
        tap("Text");
        View panel = dialog().getWindow().getDecorView();
        ColorPicker picker = Views.first(panel, ColorPicker.class);
        float density = app.getResources().getDisplayMetrics().density;
        // The y offset is worked out in dp and scaled by density: 4 + 48 + 24 + 12 = 88 dp, which
        // is 88 px at density 1 or 264 px at density 3.
        Views.drag(picker, picker.getWidth() / 2f, 0, (4 + 24 * 2 + 12 * 2 + 12) * density);
        GradientSeekBar size = Views.first(panel, GradientSeekBar.class);
        // The size slider dragged from its middle to its right end gives 36.
        Views.drag(size, size.getWidth() / 2f, size.getWidth(), size.getHeight() / 2f);
        Views.withText(panel, "Regular").performClick();
        PopupMenu fonts = ShadowPopupMenu.getLatestPopupMenu();
        // Font menu items use the Font ordinal as their id.
        shadowOf(fonts).getOnMenuItemClickListener().onMenuItemClick(fonts.getMenu().findItem(Appearance.Font.Light.ordinal()));
        // The hex field follows the picker, so black shows as ff000000 before OK.
        assertEquals("ff000000", Views.first(panel, EditText.class).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xff000000, appearance.getTextColor());
        assertEquals(36, appearance.getTextSize());
        assertEquals(Appearance.Font.Light, appearance.getTypeface());

        // Icons colour: OK keeps a smaller size, Reset gives back the defaults.
        tap("Icons colour");
        size = Views.first(dialog().getWindow().getDecorView(), GradientSeekBar.class);
        // Dragged to the left end, OK gives 24; Reset then restores 48 and white, ignoring the red
        // typed just before it.
        Views.drag(size, size.getWidth() / 2f, 0, size.getHeight() / 2f);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(24, appearance.getIconSize());
        tap("Icons colour");
        Views.first(dialog().getWindow().getDecorView(), EditText.class).setText("ffff0000");
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(48, appearance.getIconSize());
        assertEquals(0xffffffff, appearance.getIconColor());

        // Seek bar: Cancel leaves it alone.
        tap("Seek bar");
        size = Views.first(dialog().getWindow().getDecorView(), GradientSeekBar.class);
        Views.drag(size, size.getWidth() / 2f, 0, size.getHeight() / 2f);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(48, appearance.getSeekSize());

        tap("Widget");
        // The two digits become the alpha of a black background: 80 gives 0x80000000.
        Views.first(dialog().getWindow().getDecorView(), EditText.class).setText("80");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0x80000000, appearance.getWidgetBgColor());

        // The lyrics path dialog uses the standard android.R.id.edit field.
        tap("Lyrics path");
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("<artist>/<title>.lrc");
        press(DialogInterface.BUTTON_POSITIVE);
        Views.withText(root(), "<artist>/<title>.lrc");

        // Each row is tapped once; the checks on kept below show that the first three start off
        // and the last two start on.
        for (String toggle : new String[] {"Show all folders", "Show hidden files", "Skip files shorter than 5 seconds",
                "Show tags in the playlist", "Fade in and out"}) {
            tap(toggle);
        }
        tap("Last.fm");
        // Picks the second scrobbling mode by its title.
        pick(Settings.ScrobblingMode.values()[1].getTitle());

        // About: version and author; back returns to the list.
        tap("About");
        shows("1.0");
        shows("Alex Sample");
        screen.get().onBackPressed();
        // Back inside About returns to the list rather than finishing the activity.
        assertFalse(screen.get().isFinishing());
        shows("Lyrics path");

        // Feedback starts a mail to the author with the mail app the device has.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@example.com"));
        // Registering this ResolveInfo gives the mail intent an app to resolve to, so Feedback has
        // something to start.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        tap("Feedback");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("mailto:feedback@example.com", started.getDataString());

        // Kept: read back from storage as the app does after a restart.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // New objects over the same default preferences read only what was stored, not what the
        // live objects hold.
        Appearance keptLook = new Appearance(appearance.getSkinsDir(), prefs);
        assertFalse(keptLook.getAutoColor());
        assertEquals("Linear", keptLook.getSkin());
        assertEquals(0xff102030, keptLook.getBgColor());
        assertEquals(0xff000000, keptLook.getTextColor());
        assertEquals(36, keptLook.getTextSize());
        assertEquals(Appearance.Font.Light, keptLook.getTypeface());
        assertEquals(0x80000000, keptLook.getWidgetBgColor());
        Settings kept = new Settings(settings.getCoversDir(), prefs);
        assertEquals("<artist>/<title>.lrc", kept.getLyricsPath());
        assertTrue(kept.getShowAllDirs() && kept.getShowHiddenFiles() && kept.getSkipShortFiles());
        assertFalse(kept.getPlaylistTags() || kept.getFadeInOut());
        assertEquals(Settings.ScrobblingMode.values()[1], kept.getScrobbling());

        // Followed: the colours without the cover's, a folder listed with its hidden files.
        assertEquals(0xff102030, appearance.getResolvedBgColor());
        // The folder holds only a hidden file, so it is listed only because hidden files are now
        // shown.
        File folder = new File(app.getCacheDir(), "folder");
        folder.mkdirs();
        new File(folder, ".hidden.mp3").createNewFile();
        module.getModel().openDirectory(folder);
        // settle lets the model finish reading the folder before its items are checked.
        host.settle();
        assertEquals(1, module.getModel().getDirItems().size());
        assertEquals(".hidden.mp3", ((File) module.getModel().getDirItems().get(0)).getName());
    }

    @Test
    public void skinListHasTheStylesThenTheSkinFoldersThenCustom() throws Exception {
        // Mine and Pixel folders and a plain file: the file is left out, and Pixel, already a
        // style, is not listed twice.
        File skins = new File(Environment.getExternalStorageDirectory(), "HikiPlayer/skins");
        new File(skins, "Mine").mkdirs();
        new File(skins, "Pixel").mkdirs();
        new File(skins, "notes.txt").createNewFile();
        // A saved skin whose folder is gone preselects the first style.
        app.getModule().getAppearance().setSkin("Gone");
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).setAction("SettingsScreen")).setup();
        tap("Icons");
        AlertDialog dialog = dialog();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            items.append(dialog.getListView().getItemAtPosition(i)).append(' ');
        }
        assertEquals("Simple Linear Pixel Mine Custom ", items.toString());
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        pick("Mine");
        assertEquals("Mine", app.getModule().getAppearance().getSkin());
    }
}
