/*
 * Keeps the playlist as a list of folder albums and stores it in a text file per playlist name
 * under the app's files directory. It also tracks the current item and a SongQueue. reload
 * rebuilds the albums from the file named by playlistName. loadAsync adds library items, recursing
 * into folders and parsing cue sheets, then prunes, saves and picks a current item. setCurrentItem
 * refills the queue according to the repeat mode, and advance asks the queue for the next item.
 */
package com.obsanix.hikiplayer.model;

import com.obsanix.hikiplayer.App;
import com.obsanix.hikiplayer.util.AppUtils;
import com.obsanix.hikiplayer.util.CueParser;
import com.obsanix.tools.util.FileUtils;
import com.obsanix.tools.util.ListUtils;
import com.obsanix.tools.preference.BooleanPreference;
import com.obsanix.tools.preference.EnumPreference;
import com.obsanix.tools.preference.PreferenceHolder;
import com.obsanix.tools.preference.StringPreference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import rx.Observable;

public class PlayList extends PreferenceHolder {
	public final BooleanPreference repeat = new BooleanPreference("repeat", false);
	public final BooleanPreference shuffle = new BooleanPreference("shuffle", false);
	public final StringPreference playlistName = new StringPreference("playlist", "default");
	public final StringPreference playlistItem = new StringPreference("playlistItem", "");
	public final EnumPreference<RepeatMode> repeatMode = new EnumPreference<>("repeatMode", RepeatMode.All);
	private final List<AlbumInfo> playlists = new ArrayList<>();
	private final Behaviour behaviour;
	private LibraryItem currentItem = null;
	/**
	 * Set by advance: true when the step left the same non-null item current.
	 */
	private boolean unchanged = false;
	/**
	 * Decided by the first file added to an empty list: true keeps only videos, false keeps only
	 * audio and cue entries.
	 */
	private boolean fileOnly = false;
	/**
	 * Handed to CueParser.parse during a load; removeEmptyEntries then drops non-cue-track items
	 * whose path matches an entry here.
	 */
	private final Set<String> loadedCueFiles = new HashSet<>();
	private final SongQueue<LibraryItem> queue = new SongQueue<>();
	private boolean loading = false;

	public PlayList(Behaviour behaviour) {
		this.behaviour = behaviour;
	}

