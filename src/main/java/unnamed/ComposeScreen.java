package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

/**
 * 转发编辑页
 */
public final class ComposeScreen extends BasePage implements ReplyListener, CheckBoxOwner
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
	private MblogDetailPage draft;

	/** 微博命令条标签 */
	private String[] sendLabels = {"发表"};

	private LabelItem forwardItem;

	public ComposeScreen(MainCanvas host, TextCallback callback)
	{
		super(host);
		this.parentNavigator = callback;
		draft = (MblogDetailPage)parentNavigator;
		this.flags = 89;
		initUi();
	}

	public final void handlePointerDown(int x, int y)
	{
		if (softMenu.expanded)
		{
			softMenu.handlePress(x, y);
			if (x > AppConfig.screenWidth - softMenu.getWidth())
			{
				handleKey(AppConfig.keyCodes[2]);
			}
			return;
		}
		if (y > AppConfig.screenHeight - AppConfig.titleBarHeight)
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
			commandBar.dispatchTouch(x, y);
		}
		AppState.repaint = true;
	}

	public final void handleKey(int keyCode)
	{
		switch (ScreenPainter.mapKeyCode(keyCode))
		{
			case 5:
				// onHide
				onHide(0);
				break;
			case 6:
				if ("".equals(contentField.getText().trim()))
				{
					host.restoreScreen(false);
				}
				else
				{
					host.showConfirmWithTitle("back", "尚未发送，是否放弃当前内容？", this);
				}
				break;
			default:
				super.handleKey(keyCode);
				break;
		}
	}

	public final void onHide(int options)
	{
		switch (options)
		{
			case 0:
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
						draft.blogMode = 3;
					}
					else if (!commentCheckBox.isChecked()
							&& authorCheckBox != null
							&& authorCheckBox.isChecked())
					{
						draft.blogMode = 2;
					}
					else if (commentCheckBox.isChecked()
							&& (authorCheckBox == null || !authorCheckBox
									.isChecked()))
					{
						draft.blogMode = 1;
					} else
					{
						draft.blogMode = 0;
					}
					draft.forwardFlag = draft.blogMode;
					// 输入内容处理
					parentNavigator.onInputDone(contentField.getText(), 1);
					break;
				}
		}

		dismissMenu();
	}

	private void initUi()
	{
		forwardItem = new LabelItem("转发", (140 - ScreenPainter.computeDisplayWidth(
				draft.forwardText)) + "");
		forwardItem.setX(0);
		forwardItem.setY(0);
		forwardItem.setWidth(AppConfig.screenWidth);
		commandBar.addItem(this.forwardItem);
		// 列表项
		overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight
				- AppConfig.titleBarHeight - forwardItem.getHeight());
		overlay.setY(forwardItem.getHeight());
		commandBar.addItem(overlay);
		softMenu.setTitle("发表");
		onLayout(0);
	}

	public final void onLayout(int options)
	{
		overlay.clear();
		contentField = new TextEditor("内容：", "", draft.forwardText, 140, 0, false, forwardItem);
		contentField.setX(10);
		contentField.setMinHeight(100);
		if (draft.forwardText != null
				&& !"".equals(draft.forwardText))
		{
			contentField.wrappedLines = ScreenPainter.wrapText(
					draft.forwardText,
					contentField.maxWidth, AppConfig.font);
			contentField.layoutText();
		}
		contentField.setMultiline(true);
		overlay.addItem(contentField);

		commentCheckBox = new CheckBoxItem(0, "同时评论给 " + draft.replyName,
				false, this);
		commentCheckBox.setX(10);
		overlay.addItem(commentCheckBox);

		if (draft.rootNick != null && !draft.rootNick.equals("")
				&& !draft.replyName.equals(draft.rootNick))
		{
			authorCheckBox = new CheckBoxItem(0, "同时评论给原作者 " + draft.rootNick, false, this);
			authorCheckBox.setX(10);
			overlay.addItem(authorCheckBox);
		}
		overlay.scrollToEdge((byte) 1);
		AppState.repaint = true;
	}

	protected final void onBack()
	{
		// 重载命令栏
		softMenu.items.removeAllElements();
		for (int i = 0; i < sendLabels.length; i++)
		{
			OptionMenuItem item = new OptionMenuItem(sendLabels[i], i, this, softMenu);
			softMenu.addItem(item);
		}
		ComposeScreen parent = this;
		softMenu.openMenu();
	}

	public final void onReply(int resultCode, String replyText)
	{
		switch (ScreenPainter.mapKeyCode(resultCode))
		{
			case 5:
			case 7:
				host.restoreScreen(false);
			case 6:
				host.dismissDialog();
				break;
		}
	}
}
