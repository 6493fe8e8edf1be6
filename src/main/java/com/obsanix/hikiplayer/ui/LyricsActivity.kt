/*
 * Edits a lyrics text file whose path comes from the launching intent's data URI. The file is read
 * once, lazily, and the editor shows that text on a fresh start. saveAndClose writes the edited
 * text back only when it differs from what was read.
 */
package com.obsanix.hikiplayer.ui

import android.os.Bundle
import android.widget.EditText
import android.widget.ScrollView
import com.obsanix.hikiplayer.common.dialog.DialogHelper
import com.obsanix.hikiplayer.config.AppConfig
import com.obsanix.tools.util.FileTextUtils
import com.obsanix.tools.view.Dimens
import java.io.File

class LyricsActivity : BaseActivity() {
    private val fileLazy = lazy {
        File(intent.data.path)
    }
    private val file by fileLazy
    private val lyricsLazy = lazy {
        // A file that cannot be read yields an empty string, so the editor starts blank.
        FileTextUtils.read(file) ?: ""
    }
    private val lyrics by lyricsLazy
    private val editLyricsLazy = lazy {
        EditText(this).apply {
            id = android.R.id.edit
            Dimens.setPaddingAll(this, Dimens.dp(this, 8))
        }
    }
    private val editLyrics by editLyricsLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val scrollView = ScrollView(this).apply {
            setBackgroundColor(AppConfig.backgroundColor())
            addView(editLyrics)
        }
        setContentView(scrollView)
        supportActionBar?.a(true)
        // Text is loaded only on a fresh start, not when the Activity is recreated from saved
        // state: the editor then gets back the text it held, saved under its id.
        if (savedInstanceState == null) {
            editLyrics.setText(lyrics)
        }
    }

    override fun saveAndClose(): Boolean {
        val text = editLyrics.text.toString()
        // Unchanged text skips the write; a failed write shows a dialog but still returns true.
        if (lyrics != text) {
            if (!FileTextUtils.write(file, text)) {
                DialogHelper.showSaveFailed(this)
            }
        }
        return true
    }
}
