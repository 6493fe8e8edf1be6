/*
 * Drives the main activity's toolbar and the alert dialogs opened from it. The constructor binds
 * the toolbar views, adds one menu item per Action and builds the navigation icons. updateToolbar
 * later recomputes which of those items are visible from the pages' mode, selection and loading
 * state, and sets the title, subtitle, icon and colours. A menu click goes through onMenuItemClick
 * to performAction, which records lastAction and may show an alert or act at once. The alert's
 * confirm click returns to onClick, which dispatches on the alert stored by prepareAlert, so
 * prepareAlert has to run before that click. Cut or Copy fill a shared clipboard that Paste later
 * consumes.
 */
package com.obsanix.hikiplayer.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obsanix.hikiplayer.App;
import com.obsanix.hikiplayer.model.AlbumInfo;
import com.obsanix.hikiplayer.model.Appearance;
import com.obsanix.hikiplayer.model.Behaviour;
import com.obsanix.hikiplayer.model.FileInfoLoader;
import com.obsanix.hikiplayer.model.Icon;
import com.obsanix.hikiplayer.model.LibraryItem;
import com.obsanix.hikiplayer.model.PlayList;
import com.obsanix.hikiplayer.model.Player;
import com.obsanix.hikiplayer.model.ViewStyles;
import com.obsanix.hikiplayer.pro.R;
import com.obsanix.hikiplayer.ui.Pages.DocMode;
import com.obsanix.hikiplayer.ui.Pages.Mode;
import com.obsanix.hikiplayer.util.AppUtils;
import com.obsanix.tools.platform.AppInfo;
import com.obsanix.tools.platform.ViewUtils;
import com.obsanix.tools.util.FileUtils;
import com.obsanix.tools.util.ListUtils;
import com.obsanix.tools.widget.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Class to handle things around {@link MainActivity}'s {@link Toolbar} and the {@link Alert} dialogs. */
@SuppressWarnings("ResourceType")
public class ToolbarAndAlertManager implements DialogInterface.OnClickListener, Toolbar.OnMenuItemClickListener, View.OnFocusChangeListener
{
  /**
   * Supplies the pages, dialog management and intent launching used by every method here.
   */
  private final MainActivity activity;

  /**
   * Snapshot of the selection taken by Cut or Copy; Paste hands it to the activity's file action
   * together with clipboardAction.
   */
  private final List<LibraryItem> clipboardItems = new ArrayList<>();
  /**
   * Rebuilt on every updateToolbar call; a menu item is visible only when its Action is in this
   * list.
   */
  private final List<Action> visibleActions = new ArrayList<>();
  /**
   * Set by prepareAlert; onFocusChange uses it to change the soft-input mode of the dialog
   * currently shown.
   */
  private AlertDialog alertDialog;
  /**
   * Set by prepareAlert and switched on by onClick to decide what a confirm click does.
   */
  private Alert currentAlert;
  /**
   * Stored by performAction before any alert is shown, so that Alert.prepare and the Delete branch
   * of onClick can see what opened the alert.
   */
  private Action lastAction;
  /**
   * Copy or Cut while the clipboard is pending; Paste resets it to null, which hides Paste on the
   * next toolbar update.
   */
  private Action clipboardAction;

  private final Player player = App.getInstance().player;
  private final PlayList playList = App.getInstance().playList;
  private final Behaviour behaviour = App.getInstance().behaviour;
  private final Appearance appearance = App.getInstance().appearance;
  private final FileInfoLoader mediaLibrary = App.getInstance().mediaLibrary;

  public final Toolbar toolbar;
  /**
   * Navigation icons for the title area: dApply while items are selected, dHome for a file listing
   * without a path, and dUp otherwise.
   */
  private Drawable dUp;
  private Drawable dApply;
  private Drawable dHome;

