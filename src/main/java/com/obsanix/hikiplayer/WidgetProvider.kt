/*
 * Builds the home-screen widget from the app module's current track, cover, appearance colors and
 * service intents, and pushes one RemoteViews to every placed instance of the calling provider
 * class. onUpdate only delegates to updateWidget, which is public so other code can call it too.
 * The three nested subclasses differ only in the layout they pass in.
 */
package com.obsanix.hikiplayer

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.RemoteViews
import com.obsanix.hikiplayer.cover.PlaybackController.PlaybackState
import com.obsanix.hikiplayer.pro.R
import com.obsanix.hikiplayer.ui.Icon
import com.obsanix.hikiplayer.ui.IconFactory

/**
 * layoutId picks the layout, and only widget4x2 gets the album line filled in and shown.
 */
open class WidgetProvider(private val layoutId: Int) : AppWidgetProvider() {

	override fun onUpdate(ctx: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) =
		updateWidget(ctx)

	fun updateWidget(ctx: Context) {
		val appWidgetManager = AppWidgetManager.getInstance(ctx)
		// The ComponentName is built from the runtime class, so each subclass refreshes only its
		// own instances.
		val thisWidget = ComponentName(ctx, this.javaClass)
		val allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
		// With no placed widgets there is nothing to send, so icons are never rendered.
		if (allWidgetIds.isEmpty()) return

		val module = (ctx.applicationContext as App).module
		val browser = module.model
		val player = module.player
		val appearance = module.appearance
		val icons = IconFactory(ctx, appearance)
		val serviceController = module.serviceController

		val track = player.track
		val artist = track?.displayArtist() ?: ""
		val album = track?.displayAlbum() ?: ""
		// Without a track, artist and album stay blank and the title shows the placeholder text.
		val title = track?.displayTitle() ?: ctx.getString(R.string.widgetInitialText)

		val textColor = appearance.resolvedTextColor
		val iconColor = appearance.resolvedIconColor

		// Icon size in pixels, for example 40 dp at density 2.0 gives 80 + 0.5, truncated to 80.
		val width = 40.dp(ctx)
		// A recycled bitmap can no longer be used, so the cover image is then left unset.
		val cover = browser.cover?.bitmap?.takeIf { !it.isRecycled }
		// The background color is painted into a 2x2 bitmap and set on imageBg last.
		val background = appearance.resolvedWidgetBgColor
			.let { color -> Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).also { Canvas(it).drawColor(color) } }
		val widgetControlIcon =
			(if (player.state == PlaybackState.Playing) Icon.Pause else Icon.Play)
		val contentIntent = serviceController.openAppIntent()

		val remoteViews = RemoteViews(ctx.packageName, layoutId).apply {
			setTextViewText(R.id.widgetTextTitle, title)
			setTextViewText(R.id.widgetTextArtist, artist)
			if (cover != null) setImageViewBitmap(R.id.widgetCover, cover)
			setTextColor(R.id.widgetTextTitle, textColor)
			setTextColor(R.id.widgetTextArtist, textColor)

			setImageViewBitmap(R.id.widgetButtonNext, icons.renderIcon(Icon.Next, width, iconColor))
			setImageViewBitmap(R.id.widgetButtonPrev, icons.renderIcon(Icon.Prev, width, iconColor))
			setImageViewBitmap(R.id.widgetButtonPlay, icons.renderIcon(widgetControlIcon, width, iconColor))

			if (layoutId == R.layout.widget4x2) {
				setTextColor(R.id.widgetTextAlbum, textColor)
				setTextViewText(R.id.widgetTextAlbum, album)
				setViewVisibility(R.id.widgetTextAlbum, android.view.View.VISIBLE)
			}

			setOnClickPendingIntent(R.id.widgetCover, contentIntent)
			setOnClickPendingIntent(R.id.widgetMeta, contentIntent)
			setOnClickPendingIntent(R.id.widgetButtonPrev, serviceController.previousIntent())
			setOnClickPendingIntent(R.id.widgetButtonPlay, serviceController.playPauseIntent())
			setOnClickPendingIntent(R.id.widgetButtonNext, serviceController.nextIntent())
			setImageViewBitmap(R.id.imageBg, background)
		}

		// Updating by ComponentName applies the same views to all instances of this provider at
		// once.
		appWidgetManager.updateAppWidget(thisWidget, remoteViews)
	}

	class Widget4x2 : WidgetProvider(R.layout.widget4x2)
	class Widget4x1 : WidgetProvider(R.layout.widget4x1)
	class Widget2x2 : WidgetProvider(R.layout.widget2x2)
}

/** dp to whole pixels, rounded to nearest */
fun Int.dp(ctx: Context): Int = (this * ctx.resources.displayMetrics.density + 0.5f).toInt()