	public void reload() {
		clearPlaylists();
		String currentItemStr = playlistItem.get();
		LibraryItem loadItem = null;
		File file = new File(getPlaylistDir(), playlistName.get());
		// A missing playlist file switches the name back to the default.
		if (!file.exists() || !file.isFile()) {
			playlistName.set(playlistName.defaultValue);
		}
		file = new File(getPlaylistDir(), playlistName.get());
		if (!file.exists() || !file.isFile()) {
			// Even the default file is missing: whatever non-file sits at that path is deleted and
			// an empty default file is created, so the list stays empty.
			FileUtils.delete(file);
			FileUtils.makeDirs(getPlaylistDir().getAbsolutePath());
			File f = new File(getPlaylistDir(), playlistName.defaultValue);
			FileUtils.createFile(f.getAbsolutePath());
		} else {
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0) {
						// A line is either a folder path or a file name relative to the last folder,
						// optionally followed by the fields of a cue track
						if (line.startsWith("/")) {
							playlists.add(new AlbumInfo(line));
						} else if (!playlists.isEmpty()) {
							// A line without a tab is split on File.pathSeparator instead.
							String[] vals = line.split(line.contains("\t") ? "\t" : File.pathSeparator);
							LibraryItem item = null;
							String path = ListUtils.last(playlists).toString();
							String itemPath = new File(path, vals[0]).getAbsolutePath();
							// Only one field (plain file) or six fields (name, artist, album,
							// title, index, duration) make an item; lines with any other count are
							// skipped.
							boolean plainFile = vals.length == 1;
							boolean cueTrack = vals.length == 6;
							if (plainFile) {
								item = new LibraryItem(itemPath, ListUtils.last(playlists));
							} else if (cueTrack) {
								// A non-numeric index or duration throws NumberFormatException,
								// which the IOException catch below does not handle.
								int index = Integer.parseInt(vals[4]);
								int duration = Integer.parseInt(vals[5]);
								item = new LibraryItem(itemPath,
										vals[1],
										vals[2],
										vals[3],
										index,
										duration,
										true, false, ListUtils.last(playlists));
							}
							if (item != null) {
								// The current item is recognised by comparing toString with the
								// value saveCurrentItem stored.
								if (currentItemStr.equals(item.toString())) {
									loadItem = item;
								}
								ListUtils.last(playlists).addItem(item);
							}
						}
					}
				}
			} catch (IOException e) {
				// ignore
			}
		}
		// currentItem was cleared at the start, so the saved item is restored whenever a line
		// matched it.
		if (!playlists.isEmpty() && currentItem == null && loadItem != null) {
			setCurrentItem(loadItem);
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public void saveCurrentItem() {
		playlistItem.set(currentItem == null ? "" : currentItem.toString());
	}

	/**
	 * The view blocks changes to the list itself, but the AlbumInfo objects in it can still be
	 * changed.
	 */
	public List<AlbumInfo> getPlaylists() {
		return Collections.unmodifiableList(playlists);
	}

	public void clearPlaylists() {
		currentItem = null;
		playlists.clear();
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode.set(repeatMode);
		// Re-setting the same item rebuilds the queue for the new mode.
		setCurrentItem(currentItem);
	}

	public RepeatMode getRepeatMode() {
		return repeatMode.get();
	}

	public void setPlaylistName(String name) {
		this.playlistName.set(name);
		// Reloading replaces the in-memory albums with the file's contents.
		reload();
	}

	public Observable<Void> loadAsync(final String playlistName, final List<LibraryItem> items, final LibraryItem failsafeCurrentItem, final boolean clear, final boolean loadCueFiles) {
		// The flag is set before anything subscribes; the work runs only on subscription, and
		// loadSync clears the flag when it finishes.
		loading = true;
		return Observable.defer(() -> loadObservable(playlistName, items, failsafeCurrentItem, clear, loadCueFiles));
	}

	final Observable loadObservable(final String playlistName, final List items, final LibraryItem failsafeCurrentItem, final boolean clear, final boolean loadCueFiles) {
		// Observable.just runs loadSync as soon as this method is called, which is why loadAsync
		// wraps the call in defer.
		return Observable.just(loadSync(playlistName, items, failsafeCurrentItem, clear, loadCueFiles));
	}

	private Void loadSync(final String playlistName, final List<LibraryItem> items, LibraryItem failsafeCurrentItem, boolean clear, boolean loadCueFiles) {
		loading = true;
		AppUtils.log(this, "load.start");
		// Switching names reloads that playlist first, so with clear set to false the new items
		// are appended to it.
		if (!this.playlistName.get().equals(playlistName)) {
			setPlaylistName(playlistName);
		}
		loadedCueFiles.clear();
		fileOnly = false;
		if (clear) {
			clearPlaylists();
		}
		for (LibraryItem item : items) {
			addSong(item, loadCueFiles, false, behaviour.showHiddenFiles.get());
		}
		removeEmptyEntries();
		savePlaylists();
		AlbumInfo album;
		LibraryItem item = null;
		// The failsafe item is looked up by its parent folder and by its position in that album.
		if (!playlists.isEmpty() && failsafeCurrentItem != null && (album = findPlaylist(failsafeCurrentItem.getParentPath())) != null) {
			item = ListUtils.getOrNull(album, album.indexOf(failsafeCurrentItem));
		}
		// With no current item and no failsafe match, advance picks the first item, or a random
		// one when shuffle is on.
		if (currentItem == null && item == null) {
			advance(true);
		} else {
			setCurrentItem(item == null ? currentItem : item);
		}
		AppUtils.log(this, "load end");
		loading = false;
		return null;
	}

	public synchronized AlbumInfo findPlaylist(String name) {
		for (AlbumInfo pl : playlists) {
			if (pl.toString().equals(name)) {
				return pl;
			}
		}
		return null;
	}

	public synchronized LibraryItem getCurrentItem() {
		return currentItem;
	}

	public boolean hasNextItem() {
		// Returns false when repeat is on or nothing is current, true in File mode, and otherwise
		// true only when the current item is the queue's last for the current shuffle setting.
		if (repeat.get() || currentItem == null) {
			return false;
		}
		if (repeatMode.get() == RepeatMode.File) {
			return true;
		}
		return currentItem == queue.getLast(shuffle.get());
	}

	public boolean isUnchanged() {
		return unchanged;
	}

	public void advance(boolean skip) {
		if (playlists.isEmpty()) {
			return;
		}
		LibraryItem oldCurrentItem = this.currentItem;
		// From no item, shuffle picks a random album and then a random item in it; otherwise it
		// takes the first item of the first album.
		if (this.currentItem == null) {
			if (shuffle.get()) {
				Random rand = new Random();
				AlbumInfo pl = playlists.get(rand.nextInt(playlists.size()));
				setCurrentItem(pl.getItem(rand.nextInt(pl.size())));
			} else {
				setCurrentItem(ListUtils.first(ListUtils.first(playlists)));
			}
		} else {
			// The field is assigned directly rather than through setCurrentItem, so the queue is
			// not rebuilt.
			this.currentItem = queue.next(this.currentItem, skip, shuffle.get());
		}
		unchanged = currentItem != null && currentItem.equals(oldCurrentItem);
	}

	/**
	 * Queue contents by mode: All is every album's items in list order, Folder is the item's
	 * album, File is the item alone; a null item leaves the queue unchanged.
	 */
	public synchronized void setCurrentItem(LibraryItem currentItem) {
		this.currentItem = currentItem;
		if (this.currentItem != null) {
			List<LibraryItem> list = new ArrayList<>();
			switch (repeatMode.get()) {
				case All:
					for (AlbumInfo pl : playlists) {
						list.addAll(pl);
					}
					break;
				case Folder:
					list.addAll(this.currentItem.getAlbum());
					break;
				case File:
					list.add(this.currentItem);
					break;
			}
			queue.setItems(list);
		}
	}

	/**
	 * Each item leaves its album and the queue; albums left empty are dropped, and the result is
	 * saved.
	 */
	public synchronized void removeSongs(List<LibraryItem> items) {
		for (LibraryItem item : items) {
			item.getAlbum().remove(item);
			queue.removeItem(item);
		}
		Iterator<AlbumInfo> iter = playlists.iterator();
		while (iter.hasNext()) {
			if (iter.next().isEmpty()) {
				iter.remove();
			}
		}
		savePlaylists();
	}

	/**
	 * Writes the format reload reads. Cue-track fields are separated by tabs and must not contain
	 * one.
	 */
	private synchronized void savePlaylists() {
		StringBuilder sb = new StringBuilder();
		for (AlbumInfo pl : playlists) {
			sb.append(pl.toString()).append("\n");
			for (LibraryItem item : pl) {
				// The item is written under its album's folder line, and reload resolves it
				// against that folder.
				sb.append(item.getName());
				if (item.isCueTrack()) {
					sb.append("\t").append(item.getArtist());
					sb.append("\t").append(item.getAlbumName());
					sb.append("\t").append(item.getTitle());
					sb.append("\t").append(item.getIndex());
					sb.append("\t").append(item.getDuration());
				}
				sb.append("\n");
			}
		}
		String name = playlistName.get();
		if (!getPlaylistDir().exists()) {
			FileUtils.makeDirs(getPlaylistDir().getAbsolutePath());
		}
		FileUtils.writeText(new File(getPlaylistDir(), name), sb.toString());
	}

	private void addSong(LibraryItem item, boolean loadCueFiles, boolean tempAddingFile, boolean showHiddenFiles) {
		if (item.isDirectory()) {
			addFolderItems(item, loadCueFiles, tempAddingFile, showHiddenFiles);
		} else {
			addFileItem(item, loadCueFiles);
		}
	}

	private void addFileItem(LibraryItem item, boolean loadCueFiles) {
		final boolean isCueFile = item.getName().endsWith(".cue");
		if (item.isAudio() || item.isVideo() || item.isCueTrack() || isCueFile) {
			// The first file added to an empty list sets the video-only or audio-only mode.
			if (playlists.isEmpty()) {
				fileOnly = item.isVideo();
			}
			AlbumInfo playlist = findPlaylist(item.getParentPath());
			// Items of the other kind are dropped; in audio mode cue tracks and .cue files are
			// also accepted.
			if (fileOnly ? item.isVideo() : item.isAudio() || item.isCueTrack() || isCueFile) {
				if (playlist == null) {
					playlist = new AlbumInfo(item.getParentPath());
					playlists.add(playlist);
				}
				// A .cue file is never added itself; with loadCueFiles it is parsed into the
				// album.
				if (isCueFile) {
					if (loadCueFiles) {
						CueParser.parse(item.getPath(), loadedCueFiles, playlist);
					}
				} else {
					playlist.addItem(item);
					item.setAlbum(playlist);
				}
			}
		}
	}

	private void addFolderItems(LibraryItem item, boolean loadCueFiles, boolean tempAddingFile, boolean showHiddenFiles) {
		// Recursive calls pass true, so subfolders are entered only when cue files are being
		// loaded; top-level folders are always listed.
		if (tempAddingFile && !loadCueFiles) {
			return;
		}
		File dir = item.getFile();
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// A case-insensitive name sort gives a stable order, e.g. "b.mp3" before "C.mp3".
		Arrays.sort(files, PlayList::compareFileNames);
		for (File file : files) {
			if (!showHiddenFiles && file.isHidden()) {
				continue;
			}
			if (file.isFile()) {
				// The album is left null here; addFileItem sets it when the file is kept.
				LibraryItem child = new LibraryItem(new File(dir, file.getName()).getAbsolutePath(), null);
				addSong(child, loadCueFiles, true, showHiddenFiles);
			} else if (file.isDirectory()) {
				LibraryItem child = new LibraryItem(file.getAbsolutePath(), true, null);
				addSong(child, loadCueFiles, true, showHiddenFiles);
			}
		}
	}

	static int compareFileNames(File f1, File f2) {
		return f1.getName().compareToIgnoreCase(f2.getName());
	}

	private void removeEmptyEntries() {
		// Walking backwards lets removal by index happen without shifting entries that are still
		// to be visited.
		for (int plc = playlists.size(); plc-- > 0; ) {
			for (int alc = playlists.get(plc).size(); alc-- > 0; ) {
				for (String cue : loadedCueFiles) {
					LibraryItem item = playlists.get(plc).getItem(alc);
					// The path match ignores case, e.g. "/Music/A.CUE" matches "/music/a.cue"; the
					// break stops after one removal for this index.
					if (cue.toLowerCase().equals(item.getPath().toLowerCase()) && !item.isCueTrack()) {
						playlists.get(plc).removeItem(alc);
						break;
					}
				}
			}
			if (playlists.get(plc).isEmpty()) {
				playlists.remove(plc);
			}
		}
	}

	public List<String> listPlaylistFiles() {
		// Returns the names of plain files in the playlist directory, or an empty list if the
		// directory can't be listed.
		File[] files = getPlaylistDir().listFiles();
		List<String> names = new ArrayList<>();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					names.add(f.getName());
				}
			}
		}
		return names;
	}

	public File getPlaylistDir() {
		return new File(App.getInstance().getFilesDir(), "playlists");
	}

}
