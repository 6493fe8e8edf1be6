/*
 * Defines each dialog the app shows, with its title, message and button strings and whether it has
 * a text field. create builds the dialog once from those values and then calls the constant's
 * postBuild hook to add list items or a custom view. prepare fills in content from the current
 * selection before each showing, so it relies on views that create or postBuild already added.
 * show passes the constant's ordinal as the dialog id, so reordering constants changes every id.
 */
package com.obsanix.hikiplayer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obsanix.hikiplayer.App;
import com.obsanix.hikiplayer.model.FileDetails;
import com.obsanix.hikiplayer.model.FileInfoLoader;
import com.obsanix.hikiplayer.model.LibraryItem;
import com.obsanix.hikiplayer.model.Player;
import com.obsanix.hikiplayer.pro.R;
import com.obsanix.tools.util.ListUtils;
import com.obsanix.tools.util.VersionUtils;
import com.obsanix.tools.view.ViewUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public enum Alert {
	Rename(R.string.actionRename, 0, android.R.string.ok, android.R.string.cancel, true) {
		@Override
		public void prepare(Context c, AlertDialog d, Action action, Pages pages) {
			// The field exists because Rename is editable, so create added an EditText with this
			// id.
			EditText e = (EditText) d.findViewById(android.R.id.edit);
			e.setText(pages.main.getSelectedFile().getFile().getName());
			int dotPos = e.getText().toString().lastIndexOf(".");
			// Selects the name without its extension so typing replaces only the base name; for
			// "song.mp3" dotPos is 4 and "song" is selected, and with no dot the whole name is
			// selected.
			e.setSelection(0, dotPos < 0 ? e.getText().toString().length() : dotPos);
		}
	},
	Delete(R.string.actionDelete, R.string.actionDelete, android.R.string.ok, android.R.string.cancel, false) {
		@Override
		public void prepare(Context c, AlertDialog d, Action action, Pages pages) {
			List<LibraryItem> selectedItems = pages.main.getSelectedItems();
			String what;
			// No selection means the whole current playlist is the target, so its name is shown.
			if (selectedItems.size() == 0) {
				what = (String) App.getInstance().playList.playlistName.get();
			} else if (selectedItems.size() == 1) {
				what = ListUtils.first(selectedItems).getFile().getName();
			} else {
				what = c.getString(R.string.dialogSelectedFiles);
			}
			String message = String.format(c.getString(R.string.dialogConfirmDelete), what);
			d.setMessage(message);
		}
	},
	NewDir(R.string.actionNewDir, 0, android.R.string.ok, android.R.string.cancel, true),
	NewFile(R.string.actionNewFile, 0, android.R.string.ok, android.R.string.cancel, true),
	NewPlayList(R.string.actionNewPlaylist, 0, android.R.string.ok, android.R.string.cancel, true),
	PlayLists(R.string.actionPlaylists, 0, 0, 0, false) {
		@Override
		void postBuild(Context c, AlertDialog.Builder b, Pages pages, DialogInterface.OnClickListener listener) {
			// Each playlist file name becomes one list row, and a click reports that row's index
			// to the listener.
			String[] items = App.getInstance().playList.listPlaylistFiles().toArray(new String[0]);
			b.setItems(items, listener);
		}
	},
	AddToPlaylist(R.string.actionAdd, 0, 0, 0, false) {
		@Override
		void postBuild(Context c, AlertDialog.Builder b, Pages pages, DialogInterface.OnClickListener listener) {
			// Shows the same playlist list as PlayLists, under a different title.
			PlayLists.postBuild(c, b, pages, listener);
		}
	},
	ReplacePlaylist(R.string.actionReplace, 0, 0, 0, false) {
		@Override
		void postBuild(Context c, AlertDialog.Builder b, Pages pages, DialogInterface.OnClickListener listener) {
			PlayLists.postBuild(c, b, pages, listener);
		}
	},
	LyricsEdit(R.string.actionLyricsEdit, R.string.actionLyricsEdit, android.R.string.ok, android.R.string.cancel, false) {
		@Override
		public void prepare(Context c, AlertDialog d, Action action, Pages pages) {
			MainAdapter adapter = pages.main;
			LibraryItem item = adapter.getSelectedPlayList();
			// The lyrics path comes from the selected playlist item and the configured file-name
			// pattern, and the dialog asks before creating it.
			File file = item.getLyricsFile((String) App.getInstance().lyricsSettings.filePattern.get());
			String message = String.format(c.getString(R.string.dialogConfirmCreate), file.getAbsolutePath());
			d.setMessage(message);
		}
	},
	Properties(R.string.actionProperties, 0, android.R.string.ok, 0, false) {
		// An enum constant has a single instance, so these fields are shared by every showing of
		// this dialog.
		private final DateFormat dateFormat = DateFormat.getDateTimeInstance();
		private final DecimalFormat decimalFormat = new DecimalFormat();
		// Set anew on each prepare so showDetails writes into the dialog currently showing.
		private TextView text;
		private String strSize, strContains, strModified;
		private final FileInfoLoader fileWorker = App.getInstance().fileInfoLoader;

		@Override
		void postBuild(Context c, AlertDialog.Builder b, Pages pages, DialogInterface.OnClickListener listener) {
			View commonContent = LayoutInflater.from(c).inflate(R.layout.scroll_text, null);
			b.setView(commonContent);
			TextView text = (TextView) commonContent.findViewById(R.id.commonText);
			if (VersionUtils.hasHoneycomb())
				text.setCustomSelectionActionModeCallback(new TextSelectionCallback(text));
		}

		@Override
		public void prepare(Context c, final AlertDialog d, Action action, Pages pages) {
			text = (TextView) d.findViewById(R.id.commonText);
			strSize = c.getString(R.string.dialogSize);
			strContains = c.getString(R.string.dialogContains);
			strModified = c.getString(R.string.dialogModified);
			List<LibraryItem> selectedItems = pages.main.getSelectedItems();
			// Details load on a new thread and are delivered on the main thread; debounce drops
			// results that are followed by another within 300 ms, so only the latest is shown once
			// updates pause.
			fileWorker.load(selectedItems)
					.debounce(300, TimeUnit.MILLISECONDS)
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(details -> showDetails(d, details));
		}

		final void showDetails(AlertDialog dialog, FileDetails details) {
			// If the dialog was dismissed, the loader is cancelled rather than writing to a view
			// no longer shown.
			if (dialog.isShowing()) {
				String t = details.name + "\n\n" +
						String.format(strSize, decimalFormat.format(details.size)) + "\n\n" +
						String.format(strContains, details.dirCount, details.fileCount) + "\n\n" +
						(details.modified == 0 ? ""
								: strModified + "\n" + dateFormat.format(new Date(details.modified)));
				text.setText(t);
			} else {
				fileWorker.cancel();
			}
		}
	},
	OpenAs(R.string.actionOpenAs, 0, 0, 0, false) {
		@Override
		void postBuild(Context c, AlertDialog.Builder b, Pages pages, DialogInterface.OnClickListener listener) {
			// Rows follow OpenAsVariant declaration order, so a clicked row's index equals that
			// variant's ordinal.
			String[] items = new String[OpenAsVariant.values().length];
			for (int i = 0; i < items.length; i++)
				items[i] = c.getString(OpenAsVariant.values()[i].title);
			b.setItems(items, listener);
		}
	},
	Buy(R.string.dialogPro, R.string.dialogPro, R.string.prefPro, android.R.string.cancel, false) {
		@Override
		public void prepare(Context c, AlertDialog d, Action action, Pages pages) {
			// A non-zero action id replaces the default title.
			if (action.id != 0)
				d.setTitle(action.id);
			// Without a billing object, the purchase button stays disabled.
			if (App.billing == null)
				d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		}
	},
	Sleep(R.string.dialogSleep, 0, 0, android.R.string.cancel, false) {
		@Override
		void postBuild(Context c, AlertDialog.Builder b, Pages pages, DialogInterface.OnClickListener listener) {
			// Row 0 turns the timer off; rows 1 to 10 show the minutes Player.getSleepMinutes
			// gives for that index.
			CharSequence[] items = new CharSequence[11];
			items[0] = c.getString(R.string.dialogOff);
			for (int i = 1; i < items.length; i++)
				items[i] = String.format(c.getString(R.string.dialogMinutes), Player.getSleepMinutes(i));
			b.setItems(items, listener);
		}
	},
	NoEqualizer(R.string.actionEqualizer, R.string.dialogFailed, android.R.string.ok, 0, false);

	/**
	 * String resource ids; 0 for message or either button means that part is left out.
	 */
	private final int title;
	private final int message;
	private final int positiveButton;
	private final int negativeButton;
	/**
	 * When true, create adds a single-line text field.
	 */
	private final boolean editable;

	Alert(int title, int message, int positiveButton, int negativeButton, boolean editable) {
		this.title = title;
		this.message = message;
		this.positiveButton = positiveButton;
		this.negativeButton = negativeButton;
		this.editable = editable;
	}

	public AlertDialog create(MainActivity a, DialogInterface.OnClickListener listener, View.OnFocusChangeListener focusChangeListener) {
		AlertDialog.Builder b = new AlertDialog.Builder(a);
		b.setTitle(title);
		if (message != 0)
			b.setMessage(message);
		if (positiveButton != 0)
			b.setPositiveButton(positiveButton, listener);
		if (negativeButton != 0)
			b.setNegativeButton(android.R.string.cancel, null);
		// The EditText gets id android.R.id.edit so prepare can find it later; it sits in a padded
		// FrameLayout so it lines up with the dialog's margins.
		if (editable) {
			int p = ViewUtils.getPadding(a.getResources());
			FrameLayout container = new FrameLayout(a);
			EditText e = new EditText(a);
			e.setId(android.R.id.edit);
			e.setSingleLine();
			e.setOnFocusChangeListener(focusChangeListener);
			container.setPadding(p, 0, p, 0);
			container.addView(e);
			b.setView(container);
		}
		// Runs after the common setup so a constant can add items or replace the view before the
		// dialog is built.
		postBuild(a, b, a.getPages(), listener);
		return b.create();
	}

	/**
	 * Does nothing by default; constants override it to add list rows or a custom view.
	 */
	void postBuild(Context c, AlertDialog.Builder b, Pages pages, DialogInterface.OnClickListener listener) {
	}

	/**
	 * Does nothing by default; constants override it to refresh content just before the dialog
	 * appears.
	 */
	public void prepare(Context c, AlertDialog d, Action action, Pages pages) {
	}

	public void show(Activity a) {
		a.showDialog(ordinal());
	}
}
