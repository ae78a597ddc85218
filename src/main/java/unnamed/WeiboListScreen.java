/*
 * Paged list of posts for a title, backed by a PublicMblogListLoader created from that title. The
 * constructor builds a title bar and a list view and starts a reload. onLayout turns the loader's
 * items into rows with paging buttons. Selecting a row passes its index on, while the negative ids
 * page or reload. onTick asks the loader for portraits while auto-loading is on.
 */
package unnamed;

import com.sina.weibo.MainCanvas;

public final class WeiboListScreen extends BasePage implements ItemSelectionListener {
	private String title;
	private PublicMblogListLoader loader;

	public WeiboListScreen(String title) {
		super(MainCanvas.instance);
		this.title = title;
		this.loader = new PublicMblogListLoader(this.title);
		this.flags = 105;
		Widget titleBar = new LabelItem(this.title);
		titleBar.setY(0);
		this.container.addItem(titleBar);
		this.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight
				- AppConfig.margin - titleBar.getHeight());
		this.overlay.setY(titleBar.getHeight());
		this.container.addItem(this.overlay);
		this.softMenu.setRightLabel("返回");
		this.softMenu.setTitle("确定");
		this.loader.reload();
	}

	public final void onLayout(int mode) {
		this.overlay.clear();
		TextButtonItem item;
		// With no items only a refresh button with id -99 is shown.
		if (this.loader.items.size() > 0) {
			// A previous-page button (-1) is added only when hasItems() returns false. The
			// next-page button (-2) always follows the rows.
			if (!this.loader.hasItems()) {
				item = new TextButtonItem("上一页", -1, this, this.overlay, (byte) 1);
				this.overlay.addItem(item);
			}
			for (int i = 0; i < this.loader.items.size(); i++) {
				Mblog mblog = (Mblog) this.loader.items.elementAt(i);
				UserListItem mblogItem = new UserListItem(mblog, i, this,
						this.overlay);
				// Each post keeps a reference to its row, and rows whose post has a non-empty
				// picture URL show a badge.
				mblog.listItem = mblogItem;
				mblogItem.setCustomImage(mblog.avatar);
				if ((mblog.picUrl != null) && (!"".equals(mblog.picUrl))) {
					mblogItem.setShowBadge(true);
				}
				this.overlay.addItem(mblogItem);
			}
			item = new TextButtonItem("下一页", -2, this, this.overlay, (byte) 1);
			this.overlay.addItem(item);
		} else {
			item = new TextButtonItem("请刷新数据", -99, this, this.overlay, (byte) 1);
			this.overlay.addItem(item);
		}
		this.overlay.scrollToEdge((byte) 1);
	}

	public final void onTick(long tick) {
		// All four conditions must hold, so an empty list never starts portrait loading.
		if ((AppConfig.autoLoad) && (this.loader.hasMore) && (!this.loader.loading)
				&& (this.loader.items.size() > 0))
			this.loader.loadPortrait();
	}

	public final void handleKey(int keyCode) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
		case 5:
			super.handleKey(AppConfig.keyCodes[0]);
			return;
		case 6:
			MainCanvas.instance.restoreScreen(false);
			return;
		default:
			super.handleKey(keyCode);
			return;
		}
	}

	public final void onItemSelected(int index) {
		if (index >= 0) {
			// A row passes the screen's flags, 41, the loader and the row index in an ItemData.
			// The ids -1, -2 and -99 match the buttons built in onLayout.
			MainCanvas.instance.navigateTo(new ItemData(this.flags, 41, this.loader, index));
		} else if (index == -1) {
			this.loader.loadPrevious();
		} else if (index == -2) {
			this.loader.loadNext();
		} else if (index == -99) {
			this.loader.reload();
		}
	}
}
