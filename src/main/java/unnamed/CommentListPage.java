/*
 * Lists the loader's current page of comments under a title label. Optional previous-page and
 * next-page buttons go above and below the comments. onLayout rebuilds the list from the loader's
 * comments, page and pageCount; the constructor calls it only when comments are already present.
 * Key code 5 opens a reply input for the highlighted comment, and onInputDone posts the reply
 * using that row's item id.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

import javax.microedition.lcdui.Graphics;

public final class CommentListPage extends BasePage implements ItemSelectionListener, TextCallback {
	private CommentListLoader loader;

	public CommentListPage(MainCanvas host, CommentListLoader loader) {
		super(host);

		this.flags = 81;
		this.loader = loader;

		initLayout();
	}

	public final void handleKey(int keyCode) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
			case 4 :
				// Key code 4 fires the highlighted row.
				overlay.onFire();
				break;

			case 5 :
				// 回复评论
				if (overlay.getCurrentItem() instanceof MenuItem) {
					new EmotionInputScreen("评论:", "", 140, 0, this, 0);
				}
				break;

			case 6 :
				host.restoreScreen(false);
				break;

			default :
				super.handleKey(keyCode);
		}
	}

	public final void paint(Graphics g) {
		container.paint(g);

		ScreenPainter.drawSoftKeyBar(g, "回复", "返回", null);
	}

	private void initLayout() {
		// 标题
		LabelItem titleItem = new LabelItem("评论列表");
		titleItem.setX(0);
		titleItem.setY(0);
		titleItem.setWidth(AppConfig.screenWidth);
		container.addItem(titleItem);

		// 内容
		overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight - titleItem.getHeight());
		overlay.setY(titleItem.getHeight());

		container.addItem(overlay);

		// 已有评论时直接显示
		if (loader.comments.size() > 0) {
			onLayout(0);
		}
	}

	/**
	 * 需要刷新页面时调用
	 */
	public final void onLayout(int type) {
		overlay.clear();

		if (loader != null && loader.comments != null) {
			// Page buttons use ids -1 and -2 so onItemSelected can tell them from comment rows,
			// whose ids are their indexes from 0 up.
			if (loader.page > 1) {
				TextButtonItem item = new TextButtonItem("上一页", -1, this, overlay, (byte) 1);
				overlay.addItem(item);
			}

			for (int i = 0; i < loader.comments.size(); i++) {
				PhotoItem pdata = (PhotoItem) loader.comments.elementAt(i);
				// The path field is overwritten with the formatted timestamp on every rebuild.
				pdata.path = ScreenPainter.formatTime(pdata.timestamp);
				// Text is shortened above 99 characters: a 150-character comment shows its first
				// 100 characters plus "...".
				if (pdata.thumbUrl.length() < 100) {
					MenuItem item = new MenuItem(pdata.title, pdata.path, pdata.thumbUrl, i, this, overlay);
					overlay.addItem(item);
				} else {
					MenuItem item = new MenuItem(pdata.title, pdata.path, pdata.thumbUrl.substring(0, 100) + "...", i, this, overlay);
					overlay.addItem(item);
				}
			}

			if (loader.page < loader.pageCount) {
				TextButtonItem item = new TextButtonItem("下一页", -2, this, overlay, (byte) 1);
				overlay.addItem(item);
			}

			// The list is scrolled to an edge after each rebuild.
			overlay.scrollToEdge((byte) 1);
		}
		AppState.repaintRequested = true;
	}

	/**
	 * when an item is selected
	 */
	public final void onItemSelected(int index) {
		// Non-negative indexes come from comment rows and are ignored here.
		if (index < 0) {
			if (index == -1) { // previous
				if (loader.page > 1) {
					// The page number is decremented before the request, so the loader already
					// holds the page being requested.
					loader.loadComments(--loader.page);
				}
			} else if (index == -2) { // next
				// No upper bound is checked here; the next button is only added while page is
				// below pageCount.
				loader.loadComments(++loader.page);
			}
		}
	}

	public final void onInputDone(String text, int inputId) {
		if (text == null || "".equals(text)) {
			host.showMessage("评论内容不能为空！");
		} else {
			MenuItem item = (MenuItem) overlay.getCurrentItem();
			loader.postReply(item.getItemId(), text);
		}
	}

}
