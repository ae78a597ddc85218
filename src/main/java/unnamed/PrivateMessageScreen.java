/*
 * Shows one conversation from a MessageListModel as a list under a title label, with previous-page
 * and next-page entries. Its options menu lets the user reply or open the partner's page. onLayout
 * rebuilds the list from the model's items. Selecting a page entry changes model.page and asks the
 * model to load that page. A reply is typed in an input screen that calls back onInputDone, which
 * passes non-empty text to the model for sending.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class PrivateMessageScreen extends BasePage implements ItemSelectionListener, HeaderListener,
        TextCallback {
    private MessageListModel model;
    private String[] menuItems = { "回信", "进入博主首页" };

    public PrivateMessageScreen(MainCanvas host, MessageListModel model) {
        super(host);
        super.flags = 18;
        this.model = model;
        this.buildLayout();
    }

    public final void onMenuItemChosen(int choice) {
        // Without a logged-in user, every choice below 3, which covers both menu entries, is
        // refused with a sign-up prompt.
        if (super.host.currentUser == null && choice < 3) {
            super.host.showRegisterAlert("只有登录用户才能使用该功能！");
            this.dismissMenu();
        } else {
            switch (choice) {
            case 0:
                // The input screen reports the typed text back through onInputDone.
                new EmotionInputScreen("给" + this.model.user.rawNick + "回信" + "：", "", 300, 0, this, 1);
                break;
            case 1:
                super.host.openUser(this.model.user.rawNick);
            }

            this.dismissMenu();
        }
    }

    public final void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
        // Mapped key 6 returns to the previous screen; every other key goes to the base page.
        case 6:
            super.host.restoreScreen(false);
            break;
        default:
            super.handleKey(keyCode);
        }

    }

    private void buildLayout() {
        Widget header;
        (header = new LabelItem("私信记录")).setWidth(AppConfig.screenWidth);
        super.container.addItem(header);
        // The list fills the space between the title and the soft-key bar; a 320-pixel screen with
        // a 24-pixel title and a 30-pixel bar gives 266 pixels.
        super.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - header.getHeight() - AppConfig.softKeyBarHeight);
        super.overlay.setY(header.getHeight());
        super.container.addItem(super.overlay);
        this.onLayout(0);
    }

    public final void onLayout(int index) {
        // With no items the list is left as it was.
        if (this.model != null && this.model.items != null && this.model.items.size() > 0) {
            super.overlay.clear();
            if (this.model.page > 1) {
                TextButtonItem previousItem = new TextButtonItem("上一页", -1, this, super.overlay, (byte) 1);
                super.overlay.addItem(previousItem);
            }

            // The index argument is reused as the loop counter, so its passed value has no effect.
            for (index = 0; index < this.model.items.size(); ++index) {
                FileUtil message = (FileUtil) this.model.items.elementAt(index);
                // A non-empty remark selects displayTitle as the row title; otherwise displayNick
                // is used.
                String title = message.rawTitle != null && !"".equals(message.rawTitle) ? message.displayTitle : message.displayNick;
                MenuItem item = new MenuItem(title, message.name, message.location, index, this, super.overlay);
                // Messages of type 0 are drawn in deep blue.
                if (message.userType == 0) {
                    item.setTextColor(ThemeColors.getInstance().colorDeepBlue);
                }

                super.overlay.addItem(item);
            }

            // With 25 messages at 10 per page, page 2 shows a next entry because 25 > 20; page 3
            // does not, because 25 > 30 fails.
            if (this.model.totalCount > this.model.pageSize * this.model.page) {
                TextButtonItem nextItem = new TextButtonItem("下一页", -2, this, super.overlay, (byte) 1);
                super.overlay.addItem(nextItem);
            }
        }

        super.overlay.onEvent((byte) 1);
        AppState.repaintRequested = true;
    }

    public final void onItemSelected(int itemId) {
        // negative ids are the previous/next page entries
        if (itemId < 0) {
            if (itemId == -1) {
                // Going back stops at page 1, and page is changed before the load is queued.
                if (this.model.page > 1) {
                    this.model.loadPage(--this.model.page);
                }
            } else if (itemId == -2) {
                // The next entry exists only when more messages remain, so no upper bound is
                // checked here.
                this.model.loadPage(++this.model.page);
            }
        }

    }

    public final void onInputDone(String text, int action) {
        if (text != null && !"".equals(text)) {
            this.model.sendMessage(text);
        }

    }

    protected final void showOptionsMenu() {
        // Menu entries are created only on the first opening, so reopening does not add
        // duplicates.
        if (super.softMenu.isEmpty()) {
            for (int index = 0; index < this.menuItems.length; ++index) {
                OptionMenuItem item = new OptionMenuItem(this.menuItems[index], index, this, super.softMenu);
                super.softMenu.addItem(item);
            }
        }

        super.softMenu.openMenu();
    }

    public final void onHeaderClicked(int command) {
        switch (command) {
        // Command 1 opens the partner's page; other commands are ignored.
        case 1:
            super.host.openUser(this.model.user.rawNick);
        default:
        }
    }
}
