/*
 * Hosts one screen object chosen from the launching intent's action and forwards the activity's
 * lifecycle, state saving, back, key and memory callbacks to it. An action equal to the simple
 * class name of LyricsScreen, SettingsScreen, EqualizerPanel or AlbumPage picks that screen. Any
 * other action, or none, falls back to PlayerScreen.
 */
package com.obsanix.hikiplayer.ui

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.obsanix.ui.AppInfo
import com.obsanix.hikiplayer.App

class MainActivity:AppCompatActivity() {
    private lateinit var screen:BaseScreen
    override fun onCreate(state:Bundle?) {
        super.onCreate(state)
        val module = (applicationContext as App).module
        val navigator = Navigator(this, module.model)
        screen = when (intent?.action) {
            LyricsScreen::class.java.simpleName ->
                LyricsScreen(module, navigator, this, state)
            SettingsScreen::class.java.simpleName ->
                SettingsScreen(module, navigator, this, state)
            EqualizerPanel::class.java.simpleName ->
                EqualizerPanel(module, navigator, this, state)
            AlbumPage::class.java.simpleName ->
                AlbumPage(module, navigator, this, state)
            else -> PlayerScreen(module, navigator, this, state)
        }
        // Only the player screen asks for storage permission and gets the launching intent
        // forwarded; on API 21+ it is also laid out behind a transparent status bar.
        if (screen is PlayerScreen) {
            requestStoragePermission()
            screen.onNewIntent(intent)
            if (Build.VERSION.SDK_INT >= 21) {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                window.statusBarColor = Color.TRANSPARENT
            }
        }
        setContentView(screen.createRootView())
        // Lets the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
    }
    override fun onSaveInstanceState(state:Bundle) {
        super.onSaveInstanceState(state)
        screen.onSaveState(state)
    }
    override fun onBackPressed() {
        // The default back handling runs only when the screen's shouldFinishOnBack returns false.
        if (!screen.shouldFinishOnBack())
            super.onBackPressed()
    }
    override fun onKeyUp(keyCode:Int,
                         keyEvent:KeyEvent):Boolean {
        // Key-up events go to the screen's onKeyDown, and the default handling runs only if the
        // screen returns false.
        return screen.onKeyDown(keyCode, keyEvent) ||
                super.onKeyUp(keyCode, keyEvent)
    }
    override fun onNewIntent(intent:Intent?) {
        super.onNewIntent(intent)
        screen.onNewIntent(intent)
    }
    override fun onResume() {
        super.onResume()
        screen.onResume()
    }
    override fun onPause() {
        super.onPause()
        screen.onPause()
    }
    override fun onLowMemory() {
        super.onLowMemory()
        screen.onLowMemory()
    }
    override fun onTrimMemory(level:Int) {
        super.onTrimMemory(level)
        // Every trim level is treated the same as low memory.
        screen.onLowMemory()
    }

    private fun requestStoragePermission() {
        if (!AppInfo.INSTANCE.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            // Uses request code 1.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
    }
}
