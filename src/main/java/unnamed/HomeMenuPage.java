package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class HomeMenuPage extends BasePage implements ItemSelectionListener, TabListener, TextCallback {
    private static final String[] OPTION_LABELS = {"\u6253\u5f00", "\u5237\u65b0", "\u53d1\u8868\u5fae\u535a", "\u5207\u6362\u7528\u6237", "\u63a8\u8350\u597d\u53cb"};
    private FeedScreen list;

    public HomeMenuPage(MainCanvas app, FeedScreen list2) {
        super(app);
        this.flags = 1;
        this.list = list2;
        buildLayout();
    }

    public final void handleKey(int key) {
        int keyCode = ScreenPainter.mapKeyCode(key);
        if (keyCode == 6) {
            this.host.restoreScreen(false);
        } else if (keyCode == 4) {
            this.host.submitForward(this.flags, 4);
        } else if (keyCode == 8) {
            this.host.navigateTo(new ItemData(this.flags, 51));
        } else if (keyCode == 13) {
            this.list.loadPage(0);
            this.list.retries = 1;
        } else if (keyCode == 9) {
            this.host.showStartupOverlay();
        } else {
            super.handleKey(key);
        }
    }

    public final void onHide(int action) {
        switch (action) {
            case 0:
                this.overlay.onFire();
                break;
            case 1:
                this.list.loadPage(0);
                this.list.retries = 1;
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
        if (action == 1) {
            this.softMenu.items.removeAllElements();
        }
    }

    private void buildLayout() {
        Widget label = new TabBar(Labels.messageTabs, 0, this);
        label.setY(0);
        this.commandBar.addItem(label);
        this.overlay = new ItemListView(AppConfig.screenWidth, (AppConfig.screenHeight - AppConfig.commandBarHeight) - label.getHeight());
        this.overlay.setY(label.getHeight());
        this.commandBar.addItem(this.overlay);
        this.softMenu.setRightLabel("返回");
        onLayout(0);
    }

    public final void onItemSelected(int i) {
        if (i >= 0) {
            this.host.navigateForward(new ItemData(this.flags, 41, this.list, i));
        } else if (i == -1) {
            if (this.list.retries > 1) {
                FeedScreen feedScreen = this.list;
                FeedScreen feedScreen2 = this.list;
                int i2 = feedScreen2.retries - 1;
                feedScreen2.retries = i2;
                feedScreen.loadPage(i2);
            }
        } else if (i == -2) {
            FeedScreen feedScreen3 = this.list;
            FeedScreen feedScreen4 = this.list;
            int i3 = feedScreen4.retries + 1;
            feedScreen4.retries = i3;
            feedScreen3.loadPage(i3);
        } else if (i == -99) {
            this.list.loadPage(0);
            this.softMenu.items.removeAllElements();
        }
    }

    public final void onLayout(int dataState) {
        if (this.list == null || this.list.items == null || this.list.items.size() <= 0) {
            this.overlay.clear();
            this.overlay.addItem(new TextButtonItem("\u8bf7\u5237\u65b0\u6570\u636e", -99, this, this.overlay, (byte) 1));
        } else if (dataState == 1) {
            for (int i = 0; i < this.list.items.size(); i++) {
                UserListItem item = null;
                if (this.list.retries > 1) {
                    item = (UserListItem) this.overlay.getItem(i + 1);
                } else {
                    item = (UserListItem) this.overlay.getItem(i);
                }
                item.setSubtitle(((Mblog) this.list.items.elementAt(i)).timeText);
            }
            AppState.dirty = true;
            return;
        } else {
            this.overlay.clear();
            if (this.list.retries > 1) {
                this.overlay.addItem(new TextButtonItem("\u4e0a\u4e00\u9875", -1, this, this.overlay, (byte) 1));
            }
            for (int i2 = 0; i2 < this.list.items.size(); i2++) {
                Mblog activity = (Mblog) this.list.items.elementAt(i2);
                activity.timeText = ScreenPainter.formatTime(activity.time);
                UserListItem item2 = new UserListItem(activity, i2, this, this.overlay);
                item2.setSubtitle(activity.timeText);
                if (!(activity.picUrl == null || "".equals(activity.picUrl))) {
                    item2.setShowBadge(true);
                }
                this.overlay.addItem(item2);
            }
            if (this.list.total > this.list.pageSize * this.list.retries) {
                this.overlay.addItem(new TextButtonItem("\u4e0b\u4e00\u9875", -2, this, this.overlay, (byte) 1));
            }
        }
        this.overlay.scrollToEdge((byte) 1);
        AppState.dirty = true;
    }

    public final void onOptionSelected(int i) {
        if (i == 1) {
            this.host.submitForward(this.flags, 4);
        } else if (i == 2) {
            this.host.submitLike(this.flags, 4);
        } else if (i == 3) {
            this.host.submitFollow(this.flags, 4);
        }
    }

    public final void onTick(long tick) {
        if (AppConfig.autoLoad && this.list.hasMore && !this.list.loading && this.list.items.size() > 0) {
            this.list.loadNextImage();
        }
    }

    protected final void onBack() {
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
        if (phoneNumber == null || "".equals(phoneNumber) || !ScreenPainter.isPhoneNumber(phoneNumber)) {
            this.host.showMessage("\u4f60\u6240\u8f93\u5165\u7684\u7535\u8bdd\u53f7\u7801\u6709\u8bef\uff01");
        } else {
            SmsSender.sendSms("Hi\uff0c\u6211\u5f00\u901a\u4e86\u5fae\u535a\uff0c\u4f60\u53ef\u4ee5\u901a\u8fc7\u201c\u5173\u6ce8\u6211\u201d\u4e86\u89e3\u6211\u7684\u8fd1\u51b5\uff0c\u968f\u65f6\u4e0e\u6211\u4fdd\u6301\u8054\u7cfb\u3002\nhttp://t.sina.cn/" + this.host.currentUser.uid, phoneNumber);
        }
    }
}
