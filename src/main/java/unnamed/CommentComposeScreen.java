/*
 * Comment-writing screen with a header label, a multiline editor limited to 140 characters and a
 * check box for also reposting. Its single soft-menu action checks the text, stores the check box
 * choice in PostOptions.alsoRepost and hands the text to the TextCallback given at construction.
 * Leaving with unsent text asks for confirmation, and the dialog's answer comes back through
 * onReply. Touches go to the open soft menu, to the soft-key strip at the bottom or to the item
 * container.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class CommentComposeScreen extends BasePage implements ReplyListener, CheckBoxOwner {
	/**
	 * The index of each label becomes the id of its OptionMenuItem, and action 0 in
	 * onMenuItemChosen is the post action.
	 */
	private String[] menuLabels = new String[] { "发表" };

	private TextCallback poster;
	private LabelItem headerLabel;
	private TextEditor contentInput;
	private CheckBoxItem forwardCheckBox;

	public CommentComposeScreen(MainCanvas canvas,
			TextCallback poster) {
		super(canvas);
		this.poster = poster;
		this.flags = 86;
		buildLayout();
	}

	public final void handlePointerDown(int x, int y) {
		// While the menu is open the press goes to the menu, and a press in the right soft-key
		// area also sends the right soft key. The method then returns without setting the repaint
		// flag.
		if (this.softMenu.expanded) {
			this.softMenu.handlePress(x, y);
			if (x > AppConfig.screenWidth - this.softMenu.getSoftKeyWidth()) {
				handleKey(AppConfig.keyCodes[2]);
			}
			return;
		} else {
			// Presses in the bottom margin strip map to the left or right soft key by horizontal
			// position. Presses between the two keys are ignored.
			if (y > AppConfig.screenHeight - AppConfig.margin) {
				if (x < this.softMenu.getSoftKeyWidth()) {
					handleKey(AppConfig.keyCodes[1]);
				} else if (x > AppConfig.screenWidth
						- this.softMenu.getSoftKeyWidth()) {
					handleKey(AppConfig.keyCodes[2]);
				}
			} else {
				this.container.dispatchTouch(x, y);
			}
		}
		AppState.repaintRequested = true;
	}

	public final void handleKey(int keyCode) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
		case 5:
			onMenuItemChosen(0);
			break;
		case 6:
			// Back closes at once when the text is empty or only whitespace; otherwise a confirm
			// dialog tagged "back" is shown, with this screen as its listener.
			if ("".equals(this.contentInput.getText().trim())) {
				MainCanvas.instance.restoreScreen(false);
			} else
				MainCanvas.instance.showConfirm("back", "尚未发送，是否放弃当前内容？", this);
			break;
		default:
			super.handleKey(keyCode);
		}
	}

	public final void onMenuItemChosen(int action) {
		switch (action) {
		case 0:
			// Only an exactly empty string is rejected here, because the text is not trimmed, so
			// text made only of spaces is sent.
			if ("".equals(this.contentInput.getText())) {
				MainCanvas.instance.showMessage("不能发送空消息!");
				dismissMenu();
				return;
			}
			// The editor reports overflow through overflowMessage, and a message containing "已超出"
			// blocks sending.
			if ((this.contentInput.overflowMessage != null)
					&& (this.contentInput.overflowMessage.indexOf("已超出") >= 0)) {
				MainCanvas.instance.showMessage("输入字数超出限制");
				dismissMenu();
				return;
			}
			// The repost choice is written to a shared static flag before the text is handed to
			// the callback.
			if (this.forwardCheckBox.isChecked()) {
				PostOptions.alsoRepost = true;
			} else {
				PostOptions.alsoRepost = false;
			}
			this.poster.onInputDone(this.contentInput.getText(), 0);
			break;

		}
		dismissMenu();
	}

	private void buildLayout() {
		this.headerLabel = new LabelItem("评论", "140");
		this.headerLabel.setX(0);
		this.headerLabel.setY(0);
		this.headerLabel.setWidth(AppConfig.screenWidth);
		this.container.addItem(this.headerLabel);
		this.overlay = new ItemListView(AppConfig.screenWidth,
				AppConfig.screenHeight - this.headerLabel.getHeight()
						- AppConfig.margin);
		this.overlay.setY(this.headerLabel.getHeight());
		this.container.addItem(this.overlay);
		this.softMenu.setTitle("发表");
		onLayout(0);
	}

	/**
	 * The editor and the check box are created anew, so any typed text and the check state are
	 * discarded each time this runs.
	 */
	public final void onLayout(int mode) {
		this.overlay.clear();
		this.contentInput = new TextEditor("内容：", "", "", 140, 0, false,
				this.headerLabel);
		this.contentInput.setX(10);
		this.contentInput.setMinHeight(100);
		this.contentInput.setMultiline(true);
		this.overlay.addItem(this.contentInput);
		this.forwardCheckBox = new CheckBoxItem(0, "同时转发到我的微博", false, this);
		this.forwardCheckBox.setX(10);
		this.overlay.addItem(this.forwardCheckBox);
		this.overlay.scrollToEdge((byte) 1);
		AppState.repaintRequested = true;
	}

	/**
	 * The menu is cleared and refilled on each opening, so entries never pile up.
	 */
	protected final void showOptionsMenu() {
		this.softMenu.items.removeAllElements();
		for (int i = 0; i < this.menuLabels.length; i++) {
			OptionMenuItem item = new OptionMenuItem(this.menuLabels[i], i, this,
					this.softMenu);
			this.softMenu.addItem(item);
		}
		this.softMenu.openMenu();
	}

	/**
	 * Codes 5 and 7 leave the screen and then fall through to also dismiss the dialog. Code 6 only
	 * dismisses the dialog and keeps the draft.
	 */
	public final void onReply(int keyCode, String text) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
		case 5:
		case 7:
			MainCanvas.instance.restoreScreen(false);
		case 6:
			MainCanvas.instance.dismissDialog();
		}
	}
}
