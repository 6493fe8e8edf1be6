/*
 * Opens app screens and outside activities from one stored Context. Each screen opener builds an
 * intent for MainActivity whose action is the target class's simple name, and openLyricsEditor
 * also attaches the file as a file URI. shareFile and openFileWith hand their intents to
 * AppInfo.tryStartActivity and return its result, with shareFile taking the MIME type from the
 * MediaBrowser.
 */
package com.obsanix.hikiplayer.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obsanix.ui.AppInfo;
import com.obsanix.hikiplayer.UiUtils;
import com.obsanix.hikiplayer.cover.MediaBrowser;
import com.obsanix.hikiplayer.pro.R;

import java.io.File;

public final class Navigator {
    private final Context context;
    private final MediaBrowser model;

    public Navigator(Context context, MediaBrowser browser) {
        this.context = context;
        model = browser;
    }

    public final void showFailedAlert() {
        Toast.makeText(context, R.string.alertFailed, Toast.LENGTH_SHORT).show();
    }

    public final boolean openMarketPage() {
        return AppInfo.INSTANCE.tryStartActivity(context, UiUtils.instance.getMarketIntent());
    }

    public final void openAlbumPage() {
        context.startActivity(createIntent(AlbumPage.class));
    }

    public final void openSettings() {
        context.startActivity(createIntent(SettingsScreen.class));
    }

    public final void openLyricsEditor(File file) {
        context.startActivity(createIntent(LyricsScreen.class)
            .setData(Uri.fromFile(file)));
    }

    public final void openEqualizer() {
        context.startActivity(createIntent(EqualizerPanel.class));
    }

    public final void openBrowser() {
        context.startActivity(createIntent(PlayerScreen.class));
    }

    private Intent createIntent(Class<?> type) {
        // The action is the bare class name, so AlbumPage.class gives "AlbumPage" and
        // SettingsScreen.class gives "SettingsScreen".
        return new Intent(context, MainActivity.class).setAction(type.getSimpleName());
    }

    public final boolean shareFile(File file) {
        boolean isShared = false;
        // A missing path or a directory skips the share and returns false without starting
        // anything.
        if (file.exists() && file.isFile()) {
            isShared = AppInfo.INSTANCE.tryStartActivity(context,
                new Intent(Intent.ACTION_SEND)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                    .setType(model.getMimeType(file))
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        }
        return isShared;
    }

    public final boolean openFileWith(File file, String mime) {
        // The caller's mime goes with the file URI as the intent's type, and the result is
        // whatever tryStartActivity reports.
        return AppInfo.INSTANCE.tryStartActivity(context,
            new Intent()
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), mime));
    }
}
