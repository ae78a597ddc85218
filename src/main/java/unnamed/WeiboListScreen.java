package unnamed;

import com.sina.weibo.MainCanvas;

public final class WeiboListScreen extends BasePage implements ItemSelectionListener {
	private String title;
	private MblogListLoader2 loader;

	public WeiboListScreen(String paramString) {
		super(MainCanvas.instance);
		this.title = paramString;
		this.loader = new MblogListLoader2(this.title);
		this.flags = 105;
		Widget localTitleBar = new LabelItem(this.title);
		localTitleBar.setY(0);
		this.commandBar.addItem(localTitleBar);
		this.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight
				- AppConfig.margin - localTitleBar.getHeight());
		this.overlay.setY(localTitleBar.getHeight());
		this.commandBar.addItem(this.overlay);
		this.softMenu.setRightLabel("返回");
		this.softMenu.setTitle("确定");
		this.loader.reload();
	}

	public final void onLayout(int paramInt) {
		this.overlay.clear();
		TextButtonItem localListItem;
		if (this.loader.items.size() > 0) {
			if (!this.loader.hasItems()) {
				localListItem = new TextButtonItem("上一页", -1, this, this.overlay, (byte) 1);
				this.overlay.addItem(localListItem);
			}
			for (int i = 0; i < this.loader.items.size(); i++) {
				Mblog localMblog = (Mblog) this.loader.items.elementAt(i);
				UserListItem localUserListItem = new UserListItem(localMblog, i, this,
						this.overlay);
				localMblog.listItem = localUserListItem;
				localUserListItem.setCustomImage(localMblog.avatar);
				if ((localMblog.picUrl != null) && (!"".equals(localMblog.picUrl))) {
					localUserListItem.setShowBadge(true);
				}
				this.overlay.addItem(localUserListItem);
			}
			localListItem = new TextButtonItem("下一页", -2, this, this.overlay, (byte) 1);
			this.overlay.addItem(localListItem);
		} else {
			localListItem = new TextButtonItem("请刷新数据", -99, this, this.overlay, (byte) 1);
			this.overlay.addItem(localListItem);
		}
		this.overlay.scrollToEdge((byte) 1);
	}

	public final void onTick(long paramLong) {
		if ((AppConfig.autoLoad) && (this.loader.hasMore) && (!this.loader.loading)
				&& (this.loader.items.size() > 0))
			this.loader.loadPortrait();
	}

	public final void handleKey(int paramInt) {
		switch (ScreenPainter.mapKeyCode(paramInt)) {
		case 5:
			super.handleKey(AppConfig.softKeys[0]);
			return;
		case 6:
			MainCanvas.instance.restoreScreen(false);
			return;
		default:
			super.handleKey(paramInt);
			return;
		}
	}

	public final void onItemSelected(int paramInt) {
		if (paramInt >= 0) {
			ItemData localItemData = new ItemData(this.flags, 41, this.loader, paramInt);
			MainCanvas.instance.navigateTo(localItemData);
		} else if (paramInt == -1) {
			this.loader.loadPrevious();
		} else if (paramInt == -2) {
			this.loader.loadNext();
		} else if (paramInt == -99) {
			this.loader.reload();
		}
	}
}