  /**
   * These five fields are filled by ButterKnife.bind in the constructor.
   */
  @SuppressWarnings("UnusedDeclaration") @Bind(R.id.toolbarTextTitle) TextView textTitle;
  @SuppressWarnings("UnusedDeclaration") @Bind(R.id.toolbarTextPlaylist) TextView textSubtitle;
  @SuppressWarnings("UnusedDeclaration") @Bind(R.id.toolbarImageIcon) ImageView imageIcon;
  @SuppressWarnings("UnusedDeclaration") @Bind(R.id.toolbarViewTitle) View viewTitle;
  @SuppressWarnings("UnusedDeclaration") @Bind(R.id.toolbarProgress) ProgressWheel progress;

  /**
   * Binding has to come first, because styleProgress and the ripple background use the bound
   * progress and viewTitle fields.
   */
  public ToolbarAndAlertManager(MainActivity activity, Toolbar toolbar)
  {
    this.activity = activity;
    this.toolbar = toolbar;

    ButterKnife.bind(this, toolbar);
    ViewStyles.styleProgress(progress);
    ViewUtils.setRippleBackground(viewTitle, ViewStyles.titleBackground(true));
    Resources res = activity.getResources();
    int padding = res.getDimensionPixelSize(R.dimen.toolbarIconSize);

    for (Action action : Action.values())
    {
      // action.id serves as both the menu item id and its title resource, and onMenuItemClick and
      // updateToolbar look items up by that id. Items without an icon keep the default
      // show-as-action setting and go to the overflow menu.
      MenuItem item = toolbar.getMenu().add(0, action.id, 0, action.id);
      if (action.icon != null)
      {
        item.setIcon(new BitmapDrawable(res, action.icon.getBitmap(-1, padding)));
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
      }
    }
    toolbar.setOnMenuItemClickListener(this);
    viewTitle.setOnClickListener(TitleClickListener.create(activity));

    // The three navigation drawables are built once here and only re-tinted in updateToolbar.
    dUp = new BitmapDrawable(res, Icon.Up.getBitmap(-1, padding));
    dApply = new BitmapDrawable(res, Icon.Check.getBitmap(-1, padding));
    dHome = new BitmapDrawable(res, Icon.Home.getBitmap(-1, padding));
    // Each drawable gets fixed square bounds of the toolbar icon size.
    dUp.setBounds(0, 0, padding, padding);
    dApply.setBounds(0, 0, padding, padding);
    dHome.setBounds(0, 0, padding, padding);
  }

  /**
   * Opens the activity's title menu; the clicked view is not used.
   */
  @SuppressWarnings("UnusedParameters")
  static void onTitleClicked(MainActivity activity, View view)
  {
    activity.openTitleMenu();
  }


  /** Prepare an alert dialog before it is shown. */
  public void prepareAlert(Alert alert, AlertDialog dialog)
  {
    // Stores the alert and dialog so that onClick and onFocusChange act on the alert currently
    // shown, then lets the alert fill the dialog using the last toolbar action and the pages.
    currentAlert = alert;
    alertDialog = dialog;
    alert.prepare(activity, dialog, lastAction, activity.getPages());
  }

  /** Create the alert dialog with the given id. */
  public AlertDialog createAlert(int id)
  {
    // The id is an Alert ordinal; an id outside the enum range throws. This manager is passed for
    // both listener arguments.
    return Alert.values()[id].create(activity, this, this);
  }

