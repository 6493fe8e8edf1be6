/*
 * Lists the icons the UI draws, each bound to a fixed file-name string that getFileName returns.
 * The constant names are camel-cased while the strings are lower case, with underscores where a
 * name has several words, such as RepeatFile giving "repeat_file".
 */
package com.obsanix.hikiplayer.ui;

public enum Icon {
    Drawer("drawer"),
    Arrow("arrow"),
    Pause("pause"),
    Play("play"),
    Next("next"),
    Prev("prev"),
    Repeat("repeat"),
    RepeatFile("repeat_file"),
    RepeatFolder("repeat_folder"),
    RepeatAll("repeat_all"),
    Shuffle("shuffle"),
    Sleep("sleep"),
    Equalizer("equalizer"),
    Lyrics("lyrics"),
    Dot("dot"),
    SeekBg("seek_bg"),
    SeekFg("seek_fg"),
    SeekThumbNormal("seek_thumb_normal"),
    SeekThumbPressed("seek_thumb_pressed"),
    Check("check"),
    Playlists("playlists"),
    Audio("audio"),
    Video("video"),
    Image("image"),
    File("file"),
    Folder("folder"),
    Favorite("favorite"),
    SdCard("sdcard"),
    Cursor("cursor"),
    CursorNext("cursor_next"),
    ScrollUp("scroll_up"),
    ScrollDown("scroll_down"),
    DropDown("dropdown"),
    Overflow("overflow"),
    GoPlaylists("go_playlists"),
    GoFolder("go_folder");

    Icon(String fileName) {
        fileName_ = fileName;
    }

    public String getFileName() {
        return fileName_;
    }

    /**
     * Set once by the constructor and never changed; the string holds a bare name with no
     * directory or extension.
     */
    final private String fileName_;
}
