/*
 * Shows a paged list of accounts held by a FollowPageLoader beneath a TabBar header, and routes
 * keys, tab choices, menu actions and row selections either to the loader or to the host screen.
 * The constructor builds the header and list view, then calls onLayout(0) to fill the list.
 * onLayout either rebuilds every row (dataState 0) or only rewrites the subtitles of rows already
 * shown (dataState 1). Rows report their index through onItemSelected; negative indices are
 * reserved for previous page (-1), next page (-2) and reload (-99). Menu action 2 stores the
 * chosen user's uid in replyTarget, and onInputDone later passes the typed text with that uid to
 * the loader.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class FollowListPage extends BasePage implements ItemSelectionListener, TabListener, TextCallback {
    /**
     * Labels indexed by menu action code: 0 fires the current row, 1 reloads through the loader, 2
     * opens a message input for the selected user.
     */
    private static final String[] OPTION_LABELS = {"\u6253\u5f00", "\u5237\u65b0", "\u53d1\u79c1\u4fe1"};
    private Account account;
    private TabBar header;
    private FollowPageLoader loader;
    /**
     * The header tab index the page was opened on; onOptionSelected only sends the type 55 or 66
     * request when this matches tab 3 or 2.
     */
    private int mode;
    /**
     * Filled by menu action 2 and read by onInputDone, so it stays null until a user row has been
     * chosen.
     */
    private String replyTarget = null;

    public FollowListPage(MainCanvas app, FollowPageLoader loader, int pageId, Account account, int mode) {
        super(app);
        this.flags = 55;
        this.loader = loader;
        this.account = account;
        this.mode = mode;
        // Comparing the signed-in uid with the loader's uid picks the tab set: ownTabs for the
        // viewer's own list, otherUserTabs for anyone else's.
        if (host.currentUser.uid.equals(this.loader.uid)) {
            this.header = new TabBar(ProfileTabLabels.ownTabs, this.mode, this);
        } else {
            this.header = new TabBar(ProfileTabLabels.otherUserTabs, this.mode, this);
        }
        this.header.setY(0);
        this.container.addItem(this.header);
        // The list fills the space left under the header above the soft key bar; with screen
        // height 320, bar 30 and header 40 it is 250 high and placed at y=40.
        this.overlay = new ItemListView(AppConfig.screenWidth, (AppConfig.screenHeight - AppConfig.softKeyBarHeight) - this.header.getHeight());
        this.overlay.setY(this.header.getHeight());
        this.container.addItem(this.overlay);
        onLayout(0);
    }

    protected final void showOptionsMenu() {
        // The menu is cleared and rebuilt on every open because which entries appear depends on
        // whether users are loaded right now.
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
        // Logical key 6 leaves the page, 3 and 4 act on the selected header tab, 13 reloads, and
        // every other key goes to BasePage.
        int keyCode = ScreenPainter.mapKeyCode(key);
        if (keyCode == 6) {
            this.host.restoreScreen(false);
        } else if (keyCode == 3) {
            // Tab 2 switches to the weibo tab and tab 3 navigates with request type 55; the slide
            // animation is set whenever animations are on, even if neither tab matched.
            if (this.header.getSelectedIndex() == 2) {
                this.host.openWeiboTab(this.flags, this.account, 4);
            } else if (this.header.getSelectedIndex() == 3) {
                sendPrimaryRequest();
            }
            if (AppConfig.animationEnabled) {
                this.host.slideAnimation = new SlideAnimation(3, AppConfig.slideDuration, AppConfig.softKeyBarHeight);
            }
        } else if (keyCode == 4) {
            if (this.header.getSelectedIndex() == 2) {
                sendSecondaryRequest();
                if (AppConfig.animationEnabled) {
                    this.host.slideAnimation = new SlideAnimation(4, AppConfig.slideDuration, AppConfig.softKeyBarHeight);
                }
            } else if (this.header.getSelectedIndex() == 3 && this.host.currentUser.uid.equals(this.loader.uid)) {
                this.host.openFavoritesTab(this.flags, this.account, 4);
            }
        } else if (keyCode == 13) {
            FollowPageLoader followPageLoader = this.loader;
            String str = this.account.uid;
            // The key reload passes 1 to refreshPage, while menu action 1 passes 0.
            followPageLoader.refreshPage(1, str);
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
                FollowPageLoader followPageLoader = this.loader;
                String str = this.account.uid;
                followPageLoader.refreshPage(0, str);
                break;
            case 2:
                // Only UserListItem rows map to an entry in loader.users; if another row type is
                // current, such as a paging button, the action does nothing except close the menu.
                Widget current = this.overlay.getCurrentItem();
                if (current instanceof UserListItem) {
                    // The row's item index is its position in loader.users, so the uid kept here
                    // matches the nickname shown in the prompt.
                    this.replyTarget = ((Account) this.loader.users.elementAt(((UserListItem) current).getItemIndex())).uid;
                    // This page is the input callback, so the finished text comes back through
                    // onInputDone.
                    new TextInputScreen("\u7ed9" + ((Account) this.loader.users.elementAt(((UserListItem) current).getItemIndex())).nickname + "\u56de\u4fe1" + "\uff1a", "", 300, 0, this, 2);
                    break;
                }
                break;
        }
        // The menu closes after every action code, including ones not handled above.
        dismissMenu();
    }

    public final void onItemSelected(int index) {
        // Non-negative values are positions in loader.users; the negative ones are the ids given
        // to the TextButtonItem rows built in onLayout.
        if (index >= 0) {
            Account user = (Account) this.loader.users.elementAt(index);
            this.host.openUser(user.nickname, user.uid);
        } else if (index == -1) {
            // A previous page is requested only from page 2 or higher; from page 3 it loads page
            // 2.
            if (this.loader.page > 1) {
                this.loader.loadPrevPage(this.loader.page - 1, this.account.uid);
            }
        } else if (index == -2) {
            this.loader.loadNextPage(this.loader.page + 1, this.account.uid);
        } else if (index == -99) {
            this.loader.refreshPage(1, this.account.uid);
        }
    }

    /**
     * With users loaded, dataState 1 updates subtitles in place and 0 rebuilds all rows; any other
     * value leaves the rows untouched but still scrolls and repaints.
     */
    public final void onLayout(int dataState) {
        if (this.loader.users.size() > 0) {
            if (dataState == 1) {
                for (int i = 0; i < this.loader.users.size(); i++) {
                    UserListItem item = null;
                    // On pages after the first, row 0 is the previous-page button, so user i sits
                    // at row i+1.
                    if (this.loader.page > 1) {
                        item = (UserListItem) this.overlay.getItem(i + 1);
                    } else {
                        item = (UserListItem) this.overlay.getItem(i);
                    }
                    item.setSubtitle(((Account) this.loader.users.elementAt(i)).nickname);
                }
                // Returning here skips scrollToEdge, so a subtitle refresh keeps the current
                // scroll position.
                AppState.repaintRequested = true;
                return;
            } else if (dataState == 0) {
                this.overlay.clear();
                if (this.loader == null || this.loader.users == null || this.loader.users.size() <= 0) {
                    this.overlay.clear();
                    this.overlay.addItem(new TextButtonItem("\u8bf7\u5237\u65b0\u6570\u636e", -99, this, this.overlay, (byte) 1));
                } else {
                    if (this.loader.page > 1) {
                        this.overlay.addItem(new TextButtonItem("\u4e0a\u4e00\u9875", -1, this, this.overlay, (byte) 1));
                    }
                    for (int i = 0; i < this.loader.users.size(); i++) {
                        Account user = (Account) this.loader.users.elementAt(i);
                        UserListItem item = new UserListItem(user, i, this, this.overlay);
                        item.setSubtitle(user.nickname);
                        this.overlay.addItem(item);
                    }
                    // The next-page button appears while the pages read so far do not cover the
                    // total: with pageSize 20 on page 2, a total of 45 shows it (45 > 40), and a
                    // total of 40 does not.
                    if (this.loader.total > this.loader.pageSize * this.loader.page) {
                        this.overlay.addItem(new TextButtonItem("\u4e0b\u4e00\u9875", -2, this, this.overlay, (byte) 1));
                    }
                }
            }
        } else {
            this.overlay.clear();
            this.overlay.addItem(new TextButtonItem("\u8bf7\u5237\u65b0\u6570\u636e", -99, this, this.overlay, (byte) 1));
        }
        this.overlay.scrollToEdge((byte) 1);
        AppState.repaintRequested = true;
    }

    /**
     * The argument is the header tab that was chosen: 0 profile, 1 weibo, 2 and 3 send requests
     * only when mode matches, and 4 favorites.
     */
    public final void onOptionSelected(int option) {
        if (option == 0) {
            this.host.openProfileTab(this.flags, this.account, 3);
        } else if (option == 1) {
            this.host.openWeiboTab(this.flags, this.account, 3);
        } else if (option == 2) {
            if (this.mode == 3) {
                sendPrimaryRequest();
                if (AppConfig.animationEnabled) {
                    this.host.slideAnimation = new SlideAnimation(3, AppConfig.slideDuration, AppConfig.softKeyBarHeight);
                }
            }
        } else if (option == 3) {
            if (this.mode == 2) {
                sendSecondaryRequest();
                if (AppConfig.animationEnabled) {
                    this.host.slideAnimation = new SlideAnimation(4, AppConfig.slideDuration, AppConfig.softKeyBarHeight);
                }
            }
        } else if (option == 4) {
            this.host.openFavoritesTab(this.flags, this.account, 4);
        }
    }

    /**
     * Type 55 is the request for tab 3 and type 66, in sendSecondaryRequest, the request for tab
     * 2; both carry the page flags and the account.
     */
    private void sendPrimaryRequest() {
        this.host.navigateTo(new ItemData(this.flags, 55, this.account));
    }

    private void sendSecondaryRequest() {
        this.host.navigateTo(new ItemData(this.flags, 66, this.account));
    }

    public final void onTick(long tick) {
        // When autoLoad is on, each tick requests one more avatar while the loader reports
        // loading, is not busy and has users.
        if (AppConfig.autoLoad && this.loader.loading && !this.loader.busy && this.loader.users.size() > 0) {
            this.loader.requestAvatar();
        }
    }

    public final void onInputDone(String text, int type) {
        // Empty or whitespace-only text shows a message and is not sent.
        if (text == null || "".equals(text.trim())) {
            this.host.showMessage("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
        } else {
            this.loader.showMessage(text, this.replyTarget);
        }
    }
}