  /** Update the toolbar actions and menu based on application status. */
  public void updateToolbar()
  {
    Pages pages = activity.getPages();

    List<LibraryItem> selectedItems = pages.selection.getSelectedItems();
    LibraryItem selectedItem = ListUtils.first(selectedItems);
    Mode mode = pages.getMode();
    // Large mode counts as folder, file and cover listing at once, so it can show actions from
    // every group.
    boolean canList = mode == Mode.Folder || mode == Mode.Large;
    boolean canListFiles = mode == Mode.Files || mode == Mode.Large;
    boolean canListCovers = mode == Mode.Covers || mode == Mode.Large;
    boolean largeView = mode == Mode.Large;
    boolean pagesIsFile = pages.getPath() != null && new File(pages.getPath()).isFile();
    boolean nomedia = pages.getPath() == null;
    // While any loader is busy, the block below is skipped, so no actions are shown and only the
    // progress wheel appears.
    boolean busy = pages.isLoading() || mediaLibrary.isLoading() || playList.isLoading();
    // albums is the total selected count. files equals it only in FileList select mode and
    // playlistFiles only in PlayList mode, so at most one of them is non-zero; for example, three
    // items selected in FileList mode give albums 3, files 3 and playlistFiles 0.
    int albums = pages.selection.getSelectedCount();
    int files = pages.selection.getSelectMode() == MainAdapter.SelectMode.FileList ? albums : 0;
    int fileCount = pages.selection.fileAdapter.getItemCount();
    int playlistFiles = pages.selection.getSelectMode() == MainAdapter.SelectMode.PlayList ? albums : 0;
    int playlistCount = pages.selection.playlistAdapter.getItemCount();

    File first = selectedItem == null ? null : selectedItem.getFile();
    visibleActions.clear();
    // The detail pane is hidden by default and shown again only for a single playable or directory
    // selection further down.
    activity.getPages().setDetailVisible(false);
    if (!busy)
    {
      // Both flags stay true for an empty selection, which is why each use below also requires
      // files > 0.
      boolean allFolders = true;
      boolean allFiles = true;
      for (LibraryItem item : selectedItems)
      {
        allFolders &= pages.selection.fileAdapter.isSelected(item);
        allFiles &= !item.getFile().isFile();
      }
      boolean canRemovePlaylistFiles = allFolders && files > 0;
      boolean canFavorite = allFiles && files > 0;
      if (canListCovers && albums == 0)
        Collections.addAll(
            visibleActions,
            Action.Playlists,
            Action.NewPlaylist);
      // SelectAll appears only for a partial selection; for example, 2 of 5 files selected shows
      // it, while 5 of 5 does not.
      if ((canListFiles || canList) && (playlistFiles > 0 && playlistFiles < playlistCount || files > 0 && files < fileCount))
        Collections.addAll(visibleActions, Action.SelectAll);
      // DeletePlaylist is hidden while the current playlist is the main one.
      if (canListCovers && albums == 0 && !((String) playList.playlistName.mainName).equals(playList.playlistName.getName()))
        Collections.addAll(visibleActions, Action.DeletePlaylist);
      if (canList && playlistFiles > 0 || canRemovePlaylistFiles)
      {
        Collections.addAll(visibleActions, Action.Remove);
        if (canList && playlistFiles == 1)
          Collections.addAll(visibleActions, Action.LyricsEdit, Action.Properties);
      }
      // first is dereferenced only when files == 1, so this relies on the selected-items list then
      // holding that one item.
      if (canListFiles && (!nomedia || canRemovePlaylistFiles) && (files > 1 || files == 1 && (first.isDirectory() || AppUtils.isPlayable(first.getAbsolutePath()))))
      {
        if (files == 1)
          activity.getPages().setDetailVisible(true);
        else
          Collections.addAll(visibleActions, Action.Replace);
        Collections.addAll(visibleActions, Action.Add);
      }
      // Delete applies either to selected files in a real folder listing or, with no file
      // selection, to the image shown in a covers view.
      if (files > 0 && !pagesIsFile && !nomedia && canListFiles || files == 0 && canListCovers && pages.getDocMode() == DocMode.Image)
        Collections.addAll(visibleActions, Action.Delete);
      if (canListFiles && !pagesIsFile)
      {
        // Paste needs a pending Cut or Copy and an empty selection.
        if (!nomedia && (clipboardAction == Action.Copy || clipboardAction == Action.Cut) && files == 0 && playlistFiles == 0)
          Collections.addAll(visibleActions, Action.Paste);
        if (files > 0)
        {
          if (!nomedia)
          {
            Collections.addAll(visibleActions, Action.Cut, Action.Copy);
            if (canFavorite)
              Collections.addAll(visibleActions, Action.Favorite);
          }
          Collections.addAll(visibleActions, Action.Properties);
        }
        if (!nomedia)
        {
          if (files == 1)
          {
            Collections.addAll(visibleActions, Action.Rename);
            if (first.isFile())
              Collections.addAll(visibleActions, Action.OpenAs, Action.Send);
          }
          if (files == 0)
            Collections.addAll(visibleActions, Action.NewDir, Action.NewFile);
        }
      }
      // Settings and album-art download appear only when nothing is selected.
      if (files == 0 && playlistFiles == 0)
        Collections.addAll(visibleActions, Action.Settings, Action.DownloadAlbumArt);
    }

    LibraryItem mainFile = playList.getCurrentItem();
    String album = mainFile == null || mainFile.getAlbum() == null ? "" : mainFile.getAlbum();
    String artist = mainFile == null || mainFile.getArtist() == null ? "" : mainFile.getArtist();
    String title = mainFile == null || mainFile.getTitle() == null ? "" : mainFile.getTitle();
    // With album, artist and title all non-empty, this gives "title, artist, album" joined by
    // ideographic spaces. Otherwise it uses the folder name and the file's base name, and it is
    // empty when there is no current item. For example, an empty album falls back to the names.
    String trackTitle = album.length() > 0 && artist.length() > 0 && title.length() > 0 ? (title + '\u3000' + artist + '\u3000' + album) : (mainFile != null ? FileUtils.getName(mainFile.getDirPath()) + '\u3000' + FileUtils.getBaseName(mainFile.getFilePath()) : "");
    // Playlist label, a fullwidth colon and the current playlist name.
    String alertTitle = activity.getString(R.string.mainPlaylist) + "\uff1a" + playList.playlistName.getName();

    String toolbarTitle;
    // Priority: the selection count, then the open folder's base name in Folder mode, then the
    // playlist heading in a covers view without a document, then the app label when there is no
    // path, and otherwise the path itself.
    if (albums > 0)
      toolbarTitle = String.format(activity.getString(R.string.actionSelected), albums);
    else if (mode == Mode.Folder)
    {
      AlbumInfo folder = pages.selection.playlistAdapter.getAlbum();
      toolbarTitle = folder == null || folder.getPath() == null ? "" : FileUtils.getBaseName(folder.getPath());
    }
    else
      toolbarTitle = mode == Mode.Covers && pages.getDocMode() == DocMode.None ? alertTitle
          : pages.getPath() == null ? AppInfo.getLabel(activity).toString()
          : pages.getPath();
    // A covers-capable view showing a document subtitles with the document's base name; Large mode
    // prefixes the playlist heading to the track title.
    String subtitle = canListCovers && pages.getDocMode() != DocMode.None ? FileUtils.getBaseName(pages.getFile())
        : largeView ? alertTitle + '\u3000' + trackTitle
        : trackTitle;

    boolean titleEnabled = largeView ? pages.getPath() != null
        : pages.getPath() != null || !canListFiles;
    // The icon follows the same cases as the title: apply while selecting, home at a path-less
    // file listing, and up otherwise.
    Drawable icon = albums > 0 ? dApply
        : canListFiles && pages.getPath() == null ? dHome
        : dUp;
    int primary = appearance.textColor();
    int accent = appearance.accentColor();

    // The title background is tinted along with the icons, so its ripple follows the accent
    // colour.
    ViewUtils.tintDrawables(accent, dApply, dHome, dUp, viewTitle.getBackground());

    textTitle.setText(toolbarTitle);
    textTitle.setTextColor(primary);
    textTitle.setSelected(true);
    imageIcon.setImageDrawable(icon);
    viewTitle.setEnabled(titleEnabled);

    textSubtitle.setTextColor(primary);
    textSubtitle.setText(subtitle);
    textSubtitle.setSelected(true);

    // Visibility depends on trackTitle even when the subtitle text is a document name.
    ViewUtils.setVisible(canListCovers && trackTitle.length() > 0, textSubtitle);
    ViewUtils.setVisible(busy, progress);
    toolbar.setContentInsetsAbsolute(0, 0);
    toolbar.setBackgroundColor(appearance.backgroundColor());
    progress.setBarColor(accent);

    // findItem finds every item because the constructor added one per Action with the same id.
    // Icons are multiplied by the accent colour on each update.
    for (Action action : Action.values())
    {
      MenuItem item = toolbar.getMenu().findItem(action.id);
      item.setVisible(visibleActions.contains(action));
      if (item.getIcon() != null)
        item.getIcon().setColorFilter(accent, PorterDuff.Mode.MULTIPLY);
    }
    // Also reaches images the menu loop does not, such as the navigation and overflow buttons
    // inside the toolbar.
    tintIcons(toolbar, accent);

    activity.refreshActionBar();
  }

