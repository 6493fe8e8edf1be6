/*
 * Builds a screen that edits a text file named by the path of the launching intent's data URI. The
 * file is read once in the constructor, shown in an EditText inside a scroll view beneath a
 * toolbar, and kept as originalText. On back, shouldFinishOnBack writes the edited text to the
 * file in UTF-8 only if it differs from originalText, and shows the navigator's failure alert when
 * the write throws.
 */
package com.obsanix.hikiplayer.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import com.obsanix.files.DebugLog;
import com.obsanix.files.FileUtils;
import com.obsanix.files.LoggerHolder;
import com.obsanix.hikiplayer.AppModule;
import com.obsanix.hikiplayer.pro.R;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class LyricsScreen extends BaseScreen {
    public LyricsScreen(AppModule module, Navigator navigator, MainActivity host, Bundle savedState) {
        super(module, navigator, host, savedState);
        final File file;
        {
            Intent intent = host.getIntent();
            Uri data = intent.getData();
            // Requires the intent to carry data, as openLyricsEditor sets with Uri.fromFile; if
            // getData returns null, the getPath call throws NullPointerException.
            file = new File(data.getPath());
        }
        String fileText = FileUtils.INSTANCE.readFileText(file);
        // A null read result is treated as empty text, so the editor starts blank and leaving it
        // blank writes nothing on back.
        originalText = fileText == null ? "" : fileText;
        editor = new EditText(getActivityContext());
        editor.setId(android.R.id.edit);
        {
            Resources resources = editor.getResources();
            // Converts 8 dp to pixels, rounding to nearest: density 2.0 gives 16.5, cast to 16;
            // density 1.5 gives 12.5, cast to 12.
            int padding = (int) (8 * resources.getDisplayMetrics().density + 0.5F);
            editor.setPadding(padding, padding, padding, padding);
        }
        root = new LinearLayout(getActivityContext());
        {
            this.getRoot().setOrientation(LinearLayout.VERTICAL);
            this.getRoot().setBackgroundColor(0xFF333333);
            Toolbar toolbar = new Toolbar(getActivityContext());
            setupToolbar(toolbar);
            toolbar.setTitle(getResources().getString(R.string.actionLyrics));
            this.getRoot().addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ScrollView scroll = new ScrollView(getActivityContext());
            scroll.addView(editor);
            // Height 0 with weight 1 gives the scroll view all the vertical space left below the
            // toolbar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.weight = 1;
            this.getRoot().addView(scroll, params);
        }
        this.file = file;

        // Text is loaded into the editor only on first creation. With saved state the editor is
        // not filled here: it gets back the text it held, saved under its id.
        if (null == savedState) {
            editor.setText(originalText);
        }
    }

    private final File file;
    private final EditText editor;
    private final LinearLayout root;

    @Override
    public View createRootView() {
        return getRoot();
    }

    public LinearLayout getRoot() {
        return root;
    }

    // Saves changed lyrics back to the file; a failed write shows an alert.
    @Override
    public boolean shouldFinishOnBack() {
        // Comparing against originalText means unchanged text causes no write at all.
        String text = editor.getText().toString();
        if (!originalText.equals(text)) {
            // Three states: true after a successful write, null when writing threw; the check
            // below treats anything but true as a failure.
            Boolean saved;
            try {
                FilesKt.writeText(file, text, Charsets.UTF_8);
                saved = true;
            } catch (Exception e) {
                DebugLog log = LoggerHolder.INSTANCE.getLogger();
                // Logging happens only when a logger exists and has trace enabled; the exception
                // is otherwise dropped.
                if (log != null && log.isTraceEnabled()) {
                    String message = "tryIgnore " + e;
                    String location = log.callerTag(new Throwable());
                    String threadName = Thread.currentThread().getName();
                    Log.e(log.getTag(), location + " " + threadName + " " + message);
                }
                saved = null;
            }
            if (!((null != saved) && saved)) {
                getNavigator().showFailedAlert();
            }
        }
        // Returns false on every path, whether the text was unchanged, saved or failed to save.
        return false;
    }

    /**
     * Re-read from the file on each construction, including a restore from saved state, so back
     * compares against the file's content at that moment rather than when the screen was first
     * opened.
     */
    private final String originalText;
}
