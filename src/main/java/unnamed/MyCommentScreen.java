package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

// 消息的“评论”标签（页面 2）：收到的评论列表，数据来自 MyCommentLoader；选中一条打开 CommentDetailPage
public final class MyCommentScreen extends BasePage implements ItemSelectionListener, TabListener {
    private static final String[] OPTION_LABELS = {"打开", "刷新", "发表微博", "切换用户"};
    private MyCommentLoader list;

    public MyCommentScreen(MainCanvas app, MyCommentLoader list) {
        super(app);
        this.flags = 2;
        this.list = list;
        Widget label = new TabBar(Labels.messageTabs, 1, this);
        label.setY(0);
        this.container.addItem(label);
        this.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight - label.getHeight());
        this.overlay.setY(label.getHeight());
        this.container.addItem(this.overlay);
        this.softMenu.setRightLabel("返回");
        onLayout(0);
    }

    public final void handleKey(int key) {
        switch (ScreenPainter.mapKeyCode(key)) {
            case 3:
                this.host.openMentionsTab(this.flags, 3);
                break;
            case 4:
                this.host.openMessagesTab(this.flags, 4);
                break;
            case 6:
                this.host.restoreScreen(false);
                break;
            case 8:
                this.host.navigateTo(new ItemData(this.flags, 51));
                break;
            case 9:
                this.host.showSearchOverlay();
                break;
            case 13:
                // The page counter is reset before the request so onLayout shows no "previous
                // page" row.
                this.list.pageNumber = 1;
                this.list.requestComments(1);
                break;
            default:
                super.handleKey(key);
        }
    }

    public final void onMenuItemChosen(int action) {
        switch (action) {
            case 0:
                this.overlay.onFire();
                break;
            case 1:
                this.list.pageNumber = 1;
                this.list.requestComments(1);
                break;
            case 2:
                this.host.navigateTo(new ItemData(this.flags, 51));
                break;
            case 3:
                this.host.navigateTo(new ItemData(this.flags, 71));
                break;
        }
        dismissMenu();
        if (action == 1) {
            // The menu is rebuilt on next open, so "open" follows the refreshed list's size.
            this.softMenu.items.removeAllElements();
        }
    }

    // 0 重建列表，1 只更新头像
    public final void onLayout(int state) {
        if (this.list == null || this.list.items.size() <= 0) {
            this.overlay.clear();
            this.overlay.addItem(new TextButtonItem("请刷新数据", -99, this, this.overlay, (byte) 1));
        } else if (state == 1) {
            for (int i = 0; i < this.list.items.size(); i++) {
                // Rows are offset by one when a "previous page" row leads. Valid only after a
                // mode-0 build of the same items.
                UserListItem item = (UserListItem) this.overlay.getItem(this.list.pageNumber > 1 ? i + 1 : i);
                item.setCustomImage(((ReceivedComment) this.list.items.elementAt(i)).avatar);
            }
            AppState.repaintRequested = true;
            return;
        } else {
            this.overlay.clear();
            if (this.list.pageNumber > 1) {
                this.overlay.addItem(new TextButtonItem("上一页", -1, this, this.overlay, (byte) 1));
            }
            for (int i = 0; i < this.list.items.size(); i++) {
                ReceivedComment comment = (ReceivedComment) this.list.items.elementAt(i);
                // A non-empty remark takes precedence over the commenter's nick.
                String title = comment.remark == null || "".equals(comment.remark) ? comment.commentNick : comment.remark;
                UserListItem item = new UserListItem(title, comment.commentTimeText, comment.commentContent, i, this, this.overlay);
                item.setCustomImage(comment.avatar);
                this.overlay.addItem(item);
            }
            // Before a count element arrives, commentCount equals pageSize. Then "next page" shows
            // from page 0 only, never on page 1.
            if (this.list.commentCount > this.list.pageSize * this.list.pageNumber) {
                this.overlay.addItem(new TextButtonItem("下一页", -2, this, this.overlay, (byte) 1));
            }
        }
        this.overlay.scrollToEdge((byte) 1);
        AppState.repaintRequested = true;
    }

    public final void onItemSelected(int index) {
        if (index >= 0) {
            // Passes the loader and the item index so the detail page can read or reply to that
            // comment.
            this.host.navigateTo(new ItemData(this.flags, 41, this.list, index));
        } else if (index == -1) {
            if (this.list.pageNumber > 1) {
                // The counter is decremented first, so pageNumber names the page being requested.
                // Page 1 is never left.
                this.list.requestComments(--this.list.pageNumber);
            }
        } else if (index == -2) {
            this.list.requestComments(++this.list.pageNumber);
        } else if (index == -99) {
            this.list.pageNumber = 1;
            this.list.requestComments(1);
            this.softMenu.items.removeAllElements();
        }
    }

    /**
     * Tab 1 is this screen, so it has no branch.
     */
    public final void onOptionSelected(int option) {
        if (option == 0) {
            this.host.openMentionsTab(this.flags, 3);
        } else if (option == 2) {
            this.host.openMessagesTab(this.flags, 4);
        } else if (option == 3) {
            this.host.openNotificationsTab(this.flags, 4);
        }
    }

    public final void onTick(long tick) {
        // Drives avatar loading one image per tick; busy stays set while a download is pending.
        if (AppConfig.autoLoad && this.list.hasMore && !this.list.busy && this.list.items.size() > 0) {
            this.list.loadCurrentAvatar();
        }
    }

    protected final void showOptionsMenu() {
        if (this.softMenu.isEmpty()) {
            for (int i = 0; i < OPTION_LABELS.length; i++) {
                // "Open" (0) is added only when there is a comment to open.
                if (this.list.items.size() > 0 || i != 0) {
                    this.softMenu.addItem(new OptionMenuItem(OPTION_LABELS[i], i, this, this.softMenu));
                }
            }
        }
        this.softMenu.openMenu();
    }
}
