/*
 * Editor for reposting a post: a count label, a multi-line text field prefilled with the post's
 * forward text, and checkboxes to also comment to the replied user and the original author. The
 * callback passed in must also be an MblogDetailPage. It is cast at construction, its fields feed
 * the layout, and it receives the chosen comment mode. Sending checks the length warning, writes
 * blogMode and commentMode, then hands the text to onInputDone with 1. Leaving with unsent text
 * goes through a confirm dialog answered in onReply.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

/**
 * 转发编辑页
 */
public final class RepostScreen extends BasePage implements ReplyListener, CheckBoxOwner
{
	/** 输入框 */
	private TextEditor contentField;

	/** 评论复选框 */
	private CheckBoxItem commentCheckBox;

	/** 作者复选框 */
	private CheckBoxItem authorCheckBox;

	/** 输入完成回调 */
	private TextCallback parentNavigator;

	/** 转发数据 */
	private MblogDetailPage detailPage;

	/** 微博命令条标签 */
	private String[] sendLabels = {"发表"};

	private LabelItem forwardItem;

	public RepostScreen(MainCanvas host, TextCallback callback)
	{
		super(host);
		this.parentNavigator = callback;
		detailPage = (MblogDetailPage)parentNavigator;
		this.flags = 89;
		initUi();
	}

	public final void handlePointerDown(int x, int y)
	{
		// While the menu is open, taps go to it. A tap inside the right soft-key width also acts
		// as the right soft key.
		if (softMenu.expanded)
		{
			softMenu.handlePress(x, y);
			if (x > AppConfig.screenWidth - softMenu.getWidth())
			{
				handleKey(AppConfig.keyCodes[2]);
			}
			return;
		}
		// A tap on the bottom bar maps to the left or right soft key by softMenu's width from each
		// edge. Taps in the middle do nothing.
		if (y > AppConfig.screenHeight - AppConfig.softKeyBarHeight)
		{
			if (x < softMenu.getWidth())
			{
				handleKey(AppConfig.keyCodes[1]);
			}
			else
			{
				if (x > AppConfig.screenWidth - softMenu.getWidth())
				{
					handleKey(AppConfig.keyCodes[2]);
				}
			}
		}
		else
		{
			container.dispatchTouch(x, y);
		}
		AppState.repaintRequested = true;
	}

	public final void handleKey(int keyCode)
	{
		switch (ScreenPainter.mapKeyCode(keyCode))
		{
			case 5:
				// onMenuItemChosen
				onMenuItemChosen(0);
				break;
			case 6:
				// Blank or whitespace-only text leaves at once. Otherwise the user must confirm,
				// and the answer arrives in onReply.
				if ("".equals(contentField.getText().trim()))
				{
					host.restoreScreen(false);
				}
				else
				{
					host.showConfirm("back", "尚未发送，是否放弃当前内容？", this);
				}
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
				// An editor overflow message containing 已超出 blocks sending.
				if (contentField.overflowMessage != null
						&& contentField.overflowMessage.indexOf("已超出") >= 0)
				{
					host.showMessage("输入字数超出限制");
					dismissMenu();
					return;
				}
				else
				{
					// 设置评论方式
					if (commentCheckBox.isChecked()
							&& authorCheckBox != null
							&& authorCheckBox.isChecked())
					{
						// The modes are 3 for both boxes, 2 for author only, 1 for comment only
						// and 0 for neither. authorCheckBox is null when there is no separate
						// original author, and then counts as unchecked.
						detailPage.blogMode = 3;
					}
					else if (!commentCheckBox.isChecked()
							&& authorCheckBox != null
							&& authorCheckBox.isChecked())
					{
						detailPage.blogMode = 2;
					}
					else if (commentCheckBox.isChecked()
							&& (authorCheckBox == null || !authorCheckBox
									.isChecked()))
					{
						detailPage.blogMode = 1;
					} else
					{
						detailPage.blogMode = 0;
					}
					detailPage.commentMode = detailPage.blogMode;
					// 输入内容处理
					parentNavigator.onInputDone(contentField.getText(), 1);
					break;
				}
		}

		dismissMenu();
	}

	private void initUi()
	{
		// The label shows the remaining budget: 140 minus the display width of the forward text,
		// so a width of 30 shows 110.
		forwardItem = new LabelItem("转发", (140 - ScreenPainter.computeDisplayWidth(
				detailPage.forwardText)) + "");
		forwardItem.setX(0);
		forwardItem.setY(0);
		forwardItem.setWidth(AppConfig.screenWidth);
		container.addItem(this.forwardItem);
		// 列表项
		overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight
				- AppConfig.softKeyBarHeight - forwardItem.getHeight());
		overlay.setY(forwardItem.getHeight());
		container.addItem(overlay);
		softMenu.setTitle("发表");
		onLayout(0);
	}

	public final void onLayout(int options)
	{
		overlay.clear();
		// A new editor is created on every layout, so it restarts from forwardText. Existing text
		// is wrapped to the editor's width straight away.
		contentField = new TextEditor("内容：", "", detailPage.forwardText, 140, 0, false, forwardItem);
		contentField.setX(10);
		contentField.setMinHeight(100);
		if (detailPage.forwardText != null
				&& !"".equals(detailPage.forwardText))
		{
			contentField.wrappedLines = ScreenPainter.wrapText(
					detailPage.forwardText,
					contentField.maxWidth, AppConfig.font);
			contentField.layoutText();
		}
		contentField.setMultiline(true);
		overlay.addItem(contentField);

		commentCheckBox = new CheckBoxItem(0, "同时评论给 " + detailPage.replyName,
				false, this);
		commentCheckBox.setX(10);
		overlay.addItem(commentCheckBox);

		// The author box appears only for a non-empty root nick that differs from the replied
		// user.
		if (detailPage.rootNick != null && !detailPage.rootNick.equals("")
				&& !detailPage.replyName.equals(detailPage.rootNick))
		{
			authorCheckBox = new CheckBoxItem(0, "同时评论给原作者 " + detailPage.rootNick, false, this);
			authorCheckBox.setX(10);
			overlay.addItem(authorCheckBox);
		}
		overlay.scrollToEdge((byte) 1);
		AppState.repaintRequested = true;
	}

	protected final void showOptionsMenu()
	{
		// 重载命令栏
		softMenu.items.removeAllElements();
		// The menu is rebuilt on every opening, so it always holds just the send item.
		for (int i = 0; i < sendLabels.length; i++)
		{
			OptionMenuItem item = new OptionMenuItem(sendLabels[i], i, this, softMenu);
			softMenu.addItem(item);
		}
		softMenu.openMenu();
	}

	public final void onReply(int keyCode, String replyText)
	{
		switch (ScreenPainter.mapKeyCode(keyCode))
		{
			// Keys 5 and 7 fall through: the previous screen is restored and then the dialog is
			// dismissed. Key 6 only dismisses the dialog.
			case 5:
			case 7:
				host.restoreScreen(false);
			case 6:
				host.dismissDialog();
				break;
		}
	}
}
