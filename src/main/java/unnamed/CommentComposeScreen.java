package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class CommentComposeScreen extends BasePage implements ReplyListener, CheckBoxOwner {
	private String[] menuLabels = new String[] { "发表" };

	private TextCallback poster;
	private LabelItem headerLabel;
	private TextEditor contentInput;
	private CheckBoxItem forwardCheckBox;

	public CommentComposeScreen(MainCanvas paramMainCanvas,
			TextCallback paramTextCallback) {
		super(paramMainCanvas);
		this.poster = paramTextCallback;
		this.flags = 86;
		buildLayout();
	}

	public final void handlePointerDown(int paramInt1, int paramInt2) {
		if (this.softMenu.expanded) {
			this.softMenu.handlePress(paramInt1, paramInt2);
			if (paramInt1 > AppConfig.screenWidth - this.softMenu.getSoftKeyWidth()) {
				handleKey(AppConfig.softKeys[2]);
			}
			return;
		} else {
			if (paramInt2 > AppConfig.screenHeight - AppConfig.margin) {
				if (paramInt1 < this.softMenu.getSoftKeyWidth()) {
					handleKey(AppConfig.softKeys[1]);
				} else if (paramInt1 > AppConfig.screenWidth
						- this.softMenu.getSoftKeyWidth()) {
					handleKey(AppConfig.softKeys[2]);
				}
			} else {
				this.commandBar.dispatchTouch(paramInt1, paramInt2);
			}
		}
		AppState.needsRedraw = true;
	}

	public final void handleKey(int paramInt) {
		switch (ScreenPainter.mapKeyCode(paramInt)) {
		case 5:
			onHide(0);
			break;
		case 6:
			if ("".equals(this.contentInput.getText().trim())) {
				MainCanvas.instance.restoreScreen(false);
			} else
				MainCanvas.instance.showConfirmWithTitle("back", "尚未发送，是否放弃当前内容？", this);
			break;
		default:
			super.handleKey(paramInt);
		}
	}

	public final void onHide(int paramInt) {
		switch (paramInt) {
		case 0:
			if ("".equals(this.contentInput.getText())) {
				MainCanvas.instance.showMessage("不能发送空消息!");
				dismissMenu();
				return;
			}
			if ((this.contentInput.overflowMessage != null)
					&& (this.contentInput.overflowMessage.indexOf("已超出") >= 0)) {
				MainCanvas.instance.showMessage("输入字数超出限制");
				dismissMenu();
				return;
			}
			if (this.forwardCheckBox.isChecked()) {
				PostOptions.anonymous = true;
			} else {
				PostOptions.anonymous = false;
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
		this.commandBar.addItem(this.headerLabel);
		this.overlay = new ItemListView(AppConfig.screenWidth,
				AppConfig.screenHeight - this.headerLabel.getHeight()
						- AppConfig.margin);
		this.overlay.setY(this.headerLabel.getHeight());
		this.commandBar.addItem(this.overlay);
		this.softMenu.setTitle("发表");
		onLayout(0);
	}

	public final void onLayout(int paramInt) {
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
		AppState.needsRedraw = true;
	}

	protected final void onBack() {
		this.softMenu.items.removeAllElements();
		for (int i = 0; i < this.menuLabels.length; i++) {
			OptionMenuItem localMenuItem2 = new OptionMenuItem(this.menuLabels[i], i, this,
					this.softMenu);
			this.softMenu.addItem(localMenuItem2);
		}
		this.softMenu.openMenu();
	}

	public final void onReply(int paramInt, String paramString) {
		switch (ScreenPainter.mapKeyCode(paramInt)) {
		case 5:
		case 7:
			MainCanvas.instance.restoreScreen(false);
		case 6:
			MainCanvas.instance.dismissDialog();
		}
	}
}
