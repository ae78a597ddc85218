package com.sina.weibo;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Graphics;

import unnamed.*;

// 主画布：持有当前页面，按页面号切换页面，显示提示、确认框与联网状态，把按键和触屏交给页面
public class MainCanvas extends Canvas implements Runnable {
    public static MainCanvas instance;
    public static boolean paused;
    public static boolean skipSoftKeyInit;
    public static boolean exitPrompt;
    public static String signature = "";
    public static String statusMsg;

    private static final int DIALOG_NONE = 0;
    private static final int DIALOG_MESSAGE = 1;
    private static final int DIALOG_CONFIRM = 2;
    private static final int DIALOG_URL = 3;

    public BasePage currentPage;
    public BasePage overlayPage;
    public Account currentUser;
    public NetworkQueue networkLoader;
    public MarkupParser responseParser = new MarkupParser();
    public String unreadHint;
    public String statusText;
    public boolean hasUnread;
    public boolean connecting;
    public boolean cancelOnLeft = true;
    public boolean noPictureMode;
    public Vector deletedMblogIds = new Vector();
    public TimelineCache cacheLayer;
    public SlideAnimation slideAnimation;
    public String hintBar;
    public String commonLabel;
    public int[] unread = new int[6];

    private WeiboMIDlet midlet;
    private ModelFactory dataManager;
    private ObjectStack history = new ObjectStack();
    private AccountListScreen accountPage;
    private Thread ticker;
    private volatile boolean running;
    private long tickCount;
    private long lastUnreadCheck;
    private static final long UNREAD_INTERVAL = 30000L;

    private String tipText;
    private int tipX, tipY, tipW, tipH;
    private long hintUntil;

    private int dialogType = DIALOG_NONE;
    private String dialogText;
    private String dialogId;
    private String dialogUrl;
    private ReplyListener dialogListener;
    private String dialogLeft;
    private String dialogRight;

    public MainCanvas(WeiboMIDlet midlet) {
        instance = this;
        this.midlet = midlet;
        setFullScreenMode(true);
        AppConfig.screenWidth = getWidth();
        AppConfig.screenHeight = getHeight();
        networkLoader = NetworkQueue.getInstance();
        dataManager = new ModelFactory(this);
        cacheLayer = new TimelineCache(AppConfig.getPageSize(), this);
        currentPage = new SplashPage(this);
    }

    public static void computeSignature(String uid) {
        signature = new Hasher().hash(uid + AppConfig.signKey);
    }

    public static void repaintCanvas() {
        if (instance != null) {
            instance.repaint();
        }
    }

    public static boolean supportsPointerEvents() {
        return instance != null && instance.hasPointerEvents();
    }

    final void start() {
        running = true;
        ticker = new Thread(this);
        ticker.start();
    }

