/*
 * Shows one user's current page of posts from a MblogListLoader as a scrollable list under a tab
 * bar, with previous and next page buttons. init builds the tab bar and the list, then onLayout(0)
 * rebuilds the list items from the loader. Item selection, menu choices and mapped keys either
 * navigate through host or ask the loader for a page, and this class also adjusts the loader's
 * page field next to each loadPage call. onTick keeps calling loadNextAvatar while the loader has
 * more to fetch and is not busy.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

/**
 * 显示博文列表
 * 
 */
public final class BlogListPage extends BasePage implements ItemSelectionListener,TabListener {
    private String[] menuLabels = { "打开", "刷新", "发表微博" };
	private MblogListLoader blogList;
	private TabBar toolbar;

	public BlogListPage(MainCanvas m, MblogListLoader model) {
		super(m);
		flags = 13;
		this.blogList = model;
		init();
	}

	/** 初始化界面控件 */
	private void init() {
		release();
		// The tab bar gets a different label set when the listed user is not the logged-in user.
		if(!host.currentUser.uid.equals(blogList.user.uid)){
			// 初始化工具栏
			toolbar = new TabBar(ProfileTabLabels.otherUserTabs, 1, this);
		}else {
			toolbar = new TabBar(ProfileTabLabels.ownTabs, 1, this);
		}
		toolbar.setY(0);
		container.addItem(toolbar);
		// The list sits under the tab bar and fills the rest of the screen above the soft key bar;
		// for example, a 320 px screen with a 30 px key bar and a 40 px tab bar gives a 250 px
		// list at y 40.
		int yOff = 0 + toolbar.getHeight();
		overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight
				- AppConfig.softKeyBarHeight - yOff);
		overlay.setY(yOff);
		container.addItem(overlay);
		this.onLayout(0);
	}

	/**
	 * The list is rebuilt only when which is 0 and the loader holds posts. Other values leave the
	 * items as they are but still scroll and repaint. With no posts, the list shows a single
	 * "请刷新数据" button with id -99, which reloads the current page.
	 */
	public final void onLayout(int which) {		
		if (blogList != null && blogList.mblogs != null
				&& blogList.mblogs.size() >0) {
			if (which == 0) {
				// 清空列表
				overlay.clear();
				// Id -1 marks the previous-page button, and it appears only after page 1.
				if (blogList.page > 1) {
					TextButtonItem item = new TextButtonItem("上一页", -1, this, overlay, (byte) 1);					
					overlay.addItem(item);
				}

				for (int j = 0; j < blogList.mblogs.size(); j++) {
					Mblog blog = (Mblog) blogList.mblogs.elementAt(j);
					blog.timeText = ScreenPainter.formatTime(blog.time);
					// 将博文项插入到列表控件中
					UserListItem item = new UserListItem(blog, j, this,overlay);
					item.setSubtitle(blog.timeText);
					if (blog.picUrl != null && !"".equals(blog.picUrl)) {
						item.setShowBadge(true);
					}
					overlay.addItem(item);
				}
				// The next button appears while posts remain beyond this page; for example, total
				// 45 with pageSize 20 shows it on page 2 (45 > 40) but not on page 3 (45 > 60 is
				// false).
				if (blogList.total > blogList.pageSize * blogList.page) {
					TextButtonItem item = new TextButtonItem("下一页", -2, this, overlay, (byte) 1);
					overlay.addItem(item);
				}
			}
		} else {
			// 清空列表
			overlay.clear();
			TextButtonItem item = new TextButtonItem("请刷新数据", -99, this, overlay, (byte) 1);
			overlay.addItem(item);
		}
		overlay.scrollToEdge((byte) 1);
		AppState.repaintRequested = true;		
	}
	public final void handleKey(int keyCode) {
		byte action = ScreenPainter.mapKeyCode(keyCode);
		switch (action) {
		case 3:// 回复
			host.openProfileTab(this.flags, blogList.user, 3);
			break;
		case 4:// 查看时间线
			host.openFollowsTab(this.flags, blogList.user, 4);
			break;
		case 8:// 发表微博
			host.navigateTo(new ItemData(flags, 51));
			break;
		case 6:// 返回键
			host.restoreScreen(false);
			break;
		case 13:// 刷新
			// Refresh loads with argument 0 and then records page 1.
			blogList.loadPage(0);
			blogList.page = 1;
			break;
		default:
			super.handleKey(keyCode);
		}
	}
	/**
	 * The ids are fixed positions in menuLabels. They stay the same even when showOptionsMenu
	 * leaves out "打开".
	 */
	public final void onMenuItemChosen(int which) {
		switch (which) {
		case 0:// 第一个菜单 "打开"
			if (overlay.size() == 0) {
				host.showMessage("当前博文列表为空");
				host.setConnecting(false);
			} else {
				overlay.onFire();
			}
			break;
		case 1:
			blogList.loadPage(0);
			blogList.page = 1;
			break;	
		case 2:
			host.navigateTo(new ItemData(this.flags, 51));
			break;
		}
		dismissMenu();
	}
	/**
	 * For -1 and -2, the page field is decremented or incremented before the load. The page > 1
	 * guard keeps it from dropping below 1.
	 */
	public final void onItemSelected(int id) {
		if (id >= 0) {
			host.navigateTo(new ItemData(this.flags, 41, blogList, id));
		} else if (id == -1) {
			if (blogList.page > 1) {
				blogList.loadPage(--blogList.page);
			}
		}else if (id == -2) {
			blogList.loadPage(++blogList.page);
		}else if (id == -99) {
			blogList.loadPage(blogList.page);
		}

	}
	protected final void showOptionsMenu() {
		softMenu.items.removeAllElements();
		for (int i = 0; i < menuLabels.length; i++) {
			// "打开" is left out when the loader has no posts.
			if(blogList.mblogs.size()<=0&&i==0)
				continue;
			OptionMenuItem item = new OptionMenuItem(menuLabels[i], i, this, softMenu);
			softMenu.addItem(item);
		}
		this.softMenu.openMenu();
	}
	public final void onTick(long timeMillis) {
		// 自动加载头像
		if (AppConfig.autoLoad && blogList.hasMore && !blogList.loading && blogList.mblogs.size()>0) {
			blogList.loadNextAvatar();
		}	
	}

	/**
	 * Indexes other than 0, 2, 3 and 4 do nothing.
	 */
	public final void onOptionSelected(int which) {
		if (which == 0) // 回复
			host.openProfileTab(flags, blogList.user, 3);
		else if (which == 2)// 查看时间线
			host.openFollowsTab(flags, blogList.user, 4);
		else if (which == 3)// 查看TA的关注
			host.openFansTab(flags, blogList.user, 4);
		else if (which == 4)// 查看TA的粉丝
			host.openFavoritesTab(flags, blogList.user, 4);
	}
}
