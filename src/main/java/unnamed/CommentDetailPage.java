package unnamed;

import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

import javax.microedition.midlet.MIDlet;

public final class CommentDetailPage extends BasePage implements ReplyListener, LinkListener, HeaderListener, TextCallback {
	private MyCommentListPage commentPage;
	private int index;

	private String[] menuLabels = new String[] { "回复评论", "进入博主首页", "上一篇(←)", "下一篇(→)" };

	public CommentDetailPage(MainCanvas host, MyCommentListPage loader, int index) {
		super(host);
		this.flags = 41;
		this.commentPage = loader;
		this.index = index;
		showComment();
	}

	public final void handleKey(int keyCode) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
			case 1 :
				overlay.scrollUp();
				break;
			case 2 :
				overlay.scrollDown();
				break;
			case 3 :
				if (index > 0) {
					index--;
					showPosition();
					showComment();
				}
				break;
			case 4 :
				if (index < commentPage.items.size() - 1) {
					index++;
					showPosition();
					showComment();
				}
				break;
			case 6 :
				host.restoreScreen(false);
				break;
			default :
				super.handleKey(keyCode);
		}
	}

	public final void onHide(int menuIndex) {
		if (host.currentUser == null && menuIndex < 3) {
			host.showRegisterAlert("只有登录用户才能使用该功能！");
			dismissMenu();
			return;
		}

		switch (menuIndex) {
			case 0 :
				// 回复评论
				new EmotionInputScreen("评论：", "", 140, 0, this, 0);
				break;
			case 1 :
				// 进入博主首页
				WeiboSession session = (WeiboSession) commentPage.items.elementAt(index);
				host.sendMessage(session.phone);
				break;
			case 2 : // 上一篇
				if (index > 0) {
					index--;
					showPosition();
					showComment();
				}
				break;
			case 3 : // 下一篇
				if (index < commentPage.items.size() - 1) {
					index++;
					showPosition();
					showComment();
				}
				break;
		}

		dismissMenu();
	}

	private void showPosition() {
		softMenu.setLeftLabel("(" + (index + 1) + "/" + commentPage.items.size() + ")");
	}

	/**
	 * 在指定位置显示评论
	 */
	private void showComment() {
		WeiboSession session = ((WeiboSession) commentPage.items.elementAt(index));
		ListItem userInfoItem = new ListItem(session.avatar, session.phone, this, MainCanvas.supportsPointerEvents());
		commandBar.addItem(userInfoItem);

		// 内容
		overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.commandBarHeight - userInfoItem.getHeight());
		overlay.setY(userInfoItem.getHeight());

		commandBar.addItem(overlay);

		overlay.clear();

		if (this.commentPage != null) {
			WeiboSession session_ = (WeiboSession) commentPage.items.elementAt(index);
			StringBuffer source = new StringBuffer(session_.sid);
			if (session_.autoLogin) {
				source.append("...");
			}

			MessageView msgView = new MessageView(session_.description, session_.token, session_.cookie, session_.gsid, source.toString(), overlay, this);
			overlay.addItem(msgView);
		}

		showPosition();
	}

	protected final void onBack() {
		softMenu.items.removeAllElements();

		for (int i = 0; i < menuLabels.length; i++) {
			if (i == 3 && index == commentPage.items.size() - 1) {
			} else if (i == 2 && index == 0) {
			} else {
				OptionMenuItem item = new OptionMenuItem(menuLabels[i], i, this, softMenu);
				softMenu.addItem(item);
			}
		}

		softMenu.openMenu();
	}

	// CALLBACK: 评论
	public final void onInputDone(String text, int encoding) {
		if (text == null || "".equals(text)) {
			host.showMessage("评论内容不能为空！");
			return;
		} else {
			commentPage.replyToComment(index, text);
		}
	}

	public final void onLinkClicked(int type, String data) {
		if (host.currentUser == null) {
			host.showRegisterAlert("只有登录用户才能使用该功能！");
			return;
		}

		switch (type) {
			case 1 :
				host.sendMessage(data);
				break;
			case 2 :
				ItemData itemData = new ItemData(flags, 14, data);
				host.navigateForward(itemData);

				break;
			case 3 :
				try {
					String url = "http://weibo.cn/sinaurl?vt=3&gsid=" + host.currentUser.gsid + "&u=" + UrlEncoder.encode(data, "UTF-8");
					if (((MIDlet) WeiboMIDlet.instance).platformRequest(url)) {
						host.showConfirmWithTitle("url", "打开链接需要关闭客户端程序，是否确定关闭？", this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	// CALLBACK: 用户
	public final void onHeaderClicked(int type) {
		WeiboSession session = (WeiboSession) commentPage.items.elementAt(index);
		host.sendMessageTo(session.phone, session.email);
	}

	public final void onReply(int dlg, String data) {
		switch (ScreenPainter.mapKeyCode(dlg)) {
			case 5 :
			case 7 :
				WeiboMIDlet.instance.exit();
				// 继续执行，关闭对话框
			case 6 :
				host.dismissDialog();
				break;
		}
	}
}
