/*
 * Lists the users held by a TopUserLoader and lets the viewer open a profile, reload the list or
 * send an SMS invitation to a phone number. onLayout(0) rebuilds one item per loaded user, or a
 * refresh placeholder when none are loaded. onLayout(1) only copies avatars onto the existing
 * items. onTick asks the loader for the next avatar while it is loading. If MainCanvas.paused is
 * set at construction, the page clears it, starts a load and shows a confirm prompt, and each
 * reply to that prompt sets it again.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class RecommendedUsersPage extends BasePage implements ReplyListener,
        ItemSelectionListener, TextCallback {
    private TopUserLoader userList;

    /**
     * Each menu index is the option number that onMenuItemChosen handles.
     */
    private String[] menuItems = { "打开", "刷新", "发表微博", "切换用户", "推荐好友" };

    /**
     * Set to the signed-in user when the first-visit prompt is accepted with key 5 or 7.
     */
    public static Account switchTarget;

    public RecommendedUsersPage(MainCanvas host, TopUserLoader userList) {
        super(host);
        flags = 8;
        this.userList = userList;
        initUi();
    }

    public final void handleKey(int key) {
        // Key 8 does the same as menu option 2, and key 13 the same as option 1.
        switch (ScreenPainter.mapKeyCode(key)) {
        case 6:
            host.openPage(MainMenuScreen.indexOfTab("首页"));
            return;
        case 8:
            host.navigateTo(new ItemData(flags, 51));
            return;
        case 9:
            host.showSearchOverlay();
            return;
        case 13:
            userList.load();
            return;
        }
        super.handleKey(key);
    }

    public final void onMenuItemChosen(int option) {
        // Options 0 to 2 need a signed-in user; options 3 and 4 work without one.
        if (host.currentUser == null && option < 3) {
            host.showRegisterAlert("只有登录用户才能使用该功能！");
            dismissMenu();
            return;
        }

        switch (option) {
        case 0:
            overlay.onFire();
            break;
        case 1:
            userList.load();
            break;
        case 2:
            host.navigateTo(new ItemData(flags, 51));
            break;
        case 3:
            host.navigateTo(new ItemData(flags, 71));
            break;
        case 4:
            // This page receives the typed number in onInputDone.
            new TextInputScreen("手机号:", "", 17, 3, this, 1);
            break;
        default:
            break;
        }

        dismissMenu();
    }

    private void initUi() {
        LabelItem titleItem = new LabelItem("推荐名人");
        titleItem.setX(0);
        titleItem.setY(0);
        titleItem.setWidth(AppConfig.screenWidth);
        container.addItem(titleItem);
        this.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight
                - AppConfig.softKeyBarHeight - titleItem.getHeight());
        overlay.setY(titleItem.getHeight());
        container.addItem(overlay);
        softMenu.setRightLabel("返回");
        onLayout(0);
        if (MainCanvas.paused) {
            MainCanvas.paused = false;
            userList.load();
            host.showConfirm("提示", "小提示：\n看看名人都在说些什么？", this);
            host.getAlert().setLeftLabel("选择");
            host.getAlert().setRightLabel("不感兴趣");
        }
    }

    public final void onLayout(int mode) {
        if (userList.users.size() > 0) {
            if (mode == 1) {
                // refresh avatars only
                for (int i = 0; i < userList.users.size(); i++) {
                    UserListItem item = (UserListItem) overlay.getItem(i);
                    Account user = (Account) userList.users.elementAt(i);
                    item.setCustomImage(user.avatar);
                }
                AppState.repaintRequested = true;
                return;
            } else if (mode == 0) {
                overlay.clear();
                if (userList != null && userList.users != null) {
                    for (int i = 0; i < userList.users.size(); i++) {
                        Account user = (Account) userList.users.elementAt(i);
                        UserListItem item = new UserListItem(user, i, this, overlay);
                        item.setCustomImage(user.avatar);
                        overlay.addItem(item);
                    }
                }
            }
        } else {
            overlay.clear();
            TextButtonItem item = new TextButtonItem("请刷新数据",
                    -99, this, overlay, (byte) 1);
            overlay.addItem(item);
        }
        overlay.scrollToEdge((byte) 1);
        AppState.repaintRequested = true;
    }

    public final void onItemSelected(int index) {
        // Non-negative indexes are positions in userList.users; negative ones other than -99 are
        // ignored.
        if (index >= 0) {
            // user item
            if (host.currentUser == null) {
                host.showRegisterAlert("只有登录用户才能使用该功能！");
                return;
            }
            Account user = (Account) userList.users.elementAt(index);
            host.openUser(user.nickname, user.uid);
        } else {
            // -99 is the "refresh" placeholder item
            if (index == -99) {
                userList.load();
            }
        }
    }

    protected final void showOptionsMenu() {
        // The menu is built on first open only and then reused.
        if (softMenu.isEmpty()) {
            for (int i = 0; i < menuItems.length; i++) {
                OptionMenuItem item;
                item = new OptionMenuItem(menuItems[i], i, this, softMenu);
                softMenu.addItem(item);
            }
        }
        softMenu.openMenu();
    }

    public final void onTick(long timeElapsed) {
        // Loads at most one avatar per tick. Nothing starts while a fetch is running, and it runs
        // only when auto loading is on and users exist.
        if (AppConfig.autoLoad
                && userList.loading
                && !userList.fetchingAvatar
                && userList.users.size() > 0) {
            userList.loadNextAvatar();
        }
    }

    /**
     * The input id is not checked; a null, empty or invalid number stops here with an error
     * message.
     */
    public final void onInputDone(String phoneNumber, int inputId) {
        if (phoneNumber == null || "".equals(phoneNumber) || !ScreenPainter.isPhoneNumber(phoneNumber)) {
            host.showMessage("你所输入的电话号码有误！");
            return;
        }
        // A signed-in sender's invitation ends with a link built from their uid; otherwise a
        // general invitation without a uid is sent.
        if (host.currentUser != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("Hi，我开通了微博，你可以通过“关注我”了解我的近况，");
            sb.append("随时与我保持联系。\nhttp://t.sina.cn/");
            sb.append(host.currentUser.uid);
            SmsSender.sendSms(sb.toString(), phoneNumber);
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("Hi，");
            sb.append("看看大家都在聊什么？加入");
            sb.append("新浪微博,随时随地分享新鲜事儿！\nhttp://t.sina.cn/");
            SmsSender.sendSms(sb.toString(), phoneNumber);
        }
    }

    public final void onReply(int keyCode, String value) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
        // Keys 5 and 7 accept the prompt; key 6 declines it and navigates elsewhere.
        case 5:
        case 7:
            MainCanvas.paused = true;
            switchTarget = host.currentUser;
            host.dismissDialog();
            break;
        case 6:
            host.dismissDialog();
            MainCanvas.paused = true;
            host.navigateTo(new ItemData(flags, 82));
            break;
        default:
            break;
        }
    }

}
