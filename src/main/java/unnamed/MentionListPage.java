/*
 * Shows a paged list of Mblog entries from a MentionFeed under a message TabBar, using the
 * row-index conventions of the other list pages: non-negative indices open an entry, -1 and -2
 * change page, and -99 reloads. buildLayout creates the header and list and calls onLayout(0).
 * onLayout either rebuilds the rows with formatted times and picture badges, or for dataState 1
 * only rewrites subtitles from the stored timeText. The options menu is built once and reused
 * until a reload clears it. Menu action 4 asks for a phone number, and onInputDone sends an SMS
 * invitation if the number is valid.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class MentionListPage extends BasePage implements ItemSelectionListener, TabListener, TextCallback {
    /**
     * Menu action codes 0 to 4: fire the current row, reload, navigate with type 51, navigate with
     * type 71, and ask for a phone number.
     */
    private static final String[] OPTION_LABELS = {"\u6253\u5f00", "\u5237\u65b0", "\u53d1\u8868\u5fae\u535a", "\u5207\u6362\u7528\u6237", "\u63a8\u8350\u597d\u53cb"};
    private MentionFeed list;

    public MentionListPage(MainCanvas app, MentionFeed list) {
        super(app);
        this.flags = 1;
        this.list = list;
        buildLayout();
    }

    public final void handleKey(int key) {
        int keyCode = ScreenPainter.mapKeyCode(key);
        if (keyCode == 6) {
            this.host.restoreScreen(false);
        } else if (keyCode == 4) {
            // Key 4 opens the comments tab, 8 navigates with type 51, 13 reloads, 9 shows the
            // search overlay, and 6 leaves the page.
            this.host.openCommentsTab(this.flags, 4);
        } else if (keyCode == 8) {
            this.host.navigateTo(new ItemData(this.flags, 51));
        } else if (keyCode == 13) {
            // The reload asks for page 0 but resets pageNo to 1, so onLayout's paging checks treat
            // the result as the first page.
            this.list.loadPage(0);
            this.list.pageNo = 1;
        } else if (keyCode == 9) {
            this.host.showSearchOverlay();
        } else {
            super.handleKey(key);
        }
    }

    public final void onMenuItemChosen(int action) {
        switch (action) {
            case 0:
                this.overlay.onFire();
                break;
            case 1:
                this.list.loadPage(0);
                this.list.pageNo = 1;
                break;
            case 2:
                this.host.navigateTo(new ItemData(this.flags, 51));
                break;
            case 3:
                this.host.navigateTo(new ItemData(this.flags, 71));
                break;
            case 4:
                new TextInputScreen("\u624b\u673a\u53f7:", "", 17, 3, this, 1);
                break;
        }
        dismissMenu();
        // After a reload the cached entries are dropped, so the next showOptionsMenu rebuilds them
        // against the new item count.
        if (action == 1) {
            this.softMenu.items.removeAllElements();
        }
    }

    private void buildLayout() {
        Widget label = new TabBar(Labels.messageTabs, 0, this);
        label.setY(0);
        this.container.addItem(label);
        this.overlay = new ItemListView(AppConfig.screenWidth, (AppConfig.screenHeight - AppConfig.softKeyBarHeight) - label.getHeight());
        this.overlay.setY(label.getHeight());
        this.container.addItem(this.overlay);
        this.softMenu.setRightLabel("返回");
        onLayout(0);
    }

    public final void onItemSelected(int index) {
        if (index >= 0) {
            this.host.navigateTo(new ItemData(this.flags, 41, this.list, index));
        } else if (index == -1) {
            if (this.list.pageNo > 1) {
                // pageNo changes before loading: from page 3, previous loads page 2 and next loads
                // page 4.
                this.list.loadPage(--this.list.pageNo);
            }
        } else if (index == -2) {
            this.list.loadPage(++this.list.pageNo);
        } else if (index == -99) {
            this.list.loadPage(0);
            // Clearing the cached menu here lets entry 0 appear once items have arrived.
            this.softMenu.items.removeAllElements();
        }
    }

    public final void onLayout(int dataState) {
        // A missing or empty feed shows only the refresh button, whatever dataState is.
        if (this.list == null || this.list.items == null || this.list.items.size() <= 0) {
            this.overlay.clear();
            this.overlay.addItem(new TextButtonItem("\u8bf7\u5237\u65b0\u6570\u636e", -99, this, this.overlay, (byte) 1));
        } else if (dataState == 1) {
            for (int i = 0; i < this.list.items.size(); i++) {
                UserListItem item = null;
                // On later pages the previous-page button takes row 0, which shifts each entry
                // down by one.
                if (this.list.pageNo > 1) {
                    item = (UserListItem) this.overlay.getItem(i + 1);
                } else {
                    item = (UserListItem) this.overlay.getItem(i);
                }
                // The subtitle reuses the timeText stored during the last full build instead of
                // formatting the time again.
                item.setSubtitle(((Mblog) this.list.items.elementAt(i)).timeText);
            }
            AppState.repaintRequested = true;
            return;
        } else {
            this.overlay.clear();
            if (this.list.pageNo > 1) {
                this.overlay.addItem(new TextButtonItem("\u4e0a\u4e00\u9875", -1, this, this.overlay, (byte) 1));
            }
            for (int i = 0; i < this.list.items.size(); i++) {
                Mblog activity = (Mblog) this.list.items.elementAt(i);
                // The formatted time is stored on the Mblog so that dataState 1 refreshes can
                // reuse it.
                activity.timeText = ScreenPainter.formatTime(activity.time);
                UserListItem item = new UserListItem(activity, i, this, this.overlay);
                item.setSubtitle(activity.timeText);
                // Entries with a non-empty picture URL get a badge.
                if (!(activity.picUrl == null || "".equals(activity.picUrl))) {
                    item.setShowBadge(true);
                }
                this.overlay.addItem(item);
            }
            // The next-page button appears while the total exceeds pageSize times pageNo: with 10
            // per page on page 1, a total of 11 shows it.
            if (this.list.total > this.list.pageSize * this.list.pageNo) {
                this.overlay.addItem(new TextButtonItem("\u4e0b\u4e00\u9875", -2, this, this.overlay, (byte) 1));
            }
        }
        this.overlay.scrollToEdge((byte) 1);
        AppState.repaintRequested = true;
    }

    /**
     * Option 0 is the tab this page already shows, so it does nothing.
     */
    public final void onOptionSelected(int option) {
        if (option == 1) {
            this.host.openCommentsTab(this.flags, 4);
        } else if (option == 2) {
            this.host.openMessagesTab(this.flags, 4);
        } else if (option == 3) {
            this.host.openNotificationsTab(this.flags, 4);
        }
    }

    public final void onTick(long tick) {
        // With autoLoad on, each tick loads one more image while the feed has more to fetch, is
        // not loading and holds items.
        if (AppConfig.autoLoad && this.list.hasMore && !this.list.loading && this.list.items.size() > 0) {
            this.list.loadNextImage();
        }
    }

    protected final void showOptionsMenu() {
        // Entries are added only when the menu is empty, so the cached set persists until a reload
        // clears it.
        if (this.softMenu.isEmpty()) {
            for (int i = 0; i < OPTION_LABELS.length; i++) {
                // the "open" entry needs at least one loaded item
                if (this.list.items.size() > 0 || i != 0) {
                    this.softMenu.addItem(new OptionMenuItem(OPTION_LABELS[i], i, this, this.softMenu));
                }
            }
        }
        this.softMenu.openMenu();
    }

    public final void onInputDone(String phoneNumber, int type) {
        // Empty numbers or numbers rejected by isPhoneNumber show an error message; valid ones get
        // the invitation text ending with the current user's uid.
        if (phoneNumber == null || "".equals(phoneNumber) || !ScreenPainter.isPhoneNumber(phoneNumber)) {
            this.host.showMessage("\u4f60\u6240\u8f93\u5165\u7684\u7535\u8bdd\u53f7\u7801\u6709\u8bef\uff01");
        } else {
            SmsSender.sendSms("Hi\uff0c\u6211\u5f00\u901a\u4e86\u5fae\u535a\uff0c\u4f60\u53ef\u4ee5\u901a\u8fc7\u201c\u5173\u6ce8\u6211\u201d\u4e86\u89e3\u6211\u7684\u8fd1\u51b5\uff0c\u968f\u65f6\u4e0e\u6211\u4fdd\u6301\u8054\u7cfb\u3002\nhttp://t.sina.cn/" + this.host.currentUser.uid, phoneNumber);
        }
    }
}