    final void stop() {
        running = false;
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            BasePage page = currentPage;
            if (page != null) {
                try {
                    page.onTick(now - last);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            last = now;
            if (isLoggedIn() && !connecting && now - lastUnreadCheck > UNREAD_INTERVAL) {
                lastUnreadCheck = now;
                checkUnread();
            }
            tickCount++;
            AppState.takeRepaint();
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void sizeChanged(int w, int h) {
        AppConfig.screenWidth = w;
        AppConfig.screenHeight = h;
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        BasePage page = currentPage;
        if (slideAnimation != null && page != null) {
            if (!slideAnimation.paint(g, page)) {
                slideAnimation = null;
            }
        } else if (page != null) {
            page.paint(g);
        }
        if (overlayPage != null) {
            overlayPage.paint(g);
        }
        if (tipText != null) {
            ScreenPainter.drawLabeledRect(g, tipX, tipY, tipW, tipH, tipText);
        }
        if (hintBar != null) {
            if (System.currentTimeMillis() > hintUntil) {
                hintBar = null;
            } else {
                ScreenPainter.drawPopupMessage(g, hintBar);
            }
        }
        if (connecting) {
            ScreenPainter.drawWaitDialog(g, (int) (tickCount % 4), statusText == null ? "请稍候" : statusText, "取消");
        }
        if (dialogType != DIALOG_NONE) {
            ScreenPainter.drawMessageBox(g, dialogText);
            if (dialogType == DIALOG_MESSAGE) {
                ScreenPainter.drawSoftKeyBar(g, null, "确定", null);
            } else {
                ScreenPainter.drawSoftKeyBar(g, dialogLeft, dialogRight, null);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        try {
            handleKey(keyCode);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        repaint();
    }

    protected void keyRepeated(int keyCode) {
        byte key = ScreenPainter.mapKeyCode(keyCode);
        if (key == 1 || key == 2) {
            keyPressed(keyCode);
        }
    }

    private void handleKey(int keyCode) {
        byte key = ScreenPainter.mapKeyCode(keyCode);
        if (dialogType != DIALOG_NONE) {
            handleDialogKey(keyCode, key);
            return;
        }
        if (connecting) {
            if (key == 6 || (key == 5 && cancelOnLeft)) {
                networkLoader.cancelCurrent();
                setConnecting(false);
            }
            return;
        }
        if (keyCode == KEY_STAR && hasUnread && overlayPage == null) {
            // * 键：未读数菜单（首页/@我的/评论/私信/粉丝）
            overlayPage = new UnreadCountPage(this, unread);
            return;
        }
        BasePage page = overlayPage != null ? overlayPage : currentPage;
        if (page == null) {
            return;
        }
        if (page.softMenu.expanded) {
            page.softMenu.handleKey(keyCode);
            if (key == 6) {
                page.dismissMenu();
            }
            return;
        }
        page.handleKey(keyCode);
    }

    private void handleDialogKey(int keyCode, byte key) {
        if (dialogType == DIALOG_MESSAGE) {
            if (key == 5 || key == 6 || key == 7) {
                ReplyListener listener = dialogListener;
                dismissDialog();
                if (listener != null) {
                    listener.onReply(keyCode, null);
                }
            }
        } else if (dialogType == DIALOG_URL) {
            if (key == 5 || key == 7) {
                String url = dialogUrl;
                dismissDialog();
                try {
                    midlet.platformRequest(url);
                } catch (Exception e) {
                    showMessage("无法打开链接");
                }
            } else if (key == 6) {
                dismissDialog();
            }
        } else if (key == 5 || key == 6 || key == 7) {
            if (dialogListener != null) {
                dialogListener.onReply(keyCode, dialogId);
            } else {
                dismissDialog();
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        try {
            if (dialogType != DIALOG_NONE || connecting) {
                if (y > AppConfig.screenHeight - AppConfig.softKeyBarHeight) {
                    if (x < AppConfig.softKeyWidth) {
                        handleKey(AppConfig.keyCodes[1]);
                    } else if (x > AppConfig.screenWidth - AppConfig.softKeyWidth) {
                        handleKey(AppConfig.keyCodes[2]);
                    }
                }
            } else {
                BasePage page = overlayPage != null ? overlayPage : currentPage;
                if (page != null) {
                    // 先选中手指下的项，再对它操作
                    page.handlePointerDrag(x, y);
                    page.handlePointerDown(x, y);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        repaint();
    }

    protected void pointerDragged(int x, int y) {
        BasePage page = overlayPage != null ? overlayPage : currentPage;
        if (page != null && dialogType == DIALOG_NONE && !connecting) {
            page.handlePointerDrag(x, y);
        }
        repaint();
    }

    public final ModelFactory getDataManager() {
        return dataManager;
    }

    // 按页面号建立页面
    private BasePage createPage(ItemData data) {
        // 打开新页面：之前的确认框到此结束（新页面自己的提示在建立时才显示）
        if (dialogType == DIALOG_CONFIRM) {
            dismissDialog();
        }
        Object arg = data.getData();
        Account user = arg instanceof Account ? (Account) arg : currentUser;
        switch (data.getPageId()) {
        case 0:
            // 首页：先读缓存再刷新；从分组页进入时读该分组（或我的微博）
            WeiboHomeScreen home = new WeiboHomeScreen(this, dataManager.getTimeline(), data.getFromPage());
            home.onDataChanged((GroupInfo) arg);
            if (arg == null) {
                dataManager.getTimeline().refreshTop();
            }
            return home;
        case 1:
            return new MentionListPage(this, dataManager.getFeedScreen());
        case 2:
            return new MyCommentScreen(this, dataManager.getMyCommentList());
        case 3:
            return new MessageInboxScreen(this, new InboxLoader(this));
        case 8:
            return new RecommendedUsersPage(this, dataManager.getTopUserLoader(8));
        case 12:
            return new UserProfileScreen(this, dataManager.getUserInfoRequest(user));
        case 13:
            return new BlogListPage(this, dataManager.getAccountPageLoader(user));
        case 14:
            return new MblogSearchScreen(this, dataManager.newSearchPage((String) arg));
        case 20:
            return new UserSearchScreen(this, dataManager.newUserSearchTask((String) arg));
        case 15:
            return new FavoritesPage(this, dataManager.getFavoritesLoader(user));
        case 18:
            return new PrivateMessageScreen(this, dataManager.newMessageListModel((FileUtil) arg));
        case 31:
            return new AddAccountForm(this, dataManager.getAccountManager(), true);
        case 36:
            return new MainMenuScreen(this);
        case 41:
            if (arg instanceof MyCommentLoader) {
                return new CommentDetailPage(this, (MyCommentLoader) arg, data.getExtra());
            }
            MblogDetailPage detail = new MblogDetailPage(this, (MblogListModel) arg, data.getExtra(), data.getFromPage());
            detail.buildContent();
            return detail;
        case 44:
            return new SystemSettingPage(this);
        case 51:
            return new PostWeiboScreen(this, dataManager.getDraftStore(currentUser));
        case 55:
        case 66:
        case 88:
            return new FollowListPage(this, dataManager.getFollowPageLoader(data.getPageId(), user), data.getPageId(), user, data.getPageId() == 55 ? 2 : 3);
        case 70:
            return new ActivateAccountPage(this);
        case 71:
            accountPage = new AccountListScreen(this, dataManager.getAccountManager());
            return accountPage;
        case 81:
            return new CommentListPage(this, dataManager.newCommentListLoader((Mblog) arg));
        case 82:
            return new HotWordScreen(this, dataManager.getHotWordList(82));
        case 83:
            return new HotTopicScreen(this, dataManager.getHotWordList(83));
        case 84:
            return new RecommendedMblogScreen(this, dataManager.getHotMblogLoader(84));
        case 86:
            return new CommentComposeScreen(this, (TextCallback) arg);
        case 87:
            return new GroupPickerPage(this, dataManager.getGroupTask(user, 87, false));
        case 89:
            return new RepostScreen(this, (TextCallback) arg);
        case 90:
            return new EditProfilePage(this, dataManager.getAccountManager(), user);
        case 91:
            return new GroupSettingPage(this, dataManager.getGroupTask(user, 91, true));
        case 93:
            return new TextViewScreen(this, (Hashtable) arg);
        case 94:
            Hashtable file = (Hashtable) arg;
            return new FileSavePage(this, (String) file.get("picName"), (byte[]) file.get("srcBytes"));
        case 95:
            Mblog picture = (Mblog) arg;
            String picName = ScreenPainter.extractFileName(picture.picUrl);
            ImageViewScreen viewer = new ImageViewScreen(this, picName, picture.picData);
            if (AppConfig.screenWidth >= 240) {
                // 宽屏：按屏幕宽度下载大图，进度显示在查看页，收到后才能保存
                String dir = picture.picUrl.substring(0, picture.picUrl.lastIndexOf('/'));
                String url = dir.substring(0, dir.lastIndexOf('/') + 1) + AppConfig.screenWidth + "/" + picName;
                networkLoader.submitRequest(32, 0, url, null, new PictureFetch(viewer, picName), NetworkQueue.DEFAULT_FLAGS);
            }
            return viewer;
        case 96:
            return new ReportScreen(this, (TextCallback) arg);
        case 97:
            return new CategoryPage(this);
        case 98:
            return new CategoryMblogScreen(this, dataManager.getMblogListPage(data), data);
        case 99:
            return new RandomMblogScreen(this, dataManager.getHotMblogLoader(99));
        case 100:
            Vector group = (Vector) arg;
            return new GroupEditScreen(this, (GroupTask) group.elementAt(0), group.size() > 1 ? (GroupInfo) group.elementAt(1) : null);
        case 101:
            return new CaptchaScreen(this, dataManager.getCaptchaLoader());
        case 102:
            return new DiscoverMenuPage();
        case 103:
            return new DraftBoxPage(this, dataManager.getDraftStore(currentUser));
        case 104:
            // 用户列表：打开时即读取第一页
            UserFeed users = new UserFeed(this, (String) arg);
            UserListScreen userList = new UserListScreen(this, 104, users);
            users.requestList(users.category, 1, "2");
            return userList;
        case 105:
            return new WeiboListScreen((String) arg);
        case 106:
            return new GroupMemberPage(this, dataManager.getGroupMemberList((GroupInfo) arg, 106));
        case 107:
            return new NotificationListScreen(this, dataManager.getNotificationList());
        case 108:
            return new NotificationPage(this, (NotificationLoader) arg, data.getExtra());
        default:
            System.out.println("no page " + data.getPageId());
            return null;
        }
    }

    private void show(BasePage page, boolean keep) {
        if (page == null) {
            return;
        }
        if (page instanceof MainMenuScreen || page instanceof AccountListScreen) {
            history.clear();
        } else if (keep && currentPage != null && !(currentPage instanceof SplashPage)) {
            history.push(currentPage);
        }
        overlayPage = null;
        currentPage = page;
        repaint();
    }

    public final void navigateTo(ItemData data) {
        show(createPage(data), true);
    }

    // 回到上一页；reload 为真时上一页重新布局
    public final void restoreScreen(boolean reload) {
        BasePage page = (BasePage) history.pop();
        if (page == null) {
            return;
        }
        overlayPage = null;
        currentPage = page;
        if (reload) {
            page.onLayout(0);
        }
        repaint();
    }

    // 若当前页是该页面号，让它按 reason 重新布局
    public final void resetScreen(int pageId, int reason) {
        if (currentPage != null && currentPage.flags == pageId) {
            currentPage.onLayout(reason);
        }
        repaint();
    }

    public final void closeOverlay() {
        overlayPage = null;
        repaint();
    }

    public final void setConnecting(boolean on) {
        connecting = on;
        if (on) {
            ScreenPainter.nextTip();
        } else {
            statusText = null;
        }
        repaint();
    }

    public final void showMessage(String text) {
        dialogType = DIALOG_MESSAGE;
        dialogText = text;
        dialogListener = null;
        repaint();
    }

    public final void showConfirm(String id, String text, ReplyListener listener) {
        dialogType = DIALOG_CONFIRM;
        dialogLeft = "确定";
        dialogRight = "取消";
        dialogId = id;
        dialogText = text;
        dialogListener = listener;
        repaint();
    }

    // 提示后询问是否打开网址
    public final void showConfirmAction(String text, String url) {
        if (url == null || "".equals(url)) {
            showMessage(text);
            return;
        }
        dialogType = DIALOG_URL;
        dialogLeft = "确定";
        dialogRight = "取消";
        dialogText = text;
        dialogUrl = url;
        repaint();
    }

    public final void dismissDialog() {
        dialogType = DIALOG_NONE;
        dialogText = null;
        dialogListener = null;
        repaint();
    }

    public final void confirmExit() {
        showConfirm("exit", "是否退出微博？", new ReplyListener() {
            public void onReply(int keyCode, String id) {
                byte key = ScreenPainter.mapKeyCode(keyCode);
                dismissDialog();
                if (key == 5 || key == 7) {
                    midlet.exit();
                }
            }
        });
    }

    public final void showAbout() {
        showText("关于", "新浪微博 Java 客户端\n版本 " + AppConfig.currentVersion);
    }

    // 游客只能浏览；要登录时回到帐号页注册或添加帐号
    public final void showRegisterAlert(String text) {
        showConfirm("register", text + "\n是否现在注册或登录？", accountPage);
    }

    public final void startRegister() {
        show(createPage(new ItemData(0, 71)), false);
    }

    public final boolean isLoggedIn() {
        return currentUser != null && currentUser.gsid != null && !"".equals(currentUser.gsid);
    }

    public final boolean ensureLogin() {
        if (isLoggedIn()) {
            return true;
        }
        showRegisterAlert("只有登录用户才能使用该功能！");
        return false;
    }

    // 在帐号页选中一个已保存的帐号：以它登录
    public final void loginAs(Account account) {
        currentUser = account;
        if (account.uid != null) {
            computeSignature(account.uid);
        }
        dataManager.getLoginHandler().doLogin();
    }

    // 提示条：如拍照时的“点击屏幕或OK键拍照”
    public final void showTipBar(int x, int y, int w, int h, String text) {
        tipX = x;
        tipY = y;
        tipW = w;
        tipH = h;
        tipText = text;
        repaint();
    }

    public final void dismissTipBar() {
        tipText = null;
        repaint();
    }

    public final String getTipText() {
        return tipText;
    }

    // 短暂显示后自动消失的提示
    public final void showHint(String text, int offset) {
        hintBar = text;
        hintUntil = System.currentTimeMillis() + 2000 + offset;
        repaint();
    }

    public final void showBottomHint(String text) {
        showHint(text, 0);
    }

    public final void dismissHintBar() {
        hintBar = null;
        repaint();
    }

    // 未读数：0 新微博、1 评论、2 私信、3 @我的、4 粉丝、5 首页
    public final void clearUnread(int index) {
        unread[index] = 0;
        hasUnread = false;
        for (int i = 0; i < unread.length; i++) {
            hasUnread |= unread[i] > 0;
        }
        if (!hasUnread) {
            unreadHint = null;
        }
    }

    public final void showListOverlay(Vector labels) {
        overlayPage = new ActionMenu(this, labels);
        repaint();
    }

    public final void showEmojiOverlay(IntActionListener listener) {
        overlayPage = new EmojiGridPage(this, listener);
        repaint();
    }

    public final void showMentionOverlay(ErrorListener listener) {
        overlayPage = new MentionPickerScreen(this, listener);
        repaint();
    }

    // 0 键或搜索框：打开搜索
    public final void showSearchOverlay() {
        overlayPage = new SearchForm(this);
        repaint();
    }

    public final void showUrlPrompt(String url) {
        showConfirmAction("是否打开以下网址？\n" + url, url);
    }

    // 登录已过期：重新输入当前帐号的密码
    public final void showPasswordDialog(String text) {
        setConnecting(false);
        final TextBox box = new TextBox(text, "", 32, TextField.PASSWORD);
        final Command ok = new Command("确定", Command.OK, 1);
        box.addCommand(ok);
        box.addCommand(new Command("取消", Command.CANCEL, 1));
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                WeiboMIDlet.display.setCurrent(MainCanvas.this);
                if (c == ok && box.getString().length() > 0) {
                    dataManager.getAccountManager().login(currentUser.username, box.getString());
                }
            }
        });
        WeiboMIDlet.display.setCurrent(box);
    }

    // 草稿箱里有未发出的微博：是否载入
    public final void showDraftPrompt(String text) {
        showConfirm("draft", text, new ReplyListener() {
            public void onReply(int keyCode, String id) {
                byte key = ScreenPainter.mapKeyCode(keyCode);
                dismissDialog();
                if (key == 5 || key == 7) {
                    PostWeiboScreen.setDraftPending(true);
                    currentPage.onLayout(0);
                }
            }
        });
    }

    public final void showOverwritePrompt(String text) {
        showConfirm("cover", text, new ReplyListener() {
            public void onReply(int keyCode, String id) {
                byte key = ScreenPainter.mapKeyCode(keyCode);
                dismissDialog();
                if (key == 5 || key == 7) {
                    if (FileSavePage.writeFile() == 1) {
                        showMessage("保存成功");
                    } else {
                        showMessage("保存失败");
                    }
                    restoreScreen(false);
                }
            }
        });
    }

    // 询问后把 text 作为微博发出
    public final void showSharePrompt(String text, final String weibo) {
        showConfirm("share", text, new ReplyListener() {
            public void onReply(int keyCode, String id) {
                byte key = ScreenPainter.mapKeyCode(keyCode);
                dismissDialog();
                if (key == 5 || key == 7) {
                    postWeibo(weibo, null);
                }
            }
        });
    }

    // 发表微博（可带图片）
    public final void postWeibo(String text, byte[] picture) {
        dataManager.sendMblog(text, picture);
    }

    private int pageFlags() {
        return currentPage == null ? 0 : currentPage.flags;
    }

    // 打开用户资料页
    public final void openUser(String nick, String uid) {
        Account user = new Account();
        user.nickname = nick;
        user.uid = uid;
        navigateTo(new ItemData(pageFlags(), 12, user));
        dataManager.getLastUserInfoRequest().fetchUserInfo(nick, uid);
    }

    public final void openUser(String nick) {
        openUser(nick, null);
    }

    // 用户资料与消息的标签页
    private static final String TAB_PAGES = ",12,13,55,66,15,1,2,3,107,";

    private void openTab(int flags, int pageId, Object data, int direction) {
        if (AppConfig.animationEnabled) {
            slideAnimation = new SlideAnimation(direction, AppConfig.slideDuration, AppConfig.softKeyBarHeight);
        }
        BasePage page = createPage(new ItemData(flags, pageId, data));
        if (page != null) {
            // 同组标签页之间切换时替换当前页；从别处打开时记入历史，返回可回到原页
            if (currentPage != null && TAB_PAGES.indexOf("," + currentPage.flags + ",") < 0) {
                history.push(currentPage);
            }
            overlayPage = null;
            currentPage = page;
        }
        repaint();
    }

    // 用户资料的五个标签页：资料 12、微博 13、关注 55、粉丝 66、收藏 15
    public final void openProfileTab(int flags, Account user, int direction) {
        openTab(flags, 12, user, direction);
    }

    public final void openWeiboTab(int flags, Account user, int direction) {
        openTab(flags, 13, user, direction);
    }

    public final void openFollowsTab(int flags, Account user, int direction) {
        openTab(flags, 55, user, direction);
    }

    public final void openFansTab(int flags, Account user, int direction) {
        openTab(flags, 66, user, direction);
    }

    public final void openFavoritesTab(int flags, Account user, int direction) {
        openTab(flags, 15, user, direction);
    }

    // 消息的四个标签页：@我的 1、评论 2、私信 3、通知 107
    public final void openMentionsTab(int flags, int direction) {
        openTab(flags, 1, null, direction);
    }

    public final void openCommentsTab(int flags, int direction) {
        openTab(flags, 2, null, direction);
    }

    public final void openMessagesTab(int flags, int direction) {
        openTab(flags, 3, null, direction);
    }

    public final void openNotificationsTab(int flags, int direction) {
        openTab(flags, 107, null, direction);
    }

    // 回到主菜单的某个标签
    public final void openPage(int tab) {
        show(new MainMenuScreen(this, tab), false);
    }

    // 读取当前用户的资料
    public final void fetchUserInfo() {
        dataManager.getUserInfoRequest(currentUser).fetchUserInfo(null, currentUser.uid);
    }

    private void showText(String title, String content) {
        Hashtable text = new Hashtable();
        text.put("title", title);
        text.put("content", content);
        navigateTo(new ItemData(pageFlags(), 93, text));
    }

    public final void showHelp() {
        showText("帮助说明", "按左软键打开选项菜单，右软键返回。\n按#键发表微博，1键刷新，3键打开操作菜单，0键搜索，7键和9键到列表顶部和底部。");
    }

    // 当前浮层（如 @ 好友列表）重新布局
    public final void resetOverlay(int reason) {
        if (overlayPage != null) {
            overlayPage.onLayout(reason);
        }
        repaint();
    }

    // 提示；关闭时通知 listener
    public final void showAlert(String text, ReplyListener listener) {
        showMessage(text);
        dialogListener = listener;
    }

    // 正在显示的对话框，可改它的软键文字
    public final MainCanvas getAlert() {
        return this;
    }

    public final void setLeftLabel(String label) {
        dialogLeft = label;
    }

    public final void setRightLabel(String label) {
        dialogRight = label;
    }

    // 离开当前页
    public final void setActive(boolean active) {
        if (!active) {
            restoreScreen(false);
        }
    }

    // 后台定时查询未读数：getunread.php -> unread[]（0 新微博、1 评论、2 私信、3 @我的、4 粉丝、5 首页）
    private void checkUnread() {
        networkLoader.submitRequest(31, 0, AppConfig.baseUrl + "getunread.php?sid=" + currentUser.sid + "&gsid=" + currentUser.gsid, null, new UnreadCheck(), NetworkQueue.DEFAULT_FLAGS);
    }

    private final class UnreadCheck implements DataCallback, Loadable {
        public boolean onData(NetRequest request, byte[] data) {
            try {
                return responseParser.parse(data, this);
            } catch (Exception e) {
                return false;
            }
        }

        public void onError(NetRequest request, String message) {
        }

        public boolean handleResponse(XmlNode root) {
            Vector children = root.getChildren();
            String[] tags = { "home", "comment", "msg", "atme", "fans", "home" };
            for (int i = 0; children != null && i < children.size(); i++) {
                XmlNode node = (XmlNode) children.elementAt(i);
                if (node.getTagName().equals("errno")) {
                    return true;
                }
                for (int j = 0; j < tags.length; j++) {
                    if (node.getTagName().equals(tags[j])) {
                        unread[j] = Integer.parseInt(node.getText());
                    }
                }
            }
            hasUnread = false;
            for (int j = 0; j < unread.length; j++) {
                hasUnread |= unread[j] > 0;
            }
            unreadHint = hasUnread ? "新消息(按*键)" : null;
            return true;
        }
    }

    // 图片查看页的大图
    private final class PictureFetch implements DataCallback {
        private ImageViewScreen viewer;
        private String picName;

        PictureFetch(ImageViewScreen viewer, String picName) {
            this.viewer = viewer;
            this.picName = picName;
        }

        public boolean onData(NetRequest request, byte[] data) {
            try {
                viewer.setImage(picName, data);
            } catch (IllegalArgumentException e) {
                showMessage("图片格式错误！");
            }
            repaint();
            return true;
        }

        public void onError(NetRequest request, String message) {
            showMessage(message);
        }
    }

    // 向服务器查询新版本
    public final void checkUpdate() {
        setConnecting(true);
        statusText = "检查更新";
        networkLoader.submitRequest(30, 0, AppConfig.baseUrl + "checkupdate.php?ver=" + AppConfig.currentVersion, null, new UpdateCheck(), NetworkQueue.DEFAULT_FLAGS);
    }

    private final class UpdateCheck implements DataCallback, Loadable {
        public boolean onData(NetRequest request, byte[] data) {
            try {
                return responseParser.parse(data, this);
            } catch (Exception e) {
                onError(request, "检查更新失败");
                return false;
            }
        }

        public void onError(NetRequest request, String message) {
            setConnecting(false);
            showMessage(message);
        }

        public boolean handleResponse(XmlNode root) {
            String version = null, url = null, info = null, error = null;
            Vector children = root.getChildren();
            for (int i = 0; children != null && i < children.size(); i++) {
                XmlNode node = (XmlNode) children.elementAt(i);
                if (node.getTagName().equals("version")) {
                    version = node.getText();
                } else if (node.getTagName().equals("url")) {
                    url = node.getText();
                } else if (node.getTagName().equals("info")) {
                    info = node.getText();
                } else if (node.getTagName().equals("errmsg")) {
                    error = node.getText();
                }
            }
            setConnecting(false);
            if (error != null) {
                showMessage(error);
            } else if (version != null && ScreenPainter.parseVersion(version) > ScreenPainter.parseVersion(AppConfig.currentVersion)) {
                String text = "发现新版本 " + version + (info == null || "".equals(info) ? "" : "\n" + info);
                if (url != null && !"".equals(url)) {
                    showConfirmAction(text + "\n是否下载？", url);
                } else {
                    showMessage(text);
                }
            } else {
                showMessage("当前已是最新版本 " + AppConfig.currentVersion);
            }
            return true;
        }
    }
}
