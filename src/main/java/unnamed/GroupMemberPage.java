package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

// Page 106: the members of one group (GroupMemberList); open one, send a private message, unfollow, or take one out of the group.
public final class GroupMemberPage extends BasePage implements ItemSelectionListener, TextCallback {
    private GroupMemberList list;
    private String[] menuLabels = { "打开", "刷新", "发私信", "取消关注", "移出分组" };

    public GroupMemberPage(MainCanvas host, GroupMemberList list) {
        super(host);
        flags = 106;
        this.list = list;
        LabelItem title = new LabelItem("分组成员");
        title.setWidth(AppConfig.screenWidth);
        container.addItem(title);
        overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight - title.getHeight());
        overlay.setY(title.getHeight());
        container.addItem(overlay);
        softMenu.setRightLabel("返回");
        onLayout(0);
    }

    // mode 1: an avatar came in (it is set on its item already)
    public final void onLayout(int mode) {
        // Only mode 0 rebuilds the list. Other modes just request a repaint.
        if (mode == 0) {
            overlay.clear();
            // pageOffset is 1-based: previous page only past 1, next page only while below
            // pageCount.
            if (list.pageOffset > 1) {
                overlay.addItem(new TextButtonItem("上一页", -1, this, overlay, (byte) 1));
            }
            for (int i = 0; i < list.members.size(); i++) {
                UserEntry member = (UserEntry) list.members.elementAt(i);
                TextButtonItem item = new TextButtonItem(member.text, i, this, overlay, (byte) 1);
                item.setIcon(member.avatar);
                // Linking the entry to its button lets a later avatar be set on it directly.
                member.avatarView = item;
                overlay.addItem(item);
            }
            if (list.pageOffset < list.pageCount) {
                overlay.addItem(new TextButtonItem("下一页", -2, this, overlay, (byte) 1));
            }
            overlay.scrollToEdge((byte) 1);
        }
        AppState.repaintRequested = true;
    }

    public final void onItemSelected(int index) {
        if (index >= 0) {
            UserEntry member = (UserEntry) list.members.elementAt(index);
            host.openUser(member.text, member.uid);
        } else if (index == -1) {
            // direction is set before loadPage: -1 going back, 1 going forward.
            list.direction = -1;
            list.loadPage(list.groupName, list.pageOffset - 1);
        } else if (index == -2) {
            list.direction = 1;
            list.loadPage(list.groupName, list.pageOffset + 1);
        }
    }

    // the member under the cursor becomes the list's current member
    private boolean selectMember() {
        Widget item = overlay.getCurrentItem();
        // Page buttons carry negative indices, so menu actions on them do nothing.
        if (!(item instanceof TextButtonItem) || ((TextButtonItem) item).getIndex() < 0) {
            return false;
        }
        list.selectedIndex = ((TextButtonItem) item).getIndex();
        list.currentMember = (UserEntry) list.members.elementAt(list.selectedIndex);
        return true;
    }

    protected final void showOptionsMenu() {
        softMenu.items.removeAllElements();
        for (int i = 0; i < menuLabels.length; i++) {
            // With no members only the refresh entry (index 1) is offered.
            if (list.members.size() == 0 && i != 1) {
                continue;
            }
            softMenu.addItem(new OptionMenuItem(menuLabels[i], i, this, softMenu));
        }
        softMenu.openMenu();
    }

    public final void onMenuItemChosen(int index) {
        switch (index) {
            case 0:
                overlay.onFire();
                break;
            case 1:
                list.reload();
                break;
            case 2:
                if (selectMember()) {
                    // Private message input: empty start text, at most 300 characters, input id 0.
                    new EmotionInputScreen("给" + list.currentMember.text + "发私信：", "", 300, 0, this, 0);
                }
                break;
            case 3:
                if (selectMember()) {
                    list.toggleRelation();
                }
                break;
            case 4:
                if (selectMember()) {
                    list.removeMember();
                }
                break;
        }
        dismissMenu();
    }

    public final void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 6:
                host.restoreScreen(false);
                break;
            case 13:
                list.reload();
                break;
            default:
                super.handleKey(keyCode);
        }
    }

    public final void onTick(long tick) {
        // At most one avatar load per tick, while auto-load is on and more remain.
        if (AppConfig.autoLoad && list.hasMore && !list.loading && list.members.size() > 0) {
            list.loadAvatar();
        }
    }

    public final void onInputDone(String text, int mode) {
        // Blank text is refused with a message and nothing is sent.
        if (text == null || "".equals(text.trim())) {
            host.showMessage("内容不能为空");
            return;
        }
        list.sendMessage(text);
    }
}
