/*
 * Lists Mblog entries from a NotificationLoader under a message tab bar, with previous/next page
 * buttons, a refresh command and avatars loaded in the background. onLayout either rebuilds the
 * list (option 0) or only swaps avatars (option 1). Each list entry carries an item index or a
 * negative action id, and onItemSelected dispatches on it. A refresh requests page 0 and then sets
 * currentPage to 1.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class NotificationListScreen extends BasePage implements ItemSelectionListener, TabListener
{
	/** 微博列表页命令条标签 */
	private String[] labels = {"打开", "刷新"};

	private NotificationLoader pageModel;

	public NotificationListScreen(MainCanvas host, NotificationLoader model)
	{
		super(host);
		// Page id 107 is passed to tab openings and item navigation.
		this.flags = 107;
		this.pageModel = model;
		initUi();
	}

	public final void handleKey(int keyCode)
	{
		switch (ScreenPainter.mapKeyCode(keyCode))
		{
			case 3:
				host.openMessagesTab(this.flags, 3);
				break;
			case 6:
				host.restoreScreen(false);
				break;
			case 13:
				// 刷新
				pageModel.loadPage(0);
				// Page 0 is requested, but currentPage is then set to 1, so the paging buttons
				// count from the first page.
				pageModel.currentPage = 1;
				break;
			default:
				super.handleKey(keyCode);
				break;
		}
	}

	public final void onMenuItemChosen(int options)
	{
		switch (options)
		{
			case 0:
				overlay.onFire();
				break;
			case 1:
				pageModel.loadPage(0);
				pageModel.currentPage = 1;
				break;
		}
		dismissMenu();
		// After a refresh the menu is emptied, so showOptionsMenu rebuilds it and adds 打开 if items
		// now exist.
		if (options == 1)
		{
			softMenu.items.removeAllElements();
		}
	}

	private void initUi()
	{
		TabBar header = new TabBar(Labels.messageTabs, 3, this);
		header.setY(0);
		container.addItem(header);
		overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight - header
				.getHeight());
		overlay.setY(header.getHeight());
		softMenu.setRightLabel("返回");
		container.addItem(overlay);
		onLayout(0);
	}

	public final void onLayout(int options)
	{
		// 刷新数据
		if (pageModel != null && pageModel.items != null
				&& pageModel.items.size() > 0)
		{
			if (options == 1)
			{
				// 只更新头像
				for (int i = 0; i < pageModel.items.size(); i++)
				{
					UserListItem item;
					// On later pages a previous-page button occupies slot 0, so the list entries
					// sit one position further down.
					if (pageModel.currentPage > 1)
					{
						item = (UserListItem) this.overlay.getItem(i + 1);
					}
					else
					{
						item = (UserListItem) this.overlay.getItem(i);
					}

					item.setCustomImage(((Mblog) pageModel.items
							.elementAt(i)).avatar);
				}
				AppState.repaintRequested = true;
				return;
			}
			if (options == 0)
			{
				overlay.clear();
				TextButtonItem item;
				if (pageModel.currentPage > 1)
				{
					item = new TextButtonItem("上一页", -1, this, overlay, (byte) 1);
					overlay.addItem(item);
				}
				for (int i = 0; i < pageModel.items.size(); i++)
				{
					Mblog blog = (Mblog) pageModel.items.elementAt(i);
					UserListItem li = new UserListItem(blog, i, this, overlay);
					li.setCustomImage(blog.avatar);
					if (blog.picUrl != null && !"".equals(blog.picUrl))
					{
						li.setShowBadge(true);
					}
					overlay.addItem(li);
				}
				// Next is offered while entries remain beyond this page. With totalCount 25 and
				// pageSize 10, page 2 shows it (25 > 20) and page 3 does not (25 > 30 fails).
				if (pageModel.totalCount > pageModel.pageSize * pageModel.currentPage)
				{
					item = new TextButtonItem("下一页", -2, this, overlay, (byte) 1);
					overlay.addItem(item);
				}
			}
		}
		else
		{
			// 状态文案
			overlay.clear();
			// Id -99 marks this placeholder, which triggers a reload when chosen.
			TextButtonItem statusLabel = new TextButtonItem("请刷新数据", -99, this, overlay, (byte) 1);
			overlay.addItem(statusLabel);
		}

		overlay.scrollToEdge((byte) 1);
		AppState.repaintRequested = true;
	}

	public final void onItemSelected(int actionId)
	{
		// Non-negative ids are item indexes, opened on page 108 together with the model.
		if (actionId >= 0)
		{
			host.navigateTo(new ItemData(this.flags, 108, pageModel, actionId));
		}
		else if (actionId == -1)
		{
			// 上一页
			if (pageModel.currentPage > 1)
			{
				pageModel.loadPage(--pageModel.currentPage);
			}
		}
		else if (actionId == -2)
		{
			// 下一页
			pageModel.loadPage(++pageModel.currentPage);
		}
		else if(actionId==-99){
			pageModel.loadPage(0);
			softMenu.items.removeAllElements();
		}
	}

	protected final void showOptionsMenu()
	{
		if (softMenu.isEmpty())
		{
			for (int i = 0; i < this.labels.length; i++)
			{
				// 打开 (index 0) is added only when items exist, while 刷新 is always added. The menu
				// is built only while it is empty.
				if (pageModel.items.size() > 0 || i != 0)
				{
					OptionMenuItem item = new OptionMenuItem(this.labels[i], i, this, softMenu);
					softMenu.addItem(item);
				}
			}
		}

		softMenu.openMenu();
	}

	public final void onTick(long currentTime)
	{
		// Background image loading runs only with autoLoad on, no load in flight, more to fetch
		// and a non-empty list.
		if (AppConfig.autoLoad && pageModel.hasMore
				&& !pageModel.loading
				&& pageModel.items.size() > 0)
		{
			pageModel.loadNextImage();
		}
	}

	public final void onOptionSelected(int actionId)
	{
		// Tab ids 0, 1 and 2 open mentions, comments and messages respectively.
		if (actionId == 0)
		{
			host.openMentionsTab(this.flags, 3);
		}
		else if (actionId == 1)
		{
			host.openCommentsTab(this.flags, 3);
		}
		else if (actionId == 2)
		{
			host.openMessagesTab(this.flags, 3);
		}
	}
}
