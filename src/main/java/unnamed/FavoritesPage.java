/*
 * Screen that shows a favorites list held by a FavoritesLoader and turns user input into loader
 * requests. The constructor builds a tab bar above an ItemListView. onLayout(0) then fills the
 * list with one row per loaded Mblog, framed by previous and next page buttons when paging
 * applies, while onLayout(1) only swaps in avatars that have arrived. Paging buttons set the
 * loader's requestMode before calling loadPage, and onTick keeps avatar downloads going one at a
 * time while automatic loading is enabled.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class FavoritesPage extends BasePage implements ItemSelectionListener, TabListener {
	private FavoritesLoader dataModel;
	private TabBar menu; // 操作栏
	
	public FavoritesPage(MainCanvas host, FavoritesLoader dataModel) {
		super(host);
		// Same value the loader passes to resetScreen when asking for a redraw.
		this.flags = 15;		
		this.dataModel = dataModel;		
		setupView();
	}

	private void setupView() {
		release();
		int yOffset = 0;
		// 操作栏
		if (!super.host.currentUser.uid.equals(this.dataModel.user.uid)) {// 他人收藏	
			// Another account's favorites get a different tab label set than the signed-in user's
			// own.
			this.menu = new TabBar(ProfileTabLabels.otherUserTabs, 4, this);
		} else {// 自己的收藏
			this.menu = new TabBar(ProfileTabLabels.ownTabs, 4, this);
		}
		this.menu.setIndex(0);
		this.container.addItem(menu);
		// yOffset becomes the tab bar's height; the list below it fills what is left above the
		// soft-key bar.
		yOffset += menu.getHeight();
		
		// 收藏列表
		this.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight - yOffset);
		this.overlay.setY(yOffset);
		this.container.addItem(overlay);

		onLayout(0);
	}
	
	/**
	 * 换页、刷新收藏回调
	 */
	public final void onLayout(int mode) {
		if (this.dataModel != null && this.dataModel.items != null && this.dataModel.items.size() > 0) {
			if (mode == 0) {
				overlay.clear();
				// The previous-page button takes slot 0, which mode 1 below must skip over.
				if (FavoritesLoader.currentPage > 1) {// 上一页
					TextButtonItem pageUpItem = new TextButtonItem("上一页", -1, this, this.overlay, (byte) 1);
					overlay.addItem(pageUpItem);
				}
				for (int i = 0; i < this.dataModel.items.size(); i++) {
					Mblog mblog = (Mblog) this.dataModel.items.elementAt(i);
					// The row's index i is the value onItemSelected later receives for this post.
					UserListItem listItem = new UserListItem(mblog, i, this, overlay);
					listItem.setCustomImage(mblog.avatar);
					if (mblog.picUrl != null && !"".equals(mblog.picUrl)) {
						listItem.setShowBadge(true); // 显示图片标记
					}
					overlay.addItem(listItem);
				}
				// Next page appears while the total exceeds what the pages so far hold: with 25
				// favorites and page size 10, page 2 shows it (25 > 20) and page 3 does not (25 >
				// 30 fails).
				if (this.dataModel.totalCount > (this.dataModel.pageSize * FavoritesLoader.currentPage)) {// 下一页
					TextButtonItem pageDownItem = new TextButtonItem("下一页", -2, this, this.overlay, (byte) 1);
					overlay.addItem(pageDownItem);
				}
			} else if (mode == 1) {
				for (int i = 0; i < this.dataModel.items.size(); i++) {
					UserListItem listItem = null;
					// Relies on the rows built by the last mode 0 layout; the offset of one skips
					// the previous-page button.
					if (FavoritesLoader.currentPage > 1) {
						listItem = (UserListItem) overlay.getItem(i + 1);						
					} else {
						listItem = (UserListItem) overlay.getItem(i);
					}
					Mblog mblog = (Mblog) this.dataModel.items.elementAt(i);
					listItem.setCustomImage(mblog.avatar);
				}	
				AppState.repaintRequested = true;
				return;
			}
		} else {
			// With no items, either mode shows a single refresh button whose id -99 reloads page
			// 1.
			overlay.clear();
			TextButtonItem noDataItem = new TextButtonItem("请刷新数据", -99, this, this.overlay, (byte) 1);
			overlay.addItem(noDataItem);
		}

		overlay.scrollToEdge((byte) 1);
		AppState.repaintRequested = true;
	}

	/**
	 * 处理用户按键事件
	 */
	public final void handleKey(int keyCode) {
		byte keyAction = ScreenPainter.mapKeyCode(keyCode);
		switch (keyAction) {
		case 3:
			super.host.openFansTab(this.flags, this.dataModel.user, 3);
			break;
		case 6:
			super.host.restoreScreen(false);
			break;
		case 8:
			super.host.navigateTo(new ItemData(this.flags, 51));
			break;
		case 13: {
			// Resets the shared counter before reloading.
			FavoritesLoader.currentPage = 1;
			this.dataModel.loadPage(0);
			break;
		}
		default:
			super.handleKey(keyCode);
			break;
		}
	}

	/**
	 * 菜单项回调
	 */
	public final void onMenuItemChosen(int index) {
		switch (index) {
		case 0:
			if (overlay.size() == 0) {
				super.host.showMessage("当前博文列表为空");
				super.host.setConnecting(false);
			} else {
				overlay.onFire();
			}
			break;
		case 1: // 刷新
			FavoritesLoader.currentPage = 1;
			this.dataModel.loadPage(FavoritesLoader.currentPage);
			break;
		case 2: { // 发布微博
			super.host.navigateTo(new ItemData(this.flags, 51));
			break;
		}
		}
		dismissMenu();
	}

	public final void onItemSelected(int index) {
		// Non-negative values are row indexes of posts; negative values are the button ids created
		// in onLayout.
		if (index >= 0) {
			super.host.navigateTo(new ItemData(this.flags, 41, this.dataModel, index));
		} else if (index == -1) {// 上一页
			if (FavoritesLoader.currentPage > 1) {
				// requestMode must be set before loadPage so the parsed reply is trimmed to the
				// new page and currentPage moves only on success.
				this.dataModel.requestMode = 0;
				this.dataModel.loadPage(FavoritesLoader.currentPage - 1);
			}
		} else if (index == -2) {// 下一页
			this.dataModel.requestMode = 1;
			this.dataModel.loadPage(FavoritesLoader.currentPage + 1);
		} else if (index == -99) {
			FavoritesLoader.currentPage = 1;
			this.dataModel.loadPage(FavoritesLoader.currentPage);
		}
	}

	private String[] menuLabels = { "打开", "刷新", "发表微博" };

	/**
	 * 弹出操作栏
	 */
	protected final void showOptionsMenu() {
		// 操作栏
		this.softMenu.items.removeAllElements();
		for (int i = 0; i < this.menuLabels.length; i++) {
			// The open entry is left out for an empty list, but each entry keeps its original
			// index as id, so the cases in onMenuItemChosen still match.
			if (this.dataModel.items.size() <= 0 && i == 0) {
				continue;
			}
			OptionMenuItem menuItem = new OptionMenuItem(this.menuLabels[i], i, this, this.softMenu);
			this.softMenu.addItem(menuItem);
		}
		this.softMenu.openMenu();
	}

	/**
	 * 自动加载图片
	 */
	public final void onTick(long elapsedTime) {
		if (AppConfig.autoLoad) {
			// Only one avatar is requested at a time: loadingImage stays true until the reply or
			// failure advances the index.
			if (this.dataModel.hasMore && !this.dataModel.loadingImage && this.dataModel.items.size() > 0) {
				this.dataModel.loadNextImage();
			}
		}
	}

	/**
	 * 虚拟动作回调
	 */
	public final void onOptionSelected(int action) {
		if (action == 0) {
			super.host.openProfileTab(this.flags, this.dataModel.user, 3);
		} else if (action == 1) {
			super.host.openWeiboTab(this.flags, this.dataModel.user, 3);
		} else if (action == 2) {
			super.host.openFollowsTab(this.flags, this.dataModel.user, 3);
		} else if (action == 3) {
			super.host.openFansTab(this.flags, this.dataModel.user, 3);
		}

	}
}