  /**
   * Walks the view tree depth-first: it tints image views directly, recurses into groups, and
   * tints every child's background as well.
   */
  private void tintIcons(ViewGroup viewGroup, int color)
  {
    for (int i = 0; i < viewGroup.getChildCount(); i++)
    {
      View view = viewGroup.getChildAt(i);
      if (view instanceof ImageView)
        ViewUtils.tintImages(color, (ImageView) view);
      else if (view instanceof ViewGroup)
        tintIcons((ViewGroup) view, color);
      if (view.getBackground() != null)
        ViewUtils.tintDrawables(color, view.getBackground());
    }
  }

  /**
   * Drops the activity's cached playlist dialogs, so the activity has to create them again the
   * next time they are shown.
   */
  private void removeAlertDialogs()
  {
    activity.removeDialog(Alert.PlayLists.ordinal());
    activity.removeDialog(Alert.AddToPlaylist.ordinal());
    activity.removeDialog(Alert.ReplacePlaylist.ordinal());
  }

  private boolean openInTextEditor(File file)
  {
    Intent intent = new Intent(Intent.ACTION_EDIT);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "text/plain");
    // The editor is started only when the file exists, is a regular file and some app resolves the
    // edit intent; the return value reports whether it was started.
    boolean found = file != null && file.exists() && file.isFile() && AppInfo.canResolve(activity, intent);
    if (found)
      activity.startActivity(intent);
    return found;
  }

  public void removeAllDialogs()
  {
    // Removes the dialog for every Alert ordinal; an exception for one alert is ignored and the
    // loop goes on.
    for (Alert d : Alert.values())
      try
      {
        activity.removeDialog(d.ordinal());
      }
      catch (Exception ignored)
      {
      }
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i)
  {
    Pages pages = activity.getPages();
    View view = ((AlertDialog) dialogInterface).findViewById(android.R.id.edit);
    // Text-input alerts provide their entry through the android.R.id.edit view; for other alerts,
    // text stays null.
    String text = view instanceof EditText ? ((EditText) view).getText().toString() : null;
    // Three states: null means the branch handled its own follow-up, true refreshes the lists and
    // false shows an error.
    Boolean ok = null;
    if (i == DialogInterface.BUTTON_NEGATIVE)
    {
      dialogInterface.dismiss();
    }
    else
    {
      // Captured before the Rename branch clears the selection, so the focused item is still
      // available to rename.
      LibraryItem focusedItem = pages.selection.getFocusedItem();
      switch (currentAlert)
      {
        case Rename:
          pages.selection.clearSelection();
          ok = focusedItem != null && FileUtils.rename(focusedItem.getFile(), text);
          break;

        case Delete:
          List<LibraryItem> selectedItems = new ArrayList<>();
          // With nothing selected in a covers or large view, the target is the current playlist
          // file, unless the Delete offered for the shown image opened this alert.
          if ((pages.getMode() == Mode.Covers || pages.getMode() == Mode.Large) && pages.selection.getSelectedCount() == 0 && lastAction != Action.Delete)
            selectedItems.add(new LibraryItem(new File(playList.getPlaylistDir(), (String) playList.playlistName.getName()).getAbsolutePath(), null));
          else if (pages.getDocMode() == DocMode.Image && pages.selection.getSelectMode() == MainAdapter.SelectMode.None)
            selectedItems.add(new LibraryItem(pages.getFile(), null));
          else
            selectedItems.addAll(pages.selection.getSelectedItems());
          // Deleting may remove a playlist file, so the playlist dialogs are dropped; ok stays
          // null because this branch refreshes the lists itself.
          activity.runFileAction(Action.Delete, selectedItems);
          removeAlertDialogs();
          pages.selection.clearSelection();
          activity.refreshLists();
          break;

        case NewDir:
          // The entry is appended to the current path; the result of the create call decides
          // between refresh and error.
          ok = FileUtils.createDir(pages.getPath() + File.separator + text);
          break;

        case NewFile:
          ok = FileUtils.createFile(pages.getPath() + File.separator + text);
          break;

        case NewPlayList:
          // New playlists go into the playlist directory, and the playlist dialogs are dropped so
          // they are rebuilt.
          ok = FileUtils.createFile(playList.getPlaylistDir() + File.separator + text);
          removeAlertDialogs();
          break;

        case AddToPlaylist:
        case ReplacePlaylist:
          List<LibraryItem> selection = pages.selection.getSelectedItems();
          // i is the chosen index in the playlist file list; when no name comes back, ok is false
          // and an error is shown.
          String name = ListUtils.getOrNull(playList.listPlaylistFiles(), i);
          ok = name != null;
          if (ok)
          {
            activity.loadPlaylist(name, selection, null, currentAlert == Alert.ReplacePlaylist, true);
            pages.selection.clearSelection();
          }
          break;

        case PlayLists:
          pages.refresh();
          // ok is set to true here whatever name is returned for i.
          playList.setPlaylistName(ListUtils.getOrNull(playList.listPlaylistFiles(), i));
          ok = true;
          break;

        case OpenAs:
          ok = focusedItem != null;
          if (ok)
          {
            // i indexes OpenAsVariant to choose the MIME type.
            activity.openWithMime(focusedItem, OpenAsVariant.values()[i].mime, true);
            pages.selection.clearSelection();
          }
          break;

        case LyricsEdit:
          // Creates any missing parent directories and touches the lyrics file, so the editor
          // opens an existing file.
          File file = pages.selection.getFolder().getLyricsFile(behaviour.lyricsPath.getName());
          File parent = file.getParentFile();
          if (!parent.exists())
            FileUtils.makeDirs(parent);
          if (parent.exists() && parent.isDirectory())
            FileUtils.touch(file);
          ok = openInTextEditor(file);
          break;

        case Buy:
          ok = AppInfo.canResolve(activity, App.buyIntent);
          if (ok)
            activity.startActivity(App.buyIntent);
          break;

        case Sleep:
          // The dialog's item index goes to player.sleep unchanged.
          player.sleep(i);
          ok = true;
          break;
      }

      if (ok != null)
      {
        if (ok)
          activity.refreshLists();
        else
          AppUtils.showError(activity);
      }
    }
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
    // When an entry gains focus, the keyboard is forced to show in the dialog stored by
    // prepareAlert.
    if (hasFocus)
      alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    Action action = null;
    // Linear scan over the actions; if two actions shared an id, the last one would win.
    for (Action candidate : Action.values())
      action = candidate.id == item.getItemId() ? candidate : action;

    // An unknown item id reports the click as not handled.
    if (action == null) return false;
    performAction(action);
    return true;
  }

  /** Perform the specified action. */
  @SuppressWarnings("ConstantConditions")
  public void performAction(Action action)
  {
    Pages pages = activity.getPages();

    // Set before the alert is shown, so the alert's prepare step receives this action as
    // lastAction.
    lastAction = action;
    // The alert is shown and the switch below still runs, so an action can both open a dialog and
    // act.
    if (action.alert != null)
      action.alert.show(activity);
    File file = null;

    switch (action)
    {
      case Cut:
      case Copy:
        clipboardAction = action;
        clipboardItems.clear();
        clipboardItems.addAll(pages.selection.getSelectedItems());
        pages.selection.clearSelection();
        activity.refreshLists();
        break;

      case Paste:
        // The items are passed to the file action before clipboardAction is reset; clipboardItems
        // keeps its contents.
        activity.runFileAction(clipboardAction, clipboardItems);
        activity.refreshLists();
        clipboardAction = null;
        break;

      case Replace:
      case Add:
        // With the main playlist active, the selection is loaded into it directly; otherwise an
        // alert asks which playlist to add to or replace.
        if (((String) playList.playlistName.mainName).equals(playList.playlistName.getName()))
        {
          List<LibraryItem> selection = pages.selection.getSelectedItems();
          activity.loadPlaylist((String) playList.playlistName.mainName, selection, null,
              action == Action.Replace, true);
          pages.selection.clearSelection();
          activity.refreshLists();
        }
        else if (action == Action.Add)
        {
          Alert.AddToPlaylist.show(activity);
        }
        else
        {
          Alert.ReplacePlaylist.show(activity);
        }
        break;

      case Remove:
        // Outside Folder mode and without a path, the selection is removed from favorites; in any
        // other case only the selection is cleared.
        if (pages.getMode() == Mode.Folder)
          pages.selection.removeFolder();
        else if (pages.getPath() == null)
          behaviour.removeFavorites(pages.selection.getSelectedItems());
        pages.selection.clearSelection();
        activity.refreshLists();
        break;

      case SelectAll:
        if (pages.getMode() == Mode.Folder)
          pages.selection.selectAllFolders();
        else
          pages.selection.selectAllFiles();
        activity.refreshLists();
        break;

      case Favorite:
        behaviour.addFavorites(pages.selection.getSelectedItems());
        pages.selection.clearSelection();
        activity.refreshLists();
        break;

      case Send:
        LibraryItem item = pages.selection.getFocusedItem();
        file = item == null ? null : item.getFile();
        // Shares the file only when the focused item is an existing regular file; the selection is
        // cleared either way.
        if (file != null && file.exists() && file.isFile())
        {
          Intent i = new Intent(Intent.ACTION_SEND);
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
          i.setType(AppUtils.getMimeType(file.getAbsolutePath()));
          i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
          activity.startActivity(i);
        }
        pages.selection.clearSelection();
        activity.refreshLists();
        break;

      case NewPlaylist:
        // Without pro, more than five playlist files show the Buy alert; for example, 6 files show
        // Buy and 5 allow a new playlist.
        if (!AppUtils.isPro(activity) && playList.listPlaylistFiles().size() > 5)
          Alert.Buy.show(activity);
        else
          Alert.NewPlayList.show(activity);
        break;

      case LyricsEdit:
        File existing = pages.selection.getFolder().getLyricsFile(behaviour.lyricsPath.getName());
        // An existing lyrics file opens at once; otherwise the alert asks first, and its confirm
        // click in onClick creates the file.
        if (existing.exists())
        {
          if (!openInTextEditor(existing))
            AppUtils.showError(activity);
        }
        else
        {
          Alert.LyricsEdit.show(activity);
        }
        break;

      case DownloadAlbumArt:
        if (AppUtils.isPro(activity))
        {
          Intent intent = new Intent();
          // The activity is addressed by class name and started only if something resolves the
          // intent; otherwise an error is shown.
          intent.setComponent(new ComponentName(activity, "com.obsanix.hikiplayer.ui.AlbumArtActivity"));
          if (AppInfo.canResolve(activity, intent))
            activity.startActivityForResult(intent, 0);
          else
            AppUtils.showError(activity);
        }
        else
        {
          Alert.Buy.show(activity);
        }
        break;

      case Settings:
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
        break;

    }
  }
}
