/*
 * Holds the user's behaviour settings as named, persisted preferences. The favorites are kept as
 * one string of paths joined by File.pathSeparator. addFavorites and removeFavorites split that
 * string into an insertion-ordered set, edit it and write it back, and isFavorite scans the same
 * string.
 */
package com.obsanix.hikiplayer.model;

import com.obsanix.tools.text.Strings;
import com.obsanix.tools.preference.BooleanPreference;
import com.obsanix.tools.preference.EnumPreference;
import com.obsanix.tools.preference.PreferenceHolder;
import com.obsanix.tools.preference.StringPreference;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Behaviour extends PreferenceHolder {

	public final StringPreference lyricsPath = new StringPreference("lyrics_path", "../lyrics/<title>.txt");
	public final StringPreference coverFilename = new StringPreference("cover_download_filename", CoverFiles.FILENAMES[0]);
	public final EnumPreference<AudioFocusLossAction> audioFocusLossAction = new EnumPreference<>("audio_focus_loss_action", AudioFocusLossAction.pause);
	public final BooleanPreference showHiddenFiles = new BooleanPreference("show_hidden_files", false);
	public final BooleanPreference skipShortFiles = new BooleanPreference("skip_short_files", true);
	public final BooleanPreference playlistTags = new BooleanPreference("playlist_tags", true);
	public final BooleanPreference fadeInOut = new BooleanPreference("fade_in_out", true);
	public final BooleanPreference videoPlayback = new BooleanPreference("video_playback", false);
	public final EnumPreference<Scrobbling> scrobbling = new EnumPreference<>("scrobbling", Scrobbling.Off);
	/**
	 * A path that contains the separator character would be read back as two entries.
	 */
	public final StringPreference favorites = new StringPreference("favorites", "");
	public final StringPreference currentPath = new StringPreference("current_path", null);

	/**
	 * Duplicates collapse and first-seen order is kept, e.g. "/a:/b" plus items /b and /c gives
	 * "/a:/b:/c".
	 */
	public void addFavorites(List<LibraryItem> items) {
		String[] entries = favorites.get().split(File.pathSeparator);
		Set<String> paths = new LinkedHashSet<>();
		Collections.addAll(paths, entries);
		// An empty stored string splits into one empty entry, which is no path.
		paths.remove("");
		for (LibraryItem item : items) {
			paths.add(item.getPath());
		}
		favorites.set(Strings.join(File.pathSeparator, paths));
	}

	/**
	 * Paths that are not stored are ignored, e.g. removing /a from "/a:/b" leaves "/b".
	 */
	public void removeFavorites(List<LibraryItem> items) {
		String[] entries = favorites.get().split(File.pathSeparator);
		Set<String> paths = new LinkedHashSet<>();
		Collections.addAll(paths, entries);
		for (LibraryItem item : items) {
			paths.remove(item.getPath());
		}
		favorites.set(Strings.join(File.pathSeparator, paths));
	}

	public boolean isFavorite(String path) {
		String[] paths = favorites.get().split(File.pathSeparator);
		for (String p : paths) {
			// The emptiness check skips the single empty entry that an empty favorites string
			// splits into.
			if (!p.isEmpty() && p.equals(path)) {
				return true;
			}
		}
		return false;
	}

}
