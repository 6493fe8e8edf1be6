/*
 * Sorts a file into a kind: Dir matches any directory, and every other kind matches a regular file
 * whose extension appears in its list. The default check compares extensions with exact equality,
 * so a kind with an empty list never matches through it.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.collections.ArraysKt;

import kotlin.jvm.internal.Intrinsics;

import com.obsanix.files.FileUtils;

import java.io.File;

public enum FileKind {
    Dir {
        @Override
        public boolean matchesFile(File file) {
            Intrinsics.checkNotNullParameter(file, "file");
            return file.isDirectory();
        }
    },
    Cue("cue"),
    CueItem,
    Image("png", "jpg", "jpeg", "bmp", "gif", "webp"),
    Audio(
    // common
    "mp3", "flac", "ogg", "m4a", "m4b", "aac", "ape", "wma", "3gp",
    "wav",
    // midi
    "mid", "xmf", "mxmf",
    // wtf formats
    "ts", "ota", "imy", "rtx", "rtttl"),
    Video("avi", "mkv", "mpg", "mpeg", "mp4", "mpeg4", "m4v", "rmvb", "wmv", "webm", "asf"),
    Other;

    private final String[] extensions;

    /**
     * Directories and other non-regular paths return false before the name is looked at; whatever
     * FileUtils returns as the extension must equal one listed string exactly.
     */
    public boolean matchesFile(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        if (file.isFile()) {
            String name = file.getName();
            Intrinsics.checkNotNullExpressionValue(name, "file.name");
            String extension = FileUtils.INSTANCE.getExtension(name);
            if (ArraysKt.contains(extensions, extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Varargs lets Dir, CueItem and Other be declared without arguments, giving them an empty list
     * that contains never matches.
     */
    FileKind(String... exts) {
        Intrinsics.checkNotNullParameter(exts, "exts");
        this.extensions = exts;
    }

    public final String[] getExtensions() {
        return this.extensions;
    }
}
