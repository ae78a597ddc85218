/*
 * Shows the hot-word list as a titled, scrollable list with select and "not interested" soft keys.
 * The constructor places a title label with an ItemListView under it. When MainCanvas.paused is
 * set, it clears the flag and requests page 0 through the shared HotWordList. Selecting a row
 * navigates with that row's label; the right soft key sets paused, navigates and shows a tip
 * dialog whose replies only dismiss it.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

import javax.microedition.lcdui.Graphics;

public final class HotWordScreen extends BasePage implements ReplyListener, ItemSelectionListener {

	private HotWordList hotWords;

	public HotWordScreen(final MainCanvas host, HotWordList words) {
		super(host);
		flags = 82;
		this.hotWords = words;
		Widget titleItem;
		titleItem = new LabelItem("热门话题");
		titleItem.setX(0);
		titleItem.setY(0);
		titleItem.setWidth(AppConfig.screenWidth);
		container.addItem(titleItem);
		// Height is the screen minus the title and the soft-key bar, so the list fits between
		// them.
		overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - titleItem.getHeight() - AppConfig.softKeyBarHeight);
		overlay.setY(titleItem.getHeight());
		container.addItem(overlay);
		softMenu.setLeftLabel("选择");
		softMenu.setRightLabel("不感兴趣");
		if (MainCanvas.paused) {
			MainCanvas.paused = false;
			hotWords.fetchPage(0);
			hotWords.pageNumber = 1;
		}
		onLayout(0);
	}

	public final void handleKey(int key) {
		switch (ScreenPainter.mapKeyCode(key)) {
		case 5: {
			if (softMenu.getLeftLabel().equals("选择")) {
				onItemSelected(0);
			}
			break;
		}
		case 6:
			if (softMenu.getRightLabel().equals("不感兴趣")) {
				// Set so that the next HotWordScreen built fetches page 0 again.
				MainCanvas.paused = true;
				host.navigateTo(new ItemData(flags, 84));
				host.showConfirm("提示", "小提示：\n关注一个人，就可以得到TA最新的信息。", this);
				break;
			}
			host.restoreScreen(false);
			break;

		default:
			super.handleKey(key);
			break;
		}

	}

	@Override
	public final void paint(Graphics g) {
		try {
			container.paint(g);
			ScreenPainter.drawSoftKeyBar(g, "选择", "不感兴趣", null);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onLayout(int type) {
		// Rows are rebuilt only for type 0 and a non-empty list, so an empty reply keeps the old
		// rows; each KeyValue becomes one row with the word as label and the heat text as value.
		if (hotWords.words.size()>0&&type == 0) {
			overlay.clear();
			if (null != hotWords && null != hotWords.words) {
				for (int i = 0; i < hotWords.words.size(); i++) {
					KeyValue kv = (KeyValue) hotWords.words.elementAt(i);
					Widget item = new LabelValueItem(kv.key, kv.value, this, overlay);
					overlay.addItem(item);
				}
			}
		}
		overlay.scrollToEdge((byte) 1);
		AppState.repaintRequested = true;
	}

	/**
	 * 打开选中的话题。
	 */
	public final void onItemSelected(int itemId) {
		// The argument is used only for its sign; the row comes from the list's current item, and
		// handleKey always passes 0.
		if (itemId >= 0) {
			LabelValueItem item = (LabelValueItem) overlay.getCurrentItem();
			host.navigateTo(new ItemData(flags, 14, item.getLabel()));
		}
	}

	public final void onReply(int keyCode, String text) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
		case 5:
		case 7:
			host.dismissDialog();
			break;
		case 6:
			host.dismissDialog();
			break;
		}
	}
}
