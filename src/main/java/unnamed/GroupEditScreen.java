/*
 * Lets the user name a new group or rename an existing one, then hands the name to the shared
 * GroupTask. The constructor builds a title label and a scrolling list below it, then calls
 * onLayout to put a single-line text editor in that list. Confirming, from the soft-key menu or
 * with mapped key code 5, runs onMenuItemChosen. It checks the name for empty input, quote
 * characters, existing group titles and the editor's overflow message before submitting. onReply
 * closes the dialog and, for some key codes, also leaves the screen.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

/**
 * Group edit screen - allows creating or editing groups
 */
public final class GroupEditScreen extends BasePage implements ReplyListener {
    private LabelItem titleItem; // Page title
    private TextEditor nameInput; // Group name input
    private GroupTask groupList; // Group task reference
    /**
     * A null group selects create mode. That sets the title text, gives an empty editor with a
     * length hint, and submits operation 1 with no gid instead of operation 2 with the group's
     * gid.
     */
    private GroupInfo group; // Group being edited (null for new group)

    public GroupEditScreen(MainCanvas host, GroupTask groupList, GroupInfo group) {
        super(host);
        this.flags = 100;
        this.groupList = groupList;
        this.group = group;
        if (this.group == null) {
            this.titleItem = new LabelItem("创建分组"); // Create group
        } else {
            this.titleItem = new LabelItem("编辑分组"); // Edit group
        }
        this.titleItem.setWidth(AppConfig.screenWidth);
        this.container.addItem(this.titleItem);

        // Content list
        this.overlay = new ItemListView(AppConfig.screenWidth,
                AppConfig.screenHeight - this.titleItem.getHeight() - AppConfig.softKeyBarHeight);
        // Places the list directly under the title. Its height already excludes both the title and
        // the soft-key bar, so the three areas fill the screen without overlap.
        this.overlay.setY(this.titleItem.getHeight());
        this.container.addItem(this.overlay);

        this.softMenu.setLeftLabel("确定"); // OK
        this.softMenu.setRightLabel("返回"); // Back
        this.onLayout(0);
    }

    public final void onLayout(int flag) {
        // Clears the list first so repeated calls replace the editor rather than adding a second
        // one. The new editor starts from the group's stored title in edit mode, or empty in
        // create mode.
        this.overlay.clear();

        if (this.group == null) {
            // Both editors get the same label and a limit argument of 8; only the create-mode
            // editor also gets the hint text.
            this.nameInput = new TextEditor("内容：", null, 8, 0, // Content:
                    "分组名称不得超过8个汉字"); // Group name must not exceed 8 characters
        } else {
            this.nameInput = new TextEditor("内容：", this.group.title,
                    8, 0); // Content:
        }
        this.nameInput.setX(10);
        this.nameInput.setMinHeight(100);
        this.nameInput.setMultiline(false);
        // The editor is the list's only item, so activating it lets it take input as soon as the
        // screen shows.
        this.nameInput.setActive(true);
        this.overlay.addItem(this.nameInput);

        // Scrolling to the edge and raising the repaint flag make the rebuilt list appear on the
        // next paint.
        this.overlay.scrollToEdge((byte) 1);
        AppState.repaintRequested = true;
    }

    public final void handleKey(int keyCode) {
        // Keys are mapped through ScreenPainter first. Mapped 5 confirms like menu item 0, mapped
        // 6 returns to the previous screen without saving, and anything else goes to BasePage.
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 5:
                this.onMenuItemChosen(0);
                break;
            case 6:
                this.host.restoreScreen(false);
                break;
            default:
                super.handleKey(keyCode);
                break;
        }
    }

    public final void onMenuItemChosen(int action) {
        switch (action) {
            case 0:
                // The checks run in order, and each failure shows one message, closes the menu and
                // stops. Text containing a double or single quote is rejected by the next branch.
                if ("".equals(this.nameInput.getText())) {
                    this.host.showMessage("分组名称不能为空"); // Group name cannot be empty
                    this.dismissMenu();
                } else if ((this.nameInput.getText().indexOf("\"") >= 0)
                        || (this.nameInput.getText().indexOf("'") >= 0)) {
                    this.host.showMessage("请使用汉字、字母或数字"); // Please use Chinese characters, letters or numbers
                    this.dismissMenu();
                } else {
                    // The duplicate check compares the trimmed input with each existing title. For
                    // example, typing " Work " when a group titled "Work" exists shows the
                    // already-exists message and returns.
                    for (int i = 0; i < this.groupList.groups.size(); i++) {
                        String groupName = ((GroupInfo) this.groupList.groups.elementAt(i)).title;
                        if (groupName.equals(this.nameInput.getText().trim())) {
                            // Builds the message by replacing the XXXX placeholder in the template
                            // with the entered text.
                            String message = ScreenPainter.replaceAllOf("分组“XXXX”已存在",
                                    "XXXX", this.nameInput.getText()); // Group "XXXX" already exists
                            this.host.showMessage(message);
                            this.dismissMenu();
                            return;
                        }
                    }
                    // The length limit is enforced through the editor's overflow message. Only a
                    // message containing the 已超出 marker blocks submission; a null message or any
                    // other text lets it through.
                    if ((this.nameInput.overflowMessage != null)
                            && (this.nameInput.overflowMessage.indexOf("已超出") >= 0)) {
                        this.host.showMessage("分组名称不能超过8个汉字"); // Group name cannot exceed 8 characters
                        this.dismissMenu();
                    } else {
                        // Submits the editor text as typed. Create mode sends operation 1 with a
                        // null gid; edit mode sends operation 2 with the edited group's gid. The
                        // menu is not dismissed on this path.
                        if (this.group == null) {
                            this.groupList.submitOperation(
                                    this.nameInput.getText(), null, 1);
                        } else {
                            this.groupList.submitOperation(
                                    this.nameInput.getText(), this.group.gid, 2);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Mapped codes 5 and 7 restore the previous screen and then fall through to also dismiss the
     * dialog. Code 6 only dismisses the dialog, leaving this screen in place.
     */
    public final void onReply(int key, String text) {
        switch (ScreenPainter.mapKeyCode(key)) {
            case 5:
            case 7:
                this.host.restoreScreen(false);
                // falls through
            case 6:
                this.host.dismissDialog();
                break;
        }
    }
}
