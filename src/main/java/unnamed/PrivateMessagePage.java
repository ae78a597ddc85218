package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class PrivateMessagePage extends BasePage implements ItemSelectionListener, TabListener, TextCallback {
    private static final String[] OPTION_LABELS = {"\u6253\u5f00", "\u5237\u65b0", "\u53d1\u79c1\u4fe1"};
    private Account account;
    private TabBar header;
    private FollowPageLoader loader;
    private int mode;
    private String replyTarget = null;

    public PrivateMessagePage(MainCanvas app, FollowPageLoader loader2, int i, Account account2, int mode2) {
        super(app);
        this.flags = 55;
        this.loader = loader2;
        this.account = account2;
        this.mode = mode2;
        String str = host.currentUser.uid;
        FollowPageLoader followPageLoader = this.loader;
        if (str.equals(followPageLoader.uid)) {
            this.header = new TabBar(ProfileTabLabels.ownTabs, this.mode, this);
        } else {
            this.header = new TabBar(ProfileTabLabels.otherUserTabs, this.mode, this);
        }
        this.header.setY(0);
        this.commandBar.addItem(this.header);
        this.overlay = new ItemListView(AppConfig.screenWidth, (AppConfig.screenHeight - AppConfig.commandBarHeight) - this.header.getHeight());
        this.overlay.setY(this.header.getHeight());
        this.commandBar.addItem(this.overlay);
        onLayout(0);
    }

    protected final void onBack() {
        this.softMenu.items.removeAllElements();
        for (int i = 0; i < OPTION_LABELS.length; i++) {
            // without loaded users only the refresh entry is offered
            if ((!(this.loader.users.size() == 0) || i != 2) && (!(this.loader.users.size() == 0) || (i != 0 && i != 2))) {
                this.softMenu.addItem(new OptionMenuItem(OPTION_LABELS[i], i, this, this.softMenu));
            }
        }
        this.softMenu.openMenu();
    }

    public final void handleKey(int key) {
        int keyCode = ScreenPainter.mapKeyCode(key);
        if (keyCode == 6) {
            this.host.restoreScreen(false);
        } else if (keyCode == 3) {
            if (this.header.getSelectedIndex() == 2) {
                this.host.openProfile(this.flags, this.account, 4);
            } else if (this.header.getSelectedIndex() == 3) {
                sendPrimaryRequest();
            }
            if (AppConfig.animationEnabled) {
                this.host.loadingIndicator = new SlideAnimation(3, AppConfig.slideDuration, AppConfig.commandBarHeight);
            }
        } else if (keyCode == 4) {
            if (this.header.getSelectedIndex() == 2) {
                sendSecondaryRequest();
                if (AppConfig.animationEnabled) {
                    this.host.loadingIndicator = new SlideAnimation(4, AppConfig.slideDuration, AppConfig.commandBarHeight);
                }
            } else if (this.header.getSelectedIndex() == 3 && this.host.currentUser.uid.equals(this.loader.uid)) {
                this.host.openFans(this.flags, this.account, 4);
            }
        } else if (keyCode == 13) {
            FollowPageLoader followPageLoader = this.loader;
            String str = this.account.uid;
            followPageLoader.refreshPage(1, str);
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
                FollowPageLoader followPageLoader = this.loader;
                String str = this.account.uid;
                followPageLoader.refreshPage(0, str);
                break;
            case 2:
                Widget current = this.overlay.getCurrentItem();
                if (current instanceof UserListItem) {
                    this.replyTarget = ((Account) this.loader.users.elementAt(((UserListItem) current).getItemIndex())).uid;
                    new TextInputScreen("\u7ed9" + ((Account) this.loader.users.elementAt(((UserListItem) current).getItemIndex())).nickname + "\u56de\u4fe1" + "\uff1a", "", 300, 0, this, 2);
                    break;
                }
                break;
        }
        dismissMenu();
    }

    public final void onItemSelected(int i) {
        if (i >= 0) {
            Account account2 = (Account) this.loader.users.elementAt(i);
            this.host.sendMessageTo(account2.nickname, account2.uid);
        } else if (i == -1) {
            if (this.loader.page > 1) {
                this.loader.loadPrevPage(this.loader.page - 1, this.account.uid);
            }
        } else if (i == -2) {
            this.loader.loadNextPage(this.loader.page + 1, this.account.uid);
        } else if (i == -99) {
            this.loader.refreshPage(1, this.account.uid);
        }
    }

    public final void onLayout(int dataState) {
        if (this.loader.users.size() > 0) {
            if (dataState == 1) {
                for (int i = 0; i < this.loader.users.size(); i++) {
                    UserListItem item = null;
                    if (this.loader.page > 1) {
                        item = (UserListItem) ((BasePage) this).overlay.getItem(i + 1);
                    } else {
                        item = (UserListItem) ((BasePage) this).overlay.getItem(i);
                    }
                    item.setSubtitle(((Account) this.loader.users.elementAt(i)).nickname);
                }
                AppState.dirty = true;
                return;
            } else if (dataState == 0) {
                ((BasePage) this).overlay.clear();
                if (this.loader == null || this.loader.users == null || this.loader.users.size() <= 0) {
                    ((BasePage) this).overlay.clear();
                    ((BasePage) this).overlay.addItem(new TextButtonItem("\u8bf7\u5237\u65b0\u6570\u636e", -99, this, ((BasePage) this).overlay, (byte) 1));
                } else {
                    if (this.loader.page > 1) {
                        ((BasePage) this).overlay.addItem(new TextButtonItem("\u4e0a\u4e00\u9875", -1, this, ((BasePage) this).overlay, (byte) 1));
                    }
                    for (int i2 = 0; i2 < this.loader.users.size(); i2++) {
                        Account account2 = (Account) this.loader.users.elementAt(i2);
                        UserListItem item2 = new UserListItem(account2, i2, this, ((BasePage) this).overlay);
                        item2.setSubtitle(account2.nickname);
                        ((BasePage) this).overlay.addItem(item2);
                    }
                    if (this.loader.total > this.loader.pageSize * this.loader.page) {
                        ((BasePage) this).overlay.addItem(new TextButtonItem("\u4e0b\u4e00\u9875", -2, this, ((BasePage) this).overlay, (byte) 1));
                    }
                }
            }
        } else {
            ((BasePage) this).overlay.clear();
            ((BasePage) this).overlay.addItem(new TextButtonItem("\u8bf7\u5237\u65b0\u6570\u636e", -99, this, ((BasePage) this).overlay, (byte) 1));
        }
        ((BasePage) this).overlay.scrollToEdge((byte) 1);
        AppState.dirty = true;
    }

    public final void onOptionSelected(int i) {
        if (i == 0) {
            this.host.replyTo(this.flags, this.account, 3);
        } else if (i == 1) {
            this.host.openProfile(this.flags, this.account, 3);
        } else if (i == 2) {
            if (this.mode == 3) {
                sendPrimaryRequest();
                if (AppConfig.animationEnabled) {
                    this.host.loadingIndicator = new SlideAnimation(3, AppConfig.slideDuration, AppConfig.commandBarHeight);
                }
            }
        } else if (i == 3) {
            if (this.mode == 2) {
                sendSecondaryRequest();
                if (AppConfig.animationEnabled) {
                    this.host.loadingIndicator = new SlideAnimation(4, AppConfig.slideDuration, AppConfig.commandBarHeight);
                }
            }
        } else if (i == 4) {
            this.host.openFans(this.flags, this.account, 4);
        }
    }

    private void sendPrimaryRequest() {
        ItemData data = new ItemData(this.flags, 55, this.account);
        this.host.navigateForward(data);
    }

    private void sendSecondaryRequest() {
        ItemData data = new ItemData(this.flags, 66, this.account);
        this.host.navigateForward(data);
    }

    public final void onTick(long tick) {
        if (AppConfig.autoLoad && this.loader.loading && !this.loader.busy && this.loader.users.size() > 0) {
            this.loader.requestAvatar();
        }
    }

    public final void onInputDone(String smsText, int type) {
        if (smsText == null || "".equals(smsText.trim())) {
            this.host.showMessage("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
        } else {
            this.loader.showMessage(smsText, this.replyTarget);
        }
    }
}
