/*
 * Represents one audio file, optionally a start/end sub-range of it, together with editable
 * artist, album and title tags. The parent directory and whether a range exists are fixed when the
 * track is built, while the tags stay mutable through their setters. The display helpers fall back
 * to the directory name or the bare file name when a tag is empty. resolveFile expands a path
 * pattern with the tags to locate a companion file beside the track. Equality and hashing use only
 * the file and the two positions, so changing a tag never changes a track's identity.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.text.StringsKt;
import kotlin.text.Regex;

import android.net.Uri;

import com.obsanix.files.PrettyPrinter;
import com.obsanix.files.FileUtils;

import java.io.File;

import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Audio file (and some meta information).
 */
public final class Track {

    //region Fields

    public static final Companion Companion = new Companion(null);
    private final File file;
    private final Uri uri;
    private String artist;
    private String album;
    private String title;
    /**
     * Positions bounding the part of the file this track covers; an endPos of -1 means no end,
     * which the one-argument constructor uses.
     */
    private final int startPos;
    private final int endPos;
    private final File dir;
    private final boolean hasRange;

    //endregion Fields

    //region Constructors

    public Track(File file, Uri uri, String artist,
            String album, String title, int startPos, int endPos) {
        this.file = file;
        this.uri = uri;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.startPos = startPos;
        this.endPos = endPos;
        // getParentFile returns null for a bare name with no directory part, a case resolveFile
        // and the display helpers check for.
        this.dir = this.file.getParentFile();
        // Any non-negative end counts as a range: endPos 0 gives true, -1 gives false.
        this.hasRange = this.endPos >= 0;
    }

    /**
     * Whole-file track: no uri, empty tags, start 0 and end -1, so hasRange is false.
     */
    public Track(File file) {
        this(file, null, "", "", "", 0, -1);
    }

    //endregion Constructors

    //region Properties

    public final File getFile() {
        return this.file;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final void setArtist(String artist) {
        this.artist = artist;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final void setAlbum(String album) {
        this.album = album;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getStartPos() {
        return this.startPos;
    }

    public final int getEndPos() {
        return this.endPos;
    }

    public final File getDir() {
        return this.dir;
    }

    public final boolean hasRange() {
        return this.hasRange;
    }

    //endregion Properties

    //region Test

    public final boolean hasFullTags() {
        // True only when all three tags are non-empty; an empty title alone makes this false.
        return this.title.length() > 0 && this.artist.length() > 0 && this.album.length() > 0;
    }

    /**
     * The appended '/' stops a sibling with a longer name from matching: for /music/a, the path
     * /music/a/x.mp3 passes while /music/ab/x.mp3 fails. A track whose path equals the argument's
     * path also fails, and the comparison is case-sensitive.
     */
    public final boolean isInside(File file) {
        String path = this.file.getAbsolutePath();
        return StringsKt.startsWith(path, file.getAbsolutePath() + '/', false);
    }

    public final boolean isSameDir(Track track) {
        // areEqual treats two null directories as equal.
        return Intrinsics.areEqual(this.dir, track.dir);
    }

    //endregion Test

    //region Methods

    public final String displayArtist() {
        // An empty artist falls back to the parent directory's name, or to "" when there is no
        // parent.
        return this.artist.length() == 0
                ? (this.dir != null ? (this.dir).getName() : null) != null
                        ? this.dir.getName() : ""
                : this.artist;
    }

    public final String displayAlbum() {
        return this.album.length() == 0
                ? (this.dir != null ? (this.dir).getName() : null) != null
                        ? this.dir.getName() : ""
                : this.album;
    }

    /**
     * An empty title becomes the file name without its extension.
     */
    public final String displayTitle() {
        return this.title.length() == 0
                ? FileUtils.INSTANCE.removeExtension(this.file.getName())
                : this.title;
    }

    /**
     * Returns null when the track has no parent or its file no longer exists. Placeholders are
     * replaced literally, so a tag containing '/' adds path levels: pattern "<artist>/<album>.jpg"
     * with artist A and album B in /m gives /m/A/B.jpg. With exact true the built File is returned
     * without an existence check; otherwise the result must be an existing regular file, after at
     * most one retry.
     */
    public final File resolveFile(String pathPattern, boolean exact) {
        if (this.dir == null || !this.file.exists()) {
            return null;
        }
        File result;
        String bare = FileUtils.INSTANCE.removeExtension(this.file.getName());
        pathPattern = StringsKt.replace(pathPattern, "\\", "/", false);
        pathPattern = StringsKt.replace(pathPattern, "<title>", this.title, false);
        pathPattern = StringsKt.replace(pathPattern, "<artist>", this.artist, false);
        pathPattern = StringsKt.replace(pathPattern, "<album>", this.album, false);
        pathPattern = StringsKt.replace(pathPattern, "<filename>", bare, false);
        // A non-empty pattern is joined to the track's directory unless the first character of it is the
        // separator; an empty pattern is used as it is.
        String path = pathPattern.length() > 0 && StringsKt.first(pathPattern) != File.separatorChar
                ? this.dir.getAbsolutePath() + File.separator + pathPattern : pathPattern;
        result = new File(path);
        if (!exact && (!result.exists() || !result.isFile())) {
            // Retry without bracketed or tilde-enclosed parts in the file name
            File dir = result.getParentFile();
            path = result.getName();
            // Strips a part in ASCII or full-width parentheses, or between ASCII or full-width
            // tildes, together with the spaces before it: "cover (live).jpg" becomes "cover.jpg".
            // The match is greedy, so it runs to the last closing mark.
            path = new Regex(" *(\\(.*\\)|~.*~|（.*）|～.*～)").replace(path, "");
            result = new File(dir, path);
        }
        // Checked again after the retry; the earlier check only decides whether to retry.
        if (!exact) {
            boolean isFile = result.exists() && result.isFile();
            if (!isFile) return null;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof Track) {
            boolean fileIsOK;
            File ownFile = this.file;
            Track other = (Track)o;
            fileIsOK = Intrinsics.areEqual(ownFile, other.file);
            // Tags are ignored, and the same file with a different range is a different track.
            if (fileIsOK && this.startPos == other.startPos && this.endPos == other.endPos) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal tracks get equal hashes.
        return this.file.hashCode() + this.startPos * 31 + this.endPos * 31;
    }

    @Override
    public String toString() {
        PrettyPrinter printer = PrettyPrinter.INSTANCE;
        return printer.formatCall(this,
                TuplesKt.to("file", this.file),
                TuplesKt.to("startPos", Integer.valueOf(this.startPos)),
                TuplesKt.to("endPos", Integer.valueOf(this.endPos)),
                TuplesKt.to("artist", this.artist),
                TuplesKt.to("album", this.album),
                TuplesKt.to("title", this.title));
    }

    //endregion Methods

    public Track(File file, Uri uri, String artist, String album, String title, int startPos,
            int endPos, int defaultsMask, DefaultConstructorMarker marker) {
        // Default-argument bridge: bits 2 through 64 of defaultsMask select which arguments take
        // their defaults, and file has none. For example, mask 6 uses a null uri and an empty
        // artist and keeps the other arguments.
        this(file,
                (defaultsMask & 2) != 0 ? null : uri,
                (defaultsMask & 4) != 0 ? "" : artist,
                (defaultsMask & 8) != 0 ? "" : album,
                (defaultsMask & 16) != 0 ? "" : title,
                (defaultsMask & 32) != 0 ? 0 : startPos,
                (defaultsMask & 64) != 0 ? -1 : endPos);
    }

    //region Companion Object

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    //endregion Companion Object
}
