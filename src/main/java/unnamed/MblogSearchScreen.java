package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

// 搜博的结果（页面 14）：MblogSearchLoader 按关键字取回的微博，分页，选中打开微博（41）
public final class MblogSearchScreen extends BasePage implements ItemSelectionListener {
	private MblogSearchLoader loader;

	public MblogSearchScreen(MainCanvas host, MblogSearchLoader loader) {
		super(host);
		this.flags = 14;
		this.loader = loader;
		LabelItem title = new LabelItem("搜索：" + loader.keyword);
		this.container.addItem(title);
		this.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight - title.getHeight());
		this.overlay.setY(title.getHeight());
		this.container.addItem(this.overlay);
		onLayout(0);
	}

	public final void onLayout(int mode) {
		if (mode == 1) {
			for (int i = 0; i < loader.items.size(); i++) {
				// With page > 1 slot 0 holds the previous-page button, so row i sits at overlay
				// index i + 1. This refreshes avatars in place without rebuilding the list.
				UserListItem item = (UserListItem) overlay.getItem(loader.page > 1 ? i + 1 : i);
				item.setCustomImage(((Mblog) loader.items.elementAt(i)).avatar);
			}
			AppState.repaintRequested = true;
			return;
		}
		overlay.clear();
		if (loader.items.size() > 0) {
			if (loader.page > 1) {
				overlay.addItem(new TextButtonItem("上一页", -1, this, overlay, (byte) 1));
			}
			for (int i = 0; i < loader.items.size(); i++) {
				Mblog mblog = (Mblog) loader.items.elementAt(i);
				UserListItem item = new UserListItem(mblog, i, this, overlay);
				item.setCustomImage(mblog.avatar);
				item.setShowBadge(mblog.picUrl != null && !"".equals(mblog.picUrl));
				overlay.addItem(item);
			}
			// The next-page button shows only while results remain beyond the pages seen so far.
			// For example, pageSize 10, page 2 and totalCount 25 gives 25 > 20, so it shows.
			if (loader.totalCount > loader.pageSize * loader.page) {
				overlay.addItem(new TextButtonItem("下一页", -2, this, overlay, (byte) 1));
			}
		} else {
			overlay.addItem(new TextButtonItem("请刷新数据", -99, this, overlay, (byte) 1));
		}
		overlay.scrollToEdge((byte) 1);
		AppState.repaintRequested = true;
	}

	public final void onItemSelected(int index) {
		// Non-negative indexes are rows. The negative codes come from the previous (-1), next (-2)
		// and refresh (-99) buttons.
		if (index >= 0) {
			host.navigateTo(new ItemData(flags, 41, loader, index));
			return;
		}
		// The -1 case has no lower bound check here; it relies on the previous button existing
		// only when page > 1.
		if (index == -1) {
			loader.page--;
		} else if (index == -2) {
			loader.page++;
		} else {
			// Any other negative code, including -99 from key 13, restarts at page 1.
			loader.page = 1;
		}
		loader.loadPage(loader.page);
	}

	public final void onTick(long elapsed) {
		// At most one thumbnail request starts per tick, and only while the loader is idle and
		// holds items.
		if (AppConfig.autoLoad && loader.hasMore && !loader.busy && loader.items.size() > 0) {
			loader.loadNextThumb();
		}
	}

	public final void handleKey(int keyCode) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
		case 6:
			host.restoreScreen(false);
			break;
		case 9:
			host.showSearchOverlay();
			break;
		case 13:
			onItemSelected(-99);
			break;
		default:
			super.handleKey(keyCode);
		}
	}
}
