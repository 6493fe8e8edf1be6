package com.obsanix.hikiplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obsanix.hikiplayer.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does on a screen: reads its texts and taps them. */
public final class User {
    public final Host host;
    public final MainActivity activity;

    /** Opens the app with the intent the launcher or another screen sends. */
    public User(Host host, Intent intent) throws InterruptedException {
        this(host, startActivity(host, intent));
    }

    /** Uses a screen that has been started. */
    public User(Host host, MainActivity activity) throws InterruptedException {
        this.host = host;
        this.activity = activity;
        look();
    }

    private static MainActivity startActivity(Host host, Intent intent) throws InterruptedException {
        host.settle();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Lets the screen catch up with what the app does in the background. */
    public User look() throws InterruptedException {
        host.settle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The texts shown, in screen order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View view : views(activity.getWindow().getDecorView(), TextView.class)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    public TextView text(String text) {
        for (View view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (((TextView) view).getText().toString().equals(text)) return (TextView) view;
        }
        throw new AssertionError("no \"" + text + "\" in " + texts());
    }

    /** Taps a text: the touch goes to the first view under it that takes clicks. */
    public User tap(String text) throws InterruptedException {
        View view = text(text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return look();
    }

    public User hold(String text) throws InterruptedException {
        text(text).performLongClick();
        return look();
    }

    /** Picks an entry of the menu that is open. */
    public User choose(String text) throws InterruptedException {
        ListView list = views(shadowOf(host.app).getLatestPopupWindow().getContentView(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return look();
            }
        }
        throw new AssertionError("no \"" + text + "\" in the menu");
    }

    /**
     * A button of the player's controls: toggle, repeat mode, repeat, shuffle, prev, play, next,
     * equalizer, lyrics, sleep, toggle.
     */
    public ImageView button(int index) {
        for (LinearLayout row : views(activity.getWindow().getDecorView(), LinearLayout.class)) {
            if (row.getChildCount() == 11) return (ImageView) row.getChildAt(index);
        }
        throw new AssertionError("no controls");
    }

    /** Opens the toolbar's overflow menu and picks an entry. */
    public User menu(String entry) throws InterruptedException {
        toolbar().showOverflowMenu();
        look();
        return choose(entry);
    }

    public Toolbar toolbar() {
        return views(activity.getWindow().getDecorView(), Toolbar.class).get(0);
    }

    /** The dialog on screen. */
    public AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public User type(String text) {
        views(dialog().getWindow().getDecorView(), EditText.class).get(0).setText(text);
        return this;
    }

    public User press(int button) throws InterruptedException {
        dialog().getButton(button).performClick();
        return look();
    }

    /** Picks a row of the dialog's list. */
    public User pick(String text) throws InterruptedException {
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                shadowOf(dialog()).clickOnItem(i);
                return look();
            }
        }
        throw new AssertionError("no \"" + text + "\" in the dialog");
    }

    public User back() throws InterruptedException {
        activity.onBackPressed();
        return look();
    }

    /** Shown views of a type under a view, in screen order. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (!view.isShown()) return found;
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
