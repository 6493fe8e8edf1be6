/*
 * Supplies the main ViewPager with three fixed pages (file list, scrollable text, playlist) that
 * repeat over many positions so paging can wrap around. It also coordinates selection between the
 * file and playlist lists: at most one list normally holds a selection, long-click starts
 * selecting, and a click either toggles an item or opens it through MainListener. The views are
 * built once in the constructor and reused, so instantiateItem only reattaches them and
 * destroyItem leaves them alone.
 */
package com.obsanix.hikiplayer.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsanix.hikiplayer.App;
import com.obsanix.hikiplayer.model.Appearance;
import com.obsanix.hikiplayer.model.LibraryItem;
import com.obsanix.hikiplayer.model.PlayList;
import com.obsanix.hikiplayer.pro.R;
import com.obsanix.tools.util.VersionUtils;
import com.obsanix.tools.view.DividerDecoration;
import com.obsanix.tools.view.ViewUtils;
import com.obsanix.tools.widget.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends PagerAdapter implements PagerCallbacks, ItemClickListener {

	/**
	 * White with alpha 0x55; applyTheme keeps this alpha and swaps in the accent colour.
	 */
	private static final int DEFAULT_DIVIDER = 0x55FFFFFF;
	/**
	 * Page indices after the position has been reduced modulo getRealCount.
	 */
	private static final int FILES_PAGE = 0;
	private static final int SCROLL_PAGE = 1;
	private static final int PLAYLIST_PAGE = 2;

	private final PlayList playList;
	private final Appearance appearance;
	public final RecyclerView fileList;
	public final RecyclerView playListView;
	private DividerDecoration divider;
	private RecyclerView.OnScrollListener scrollListener;
	public final ViewGroup scrollText;
	public final FileListAdapter fileListAdapter;
	public final PlayListAdapter playListAdapter;
	MainListener listener;

	public MainAdapter(ViewGroup container, MainListener listener) {
		this.playList = App.getInstance().playList;
		this.appearance = App.getInstance().appearance;
		this.scrollListener = new ScrollListener(this);
		this.listener = listener;

		Resources resources = container.getResources();
		fileListAdapter = new FileListAdapter(resources, this);
		playListAdapter = new PlayListAdapter(resources, this);
		divider = new DividerDecoration(DEFAULT_DIVIDER, 0, false);
		// Each list uses the view from the layout when it is present and otherwise gets a new
		// RecyclerView carrying the same id.
		fileList = setupRecyclerView(container, R.id.mainRecyclerFileList, fileListAdapter);
		playListView = setupRecyclerView(container, R.id.mainRecyclerPlayList, playListAdapter);
		scrollText = findScrollText(container, R.id.commonScroll);
	}

	private ViewGroup findScrollText(ViewGroup container, int id) {
		ViewGroup scrollText = (ViewGroup) container.findViewById(id);
		if (scrollText == null) {
			// The inflated layout is expected to have a TextView as its first child, which is
			// styled below.
			scrollText = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.scroll_text, null);
		}
		TextView textView = (TextView) scrollText.getChildAt(0);
		textView.setTypeface(appearance.getTypeface());
		if (VersionUtils.hasHoneycomb())
			textView.setCustomSelectionActionModeCallback(new TextSelectionCallback(textView));
		return scrollText;
	}

	private RecyclerView setupRecyclerView(ViewGroup container, int id, SelectableAdapter adapter) {
		RecyclerView recyclerView = (RecyclerView) container.findViewById(id);
		if (recyclerView == null) {
			recyclerView = new RecyclerView(container.getContext());
			recyclerView.setId(id);
		}
		recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
		// The setting is read once here, so changing it later does not add or remove dividers on
		// existing lists.
		boolean enableDividers = (Boolean) appearance.showDividers.get();
		if (enableDividers)
			recyclerView.addItemDecoration(divider);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);
		return recyclerView;
	}

	public SelectMode getSelectMode() {
		// The playlist is checked first, so it wins if both lists have a selection.
		if (playListAdapter.selection.getCount() > 0)
			return SelectMode.PlayList;
		if (fileListAdapter.selection.getCount() > 0)
			return SelectMode.FileList;
		return SelectMode.None;
	}

	public int getSelectedCount() {
		// Taking the maximum gives the active list's count when only one list has a selection.
		return Math.max(playListAdapter.selection.getCount(), fileListAdapter.selection.getCount());
	}

	public List<LibraryItem> getSelectedItems() {
		List<LibraryItem> list = new ArrayList<>();
		// In mode None this picks the playlist adapter, which then has nothing selected, so the
		// list comes back empty.
		SelectableAdapter adapter = getSelectMode() == SelectMode.FileList ?
				fileListAdapter : playListAdapter;
		for (int i = 0; i < adapter.getItemCount(); i++)
			if (adapter.selection.isSelected(i))
				list.add(adapter.getItem(i));
		return list;
	}

	public void clearSelection() {
		fileListAdapter.selection.clear();
		playListAdapter.selection.clear();
	}

	public LibraryItem getSelectedFile() {
		// Uses the first selected index in the file list.
		return fileListAdapter.getItem(fileListAdapter.selection.getFirst());
	}

	public LibraryItem getSelectedPlayList() {
		return playListAdapter.getItem(playListAdapter.selection.getFirst());
	}

	public void removeSelectedFromPlayList() {
		List<LibraryItem> selectedSongs = new ArrayList<>();
		// Walks from the last index down, so songs are gathered in reverse list order.
		for (int i = playListAdapter.getItemCount(); i-- > 0; ) {
			if (playListAdapter.selection.isSelected(i)) {
				selectedSongs.add(playListAdapter.getItem(i));
			}
		}
		playList.removeSongs(selectedSongs);
	}

	public void selectAllFiles() {
		selectAll(fileListAdapter);
	}

	public void selectAllPlayLists() {
		selectAll(playListAdapter);
	}

	private void selectAll(SelectableAdapter adapter) {
		for (int i = 0; i < adapter.getItemCount(); i++)
			adapter.selection.setSelected(i, true);
	}

	public void setScrollBarsEnabled(boolean enabled) {
		fileList.setVerticalScrollBarEnabled(enabled);
		playListView.setVerticalScrollBarEnabled(enabled);
	}

	public void applyTheme() {
		int accentColor = appearance.getAccentColor();
		((TextView) scrollText.getChildAt(0)).setTextColor(appearance.getTextColor());
		// With DEFAULT_DIVIDER the divider becomes the accent colour at alpha 0x55 (85 of 255).
		divider.setColor(ColorUtils.setAlphaComponent(accentColor, Color.alpha(DEFAULT_DIVIDER)));
		ViewUtils.applyColor(fileList, accentColor);
		ViewUtils.applyColor(playListView, accentColor);
	}

	public View getViewForPage(int position) {
		int type = getRealPosition(position);
		// Returns null for a type outside 0 to 2, which cannot happen while getRealCount is 3.
		return type == FILES_PAGE ? fileList :
				type == SCROLL_PAGE ? scrollText :
				type == PLAYLIST_PAGE? playListView : null;
	}

	@Override public int getRealPosition(int userPosition) {
		// For example, position 299 gives 299 % 3 = 2, the playlist page.
		return userPosition % getRealCount();
	}

	@Override public int getRealCount() {
		return 3;
	}

	// The three pages repeat across this many positions.
	@Override public int getCount() {
		return 300;
	}

	@Override public Object instantiateItem(ViewGroup container, int position) {
		View view = getViewForPage(position);
		if (view != null) {
			// Several positions share the same three views, so a view may still be attached when
			// another position asks for it, and it is detached before being added again.
			if (view.getParent() != null)
				container.removeView(view);
			container.addView(view);
		}
		return view;
	}

	/**
	 * Left empty so the shared views stay alive for the positions that reuse them.
	 */
	@Override public void destroyItem(ViewGroup container, int position, Object what) {}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// The page object is the view itself, as returned by instantiateItem.
		return view.equals(o);
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager rebuild every page when the data set changes, instead of keeping the old
		// ones.
		return POSITION_NONE;
	}

	@Override
	public void onItemClick(SelectableAdapter adapter, int position) {
		SelectMode mode = getSelectMode();
		// A click toggles selection only in the list that is already in selection mode.
		boolean fileSelect = adapter == fileListAdapter && mode == SelectMode.FileList;
		boolean playSelect = adapter == playListAdapter && mode == SelectMode.PlayList;
		if (getSelectedCount() == 0)
			clearSelection();
		if (fileSelect || playSelect) {
			adapter.selection.setSelected(position, !adapter.selection.isSelected(position));
			listener.onSelectionChanged();
		} else {
			// Otherwise the click opens the item, and this list's selection is cleared first.
			adapter.selection.clear();
			LibraryItem item = adapter.getItem(position);
			// A position without an item only signals that the selection changed.
			if (item == null) {
				listener.onSelectionChanged();
			} else {
				listener.onItemClick(adapter == playListAdapter, item);
			}
		}
	}

	@Override
	public boolean onItemLongClick(SelectableAdapter adapter, int position) {
		SelectMode mode = getSelectMode();
		// Rows without an item cannot start selection.
		if (adapter.getItem(position) == null)
			return false;
		// Starts selection only when this list is not already selecting, clearing the other list
		// so only one has a selection.
		if (adapter == fileListAdapter && mode != SelectMode.FileList
				|| adapter == playListAdapter && mode != SelectMode.PlayList) {
			SelectableAdapter otherAdapter = adapter == fileListAdapter ?
					playListAdapter : fileListAdapter;
			otherAdapter.selection.clear();
			adapter.selection.setSelected(position, true);
			listener.onSelectionChanged();
			// Returns true to consume the long click; it returns false when selection is already
			// active here, leaving the event unhandled.
			return true;
		}
		return false;
	}

	public static enum SelectMode {
		None, FileList, PlayList
	}
}
