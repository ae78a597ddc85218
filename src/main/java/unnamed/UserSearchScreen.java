package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

// 搜人的结果（页面 20）：UserSearchTask 按关键字取回的用户，分页，选中打开其资料
public final class UserSearchScreen extends BasePage implements ItemSelectionListener {
	private UserSearchTask loader;

	public UserSearchScreen(MainCanvas host, UserSearchTask loader) {
		super(host);
		this.flags = 20;
		this.loader = loader;
		LabelItem title = new LabelItem("搜索：" + loader.keyword);
		this.container.addItem(title);
		// The list fills the screen below the title and above the soft key bar.
		this.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight - title.getHeight());
		this.overlay.setY(title.getHeight());
		this.container.addItem(this.overlay);
		onLayout(0);
	}

	public final void onLayout(int mode) {
		if (mode == 1) {
			for (int i = 0; i < loader.users.size(); i++) {
				// Mode 1 only refreshes avatars on rows built by mode 0. When page > 1, 上一页 is row
				// 0, so user i is at row i + 1.
				UserListItem item = (UserListItem) overlay.getItem(loader.page > 1 ? i + 1 : i);
				item.setCustomImage(((Account) loader.users.elementAt(i)).avatar);
			}
			AppState.repaintRequested = true;
			return;
		}
		overlay.clear();
		if (loader.users.size() > 0) {
			if (loader.page > 1) {
				overlay.addItem(new TextButtonItem("上一页", -1, this, overlay, (byte) 1));
			}
			for (int i = 0; i < loader.users.size(); i++) {
				Account user = (Account) loader.users.elementAt(i);
				UserListItem item = new UserListItem(user, i, this, overlay);
				item.setSubtitle(user.province);
				item.setCustomImage(user.avatar);
				overlay.addItem(item);
			}
			// 下一页 shows while users remain past this page: total 45, pageSize 20, page 2 gives 45
			// > 40, so it shows.
			if (loader.total > loader.pageSize * loader.page) {
				overlay.addItem(new TextButtonItem("下一页", -2, this, overlay, (byte) 1));
			}
		} else {
			overlay.addItem(new TextButtonItem("请刷新数据", -99, this, overlay, (byte) 1));
		}
		overlay.scrollToEdge((byte) 1);
		AppState.repaintRequested = true;
	}

	/**
	 * Ids of 0 and up are user indexes; -1 is the previous page, -2 the next, anything else (-99)
	 * goes back to page 1.
	 */
	public final void onItemSelected(int index) {
		if (index >= 0) {
			Account user = (Account) loader.users.elementAt(index);
			host.openUser(user.nickname, user.uid);
			return;
		}
		if (index == -1) {
			loader.page--;
		} else if (index == -2) {
			loader.page++;
		} else {
			loader.page = 1;
		}
		loader.requestPage(loader.page);
	}

	public final void onTick(long elapsed) {
		// Avatars load one per tick, and only after the list is loaded and no request is in
		// flight.
		if (AppConfig.autoLoad && loader.loaded && !loader.busy && loader.users.size() > 0) {
			loader.loadNextAvatar();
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
