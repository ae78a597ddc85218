/*
 * Shows one page of message entries from an InboxLoader as a list, and lets the user page through
 * them, reply to a sender or open the conversation with them. onLayout(0) turns feedModel.entries
 * into list items whose item index is the entry's position, with "上一页" (id -1) and "下一页" (id -2)
 * items around them, or a single refresh item (id -99) when there is nothing to show.
 * onItemSelected handles those negative ids by moving feedModel.page and calling loadPage. A reply
 * works in two steps: onMenuItemChosen stores replyTarget and opens an input screen, and that
 * screen's onInputDone callback later sends the text to that stored target.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

import java.util.Vector;

// Message list screen: browse entries, reply to a sender or open the conversation history.
public final class MessageInboxScreen extends BasePage implements ItemSelectionListener, TabListener, TextCallback {

    /**
     * Shared loader: this screen reads entries, page, pageSize and totalCount, and writes page
     * when paging or refreshing.
     */
    private InboxLoader feedModel;
    private String[] menuItems = {"打开", "刷新", "回信", "发表微博", "切换用户"};
    /**
     * Set by the reply menu action and read later in onInputDone, so a reply always goes to the
     * sender chosen most recently.
     */
    private String replyTarget;  // reply target id

    public MessageInboxScreen(MainCanvas host, InboxLoader feedModel) {
        super(host);
        flags = 0x3;
        this.feedModel = feedModel;
        buildLayout();
    }

    public final void handleKey(int key) {
        switch (ScreenPainter.mapKeyCode(key)) {
            case 3:
                // The comments tab is blocked only when there is no current user and requestType
                // is 1 at the same time.
                if (host.currentUser != null || feedModel.requestType != 1) {
                    host.openCommentsTab(flags, 3);
                }
                break;
            case 4:
                host.openNotificationsTab(flags, 4);
                break;
            case 6: // back / return
                host.restoreScreen(false);
                break;
            case 8: // open the post screen
                host.navigateTo(new ItemData(flags, 51));
                break;
            case 9:
                host.showSearchOverlay();
                break;
            case 13: // refresh data
                // Refresh requests page 0 from the loader and then resets the screen's page
                // counter to 1, so paging starts again from the first page.
                feedModel.loadPage(0);
                feedModel.page = 1;
                break;
            default:
                super.handleKey(key);
                break;
        }
    }

    // Runs the selected option menu entry, then closes the menu.
    public final void onMenuItemChosen(int index) {
        switch (index) {
            case 0: // open
                overlay.onFire();
                break;
            case 1: // refresh
                feedModel.loadPage(0);
                feedModel.page = 1;
                break;
            case 2: // reply to the selected sender
                // The reply action needs a real entry to be focused; when a paging or refresh item
                // has focus, nothing happens.
                if (overlay.getCurrentItem() instanceof UserListItem) {
                    // The item index is the entry's position in entries, assigned in onLayout, so
                    // it stays correct even when "上一页" takes list position 0.
                    int itemIndex = ((UserListItem) overlay.getCurrentItem()).getItemIndex();
                    replyTarget = ((FileUtil) feedModel.entries.elementAt(itemIndex)).id;
                    // This screen is passed as the callback, so the typed text comes back through
                    // onInputDone.
                    new EmotionInputScreen("给" + ((FileUtil) feedModel.entries.elementAt(itemIndex)).rawNick + "回信" + "：", "", 300, 0, this, 1);
                }
                break;
            case 3: // post a new weibo
                host.navigateTo(new ItemData(flags, 51));
                break;
            case 4: // switch user
                host.navigateTo(new ItemData(flags, 71));
                break;
            default:
                break;
        }
        dismissMenu();
        // 刷新后清空菜单项，下次打开时重新生成
        if (index == 1) {
            softMenu.items.removeAllElements();
        }
    }

    public final void openConversation() {
        // Precondition: the focused item must be a UserListItem, because the cast is done without
        // a check.
        int index = ((UserListItem) overlay.getCurrentItem()).getItemIndex();
        host.navigateTo(new ItemData(flags, 18, feedModel.entries.elementAt(index)));
    }

    // Builds the screen layout: header bar, list view and menu label.
    private void buildLayout() {
        // Header bar with softkey labels.
        Widget item = new TabBar(Labels.messageTabs, 2, this);
        item.setY(0);
        container.addItem(item);
        // The list fills the space between the tab bar and the softkey bar, and is placed directly
        // below the tab bar.
        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight - item.getHeight());
        overlay.setY(item.getHeight());
        container.addItem(overlay);
        softMenu.setRightLabel("返回");
        onLayout(0);
    }

    // mode 0 rebuilds the list, mode 1 only refreshes the avatars of the existing items.
    public final void onLayout(int mode) {
        UserListItem listItem;
        FileUtil message;
        String label;
        // A null model, null entries or an empty list all lead to the same single "请刷新数据" item,
        // whose id -99 triggers a refresh in onItemSelected.
        if (feedModel == null || feedModel.entries == null || feedModel.entries.size() <= 0) {
            overlay.clear();
            TextButtonItem navItem = new TextButtonItem("请刷新数据", -99, this, overlay, (byte) 1);
            overlay.addItem(navItem);
            overlay.scrollToEdge((byte) 1);
            AppState.repaintRequested = true;
        } else {
            if (mode == 1) {
                for (int k = 0; k < feedModel.entries.size(); k++) {
                    // Past the first page the list starts with the "previous page" item.
                    if (feedModel.page > 1) {
                        // For example, on page 2 entry 0 sits at list position 1, because the
                        // "上一页" item occupies position 0. This mapping assumes the list was built
                        // by mode 0 from the same entries.
                        listItem = (UserListItem) overlay.getItem(k + 1);
                    } else {
                        listItem = (UserListItem) overlay.getItem(k);
                    }
                    listItem.setCustomImage(((FileUtil) feedModel.entries.elementAt(k)).avatar);
                }
                AppState.repaintRequested = true;
                return;
            } else if (mode == 0) {
                overlay.clear();
                if (feedModel.page > 1) {
                    TextButtonItem navItem = new TextButtonItem("上一页", -1, this, overlay, (byte) 1);
                    overlay.addItem(navItem);
                }
                for (int k = 0; k < feedModel.entries.size(); k++) {
                    message = (FileUtil) feedModel.entries.elementAt(k);
                    // This overwrites the entry's name field with the time formatted from its size
                    // field, and that text becomes the item's second line.
                    message.name = ScreenPainter.formatTime(message.size);
                    if (message.rawTitle == null || "".equals(message.rawTitle)) {
                        label = message.rawNick;
                    } else {
                        label = message.rawTitle;
                    }
                    // k is passed as the item index so that the reply action and openConversation
                    // can map the item back to its entry.
                    listItem = new UserListItem(label, message.name, message.location, k,
                            this, overlay);
                    listItem.setCustomImage(message.avatar);
                    overlay.addItem(listItem);
                }
                // The next-page item appears only when more entries remain. For example, with
                // totalCount 45 and pageSize 20, page 2 gives 45 > 40 and shows it, while page 3
                // gives 45 > 60 and hides it.
                if (feedModel.totalCount > feedModel.pageSize * feedModel.page) {
                    TextButtonItem navItem = new TextButtonItem("下一页", -2, this, overlay, (byte) 1);
                    overlay.addItem(navItem);
                }
            }
            overlay.scrollToEdge((byte) 1);
            AppState.repaintRequested = true;
        }
    }

    // Entry indexes are >= 0; negative ids are the paging and refresh items.
    public final void onItemSelected(int index) {
        if (index >= 0) {
            if (softMenu.expanded) {
                dismissMenu();
            }
            Vector vector = new Vector();
            vector.addElement("回复");
            vector.addElement("对话记录");
            host.showListOverlay(vector);
        } else if (index == -1) {
            if (feedModel.page > 1) {
                // The pre-decrement means loadPage receives the new page number; for example, page
                // 3 loads page 2.
                feedModel.loadPage(--feedModel.page);
            }
        } else if (index == -2) {
            // There is no upper bound check here; the "下一页" item is only added while more entries
            // remain.
            feedModel.loadPage(++feedModel.page);
        } else if (index == -99) {
            feedModel.loadPage(0);
            feedModel.page = 1;
            // The menu is emptied so that "open" and "reply", which are hidden while the list is
            // empty, are added back the next time the menu is built.
            softMenu.items.removeAllElements();
        }
    }

    // Fills the option menu on first use; "open" and "reply" need at least one entry.
    protected final void showOptionsMenu() {
        OptionMenuItem menuItem;
        if (softMenu.isEmpty()) {
            for (int i = 0; i < menuItems.length; ++i) {
                // Skipped entries keep their original index as the menu id, so the switch in
                // onMenuItemChosen stays valid.
                if (feedModel.entries.size() <= 0 && (i == 0 || i == 2)) {
                    continue;
                }
                menuItem = new OptionMenuItem(menuItems[i], i, this, softMenu);
                softMenu.addItem(menuItem);
            }
        }
        softMenu.openMenu();
    }

    public final void onTick(long tick) {
        // Called on every tick. It asks the loader for more only when auto-load is on, the loader
        // reports pending avatars, no load is running and there is at least one entry.
        if (AppConfig.autoLoad && feedModel.avatarsPending && !feedModel.loading && feedModel.entries.size() > 0) {
            feedModel.fetchMore();
        }
    }

    // 回复提交
    public final void onInputDone(String text, int mode) {
        // Null input and whitespace-only input are both rejected before anything is sent.
        if (text == null || "".equals(text.trim())) {
            host.showMessage("内容不能为空");
            return;
        }
        feedModel.sendReply(text, replyTarget);
    }

    public final void onOptionSelected(int action) {
        // Actions 0, 1 and 3 switch tabs; action 2 and all other values are ignored.
        if (action == 0) {
            host.openMentionsTab(flags, 3);
        } else if (action == 1) {
            host.openCommentsTab(flags, 3);
        } else if (action == 3) {
            host.openNotificationsTab(flags, 4);
        }
    }
}
