/*
 * Shows one received comment at a time from the loader's item list. The page also offers previous
 * and next navigation, a reply input, opening the commenter's page and link handling. The field
 * index is the shared cursor. Every navigation path bounds-checks it and then calls showPosition
 * and showComment, which build the header and message view for items.elementAt(index). Reply text
 * comes back from EmotionInputScreen through onInputDone, and the confirm dialog for external
 * links answers through onReply.
 */
package unnamed;

import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

public final class CommentDetailPage extends BasePage implements ReplyListener, LinkListener, HeaderListener, TextCallback {
	private MyCommentLoader commentLoader;
	private int index;

	private String[] menuLabels = new String[] { "回复评论", "进入博主首页", "上一篇(←)", "下一篇(→)" };

	public CommentDetailPage(MainCanvas host, MyCommentLoader loader, int index) {
		super(host);
		// This flags value is also passed as the first argument of the ItemData built for type-2
		// links.
		this.flags = 41;
		this.commentLoader = loader;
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
				// The checks stop at the first and last entries instead of wrapping around.
				if (index > 0) {
					index--;
					showPosition();
					showComment();
				}
				break;
			case 4 :
				if (index < commentLoader.items.size() - 1) {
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

	public final void onMenuItemChosen(int menuIndex) {
		// Without a logged-in user, menu indexes 0 to 2 are refused with an alert, while index 3
		// still runs.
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
				ReceivedComment comment = (ReceivedComment) commentLoader.items.elementAt(index);
				host.openUser(comment.commentNick);
				break;
			case 2 : // 上一篇
				if (index > 0) {
					index--;
					showPosition();
					showComment();
				}
				break;
			case 3 : // 下一篇
				if (index < commentLoader.items.size() - 1) {
					index++;
					showPosition();
					showComment();
				}
				break;
		}

		// The menu is closed after every choice, including indexes that match no case.
		dismissMenu();
	}

	private void showPosition() {
		// The left soft key shows a 1-based position: the third of ten comments reads "(3/10)".
		softMenu.setLeftLabel("(" + (index + 1) + "/" + commentLoader.items.size() + ")");
	}

	/**
	 * 在指定位置显示评论
	 */
	private void showComment() {
		ReceivedComment comment = ((ReceivedComment) commentLoader.items.elementAt(index));
		// The header shows the commenter's avatar and nick. The last argument tells it whether the
		// device supports pointer events.
		ListItem userInfoItem = new ListItem(comment.avatar, comment.commentNick, this, MainCanvas.supportsPointerEvents());
		container.addItem(userInfoItem);

		// 内容
		overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight - userInfoItem.getHeight());
		overlay.setY(userInfoItem.getHeight());

		container.addItem(overlay);

		overlay.clear();

		if (this.commentLoader != null) {
			StringBuffer source = new StringBuffer(comment.mblogContent);
			if (comment.showMoreMblog) {
				// An ellipsis is added to the quoted post text when showMoreMblog is set.
				source.append("...");
			}

			MessageView msgView = new MessageView(comment.commentContent, comment.srcNick, comment.srcContent, comment.mblogNick, source.toString(), overlay, this);
			overlay.addItem(msgView);
		}

		showPosition();
	}

	protected final void showOptionsMenu() {
		softMenu.items.removeAllElements();

		for (int i = 0; i < menuLabels.length; i++) {
			// "Next" is left out on the last comment and "previous" on the first. Each kept entry
			// keeps its label position i as its id, so onMenuItemChosen still matches indexes 2
			// and 3.
			if (i == 3 && index == commentLoader.items.size() - 1) {
			} else if (i == 2 && index == 0) {
			} else {
				OptionMenuItem item = new OptionMenuItem(menuLabels[i], i, this, softMenu);
				softMenu.addItem(item);
			}
		}

		softMenu.openMenu();
	}

	// CALLBACK: 评论
	public final void onInputDone(String text, int inputId) {
		// Null or empty text only shows a message; nothing is sent.
		if (text == null || "".equals(text)) {
			host.showMessage("评论内容不能为空！");
			return;
		} else {
			commentLoader.replyToComment(index, text);
		}
	}

	public final void onLinkClicked(int type, String data) {
		// Every link type requires a logged-in user.
		if (host.currentUser == null) {
			host.showRegisterAlert("只有登录用户才能使用该功能！");
			return;
		}

		switch (type) {
			case 1 :
				host.openUser(data);
				break;
			case 2 :
				host.navigateTo(new ItemData(flags, 14, data));

				break;
			case 3 :
				try {
					// The link target is URL-encoded as UTF-8 and wrapped, with the user's gsid,
					// in a weibo.cn redirect. Under MIDP, a true result from platformRequest means
					// the app must exit before the request is served, so the user is asked to
					// confirm closing.
					String url = "http://weibo.cn/sinaurl?vt=3&gsid=" + host.currentUser.gsid + "&u=" + UrlEncoder.encode(data, "UTF-8");
					if (WeiboMIDlet.instance.platformRequest(url)) {
						host.showConfirm("url", "打开链接需要关闭客户端程序，是否确定关闭？", this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	// CALLBACK: 用户
	public final void onHeaderClicked(int type) {
		ReceivedComment comment = (ReceivedComment) commentLoader.items.elementAt(index);
		host.openUser(comment.commentNick, comment.commentUid);
	}

	public final void onReply(int keyCode, String data) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
			case 5 :
			case 7 :
				// After exiting, control falls through to case 6 so the dialog is also dismissed.
				WeiboMIDlet.instance.exit();
				// 继续执行，关闭对话框
			case 6 :
				host.dismissDialog();
				break;
		}
	}
}
