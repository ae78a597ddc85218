/*
 * Shows one post from a shared MblogListModel, selected by blogIndex. buildContent puts a header
 * and a scrolling overlay into the container; the overlay holds the text, an optional picture and
 * three trailing items that start hidden. Keys, touches and menus move blogIndex or trigger
 * actions. Each action either navigates through the host with an ItemData or calls the list
 * model's methods. onInputDone receives text from the comment, repost and report editors, and
 * onLayout splices the picture in once it has loaded.
 */
package unnamed;

import com.sina.weibo.MainCanvas;
import com.sina.weibo.AppState;
import com.sina.weibo.WeiboMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MblogDetailPage extends BasePage implements Focusable,
		LinkListener, HeaderListener, TextCallback, ReplyListener {
	public int blogMode;

	private String timePrefix = "";
	/**
	 * Array positions are the command codes used by showOptionsMenu and onMenuItemChosen.
	 */
	private String[] menuItems = { "评论", "转发", "删除", "收藏", "查看评论", "进入博主首页",
			"上一篇(←)", "下一篇(→)", "博文菜单" };
	private MblogListModel listModel;
	private TextItem sourceLabel = null;
	private CounterItem statsBar = null;
	private TextItem spacer = null;
	/**
	 * Index into listModel.items; most methods read that element without a bounds check.
	 */
	private int blogIndex;
	public String replyName;
	public String rootNick; // 转发 原作者
	public String forwardText = ""; // 转发 引用
	public int commentMode = 0;
	public static boolean anonymous;
	private Image iconImage;
	private int iconWidth = 0;
	private int iconHeight = 0;
	private int margin = 2;

	public MblogDetailPage(MainCanvas host,
			MblogListModel blogSource, int index,
			int mode) {
		super(host);
		// This flags value is forwarded in every ItemData the page creates.
		flags = 41;
		listModel = blogSource;
		blogIndex = index;
		blogMode = mode;
	}

	/**
	 * Mapped codes: 12 opens the action menu, 3 and 4 step to the previous or next post, and 6
	 * goes back. Clearing the thumbnail of the post being left means the picture check in
	 * buildContent sees null again when it is revisited.
	 */
	public final void handleKey(int keyCode) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
		case 12:
			showActionMenu();
			break;
		case 3:
			if (blogIndex > 0) {
				Mblog b = (Mblog) listModel.items.elementAt(blogIndex);
				b.thumbnail = null;
				blogIndex--;
				buildContent();
				if (AppConfig.animationEnabled) {
					// The slide direction code matches the mapped key, 3 or 4.
					host.slideAnimation = new SlideAnimation(
							3, 0, AppConfig.softKeyBarHeight);
				}
			}
			break;
		case 4:
			if (blogIndex < listModel.items.size() - 1) {
				Mblog b = (Mblog) listModel.items.elementAt(blogIndex);
				b.thumbnail = null;
				blogIndex++;
				buildContent();
				if (AppConfig.animationEnabled) {
					host.slideAnimation = new SlideAnimation(
							4, 0, AppConfig.softKeyBarHeight);
				}
			}
			break;
		case 6: {
			host.restoreScreen(false);
			Mblog b = (Mblog) listModel.items.elementAt(blogIndex);
			b.thumbnail = null;
			break;
		}
		default:
			super.handleKey(keyCode);
		}
	}

	/**
	 * The overlay is created once, sized to the screen minus the soft key bar and header, and is
	 * then reused for every post.
	 */
	public final void buildContent() {
		container.clear();
		Mblog blog = (Mblog) listModel.items.elementAt(blogIndex);
		blog.prepare();
		Widget header = new ListItem(blog.avatar, blog.nick, this,
				MainCanvas.supportsPointerEvents());
		container.addItem(header);
		if (overlay == null) {
			overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight
					- AppConfig.softKeyBarHeight - header.getHeight());
		}
		overlay.setY(header.getHeight());
		container.addItem(overlay);

		if (MainCanvas.supportsPointerEvents()) {
			// Loaded lazily into a shared field; its size positions the arrow in paint.
			if (AppConfig.arrowImage == null) {
				AppConfig.arrowImage = ImageResources.loadImage(ImageResources.IMAGE_ARROW);
			}
			iconWidth = AppConfig.arrowImage.getWidth();
			iconHeight = AppConfig.arrowImage.getHeight();
					
		}
		iconImage = ImageResources.loadImage(ImageResources.IMAGE_ICON);
		buildContent(blog);
		// load the picture automatically unless pictures are switched off
		if (!host.noPictureMode && blog.picUrl != null && !"".equals(blog.picUrl)
				&& blog.thumbnail == null
				&& (AppConfig.autoLoadPictures || blog.picIndex >= 0)) {
			blog.loadPicture();
		}
		// Example: blogIndex 2 of 10 posts gives the title "(3/10)".
		softMenu.setTitle("("
				+ (blogIndex + 1) + "/" + listModel.items.size() + ")");
	}

	/**
	 * The source line, stats bar and spacer are added hidden after the text and any picture;
	 * onLayout relies on them being the last three items.
	 */
	private void buildContent(Mblog blog) {
		overlay.clear();
		if (listModel != null) {
			ContentItem contentItem = new ContentItem(blog.content,
					blog.rtReason, overlay, this);
			overlay.addItem(contentItem);

			if (blog.thumbnail != null) {
				// Thumbnails wider than 240 px are replaced by the result of scaleImageTo128.
				if (blog.thumbnail.getWidth() > 240) {
					blog.thumbnail = ScreenPainter
							.scaleImageTo128(blog.thumbnail);
				}

				PictureItem imageItem = new PictureItem(blog.thumbnail, blog);
				imageItem.setWidth(overlay.getWidth());
				imageItem.setHeight(imageItem.getHeight() + 10);
				imageItem.setAlign(9);
				overlay.addItem(imageItem);
			}
			
			timePrefix = blog.timeText != null ? blog.timeText + " " : "";

			sourceLabel = new TextItem(ThemeColors.getInstance().colorInfoText, timePrefix + "来自："
					+ blog.source);
			sourceLabel.visible = false;
			overlay.addItem(sourceLabel);

			statsBar = new CounterItem(blog.commentCount,
					blog.repostCount, iconImage);
			statsBar.visible = false;
			overlay.addItem(statsBar);

			spacer = new TextItem("");
			if(MainCanvas.supportsPointerEvents()){
				// Touch devices get a taller spacer, 30 px against 15.
				spacer.setHeight(30);
			}else {
				spacer.setHeight(15);
			}
			
			spacer.visible = false;
			overlay.addItem(spacer);
		}
	}
	
	public final void autoLoadImage() {
		Mblog blog = (Mblog) listModel.items.elementAt(blogIndex);
		if (blog.picUrl != null && !"".equals(blog.picUrl)){//图像暂未下载
			if (blog.thumbnail == null) {
				blog.loadPicture();
			} else {
				// Once the picture is held, view 95 is opened with the post instead of loading it
				// again.
				host.navigateTo(new ItemData(flags, 95, blog));
			}	
		}
	}

	/**
	 * The trailing three items are removed and re-added, so the picture lands between the text and
	 * the source line.
	 */
	public final void onLayout(int type) {
		Mblog blog = (Mblog) listModel.items.elementAt(blogIndex);
		if (blog.thumbnail != null) {
			PictureItem imageItem = new PictureItem(blog.thumbnail, blog);
			imageItem.setWidth(overlay.getWidth());
			imageItem.setHeight(imageItem.getHeight() + 10);
			imageItem.setAlign(9);
			overlay.removeItem(spacer);
			overlay.removeItem(sourceLabel);
			overlay.removeItem(statsBar);
			overlay.addItem(imageItem);
			overlay.addItem(sourceLabel);
			overlay.addItem(statsBar);
			overlay.addItem(spacer);
		}
		AppState.repaintRequested = true;
	}

	protected final void showOptionsMenu() {
		softMenu.items.removeAllElements();
		Mblog blog = (Mblog) listModel.items.elementAt(blogIndex);
		// Indices 0 to 5 are always skipped, so only 6, 7 and 8 can appear. At the first post 6 is
		// hidden, at the last post 7 is hidden, and with a single post only 8 remains.
		for (int i = 0; i < menuItems.length; i++) {
			if (i == 7 && blogIndex == listModel.items.size() - 1)
				continue; // at right bound
			if (i == 6 && blogIndex == 0)
				continue; // at left bound
			if (blog.commentCount == 0 && i == 4)
				continue;

			if(i == 0 || i ==1 || i ==2 || i ==3 || i == 4 || i== 5){
				continue;
			}
			if(("我").equals(((Mblog) listModel.items.elementAt(blogIndex)).nick) && i == 5){
				continue;
			}

			OptionMenuItem item = new OptionMenuItem(menuItems[i], i, this, softMenu);

			softMenu.addItem(item);
		}
		softMenu.openMenu();
	}


	public final void runMenuAction(int commandIndex) {

		// Without a user, only commands 0 to 3 are blocked.
		if (host.currentUser == null && commandIndex<4) {// 游客：未登录、未注册
			host.showRegisterAlert("只有登录用户才能使用该功能！");
			dismissMenu();
			return;
		}
		switch (commandIndex) {
		case 0: {
			host.navigateTo(new ItemData(flags, 86, this));
			break;
		}
		case 1: {
			Mblog blog = (Mblog) listModel.items.elementAt(blogIndex);
			replyName = blog.nick;
			rootNick = blog.rtRootNick;

			// With a repost reason, the quote is "//@" plus the nick, a colon and the reason;
			// otherwise it is empty.
			if (blog.rtReason != null && !"".equals(blog.rtReason)) {
				forwardText = "//@" + replyName + "：" + blog.rtReason;
			}else {
				forwardText = "";
			}
			host.navigateTo(new ItemData(flags, 89, this));
			break;
		}
		case 2: {
			Mblog blog = (Mblog) listModel.items.elementAt(blogIndex);
			// Only the user's own posts are removed; the id is also recorded in
			// host.deletedMblogIds.
			if (!blog.uid.equals(host.currentUser.uid)) {
				host.showMessage("不能删除他人微博！");	
				break;
			}
			listModel.removeAt(blogIndex);
			host.deletedMblogIds.addElement(blog.mblogId);
			break;
		}
		case 3: {
			listModel.favoriteAt(blogIndex);
			break;
		}
		case 4: {
			host.navigateTo(new ItemData(flags, 81,
					listModel.items.elementAt(blogIndex)));
			break;
		}
		case 5: {
			Mblog blog = (Mblog) listModel.items.elementAt(blogIndex);
			host.openUser(null, blog.uid);
			break;
		}
		case 6: {
			listModel.unfavoriteAt(blogIndex);
			break;
		}
		case 7: {
			host.navigateTo(new ItemData(flags, 96,
					this));
			break;
		}
		}
		dismissMenu();
	}

	/**
	 * State 0 is a comment and is rejected when empty, state 1 is a repost, and state 7 is a
	 * report. The counts are raised locally and the overlay is rebuilt to show them.
	 */
	public final void onInputDone(String inputContent, int state) {
		Mblog blog = (Mblog) listModel.items.elementAt(blogIndex);
		if (state == 0) {
			if ("".equals(inputContent)) {
				host.showMessage("评论内容不能为空！");
				return;
			}
			listModel.replyAt(blogIndex, inputContent, PostOptions.alsoRepost);
			blog.commentCount++;
		} else if (state == 1) {
			listModel.repostAt(blogIndex, inputContent, commentMode);
			blog.repostCount++;
		} else if (state == 7) {
			listModel.reportAt(blog, inputContent);
		}
		buildContent(blog);
	}

	/**
	 * Same stepping as the arrow keys, but without the slide animation.
	 */
	public final void onMenuItemChosen(int mode) {
		dismissMenu();
		switch (mode) {
		case 6: // 上一篇
			if (blogIndex > 0) {
				Mblog b = (Mblog) listModel.items.elementAt(blogIndex);
				b.thumbnail = null;
				blogIndex--;
				buildContent();
			}
			break;
		case 7: // 下一篇
			if (blogIndex < listModel.items.size() - 1) {
				Mblog b = (Mblog) listModel.items.elementAt(blogIndex);
				b.thumbnail = null;
				blogIndex++;
				buildContent();
			}
			break;
		case 8: //博文菜单
			showActionMenu();
			break;
		}
	}

	public final void onLinkClicked(int action, String value) {
		if (!host.ensureLogin()) {
			return;
		}
		if (host.currentUser==null) {
			host.showRegisterAlert("只有登录用户才能使用该功能！");
			return;
		}
		// Action 2 opens view 14 with the value. Action 3 opens the link through the platform with
		// the session gsid, the encoded link and the post ids, and asks for confirmation when the
		// platform needs the app to close. Any other action opens that user.
		if (action == 2) {
			host.navigateTo(new ItemData(flags,
					14, value));
		} else if (action == 3) {
			try{
				Mblog blog = (Mblog) listModel.items.elementAt(blogIndex);
				String url = "http://weibo.cn/sinaurl?vt=3&gsid="
						+ host.currentUser.gsid + "&u="
						+ UrlEncoder.encode(value, "UTF-8")
						+ "&mid=" + blog.mblogId + "&uid=" + blog.uid;
				if (WeiboMIDlet.instance.platformRequest(url)) {
					host.showConfirm("url","打开链接需要关闭客户端程序，是否确定关闭？",this);
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			host.openUser(value);
		}
	}

	public final void onReply(int keyCode, String eventData) {
		// Codes 5 and 7 exit the application and then fall through to close the dialog; code 6
		// only closes it.
		switch (ScreenPainter.mapKeyCode(keyCode)) {
		case 5:
		case 7:
			WeiboMIDlet.instance.exit();
			// falls through to close the dialog
		case 6:
			host.dismissDialog();
			break;
		default:
			break;
		}
	}

	public final void onHeaderClicked(int index) {
		if (!host.ensureLogin()) {
			return;
		}
		Mblog blog = (Mblog) listModel.items.elementAt(blogIndex);
		host.openUser(blog.nick, blog.uid);
	}

	/**
	 * The arrow sits at the bottom right above the soft key bar, inset by margin, and is not drawn
	 * while an overlay page is open.
	 */
	public final void paint(Graphics g) {
		try{
			container.paint(g);
			softMenu.paint(g);
			if (MainCanvas.supportsPointerEvents()) {
				if (host.overlayPage != null) {
					return;
				}
				g.drawImage(AppConfig.arrowImage, AppConfig.screenWidth
						- iconWidth - margin, AppConfig.screenHeight
						- AppConfig.softKeyBarHeight - iconHeight - margin, 0);
			}
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * While the menu is open, taps go to it and also act as the right soft key when they land in
	 * its width from the right edge. Otherwise, taps on the bar act as the left or right soft key,
	 * a 40 px square above the bar's right end opens the action menu, and the rest goes to the
	 * container. The early return skips the repaint request.
	 */
	public final void handlePointerDown(int pressX, int pressY) {
		if (softMenu.expanded) {
			softMenu.handlePress(pressX, pressY);
			if (pressX > AppConfig.screenWidth - softMenu.getWidth()) {
				handleKey(AppConfig.keyCodes[2]);
			}
			return;
		}else {
			if (pressY > AppConfig.screenHeight - AppConfig.softKeyBarHeight) {
				if (pressX < softMenu.getWidth()) {
					handleKey(AppConfig.keyCodes[1]);
				} else if (pressX > AppConfig.screenWidth
						- softMenu.getWidth()) {
					handleKey(AppConfig.keyCodes[2]);
				}
			} else if (pressY > AppConfig.screenHeight - AppConfig.softKeyBarHeight- 40) {
				if (pressX > AppConfig.screenWidth - 40) {
					showActionMenu();
				}
			} else {
				container.dispatchTouch(pressX, pressY);
			}

		}
		AppState.repaintRequested = true;
	}

	/**
	 * After ensureLogin, host.currentUser is read without a null check. The image entry is listed
	 * first only when the post has a picture. Unfavorite replaces favorite when favId is
	 * non-empty, and delete appears for the user's own posts with report for all others.
	 */
	private void showActionMenu() {
		if (!host.ensureLogin()) {
			dismissMenu();
			return;
		}
	
		Vector stringList = new Vector();
		Mblog blog = (Mblog) listModel.items.elementAt(blogIndex);
		if (blog.picUrl != null && !"".equals(blog.picUrl)) {
			stringList.addElement("图像");
		}
		stringList.addElement("评论");
		stringList.addElement("转发");
		stringList.addElement("查看评论");
		stringList.addElement("博主首页");
		if(blog.favId != null && !blog.favId.equals("")){
			stringList.addElement("取消收藏");
		}else{
			stringList.addElement("收藏");
		}
		if (blog.uid.equals(host.currentUser.uid)) {
			stringList.addElement("删除");
		}
		if (!blog.uid.equals(host.currentUser.uid)) {
			stringList.addElement("举报该微博");
		}
		host.showListOverlay(stringList);
	}

	// delete current blog
	public final void removeCurrent() {
		// Unlike the other methods, this one checks the index first; FavoritesLoader also has its
		// count lowered.
		if (listModel == null || listModel.items == null ||
			blogIndex >= listModel.items.size()) {
			return;
		}
		listModel.items.removeElementAt(blogIndex);
		if (listModel instanceof FavoritesLoader)
			((FavoritesLoader) listModel).decrementCount();
	}
}
